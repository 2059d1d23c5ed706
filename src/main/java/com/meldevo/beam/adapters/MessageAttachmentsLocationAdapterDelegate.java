/*
 * Shows a shared-location attachment as a live map tile with address text, as the LOCATION
 * delegate of the attachment list adapter. Each holder starts its own MapView and receives its
 * GoogleMap asynchronously. The LatLng travels through the MapView's tag, so the camera is
 * positioned by whichever of bind or onMapReady runs last. When the controller reports the
 * location share as extended, a ValueAnimator widens the extended-data panel from zero to the list
 * width minus one thumbnail, then reveals the texts and asks the controller to scroll to the item.
 * Both close buttons remove the item through the controller by adapter position.
 */
package com.meldevo.beam.adapters;

import com.hannesdorfmann.adapterdelegates.AdapterDelegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.model.LocationShareAttachmentItem;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.GoogleMapsUtils;

import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class MessageAttachmentsLocationAdapterDelegate implements AdapterDelegate<List<VmaMedia>> {

    private MessagingBottomBarController messagingBottomBarController;
    private Context context;
    /**
     * Holds the parent list's width. It is taken from the first onCreateViewHolder call whose
     * parent has a nonzero measured width, and every later holder receives that same value.
     */
    private int listWidth = 0;

    public MessageAttachmentsLocationAdapterDelegate(Context context, MessagingBottomBarController controller) {
        this.messagingBottomBarController = controller;
        this.context = context;

        // init maps
        MapsInitializer.initialize(VerizonSDK.getInstance().getApplicationContext());
    }

    @Override
    public boolean isForViewType(@NonNull List<VmaMedia> items, int position) {
        return items.get(position).mediaType == MediaType.LOCATION;
    }

    @Override
    public void onBindViewHolder(@NonNull List<VmaMedia> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // LOCATION items must be LocationShareAttachmentItem instances; an item of any other class
        // throws ClassCastException at this cast.
        LocationShareAttachmentItem media = (LocationShareAttachmentItem) items.get(position);

        if (holder instanceof ViewHolder) {
            if (media != null) {
                ViewHolder vh = (ViewHolder) holder;

                // The tag carries the LatLng to setMapLocation. If the map has not arrived yet,
                // that call returns early and onMapReady positions the camera later.
                vh.mapView.setTag(media.location);
                vh.setMapLocation();

                // In extended mode, the panel animates open only while it is still hidden. In
                // collapsed mode, the shrink close button is shown, and the panel and the wide
                // close button are hidden.
                if (messagingBottomBarController.isLocationShareExtended()) {
                    vh.showExtendedData();

                    vh.cancelButton.setVisibility(View.VISIBLE);

                } else {
                    vh.cancelShrinkButton.setVisibility(View.VISIBLE);
                    vh.cancelButton.setVisibility(View.GONE);
                    vh.extendedData.setVisibility(View.GONE);
                }

                vh.addressTextView.setText(media.address);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A zero width means the parent has not been measured yet, so the read is retried on the
        // next holder creation.
        if (listWidth == 0) {
            listWidth = parent.getMeasuredWidth();
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_selected_location_item,
                parent, false);


        return new MessageAttachmentsLocationAdapterDelegate.ViewHolder(context, messagingBottomBarController, view, listWidth);
    }


    /**
     * Each holder owns its MapView and GoogleMap, receives the map through OnMapReadyCallback, and
     * builds its expand animator from the list width once at construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnMapReadyCallback {

        public View container;
        public View extendedData;
        public View cancelButton;
        public View cancelShrinkButton;
        /**
         * Animates extendedData's layout width from 0 to finalSize. Because it is built once per
         * holder, its end value stays tied to the width given at construction.
         */
        final ValueAnimator showAnimator;
        public MapView mapView;
        /**
         * Null until onMapReady runs; setMapLocation does nothing before then.
         */
        public GoogleMap map;

        public Context context;
        private MessagingBottomBarController messagingBottomBarController;

        private TextView locationTextView;
        private TextView addressTextView;

        /**
         * Holds the list width passed in by the delegate, which sizes the expand animation.
         */
        public int screenWidth;

        public ViewHolder(Context context, MessagingBottomBarController controller, View itemView, int width) {
            super(itemView);

            this.messagingBottomBarController = controller;
            this.screenWidth = width;
            this.context = context;

            mapView = itemView.findViewById(R.id.map_view);
            cancelButton = itemView.findViewById(R.id.close_button);
            cancelShrinkButton = itemView.findViewById(R.id.close_shrink_button);
            addressTextView = itemView.findViewById(R.id.address);
            locationTextView = itemView.findViewById(R.id.location_text);
            container = itemView.findViewById(R.id.container);
            extendedData = itemView.findViewById(R.id.extended_data);

            cancelButton.setOnClickListener(this);
            cancelShrinkButton.setOnClickListener(this);

            // A MapView must go through onCreate and onResume before getMapAsync delivers its map.
            // The holder drives these calls itself, with no saved state.
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Resume the MapView and request the GoogleMap object
                mapView.onResume();
                mapView.getMapAsync(this);
            }

            int expandSize = Math.round(context.getResources().getDimension(R.dimen.message_attachment_thumbnail_size));
            // The panel fills the row except for one thumbnail's width. For example, a 1080 px
            // list and a 240 px thumbnail dimension give a finalSize of 840, where the animator
            // stops.
            int finalSize = screenWidth - expandSize;

            showAnimator = ValueAnimator.ofInt(0, finalSize);
            showAnimator.setDuration(165);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated width into the panel's layout params and
                    // requests layout, so the row resizes as the panel grows.
                    Integer value = (Integer) animation.getAnimatedValue();
                    extendedData.getLayoutParams().width = value;
                    extendedData.requestLayout();
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    addressTextView.setVisibility(View.VISIBLE);
                    locationTextView.setVisibility(View.VISIBLE);

                    // Once the panel reaches full width, asks the controller to scroll the
                    // attachment list to this holder's current position.
                    messagingBottomBarController.scrollToAttachmentsRecyclerView(getAdapterPosition());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel becomes visible at width 0 with its texts hidden, so the texts
                    // appear only after the widening finishes.
                    extendedData.setVisibility(View.VISIBLE);
                    cancelShrinkButton.setVisibility(View.GONE);

                    addressTextView.setVisibility(View.GONE);
                    locationTextView.setVisibility(View.GONE);
                }
            });

            // A holder created while the share is already extended jumps straight to the final
            // layout. Because extendedData is then visible, showExtendedData at bind skips the
            // animator.
            if (messagingBottomBarController.isLocationShareExtended()) {
                extendedData.setVisibility(View.VISIBLE);
                cancelShrinkButton.setVisibility(View.GONE);

                addressTextView.setVisibility(View.VISIBLE);
                locationTextView.setVisibility(View.VISIBLE);

                extendedData.getLayoutParams().width = finalSize;
                extendedData.requestLayout();
            }
        }

        private void setMapLocation() {
            if (map == null) return;

            if (mapView.getTag() == null) return;

            // Before centring, the latitude is raised by 0.00075 degrees, so the camera sits
            // slightly north of the shared point.
            final LatLng location = (LatLng) mapView.getTag();

            com.google.android.gms.maps.model.LatLng center = new com.google.android.gms.maps.model.LatLng(
                    location.latitude + 0.00075, location.longitude);

            this.map.moveCamera(CameraUpdateFactory.newLatLng(center));
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        private void showExtendedData() {
            // Visibility serves as the expanded flag, so repeated binds do not restart the
            // animation.
            if (extendedData.getVisibility() != View.VISIBLE)
                showAnimator.start();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close_button || id == R.id.close_shrink_button) {
                // Both the wide and the shrink close buttons remove the item at the holder's
                // current adapter position.
                messagingBottomBarController.removeAttachmentItem(getAdapterPosition());
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            // Hides the map toolbar; taps are handled by the click listener set below.
            map.getUiSettings().setMapToolbarEnabled(false);
            // A tap opens the tapped coordinate, which may differ from the shared one, labelled
            // with the location type string.
            map.setOnMapClickListener(latLng -> {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        GoogleMapsUtils.getGoogleMapUri(latLng.latitude, latLng.longitude,
                                context.getString(R.string.message_info_message_type_location)));
                // Pinned to one maps package; if that app is not installed, the tap is ignored.
                intent.setPackage("com.google.android.apps.maps");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // The pinned maps app is not installed, so the tap is ignored.
                }
            });

            // Covers the case where bind stored the LatLng tag before the map arrived.
            setMapLocation();
        }
    }
}
