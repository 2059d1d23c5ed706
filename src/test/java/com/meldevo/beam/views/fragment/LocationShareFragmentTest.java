package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.model.LocationShareAttachmentItem;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.utils.GoogleMapsUtils;

import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import standin.maps.MapsRenderer;
import standin.maps.ShadowMapsCreator;
import standin.maps.ShadowMapsInitializer;
import standin.playservices.ShadowGooglePlayServicesUtilLight;

/**
 * E5 (location): in a conversation, the location button opens the share screen on a phone with
 * Play services; "my location" asks for the location permission, then pins the phone's position on
 * the map; attached, it goes to the conversation as a location, and is sent as a text message
 * (address and map link) through the messaging engine to the phone's radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapsInitializer.class, ShadowMapsCreator.class, ShadowGooglePlayServicesUtilLight.class})
public class LocationShareFragmentTest {

    @Before
    public void setUp() {
        MessageHistoryFragmentTest.newProcess();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
    }

    @Test
    public void phonePositionIsPinnedAttachedAndSentAsText() throws Exception {
        HomeActivity home = AppStart.launchHome();
        MessagingFragmentTest.provisionedMessagingOnPhone();
        Application app = RuntimeEnvironment.getApplication();
        ShadowGooglePlayServicesUtilLight.install(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = MessagingFragmentTest.openFirstConversation(home);

        conversation.getView().findViewById(R.id.location_attachment_button).performClick();
        ContactMainFragmentTest.settle();
        LocationShareFragment share = (LocationShareFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name());
        share.getView().findViewById(R.id.my_location_button).performClick();
        AppStart.answerPermissions(home, true);
        ContactMainFragmentTest.settleUntil(() -> !MapsRenderer.markers().isEmpty());
        MarkerOptions pin = MapsRenderer.markers().get(0);
        assertEquals(new LatLng(40.7484, -73.9857), pin.getPosition());
        assertEquals("40.748400, -73.985700", pin.getSnippet()); // the geocoder names no place here

        share.getView().findViewById(R.id.attachment_button).performClick();
        ContactMainFragmentTest.settle();
        List<VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        LocationShareAttachmentItem location = (LocationShareAttachmentItem) attached.get(0);
        assertEquals(MediaType.LOCATION, location.mediaType);
        assertEquals(new LatLng(40.7484, -73.9857), location.location);

        conversation.getView().findViewById(R.id.composer_send_button).performClick();
        ContactMainFragmentTest.settle();
        ShadowSmsManager.TextMultipartParams params = MessagingFragmentTest.radioSends();
        assertEquals("2125550123", params.getDestinationAddress());
        assertEquals("40.748400, -73.985700\n" + GoogleMapsUtils.getGoogleMapUrl(40.7484, -73.9857), String.join("", params.getParts()));
        assertEquals(MediaType.TEXT, location.mediaType);
    }
}
