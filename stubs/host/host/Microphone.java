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

    /** The ADTS sampling frequencies, by their index. */
    private static final int[] RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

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
        // AMR-NB: 160 samples at 8 kHz a frame; AAC: 1024 samples a frame, 8 kHz unless set
        int rate = amr || getAudioSamplingRate() <= 0 ? 8000 : getAudioSamplingRate();
        int samples = amr ? 160 : 1024;
        long due = (SystemClock.uptimeMillis() - started) * rate / 1000 / samples;
        try {
            for (; written < due; written++) {
                out.write(amr ? amrFrame() : adtsFrame(rate));
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        clock.postDelayed(this::record, samples * 1000L / rate);
    }

    /** A 12.2 kbit/s AMR-NB frame: its mode byte, then 31 bytes. */
    private static byte[] amrFrame() {
        byte[] frame = new byte[32];
        frame[0] = 0x3c;
        return frame;
    }

    /** A silent mono AAC-LC frame behind its 7-byte ADTS header (no CRC). */
    private static byte[] adtsFrame(int rate) {
        byte[] silence = { 0x01, 0x40, 0x20, 0x07 };
        int length = 7 + silence.length;
        int index = 0;
        while (index < RATES.length - 1 && RATES[index] != rate) {
            index++;
        }
        byte[] frame = { (byte) 0xff, (byte) 0xf1, (byte) (0x40 | index << 2), (byte) (0x40 | length >> 11),
                (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1f), (byte) 0xfc, 0, 0, 0, 0 };
        System.arraycopy(silence, 0, frame, 7, silence.length);
        return frame;
    }
}
