package standin.maps;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for MapsInitializer's reach to the device's maps renderer (Google Play services), which
 * the JVM has not got: it hands the maps library the stand-in renderer's factories instead, and
 * reports the SDK initialised, as the real one does once the renderer answers.
 */
@Implements(MapsInitializer.class)
public class ShadowMapsInitializer {

    @Implementation
    protected static int initialize(Context context, MapsInitializer.Renderer preferredRenderer,
            OnMapsSdkInitializedCallback callback) {
        MapsRenderer.initializeFactories();
        if (callback != null) {
            // Always LATEST, whatever was preferred; the real one reports the renderer loaded,
            // possibly LEGACY.
            callback.onMapsSdkInitialized(MapsInitializer.Renderer.LATEST);
        }
        return 0; // ConnectionResult.SUCCESS
    }
}
