/*
 * Writes one YUV frame buffer to a tab-separated text file for debugging, through the single
 * Companion instance. saveYUVFrame reads height rows of yStride bytes as luminance, then height/2
 * rows of uvStride bytes as chroma, then any remaining bytes, printing each as a signed decimal.
 * The buffer is rewound first and again after a successful dump.
 */
package com.meldevo.videolibrary.util;

import android.content.Context;
import android.os.Environment;

import com.meldevo.videolibrary.SummitCameraLib;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class DebugTools {

    private static final String TAG = "DebugTools";
    private static final String DEBUG_DIRECTORY = "/DebugTools";

    /**
     * Shared instance; callers reach saveYUVFrame as DebugTools.Companion.saveYUVFrame(...).
     */
    public static final Companion Companion = new Companion(null);


    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }


        public final void saveYUVFrame(
                Context context,
                ByteBuffer buffer,
                int width,
                int height,
                int rotation,
                int yStride,
                int uvStride
        ) {
            // I/O exceptions are rethrown unchecked, without being declared
            try {
                File documentDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                // getExternalFilesDir returns null when external storage is unavailable; the
                // NullPointerException that follows is caught and rethrown below.
                String debugDirPath = documentDir.getAbsolutePath() + "/DebugTools";

                File debugDir = new File(debugDirPath);
                if (!debugDir.exists()) {
                    debugDir.mkdir();
                }

                String debugDirAbsolutePath = debugDir.getAbsolutePath();
                // Names use the current millisecond, so two dumps in the same millisecond share a
                // file: createNewFile returns false and the stream overwrites it.
                File anchor = new File(debugDirAbsolutePath, "frame_" + System.currentTimeMillis());
                anchor.createNewFile();
                ((Buffer) buffer).rewind();

                FileOutputStream outputStream = new FileOutputStream(anchor);
                OutputStreamWriter writer = new OutputStreamWriter(outputStream);

                writer.write("CameraAPI=" + SummitCameraLib.getCameraAPI().name() + "\n");
                writer.write("w=" + width + " h=" + height + " r=" + rotation + " yStride=" + yStride + " uvStride=" + uvStride + "\n");
                writer.write("luminance -------------------------------------------------------\n");
                // With height 480 and both strides 640, this reads 307200 luminance bytes and then
                // 153600 chroma bytes, leaving remaining 0 for a 460800-byte buffer; a shorter
                // buffer makes get() throw BufferUnderflowException.
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < yStride; j++) {
                        writer.write(buffer.get() + "\t");
                    }
                    writer.write("\n");
                }

                writer.write("chroma ----------------------------------------------------------\n");
                for (int i = 0; i < (height / 2); i++) {
                    for (int j = 0; j < uvStride; j++) {
                        writer.write(buffer.get() + "\t");
                    }
                    writer.write("\n");
                }

                writer.write("remainder -------------------------------------------------------\n");
                writer.write("remaining: " + buffer.remaining() + "\n");
                while (buffer.remaining() > 0) {
                    writer.write(buffer.get() + "\t");
                }

                buffer.rewind();
                writer.flush();
                writer.close();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
