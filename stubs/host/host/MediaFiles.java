/*
 * Android's player decodes through native code; this shadow instead reads whatever it is handed
 * whole into a base64 data URI and takes the duration from WAV, AMR or ADTS-AAC headers alone,
 * giving 0 for any other data.
 */
package host;

import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's media player as far as the app's sounds need it: what a player is given (a file, a
 * URI, a file descriptor, a media data source) is read, and its length is the one that the data's
 * own header and frames tell (WAV, AMR, AAC in ADTS frames), as a decoder finds it. Data sources
 * that Robolectric keys by name only (descriptors, media data sources) are handed on as their data.
 */
@Implements(MediaPlayer.class)
public class MediaFiles extends ShadowMediaPlayer {

    /** The answers from the data (AppStart.launch() installs it). */
    static final MediaInfoProvider FROM_DATA = source -> new MediaInfo(duration(read(ReflectionHelpers.getField(source, "dataSource"))), 0);

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // Android hands the descriptor to its native player, whereas here the bytes from offset up
        // to length or the file's end are read into memory at once.
        FileChannel channel = new FileInputStream(fd).getChannel().position(offset);
        ByteBuffer data = ByteBuffer.allocate((int) Math.min(channel.size() - offset, length < 0 ? Long.MAX_VALUE : length));
        while (data.hasRemaining() && channel.read(data) > 0) {
            // reads on
        }
        setDataSource(data(data.array()));
    }

    @Override
    @Implementation
    protected void setDataSource(AssetFileDescriptor afd) throws IOException {
        setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    @Override
    @Implementation
    protected void setDataSource(MediaDataSource source) throws IOException {
        // Android's player pulls from the source as it plays, but here its whole reported size is
        // read in one readAt call up front.
        byte[] data = new byte[(int) source.getSize()];
        source.readAt(0, data, 0, data.length);
        setDataSource(data(data));
    }

    /**
     * A playback event is pending once, as a player plays on: Robolectric schedules a looping
     * player's next event again after the completion that restarted it, so the events doubled with
     * each loop (a ringback tone ringing for seconds flooded the main looper).
     */
    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        ReflectionHelpers.<Handler>getField(this, "handler").removeMessages(1, event);
        super.postEventDelayed(event, delay);
    }

    private static DataSource data(byte[] data) {
        return DataSource.toDataSource("data:;base64," + Base64.getEncoder().encodeToString(data));
    }

    private static byte[] read(String source) {
        if (source.startsWith("data:")) {
            return Base64.getMimeDecoder().decode(source.substring(source.indexOf(',') + 1));
        }
        Uri uri = source.startsWith("/") ? Uri.fromFile(new java.io.File(source)) : Uri.parse(source);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("media not readable: " + source, e);
        }
    }

    /** The play time in ms that the data's header and frames give; 0 for data of no known kind. */
    static int duration(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length > 12 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WAVE")) {
            // chunks after the header: "fmt " gives the bytes per second, "data" the samples
            int byteRate = 0;
            for (int at = 12; at + 8 <= data.length; at += 8 + in.getInt(at + 4)) {
                String chunk = new String(data, at, 4);
                if (chunk.equals("fmt ")) {
                    byteRate = in.getInt(at + 16);
                } else if (chunk.equals("data") && byteRate > 0) {
                    return (int) (Math.min(in.getInt(at + 4), data.length - at - 8) * 1000L / byteRate);
                }
            }
            return 0;
        }
        if (data.length >= 6 && new String(data, 0, 6).equals("#!AMR\n")) {
            // 20 ms a frame; the frame's mode gives its size
            int[] sizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
            int frames = 0;
            for (int at = 6; at < data.length; at += 1 + sizes[(data[at] >> 3) & 0x0f]) {
                frames++;
            }
            return frames * 20;
        }
        int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
        long samples = 0;
        int rate = 0;
        // AAC in ADTS frames of 1024 samples each
        for (int at = 0; at + 7 <= data.length && (data[at] & 0xff) == 0xff && (data[at + 1] & 0xf0) == 0xf0; ) {
            rate = rates[Math.min((data[at + 2] >> 2) & 0x0f, rates.length - 1)];
            samples += 1024;
            at += Math.max(7, ((data[at + 3] & 0x03) << 11) | ((data[at + 4] & 0xff) << 3) | ((data[at + 5] & 0xe0) >> 5));
        }
        return rate == 0 ? 0 : (int) (samples * 1000 / rate);
    }
}
