/*
 * Combines a Google map with a SharedSketchCanvas overlay, drawing shared sketch directives as
 * polylines and markers and turning local gestures into geographic events for a listener.
 * Directives enter mTasks through addNewDirective or redrawDirectives. TaskThread takes each one
 * and posts it to the UI thread. There it clears temporary strokes, hides the newest matching item
 * on undo, or lets the directive's SketchView draw into a registry keyed by map object. Screen
 * strokes from the overlay are projected to latitude and longitude before reaching the listener.
 * Setup runs in order: onFinishInflate creates the queues and starts the worker,
 * setSupportMapFragment requests the map, and onMapReady wires the map listeners and starts the
 * overlay's engine. onDetachedFromWindow stops the worker and the overlay's engine.
 */
package com.meldevo.sharedsession;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.meldevo.sharedsession.model.DrawerEngine;
import com.meldevo.sharedsession.model.SketchCanvas;
import com.meldevo.sharedsession.model.SketchCanvasListener;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchDirectiveUndo;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.model.SketchTempPoints;
import com.meldevo.sharedsession.ui.R;
import com.meldevo.sharedsession.util.SketchUtils;
import com.meldevo.sharedsession.utils.PointDouble;
import com.meldevo.sharedsession.view.SketchView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SharedMapCanvas extends FrameLayout implements SketchCanvas, OnMapReadyCallback, SketchCanvasListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener {

	private static final String TAG = "SketchMapCanvas";

	/**
	 * Zoom level used when the camera centers on the first location fix.
	 */
	public static final float MAP_ZOOM = 17;

	private Handler mUIHandler;
	/**
	 * Created lazily by getDrawerEngine; mDrawerEngine2 belongs to the overlay, is started in
	 * onMapReady and is cancelled on detach.
	 */
	private DrawerEngine mDrawerEngine;
	private DrawerEngine mDrawerEngine2;
	private SupportMapFragment mFragment;
	private SketchCanvasListener mListener;

	private TaskThread mTaskThread;
	private GoogleMap mGoogleMap;
	private SharedSketchCanvas mSketchCanvas;
	/**
	 * MAP hides the sketch overlay; a layout attribute may override this default.
	 */
	private SketchUtils.SketchMapMode mSketchMapMode = SketchUtils.SketchMapMode.MAP;
	private boolean mFirstTimeMyLocation = true;
	/**
	 * Maps each drawn map object, a Polyline or Marker, to its directive; the insertion order is
	 * what undo walks backwards.
	 */
	private LinkedHashMap<Object, SketchDirective> mSketchHashMap;
	/**
	 * Holds temporary strokes only; they are removed whenever a directive that is not a temporary
	 * draw arrives.
	 */
	private LinkedHashMap<Object, SketchDirective> mTempSketchHashMap;
	/**
	 * Filled by addNewDirective and redrawDirectives and drained by TaskThread.
	 */
	private LinkedBlockingQueue<SketchDirective> mTasks;
	/**
	 * Given to the overlay's drawer engine in onMapReady.
	 */
	private LinkedBlockingQueue<SketchDirective> mInputQueue;
	private GoogleMap.InfoWindowAdapter mCustomInfoWindowAdapter;

	public SharedMapCanvas(Context context) {
		this(context, null);
	}

	public SharedMapCanvas(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SharedMapCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Sketch);
			if (a != null) {
				// The attribute holds an enum ordinal, so it indexes SketchMapMode.values(); the
				// default is MAP's ordinal.
				mSketchMapMode = SketchUtils.SketchMapMode.values()[a.getInt(R.styleable.Sketch_sketchMapMode, SketchUtils.SketchMapMode.MAP.ordinal())];
				a.recycle();
			}
		}

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout fills this frame; onFinishInflate, which Android calls for views
		// inflated from XML, then finds the sketch canvas inside it.
		View v = mInflater.inflate(R.layout.shared_map_canvas, null);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void animateToLocation(Location location) {
		try {
			// Failures such as a map that is not ready yet are printed, not thrown.
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves queued directives off the caller's thread and posts them to the UI thread, where map
	 * objects are changed.
	 */
	private class TaskThread extends Thread {
		private boolean mContinue = true;

		/**
		 * The interrupt wakes a blocked take; join waits until the loop has ended.
		 */
		private void cancel() {
			try {
				Log.i(TAG, " cancel:");
				mContinue = false;
				this.interrupt();
				this.join();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while (mContinue) {
				try {
					final SketchDirective sketchDirective = mTasks.take();
					Log.i(TAG, " run: sketchDirective = " + sketchDirective);
					if (sketchDirective != null) {
						Log.i(TAG, " onDraw: sketchDirective = " + sketchDirective + " , sketchDirective getType=" + sketchDirective.getType() + ", isOutgoing=" + sketchDirective.isOutgoing());
						// Handler posts run in order, so directives reach the map in the order
						// they were queued.
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								// Any directive other than a temporary draw clears the temporary drawing
								if (!(sketchDirective instanceof SketchDirectiveDraw) || !((SketchDirectiveDraw) sketchDirective).isTemp()) {
									Log.i(TAG, " run: clearing temp drawing");
									// Temp registry keys are polylines, so each is removed from
									// the map before the registry is emptied.
									for (Object key : mTempSketchHashMap.keySet()) {
										((Polyline) key).remove();
									}
									mTempSketchHashMap.clear();
								}

								if (sketchDirective instanceof SketchDirectiveUndo) {
									Collection<SketchDirective> sketchDirectiveCollection = mSketchHashMap.values();
									if (sketchDirectiveCollection.size() > 0) {
										// LinkedHashMap keys and values share one iteration order,
										// so index i in this array matches index i of the key
										// array below.
										SketchDirective sketchDirectiveArray[] = sketchDirectiveCollection.toArray(new SketchDirective[0]);
										for (int i = sketchDirectiveArray.length - 1; i >= 0; i--) {
											SketchDirective removeListener = sketchDirectiveArray[i];
											Log.i(TAG, " run: removeListener = " + removeListener);
											if ((removeListener instanceof SketchDirectiveAddMarker) || (removeListener instanceof SketchDirectiveDraw)) {
												// Only an item with the same outgoing flag is
												// undone. For example, with [p1: outgoing draw, m1:
												// incoming marker, p2: outgoing draw], an incoming
												// undo skips p2 and hides m1.
												if (removeListener.isOutgoing() == sketchDirective.isOutgoing()) {
													Object key = mSketchHashMap.keySet().toArray(new Object[0])[i];
													Log.i(TAG, " run: removeListener = " + key);
													// Items are hidden rather than removed from the map;
													// a key of any other type is skipped and the
													// backward search goes on.
													if (key instanceof Polyline) {
														((Polyline) key).setVisible(false);
													} else if (key instanceof Marker) {
														((Marker) key).setVisible(false);
													} else
														continue;
													mSketchHashMap.remove(key);
													// One undo removes at most one item.
													break;
												}
											}
										}
									}
								} else {
									// Temporary draws go to the temp registry, so the next
									// non-temporary directive wipes them.
									SketchView sketchView = sketchDirective.getSketchView(mFragment.getContext());
									if (sketchView != null) {
										// A directive taken before the map is ready is dropped,
										// not queued again.
										if (mGoogleMap != null) {
											sketchView.draw((sketchDirective instanceof SketchDirectiveDraw) && ((SketchDirectiveDraw) sketchDirective).isTemp() ? mTempSketchHashMap : mSketchHashMap, mGoogleMap);
										}
									}
								}
							}
						} );
					}
				} catch (InterruptedException iex) {
					// This is where cancel's interrupt lands; the loop then checks mContinue.
					Log.i(TAG, " run: error handled " + iex.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Corners are reported near-left, near-right, far-right, far-left; callers run only after
	 * mGoogleMap has been set.
	 */
	private void fireOnNewBounds() {
		VisibleRegion visibleRgn = mGoogleMap.getProjection().getVisibleRegion();
		if (visibleRgn != null) {
			final LatLng[] latlngs = new LatLng[]{
					visibleRgn.nearLeft,
					visibleRgn.nearRight,
					visibleRgn.farRight,
					visibleRgn.farLeft
			};
			if (mListener != null)
				mListener.onNewBounds(latlngs);
		}
	}

	private void initialize() {
		Log.i(TAG, " initialize");
		// The map is delivered to onMapReady, since this class is the callback.
		mFragment.getMapAsync(this);
	}

	private void updateSketchMode() {
		// Any mode other than MAP shows the overlay for sketching.
		mSketchCanvas.setVisibility((mSketchMapMode == SketchUtils.SketchMapMode.MAP) ? INVISIBLE : VISIBLE);
	}

	@Override
	public void addNewDirective(SketchDirective sketchDirective) {
		// Can be called from any thread; the worker draws the directive later on the UI thread.
		mTasks.add(sketchDirective);
	}

	@Override
	public LatLng getCurrentLocation() {
		Location location;
		// Returns null until the map is ready and has a location fix.
		if ((mGoogleMap != null) && ((location = mGoogleMap.getMyLocation()) != null)) {
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
		return null;
	}

	@Override
	public DrawerEngine getDrawerEngine(LinkedBlockingQueue<SketchDirective> inputQueue) {
		// The first call's queue is kept; later calls return the same engine and ignore their
		// argument.
		if (mDrawerEngine == null) {
			mDrawerEngine = new DrawerEngine(inputQueue, this);
		}
		return mDrawerEngine;
	}

	public SketchUtils.SketchMapMode getSketchMapMode() {
		return mSketchMapMode;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		fireOnNewBounds();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTaskThread.cancel();
		mSketchCanvas.setListener(null);
		if (mDrawerEngine2 != null) {
			mDrawerEngine2.cancel();
			mDrawerEngine2 = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The worker starts here, before the map exists; directives it takes before onMapReady are
		// dropped.
		mSketchCanvas = (SharedSketchCanvas) findViewById(R.id.sketchCanvas);
		mUIHandler = new Handler();
		mTasks = new LinkedBlockingQueue();
		mTaskThread = new TaskThread();
		mTaskThread.start();
		mSketchHashMap = new LinkedHashMap();
		mTempSketchHashMap = new LinkedHashMap();
		mInputQueue = new LinkedBlockingQueue();
		updateSketchMode();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker itself is the registry key; only outgoing markers are reported for removal.
		SketchDirective sketchDirective = mSketchHashMap.get(marker);
		if (sketchDirective instanceof SketchDirectiveAddMarker) {
			if (sketchDirective.isOutgoing()) {
				if (mListener != null)
					mListener.onRemoveMarker((SketchDirectiveAddMarker) sketchDirective);
			}
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		Log.i(TAG, " onMapLongClick: latLng = " + latLng);
		if (mListener != null)
			mListener.onNewMarker(latLng);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.i(TAG, " onMapReady");
		this.mGoogleMap = googleMap;
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		try {
			MapsInitializer.initialize(getContext());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Either fine or coarse permission enables the my-location layer; with neither, this
		// throws and none of the listeners below are registered.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mGoogleMap.setMyLocationEnabled(true);
		} else {
			throw new IllegalStateException("Missing the location permissions");
		}
		mGoogleMap.setOnMapLongClickListener(this);
		mGoogleMap.setOnMyLocationChangeListener(this);
		if (mCustomInfoWindowAdapter != null) {
			mGoogleMap.setInfoWindowAdapter(mCustomInfoWindowAdapter);
		} else {
			// Used when setSupportMapFragment received no adapter.
			mGoogleMap.setInfoWindowAdapter(new SharedMapInfoWindowDefaultAdapter(getContext()));
		}
		mGoogleMap.setOnInfoWindowClickListener(this);
		mGoogleMap.setOnCameraChangeListener(this);
		mSketchCanvas.setListener(this);
		// Started only now, because its strokes are projected through mGoogleMap.
		mDrawerEngine2 = mSketchCanvas.getDrawerEngine(mInputQueue);
		mDrawerEngine2.start();
	}

	@Override
	public void onMyLocationChange(Location location) {
		Log.i(TAG, " onMyLocationChange: location = " + location);
		if (mListener != null)
			mListener.onNewLocation(new LatLng(location.getLatitude(), location.getLongitude()));
		// Only the first fix reports bounds and centers the camera; later fixes only notify the
		// listener.
		if (mFirstTimeMyLocation) {
			mFirstTimeMyLocation = false;
			fireOnNewBounds();
			animateToLocation(location);
		}
	}

	/**
	 * Overlay events with no map action are ignored here; bounds, locations and markers reach the
	 * listener from the map callbacks instead.
	 */
	@Override
	public void onNewBounds(LatLng[] bounds) {

	}

	@Override
	public void onNewDraw(SketchPoints sketchPoints) {
		Log.i(TAG, " onNewDraw: sketchPoints = " + sketchPoints);
		PointDouble[] points = sketchPoints.getPoints();
		SketchPoints.Builder sketchPointsBuilder = new SketchPoints.Builder();
		for (PointDouble point : points) {
			// Screen coordinates are cut to whole pixels before projection, so (120.7, 45.2)
			// becomes Point(120, 45). The overlay only calls this after onMapReady has set its
			// listener, so the map is available.
			LatLng latLng = mGoogleMap.getProjection().fromScreenLocation(new Point((int) point.getX(), (int) point.getY()));
			sketchPointsBuilder.addPoint(latLng.latitude, latLng.longitude);
		}
		if (mListener != null)
			mListener.onNewDraw(sketchPointsBuilder.build());
	}

	@Override
	public void onNewLocation(LatLng location) {

	}

	@Override
	public void onNewMarker(LatLng location) {

	}

	@Override
	public void onNewTempDraw(SketchTempPoints sketchTempPoints) {
		// Same projection as onNewDraw, applied to an in-progress stroke.
		PointDouble[] points = sketchTempPoints.getPoints();
		SketchTempPoints.Builder sketchTempPointsBuilder = new SketchTempPoints.Builder();
		for (PointDouble point : points) {
			LatLng latLng = mGoogleMap.getProjection().fromScreenLocation(new Point((int) point.getX(), (int) point.getY()));
			sketchTempPointsBuilder.addPoint(latLng.latitude, latLng.longitude);
		}
		if (mListener != null)
			mListener.onNewTempDraw(sketchTempPointsBuilder.build());
	}

	@Override
	public void onRemoveMarker(SketchDirectiveAddMarker sketchDirectiveAddMarker) {

	}

	@Override
	public void onResetCanvas() {

	}

	@Override
	public void onUndoCanvas() {

	}

	@Override
	public void redrawDirectives(final List<SketchDirective> sketchDirectives) {
		// Runs on the UI thread, clears the map and any pending tasks, then queues the full list
		// so the worker redraws from scratch.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mGoogleMap != null) {
					mGoogleMap.clear();
				}
				mTasks.clear();
				mTasks.addAll(sketchDirectives);
			}
		});
	}

	@Override
	public void setListener(SketchCanvasListener listener) {
		this.mListener = listener;
	}

	public void setSketchMapMode(SketchUtils.SketchMapMode mode) {
		// mSketchCanvas must already exist, so call this only after inflation.
		this.mSketchMapMode = mode;
		updateSketchMode();
	}

	public void setSupportMapFragment(SupportMapFragment mapFragment, @Nullable GoogleMap.InfoWindowAdapter infoWindowAdapter) {
		this.mFragment = mapFragment;
		this.mCustomInfoWindowAdapter = infoWindowAdapter;
		// The map does not load, and no map callbacks arrive, until this is called.
		initialize();
	}
}
