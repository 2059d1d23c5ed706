package host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's part when the app sends a broadcast: the intent is taken as it is at that moment (a
 * phone parcels it to the system), so a sender that goes on to change its Intent object, to send it
 * again with another action, doesn't change the broadcast already sent. Robolectric would deliver
 * the sender's own object later, changed. Robolectric takes one shadow of a class: this one is
 * installed as AppServices.StopService, which extends it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Broadcasts extends ShadowContextImpl {

    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        // Other sendBroadcast overloads are not overridden here and are left to ShadowContextImpl.
        super.sendBroadcast(new Intent(intent));
    }
}
