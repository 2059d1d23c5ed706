/*
 * Lets the user choose a point on a Google map and share it. A point can come from an autocomplete
 * search, a long press on the map or the my-location button, and each is meant to end in
 * addMarker. addMarker keeps a single marker, stores its address, URL and coordinates in the
 * controller, and zooms the camera to it. A map click or the back key removes the marker.
 * refreshAttachBtn fades the attach button in while a marker exists and out when none does, and
 * tapping it asks the controller to send. googleMap stays null until the asynchronous onMapReady,
 * so addMarker does nothing before then.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.PlacesAdapter;
import com.meldevo.beam.controllers.LocationShareController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.GoogleMapsUtils;
import com.meldevo.utils.Log;

public class LocationShareFragment extends OblafenFragment implements OnMapReadyCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "LocationShareFragment";

    //bundle methods
    public static Bundle getLocationBundle() {
        // The fragment reads no arguments, so the bundle is empty.
        return new Bundle();
    }

    //Controller
    private LocationShareController locationShareController;
    /**
     * Null until onMapReady delivers the map; addMarker checks for null and returns early.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Set by addMarker and cleared in onCameraChange, so the info window opens once, after the
     * camera reaches the marker zoom.
     */
    private boolean isShowInfoMarker = false;
    /**
     * Used both as the zoom level that addMarker animates to and as the zoom that onCameraChange
     * waits for.
     */
    private static float ZOOM_MARKER = 15f;
    //Activity views
    //Store the buttons container
    private View buttonsContainer;
    private AutoCompleteTextView placeAutoCompleteTextView;
    private PlacesAdapter placesAdapter;
    private View backBtn;
    private View myLocationBtn;
    private View attachBtn;
    /**
     * Shown only while a marker exists; refreshAttachBtn is the only code here that switches it.
     */
    private View attachContainer;
    //Google map marker
    private Marker marker;

    /**
     * Initial controllers necessary for main fragment
     */
    private void initControllers() {
        // The controller is built with the activity and this fragment; onClick and the map
        // callbacks use it, so it must exist before any user input arrives.
        Log.add(TAG, ": initControllers");

        //init controllers
        locationShareController = new LocationShareController(getActivity(), this);
    }

    /**
     * Initial the activity nested fragments.
     */
    private void initNestedFragments() {
        Log.add(TAG, ": initNestedFragments");

        //get map fragment
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));

        // Requires the layout to contain a SupportMapFragment with id map; the map arrives later
        // through onMapReady.
        mapFragment.getMapAsync(this);
    }

    /**
     * Initial fragment views instances and set all static info (no info related to the call-session-state).
     *
     * @param view the fragment view.
     */
    private void initViews(View view) {

        Log.add(TAG, ": initViews");

        buttonsContainer = view.findViewById(R.id.buttons_container);

        placeAutoCompleteTextView = (AutoCompleteTextView)
                view.findViewById(R.id.place_autocomplete);
        // Suggestions start after a single typed character; picking one calls onItemClick.
        placeAutoCompleteTextView.setThreshold(1);
        placeAutoCompleteTextView.setOnItemClickListener(this);

        //set auto complete adapter
        placesAdapter = new PlacesAdapter(getActivity());
        placeAutoCompleteTextView.setAdapter(placesAdapter);

        backBtn = view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        myLocationBtn = view.findViewById(R.id.my_location_button);
        myLocationBtn.setOnClickListener(this);

        attachContainer = view.findViewById(R.id.attachment_button_container);
        attachBtn = view.findViewById(R.id.attachment_button);
        attachBtn.setOnClickListener(this);

        AnimationHelper.addScaleTouchListener(attachBtn);
        AnimationHelper.addScaleTouchListener(myLocationBtn);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LocationShareFragment.
     */
    public static LocationShareFragment newInstance(Bundle bundle) {
        LocationShareFragment fragment = new LocationShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshAttachBtn() {
        Log.add(TAG, ": refreshAttachBtn");

        // Animates only when the container's visibility disagrees with whether a marker exists.
        // The buttons fade out over 200 ms, the attach container's visibility flips, and they fade
        // back in over 200 ms.
        if(marker != null && attachContainer.getVisibility() == View.GONE) {
            buttonsContainer.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    attachContainer.setVisibility(View.VISIBLE);
                    buttonsContainer.animate().alpha(1).setDuration(200).start();
                }
            }).start();

        } else if(marker == null && attachContainer.getVisibility() == View.VISIBLE) {
            // Mirror case: with no marker, a visible attach container is hidden between the same
            // fade-out and fade-in.
            buttonsContainer.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    attachContainer.setVisibility(View.GONE);
                    buttonsContainer.animate().alpha(1).setDuration(200).start();
                }
            }).start();
        }
    }

    private void removeMarker() {
        // Needs a non-null marker; both callers check first. The address and URL are cleared, but
        // the stored coordinates are kept.
        marker.remove();
        marker = null;
        locationShareController.setCurrentAddress(null);
        locationShareController.setCurrentUrl(null);
        refreshAttachBtn();
    }

    public void addMarker(final LatLng latLng, String url, final String address) {
        Log.add(TAG, ": addMarker");
        // Before the map is ready the call is dropped entirely, and the controller's stored
        // address, URL and coordinates stay unchanged.
        if(googleMap == null) {
            return;
        }

        // Any previous marker is removed first, so at most one marker is on the map.
        if(marker != null) {
            marker.remove();
        }

        locationShareController.setCurrentAddress(address);
        locationShareController.setCurrentUrl(url);
        locationShareController.setCurrentLatLng(latLng);

        marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .snippet(address)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.aa_location_pin)));
        // Arms the flag so onCameraChange can open the info window when the zoom animation lands
        // on ZOOM_MARKER.
        isShowInfoMarker = true;

        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                latLng).zoom(ZOOM_MARKER).build();

        // Animates the camera to the given LatLng
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        refreshAttachBtn();
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Returning null is harmless: getInfoWindow always returns a view, and the maps library
        // asks for contents only when the window is null.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a custom window whose text is the marker snippet, which addMarker sets to the
        // address.
        View v = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.aa_info_marker, null);

        TextView tvLocality = (TextView) v
                .findViewById(R.id.address);
        tvLocality.setText(marker.getSnippet());

        return v;
    }

    @Override
    public boolean handleBackKey() {
        // With a marker, back only removes it and consumes the key; a second press returns false
        // and is handled by the caller.
        if(marker != null) {
            removeMarker();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.add(TAG, ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Compares the zoom with ZOOM_MARKER exactly, so the window opens only when a camera
        // change reports exactly 15. Then the flag is cleared, so this happens once per addMarker.
        if(isShowInfoMarker && position.zoom == ZOOM_MARKER) {
            if(marker != null) {
                marker.showInfoWindow();
            }
            isShowInfoMarker = false;
        }
    }

    @Override
    public void onClick(View v) {
        Log.add(TAG, ": onClick");
        // The clicked view's id is compared with the stored buttons' ids, so each button must have
        // a distinct id in the layout.
        if(v.getId() == backBtn.getId()) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(), true);
        } else if(v.getId() == myLocationBtn.getId()) {
            locationShareController.addMarkerToMyLocation();
        } else if(v.getId() == attachBtn.getId()) {
            locationShareController.sendLocation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        View rootView = inflater.inflate(R.layout.aa_location_share_fragment, container, false);

        initViews(rootView);
        initNestedFragments();
        initControllers();
        // At creation there is no marker yet, so this only hides the attach container if the
        // layout leaves it visible.
        refreshAttachBtn();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        Log.add(TAG, ": onItemClick: itemPosition=" + position);

        // The adapter's item at the chosen position supplies both the address text and the
        // coordinates used for the marker.
        Address chosenAddress = placesAdapter.getItem(position);
        String address = UICommons.getAddress(chosenAddress);
        placeAutoCompleteTextView.setText(address);
        LatLng latLng = new LatLng(chosenAddress.getLatitude(), chosenAddress.getLongitude());
        // The keyboard is hidden before the marker is added, so the map is not covered while the
        // camera moves.
        UICommons.hideKeyboard(getActivity(), placeAutoCompleteTextView);
        // The shared URL is built from the same coordinates as the marker.
        addMarker(latLng, GoogleMapsUtils.getGoogleMapUrl(latLng.latitude, latLng.longitude),
                address);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.add(TAG, ": onMapClick");
        // A click on empty map clears an existing marker; with no marker, the click does nothing.
        if(marker != null) {
            removeMarker();
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.add(TAG, ": onMapLongClick");
        // A long press only hands the coordinates to the controller; adding the marker is left to
        // the controller.
        locationShareController.addMarkerFromLatLng(latLng);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.add(TAG, ": onMapReady");
        this.googleMap = googleMap;
        // This fragment supplies the info windows and receives map clicks, long clicks and camera
        // changes, which all need googleMap to be set.
        this.googleMap.setInfoWindowAdapter(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMapLongClickListener(this);
        this.googleMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        if (getActivity() != null) {
            // While paused, the window uses resize mode; onResume switches to ADJUST_NOTHING, so
            // the search keyboard does not resize the map layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }
}
