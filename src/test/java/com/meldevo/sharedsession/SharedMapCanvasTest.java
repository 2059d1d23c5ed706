/*
 * Checks that a marker directive, written to a Parcel and read back, ends up as a marker on the
 * shared map. The canvas is driven through the steps a layout and a map fragment would call:
 * inflation, then the fragment, then map ready, then the directive. MapsRenderer records the
 * markers added; the test polls for them before checking position, title and icon.
 */
package com.meldevo.sharedsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.model.SketchTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.maps.MapsRenderer;

/** A marker received in the session (parcelled, as the session's binder delivers it) is put on the shared map. */
@RunWith(RobolectricTestRunner.class)
public class SharedMapCanvasTest {

    @Test
    public void showsTheMarkerItReceives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the canvas exists, so any check made while the map
        // is set up finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedMapCanvas canvas = new SharedMapCanvas(app);
        canvas.onFinishInflate(); // as the layout inflater does for a canvas declared in a layout
        canvas.setSupportMapFragment(new SupportMapFragment(), null);
        canvas.onMapReady(MapsRenderer.newMap()); // as the fragment does once the renderer has made its map

        // The marker goes through a Parcel round trip, so the canvas receives the object the
        // creator rebuilds, not the one built here.
        Parcel parcel = Parcel.obtain();
        new SketchDirectiveAddMarker.Builder()
                .setSketchPoint(new SketchPoints.Builder().addPoint(37.42, -122.08).build())
                .setTitle(new SketchTitle.Builder().setTitle("Meet here").build())
                .build().writeToParcel(parcel, 0);
        // Rewinds to the start; without this the creator would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        // The base SketchDirective creator is used, so it has to restore the add-marker kind from
        // the parcel's contents alone.
        canvas.addNewDirective(SketchDirective.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // Runs up to 200 rounds of a main-looper idle plus a 10 ms sleep, about 2 seconds, because
        // the marker may be added later on the main thread.
        for (int i = 0; i < 200 && MapsRenderer.markers().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Ends the canvas's attachment as a removed view would; the markers MapsRenderer recorded
        // stay readable afterwards.
        canvas.onDetachedFromWindow();

        MarkerOptions marker = MapsRenderer.markers().get(0);
        // The point's two numbers come out as latitude and longitude unchanged.
        assertEquals(new LatLng(37.42, -122.08), marker.getPosition());
        assertEquals("Meet here", marker.getTitle());
        // The canvas gives the marker an icon; only its presence is checked, not its look.
        assertNotNull(marker.getIcon());
    }
}
