package standin.gif;

import android.graphics.Bitmap;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the GIF library's native decoder (libpl_droidsonroids_gif, the device's renderer)
 * behind pl.droidsonroids.gif.GifInfoHandle: an image handed over is read as far as its header,
 * whose logical screen gives the image's size. Frames are not decoded: nothing is drawn into the
 * frame buffer and no next frame is scheduled, so each image shows as one still frame (the app's
 * transfer-complete GIF has one). A file that is not a GIF is refused as the decoder refuses it.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, int[]> sizes = new ConcurrentHashMap<>();

    /**
     * The library hands a resource's descriptor to the decoder here, through a copy made by the
     * device's dup2 (which does nothing on the JVM); the stand-in reads the descriptor itself.
     */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        in.getChannel().position(offset);
        byte[] header = new byte[10];
        if (in.readNBytes(header, 0, 10) < 10 || !new String(header, 0, 4, "US-ASCII").equals("GIF8")) {
            throw (GifIOException) ReflectionHelpers.callStaticMethod(GifIOException.class, "fromCode",
                    ClassParameter.from(int.class, GifError.NOT_GIF_FILE.getErrorCode()));
        }
        long handle = handles.incrementAndGet();
        sizes.put(handle, new int[] {(header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8});
        return handle;
    }

    @Implementation
    protected static int getWidth(long gifFileInPtr) {
        return sizes.get(gifFileInPtr)[0];
    }

    @Implementation
    protected static int getHeight(long gifFileInPtr) {
        return sizes.get(gifFileInPtr)[1];
    }

    /** Draws nothing and answers that no frame follows (-1), as for a one-frame image. */
    @Implementation
    protected static long renderFrame(long gifFileInPtr, Bitmap frameBuffer) {
        return -1;
    }

    @Implementation
    protected static void free(long gifFileInPtr) {
        sizes.remove(gifFileInPtr);
    }
}
