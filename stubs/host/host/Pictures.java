package host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's pictures as MediaStore.Images.Media.getBitmap reads them: decoded from the bytes
 * that the content resolver opens at the URI, as Android's own getBitmap does (Robolectric's
 * answers an empty 100x100 bitmap whatever the picture holds).
 */
@Implements(MediaStore.Images.Media.class)
public class Pictures {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
