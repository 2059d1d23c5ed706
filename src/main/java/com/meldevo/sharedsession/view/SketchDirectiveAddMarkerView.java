/*
 * Places a map marker for an add-marker directive and records it so later directives can find it.
 * The map-based draw first checks that the directive has a point. It then picks an icon by
 * direction and builds the marker from the title, snippet and first point. The marker is added to
 * the map, stored marker-to-directive in the shared registrar and has its info window opened, and
 * the camera pans if the marker lies outside the visible region. The layer-based draw does
 * nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.utils.Layer;
import com.meldevo.sharedsession.utils.PointDouble;

import java.util.HashMap;

public class SketchDirectiveAddMarkerView extends SketchView {

    /**
     * Kept so a toast can be shown when the directive has no point.
     */
    Context context;

    public SketchDirectiveAddMarkerView(Context context, SketchDirectiveAddMarker sketch) {
        super(context, sketch);
        this.context = context;
   }

    @Override
    public void draw(Layer layer) {

    }

    public void draw(HashMap<Object, SketchDirective> markers, GoogleMap map) {

        SketchDirectiveAddMarker sketchDirectiveAddMarker = (SketchDirectiveAddMarker)mSketch;


        // Without a point there is no position, so the user sees an "Invalid format" toast and
        // nothing is added to the map or the registrar.
        if (sketchDirectiveAddMarker.getSketchPoint() == null) {
            Log.i("SketchDirectiveAddMark", ": draw : sketchDirectiveAddMarker = " + sketchDirectiveAddMarker);
            Log.i("SketchDirectiveAddMark", ": draw : SketchPoint is null returning!");
            Toast.makeText(context, "Invalid format", Toast.LENGTH_SHORT).show();
            return;
        }

        // A missing title or snippet part becomes null, so the marker is shown without that text.
        String title = sketchDirectiveAddMarker.getSketchTitle() != null ? sketchDirectiveAddMarker.getSketchTitle().getTitle() : null;
        String snippet = sketchDirectiveAddMarker.getSketchSnippet() != null ? sketchDirectiveAddMarker.getSketchSnippet().getTitle() : null;
        SketchPoints pt = sketchDirectiveAddMarker.getSketchPoint();

        BitmapDescriptor icon;
        MarkerOptions options = new MarkerOptions();
        // A resource id of -1 means no custom icon: incoming markers fall back to a red default
        // pin and outgoing ones to a blue default pin.
        if (!sketchDirectiveAddMarker.isOutgoing()) {
            int id = sketchDirectiveAddMarker.getRemoteAddMarkerResource();
            if (id == -1) {
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            } else {
                icon = BitmapDescriptorFactory.fromResource(id);
            }
        } else {
            int id = sketchDirectiveAddMarker.getLocalAddMarkerResource();
            if (id == -1) {
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
            } else {
                icon = BitmapDescriptorFactory.fromResource(id);
            }
        }

        options.icon(icon);
        options.title(title);
        options.snippet(snippet);

        // Only the first point is used, with X as latitude and Y as longitude, so a point (51.5,
        // -0.12) places the marker at latitude 51.5, longitude -0.12; any further points are
        // ignored.
        PointDouble[] pointDoubles = pt.getPoints();
        options.position( new LatLng(pointDoubles[0].getX(), pointDoubles[0].getY()));

        Marker marker = map.addMarker(options);
        // The marker is the registrar key; the remove-marker view later scans these entries by
        // sketch UUID to hide it.
        markers.put(marker, sketchDirectiveAddMarker);
        marker.showInfoWindow();


        // bring the new marker into view if it is off screen
        Projection projection = map.getProjection();
        // The projection may be null, in which case the camera is left where it is.
        if (projection != null) {
            LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
            if (!bounds.contains(options.getPosition())) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(options.getPosition());
                map.animateCamera(cameraUpdate);
            }
        }
    }
}
