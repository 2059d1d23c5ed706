/*
 * Shows a user's position as a map marker. Icon and title depend on direction: outgoing directives
 * use the local resource or a blue pin titled "Me", and incoming ones use the remote resource or a
 * red pin titled with the phone number. Before the new marker is added, each registered user
 * marker of the same direction is hidden, so each side shows only its latest position. The new
 * marker is then registered. The layer-based draw does nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveUser;
import com.meldevo.sharedsession.utils.Layer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;


public class SketchDirectiveUserView extends SketchView {


    private Context context;

    public SketchDirectiveUserView(Context context, SketchDirectiveUser sketch) {
        super(context, sketch);

        this.context = context;
   }

    @Override
    public void draw(Layer layer) {
    }

    public void draw(HashMap<Object, SketchDirective> markers, GoogleMap map) {
        Log.i("SketchDirectiveUserView",": draw");

        SketchDirectiveUser sketchDirectiveUser = (SketchDirectiveUser)mSketch;

        MarkerOptions options = new MarkerOptions();
        String title = null;
        if (sketchDirectiveUser.isOutgoing()) {
            int resIdUserMarker = sketchDirectiveUser.getLocalUserMarkerResource();
            // A resource id of -1 selects the default pin in the side's color.
            BitmapDescriptor icon = resIdUserMarker != -1 ? BitmapDescriptorFactory.fromResource(resIdUserMarker) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
            options.icon(icon);
            title = "Me";
        } else {
            int resIdUserMarker = sketchDirectiveUser.getRemoteUserMarkerResource();
            BitmapDescriptor icon = resIdUserMarker != -1 ? BitmapDescriptorFactory.fromResource(resIdUserMarker) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            options.icon(icon);
            title = sketchDirectiveUser.getPhoneNumber();
        }
        options.title(title);

        // Latitude and longitude come straight from the directive, unlike the point-based views,
        // which read X and Y.
        options.position(new LatLng(sketchDirectiveUser.getLatitude(), sketchDirectiveUser.getLongitude()));
        Marker marker = null;
        Marker existingMarker;

        // hide the previous marker of the same user side
        Set<Map.Entry<Object, SketchDirective>> es = markers.entrySet();
        Iterator iterator = es.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, SketchDirective> e = (Map.Entry<Object, SketchDirective>) iterator.next();

            // Matching on isOutgoing keeps the two sides independent: a new local position hides
            // only earlier local markers, never the remote one.
            if ((e.getValue() instanceof SketchDirectiveUser) &&
                    ((SketchDirectiveUser)e.getValue()).isOutgoing() == sketchDirectiveUser.isOutgoing()) {
                existingMarker = (Marker)e.getKey();
                // Hidden markers keep their registrar entries, so the registrar grows by one entry
                // per user update.
                existingMarker.setVisible(false);
            }
        }

        marker = map.addMarker(options);
        markers.put(marker, sketchDirectiveUser);
    }
}
