package standin.maps;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the maps library's reach to the device's maps renderer module (Google Play
 * services), which the JVM has not got. SupportMapFragment and MapView get their delegates from the
 * renderer's creator through this loader (zzcc in play-services-maps 19.0.0); here it hands them
 * the stand-in renderer's creator (MapsRenderer).
 */
@Implements(className = "com.google.android.gms.maps.internal.zzcc")
public class ShadowMapsCreator {

    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer preferredRenderer) {
        return (zzf) MapsRenderer.creator();
    }
}
