package standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the maps renderer of the device (the part of Google Play services that makes a
 * GoogleMap, its markers and their icons), which the JVM has not got. The maps library reaches the
 * renderer through its delegate interfaces; here each of them is answered in the plainest way: a
 * map at its first camera shows the whole world, the markers added to it are kept, an icon or a
 * camera move is a reference the renderer holds, any other call is taken and answers nothing.
 */
public final class MapsRenderer {

    /** What a map at its first camera (zoom 0) shows: the whole world. */
    private static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 179.999999));

    /**
     * Markers from every map share this one list, which each newMap clears, and a marker removed
     * from its map stays here; the real renderer keeps each map's markers apart and drops removed
     * ones.
     */
    private static final List<MarkerOptions> markers = new CopyOnWriteArrayList<>();

    private MapsRenderer() {
    }

    /** A new map from the renderer, as a SupportMapFragment hands it to its OnMapReadyCallback. */
    public static GoogleMap newMap() {
        markers.clear();
        return new GoogleMap((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class));
    }

    /** The markers added to the maps made by newMap, in order. */
    public static List<MarkerOptions> markers() {
        return markers;
    }

    /**
     * Hands the maps library the renderer's icon and camera factories, as MapsInitializer does once
     * it has reached the renderer (each factory takes them through its one static set-up method).
     */
    static void initializeFactories() {
        initialize(BitmapDescriptorFactory.class);
        initialize(CameraUpdateFactory.class);
    }

    private static void initialize(Class<?> factory) {
        for (Method method : factory.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                    && method.getReturnType() == void.class && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInterface()) {
                try {
                    method.invoke(null, delegate(method.getParameterTypes()[0]));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    // hL: the renderer's creator, reached by SupportMapFragment and MapView (see ShadowMapsCreator)
    /** The renderer's creator of map fragments and map views, as the maps library loads it. */
    static Object creator() {
        return delegate(zzf.class);
    }

    /** The map is ready once the renderer has drawn it: on the main thread, after the call. */
    private static void mapReady(zzat callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.zzb((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }
    // hL end

    private static Object delegate(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> answer(proxy, method, args));
    }

    private static Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "MapsRenderer " + method.getDeclaringClass().getSimpleName();
            case "addMarker":
                markers.add((MarkerOptions) args[0]);
                break;
            // This is always the whole world, wherever the camera was moved, where the real
            // renderer answers the region its current camera shows.
            case "getVisibleRegion":
                return new VisibleRegion(new LatLng(WORLD.southwest.latitude, WORLD.southwest.longitude),
                        new LatLng(WORLD.southwest.latitude, WORLD.northeast.longitude),
                        new LatLng(WORLD.northeast.latitude, WORLD.southwest.longitude),
                        new LatLng(WORLD.northeast.latitude, WORLD.northeast.longitude), WORLD);
            case "onCreateView": // hL: a map fragment's view
                return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
            case "getView": // hL: a map view's own view
                return ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication()));
            case "getMapAsync": // hL
                mapReady((zzat) args[0]);
                return null;
            default:
                break;
        }
        // Any other call draws nothing and answers a default (a new delegate, a wrapped text of
        // the call, false, zero or null) instead of answering from the renderer's state.
        Class<?> type = method.getReturnType();
        if (type == IObjectWrapper.class) {
            return ObjectWrapper.wrap(method.getName() + Arrays.toString(args));
        } else if (type.isInterface()) {
            return delegate(type);
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
