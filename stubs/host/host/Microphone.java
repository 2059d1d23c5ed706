package host;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone as MediaRecorder records from it: from start() the recorder's output file
 * gets audio in the output format set (AMR-NB, or AAC in ADTS frames), silence, frame by frame as
 * the clock goes on, until stop() writes the last frames and ends it.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    private final Handler clock = new Handler(Looper.getMainLooper());
    private FileOutputStream out;
    private long started;
    private long written;

    @Override
    @Implementation
    protected synchronized void start() {
        super.start();
        try {
            out = new FileOutputStream(getOutputPath());
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } else if (getOutputFormat() != MediaRecorder.OutputFormat.AAC_ADTS) {
                // A phone's MediaRecorder also records to other output formats, such as THREE_GPP
                // or MPEG_4. This stub throws from start() for any format but AMR_NB and AAC_ADTS,
                // and in those two it writes only silent frames, never sound from the microphone.
                throw new UnsupportedOperationException("output format " + getOutputFormat());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = SystemClock.uptimeMillis();
        written = 0;
        clock.post(this::record);
    }

    @Override
    @Implementation
    protected synchronized void stop() {
        record();
        clock.removeCallbacksAndMessages(null);
        try {
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out = null;
        super.stop();
    }

    /** Writes the frames that the time since start() holds; then again a frame later while recording. */
    private synchronized void record() {
        if (out == null || getState() != STATE_RECORDING) {
            return;
        }
        boolean amr = getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB;
        // at 8 kHz, as a recorder samples unless set (the app sets no rate): AMR-NB 160 samples a frame, AAC 1024
        int samples = amr ? 160 : 1024;
        long due = (SystemClock.uptimeMillis() - started) * 8 / samples;
        try {
            for (; written < due; written++) {
                out.write(amr ? amrFrame() : adtsFrame());
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        clock.postDelayed(this::record, samples / 8);
    }

    /** A 12.2 kbit/s AMR-NB frame: its mode byte, then 31 bytes. */
    private static byte[] amrFrame() {
        byte[] frame = new byte[32];
        frame[0] = 0x3c;
        return frame;
    }

    /** A silent mono AAC-LC frame at 8 kHz (ADTS rate index 11) behind its 7-byte ADTS header (no CRC). */
    private static byte[] adtsFrame() {
        byte[] silence = { 0x01, 0x40, 0x20, 0x07 };
        int length = 7 + silence.length;
        byte[] frame = { (byte) 0xff, (byte) 0xf1, (byte) (0x40 | 11 << 2), (byte) (0x40 | length >> 11),
                (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1f), (byte) 0xfc, 0, 0, 0, 0 };
        System.arraycopy(silence, 0, frame, 7, silence.length);
        return frame;
    }
}
