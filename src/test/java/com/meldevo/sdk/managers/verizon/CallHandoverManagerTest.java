/*
 * Checks that call handover events fired on the service controller's shared listener manager are
 * passed on, in order, to a listener added on CallHandoverManagerImpl. Each event is recorded as
 * callId:state, so the recorded list shows both the order and the content.
 */
package com.meldevo.sdk.managers.verizon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meldevo.portal.controllers.OblafenController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.telephony.HandoverState;

/** Manager side: a call handover reported by the service reaches the app through the handover manager. */
@RunWith(RobolectricTestRunner.class)
public class CallHandoverManagerTest {

    @Test
    public void handoverStatesReachTheAppListener() {
        // The manager is built and its listener added before any event fires. The events go to the
        // singleton controller's listener manager, not to the manager itself, so they reach the
        // app listener only through the manager's hookup to that shared dispatcher.
        CallHandoverManagerImpl manager = new CallHandoverManagerImpl();
        List<String> heard = new ArrayList<>();
        manager.addListener((callId, state) -> heard.add(callId + ":" + state));

        // As the service's telephony callbacks report a network change during a call.
        OblafenController.getInstance().getListenerManager().onCallHandover("call-1", HandoverState.STATE_STARTED);
        OblafenController.getInstance().getListenerManager().onCallHandover("call-1", HandoverState.STATE_SUCCESS);

        // As the expected strings show, each state prints as its constant name when joined into
        // the recorded string.
        assertEquals(Arrays.asList("call-1:STATE_STARTED", "call-1:STATE_SUCCESS"), heard);
        // Without a bound telephony service the manager reports no handover in progress.
        assertFalse(manager.isInCallHandover());
    }
}
