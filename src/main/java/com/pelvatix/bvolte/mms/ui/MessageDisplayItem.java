/*
 * Wraps a stored message with display state: a per-URI cache of decoded media (still bitmap or
 * animated movie), a running memory total for that cache, lazily built timestamp strings and a
 * listener fired on each cache insert. loadMedia collects uncached parts under the cache lock,
 * then decodes them outside it by type and stores each result through setBitmap, which recomputes
 * memorySize and notifies the listener. getBitmap and getMovie read through getImageMedia, which
 * drops the whole cache when the requested size no longer fits the size used for the last load.
 * The imageMedia map doubles as the lock for lastDims and memorySize.
 */
package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageContent;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageMedia;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.model.VCardModel;
import com.pelvatix.bvolte.mms.util.BitmapManager;
import com.pelvatix.bvolte.mms.util.MemoryItem;
import com.pelvatix.bvolte.mms.util.MovieData;
import com.pelvatix.common.VZUris;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class MessageDisplayItem extends MessageItem implements MemoryItem
{
    public interface OnLoadedListener
    {
        void onMessageLoaded(MessageDisplayItem item);
    }
    /**
     * Holds the decoded form of one part: setBitmap fills only the bitmap and setMovie fills only
     * the movie, so calculateMemorySize and getBitmap treat the two as exclusive.
     */
    private static class ImageMedia
    {
        private final Bitmap bitmap;
        private final MovieData movie;

        private ImageMedia(final Bitmap bitmap, final MovieData movie)
        {
            this.bitmap = bitmap;
            this.movie = movie;
        }

        private MovieData getMovie()
        {
            return movie;
        }

        @Override
        public String toString()
        {
            if (bitmap != null)
            {
                return bitmap.toString();
            }
            return (movie != null ? movie.toString() : "null");
        }
    }

    /**
     * Prefix of MMS provider part URIs; checkMediaError only probes URIs that start with it.
     */
    private static final String CONTENT_PART = VZUris.getMmsUri() + "/part/";
    private String formatedTimestamp;
    /**
     * Boxed so that null means not yet computed; hasLocInquiry fills it on first call.
     */
    private Boolean hasLocInquiry;
    /**
     * Size passed to the last loadMedia(Context, Rect); getImageMedia treats cached bitmaps as
     * usable only for sizes that fit inside it.
     */
    private Rect lastDims;
    /**
     * Set by checkMediaError when a provider part cannot be opened; volatile so a write from a
     * loading thread is seen by readers on other threads.
     */
    public volatile boolean mediaError;
    /**
     * Sum of cached bitmap sizes and movie sizes; recomputed on every insert and reset to 0 when
     * the cache is discarded.
     */
    private int memorySize;
    private Object object;
    private volatile OnLoadedListener onLoadedListener;
    private String timeStamp;
    private String displayBody;
    private boolean displayLocked;
    /**
     * Keyed by media part URI, and a stored entry may hold a null bitmap after a failed decode.
     */
    private final HashMap<Uri, ImageMedia> imageMedia =
            new HashMap<Uri, ImageMedia>();
    /**
     * Target entry count for isMediaLoaded; 0 when the message has no media object.
     */
    private int loadableMedia;
    /**
     * Media code from getMediaType, fixed at construction.
     */
    public final int mediaType;
    private final boolean hasGlympse;
    public final String fromName;
    public final String fromNumber;
	public int mTextColor = Color.WHITE;
	public int mRecipColor = Color.WHITE;
	public int mMsgColor = Color.TRANSPARENT;
	public int transportType = -1;
    
    /* Set when the part of a video message cannot be opened. */
    public boolean isVideoTranscodingFailed;

    /**
     * Besides passing everything to MessageItem, derives display fields; fromName falls back to
     * the raw address when Contact.get finds no contact.
     */
    public MessageDisplayItem(final long message_id,
                              final MessageType message_box,
                              final long thread_id, final long date,
                              final long date_sent, final long date_seen,
                              final MessageStatus delivery_status,
                              final long delivery_time, final String address,
                              final MessageAddress[] addresses,
                              final boolean locked, final boolean read,
                              final boolean seen, final int priority,
                              final String subject, final String _body,
                              final String location_url,
                              final String transaction_id,
                              final String content_type,
                              final String delivery_report_uri,
                              final MessageMedia media,
                              final int errorType, 
                              final String smsBody, 
							  final String subjectCharset,
							  final int smsCount,
                              final int sub_id,
                              final GroupMode mode,
                              final MessageContent content)
    {
        super(message_id, message_box, thread_id, date, date_sent, date_seen,
              date_seen, delivery_status, delivery_time, address, addresses,
              locked, read, seen, priority, subject, _body, location_url,
              transaction_id, content_type, delivery_report_uri, media,
              errorType, smsBody, subjectCharset, smsCount, sub_id, mode, content);

        loadableMedia = media == null ? 0 : media.getLoadableMedia();
        mediaType = getMediaType();
        displayBody = _body;
        displayLocked = locked;
        // True only for the two Glympse content kinds, sent or received.
        hasGlympse = content == MessageContent.GLYMPSE_SENT || content == MessageContent.GLYMPSE_RECEIVED;
        fromNumber = address;
        final Contact contact = Contact.get(address, false);
        fromName = contact != null ? contact.getName() : address;
    }

    /**
     * Callers must hold the imageMedia lock, since it walks the map. Each entry adds its bitmap
     * size if it has one, otherwise its movie size, and an entry with neither adds nothing.
     */
    private int calculateMemorySize()
    {
        int memorySize = 0;
        for (final ImageMedia im : imageMedia.values())
        {
            if (im.bitmap != null)
            {
                memorySize += BitmapManager.getBitmapSize(im.bitmap);
            }
            else if (im.movie != null)
            {
                memorySize += im.movie.getMemorySize();
            }
        }
        return memorySize;
    }

    public void clearBitmaps()
    {
        // Intentionally empty: cached media is kept.
    }

    /**
     * As written the flag is always set to false, so hasLocInquiry returns false.
     */
    private void checkLocInquiry()
    {
        // Determine if we should show a "request location" UI
        hasLocInquiry = false;
    }
    
    /**
     * Runs only when decoding produced no bitmap and the part lives in the MMS provider. If the
     * part stream opens and closes cleanly, the method returns without flagging anything. Any
     * failure sets mediaError, and for a video message also isVideoTranscodingFailed.
     */
    private void checkMediaError(final Context context, final Media media, final Bitmap bitmap)
    {
        if (bitmap == null 
                && media.uri != null 
                && media.uri.toString().startsWith(CONTENT_PART))
        {
            try
            {
                context.getContentResolver().openInputStream(media.uri).close();
                return;
            }
            catch (final IOException ioe)
            {
                mediaError = true;
                Log2.d(MessageDisplayItem.class, "checkMediaError: " + media.uri + ": ", ioe);
            }
            catch (Throwable t)
            {
                Log2.d(MessageDisplayItem.class, "checkMediaError: " + media.uri + ": ", t);
                mediaError = true;
            }
           
            // Code 2 is video in the getMediaType mapping.
            if (mediaType == 2) 
                isVideoTranscodingFailed = true;
        }
    }

    /**
     * Decodes through the shared BitmapManager using the inherited width and height plus the
     * target dims; bytes is null when called from loadMedia(Context, Rect).
     */
    private Bitmap getImage(final Context context, final Media media,
                            final byte[] bytes, final Rect dims)
    {
        final Bitmap bitmap = BitmapManager.INSTANCE.getBitmap(media.uri.toString(),
                                                               bytes,
                                                               width,
                                                               height,
                                                               dims.width(),
                                                               dims.height(),
                                                               0, true,
                                                               false, true,
                                                               -1, true, true,
                                                               true);

        checkMediaError(context, media, bitmap);
        return bitmap;
    }

    /**
     * The cache is kept if nothing was loaded yet, no size is given, or the requested rect lies
     * inside lastDims. Example: lastDims 0,0,200,200 and a request of 0,0,100,100 is served from
     * the cache. A request of 0,0,300,300 clears every entry, zeroes memorySize and returns null,
     * so the next loadMedia decodes at the larger size. A null uri yields an arbitrary entry in
     * HashMap order, or null when empty.
     */
    private ImageMedia getImageMedia(final Uri uri, final Rect dims)
    {
        synchronized(imageMedia)
        {
            // check if cache is valid
            if (lastDims == null || dims == null || lastDims.contains(dims))
            {
                return uri != null ? imageMedia.get(uri) : (imageMedia.size() == 0 ? null
                                                                                  : imageMedia.values().iterator().next());
            }
    
            imageMedia.clear();
            memorySize = 0;
        }
        return null;
    }

    /**
     * The checks run in priority order, so a message with both a video and an image yields 2, and
     * one with a location yields 5 whatever else it holds.
     */
    private int getMediaType()
    {
        // 0 none, 1 image, 2 video, 3 audio, 5 location, 6 vcard
        int type = 0;
        if (media != null)
        {
            if (media.hasMedia(MediaType.LOCATION))
            {
                type = 5;
            }
            else if (media.hasMedia(MediaType.VIDEO))
            {
                type = 2;
            }
            else if (media.hasMedia(MediaType.AUDIO))
            {
                type = 3;
            }
            else if (media.hasMedia(MediaType.IMAGE))
            {
                type = 1;
            }
            else if (media.hasMedia(MediaType.VCARD))
            {
                type = 6;
            }
        }
        return type;
    }

    /**
     * Returns the contact picture for a vcard attachment.
     */
    private Bitmap getVcardImage(final Context context, final Media media)
    {
        Bitmap image = null;
        try
        {
            final VCardModel v = new VCardModel(context, media.uri, null);
            image = v.getContactPicture();
            checkMediaError(context, media, image);
        }
        catch (final Exception e)
        {
            Log2.error(MessageDisplayItem.class, "getVcardImage: item = " + this, e);
        }
        return image;
    }

    /**
     * A thumbnail is scaled to the requested dims; a null thumbnail skips scaling and goes to
     * checkMediaError.
     */
    private Bitmap getVideoImage(final Context context, final Media media, final Rect dims)
    {
        Bitmap bitmap = null;
        final BitmapManager bm = BitmapManager.INSTANCE;
        bitmap = bm.createVideoThumbnail(context, media.uri);
        if (bitmap != null)
        {
            bitmap = bm.createScaledBitmap(bitmap, dims.width(), dims.height(), true, true);
        }
        checkMediaError(context, media, bitmap);
        return bitmap;
    }

    /**
     * An animated GIF is cached as a movie; otherwise its raw bytes are decoded to a still bitmap,
     * or null is cached when there are no bytes. clearData runs after either branch.
     */
    private void setGif(final Context context, final Media media, final Rect dims)
    {
        final MovieData movie = new MovieData(context, media.uri, true);
        if (movie.isAnimated())
        {
            setMovie(media.uri, movie);
        }
        else
        {
            final byte[] bytes = movie.getData();
            setBitmap(media.uri, bytes == null ? null : getImage(context, media, bytes, dims));
        }
        movie.clearData();
    }

    /**
     * The total is recomputed in the same locked block as the put, so readers never see a stale
     * sum. The listener is read once into a local because the field is volatile and may change,
     * and it is called outside the lock on the inserting thread, once per insert.
     */
    private void setImageMedia(final Uri uri, final ImageMedia im)
    {
        synchronized(imageMedia)
        {
            imageMedia.put(uri, im);
            memorySize = calculateMemorySize();
        }

        final OnLoadedListener listener = onLoadedListener;
        if (listener != null)
        {
            listener.onMessageLoaded(this);
        }
    }

    /**
     * Locale.US keeps the lowercase mapping independent of the device locale; a null element
     * throws.
     */
    private static String[] toLower(final String s[])
    {
        final int l = s.length;
        final String[] lowered = new String[l];
        for (int i = 0; i < l; i++)
        {
            lowered[i] = s[i].toLowerCase(Locale.US);
        }
        return lowered;
    }

    /**
     * Returns null on a cache miss, on a size that invalidates the cache, or when the entry is a
     * movie.
     */
    public Bitmap getBitmap(Uri uri, final Rect dims)
    {
        final ImageMedia im = getImageMedia(uri, dims);
        return im == null ? null : im.bitmap;
    }

    public String getBody()
    {
        return displayBody;
    }

    /**
     * Built once and kept; while time is 0 nothing is formatted and null is returned.
     */
    public String getFormattedTimestamp()
    {
        if (formatedTimestamp == null && time != 0)
        {
            formatedTimestamp = MessageUtils.formatTimeStampString(time, true);
        }
        return formatedTimestamp;
    }

    @Override
    public int getMemorySize()
    {
        return memorySize;
    }

    public MovieData getMovie(Uri uri)
    {
        // Passing null dims means this read never invalidates the cache.
        ImageMedia im = getImageMedia(uri, null);
        return im != null ? im.getMovie() : null;
    }

    public Object getObject()
    {
        return object;
    }

    /**
     * Integer division truncates elapsed time to whole days. Example: a message 10.5 days old
     * gives 90 - 10 = 80. The result goes negative once more than 90 days have passed.
     */
    public int getPendingDays()
    {
        return 90 - (int)((System.currentTimeMillis() - time)
                          / (24 * 60 * 60 * 1000));
    }
    
    public int getRecipColor() {
		return mRecipColor;
	}


	public int getTextColor() {
		return mTextColor;
	}

    public String getTimestamp()
    {
        if (timeStamp == null)
        {
            timeStamp = MessageUtils.getTimeStamp(time);
        }
        return timeStamp;
    }

    public boolean hasGlympse()
    {
        return hasGlympse;
    }

    public boolean hasLocInquiry()
    {
        if (hasLocInquiry == null)
        {
            checkLocInquiry();
        }
        return hasLocInquiry;
    }

    public boolean isLocked()
    {
        return displayLocked;
    }
    
    /**
     * Removes cached entries whose URI the message's media no longer contains, returning true if
     * any were removed.
     */
    public boolean isMediaChanged()
    {
        boolean mediaChanged = false;
        synchronized(imageMedia)
        {
            if (media != null && imageMedia.size() != 0)
            {
                for (final Iterator<Uri> it = imageMedia.keySet().iterator(); it.hasNext();)
                {
                    final Uri uri = it.next();
                    if (!media.hasMedia(uri))
                    {
                        it.remove();
                        mediaChanged = true;
                    }
                }
            }
        }
        return mediaChanged;
    }
    
    /**
     * An entry stored with a null bitmap after a failed decode still counts, and with
     * loadableMedia 0 this is always true.
     */
    public boolean isMediaLoaded()
    {
        boolean mediaLoaded = false;
        synchronized(imageMedia)
        {
            mediaLoaded = imageMedia.size() >= loadableMedia;
        }
        return mediaLoaded;
    }

    /**
     * Loads the images of media attachments that are not cached yet.
     * @param dims a rect with the width and height
     */
    public void loadMedia(final Context context, final Rect dims)
    {
        // Uncached parts are collected under the lock, then decoded outside it so readers are not
        // blocked during slow decoding.
        final ArrayList<Media> mediaToLoad = new ArrayList<Media>();
        synchronized(imageMedia)
        {
            if (media != null)
            {
                lastDims = dims;
                final Media[] mediaList = media.getMedia();
                for (final Media m : mediaList)
                {
                    // An entry that failed earlier is non-null, so it is not retried here.
                    if (imageMedia.get(m.uri) == null)
                    {
                        mediaToLoad.add(m);
                    }
                }
            }
        }

        for (final Media m : mediaToLoad)
        {
            Bitmap image = null;
            final Uri uri = m.uri;
            final MediaType mediaType = m.type;
            if (mediaType == MediaType.IMAGE)
            {
                image = getImage(context, m, null, dims);
            }
            else if (mediaType == MediaType.VIDEO)
            {
                image = getVideoImage(context, m, dims);
            }
            else if (mediaType == MediaType.VCARD)
            {
                image = getVcardImage(context, m);
            }
            else
            {
                // Audio, location and other parts are never decoded or cached by this method.
                continue;
            }
            // Stores the result even when it is null, which marks the part as attempted.
            setBitmap(uri, image);
        }
    }

    /**
     * Takes bitmaps already held by the slide instead of decoding. Unlike the other overload it
     * does not set lastDims, and it skips null bitmaps, so those URIs stay eligible for a later
     * load.
     */
    public void loadMedia(final SlideModel slide)
    {
        final ArrayList<Uri> uriToLoad = new ArrayList<Uri>();
        synchronized(imageMedia)
        {
            if (media != null)
            {
                final Media[] mediaList = media.getMedia();
                for (final Media m : mediaList)
                {
                    final Uri uri = m.uri;
                    if (imageMedia.get(uri) == null)
                    {
                        final MediaType mediaType = m.type;
                        if (mediaType == MediaType.IMAGE
                            || mediaType == MediaType.VIDEO
                            || mediaType == MediaType.VCARD)
                        {
                            uriToLoad.add(uri);
                        }
                    }
                }
            }
        }
        for (final Uri uri : uriToLoad)
        {
            final Bitmap bitmap = slide.getBitmap(uri);
            if (bitmap != null)
            {
                setBitmap(uri, bitmap);
            }
        }
    }

    public void setBitmap(final Uri uri, final Bitmap bitmap)
    {
        setImageMedia(uri, new ImageMedia(bitmap, null));
    }

    public void setBody(final String body)
    {
        displayBody = body;
    }

    /**
     * Replaces this cache with another item's entries. The source map is cloned under its own
     * lock, then this map is cleared under its lock, so the two locks are never held together. The
     * clone is shallow, so ImageMedia objects are shared. Each entry is then re-added one by one,
     * recomputing memorySize and firing the listener once per entry. The video failure flag is
     * copied only when this item is a video message.
     */
    public void setImageMedia(final MessageDisplayItem mdi)
    {
        if (mdi != null)
        {
            if (mediaType == 2)
            {
                isVideoTranscodingFailed = mdi.isVideoTranscodingFailed;
            }
            HashMap<Uri, ImageMedia> map;
            synchronized(mdi.imageMedia)
            {
                map = (HashMap<Uri, ImageMedia>)mdi.imageMedia.clone();
            }
            synchronized(imageMedia)
            {
                imageMedia.clear();
            }
            for (final Uri uri : map.keySet())
            {
                setImageMedia(uri, map.get(uri));
            }
        }
    }

    public void setLocked(final boolean locked)
    {
        displayLocked = locked;
    }

    public void setMovie(final Uri uri, final MovieData movie)
    {
        setImageMedia(uri, new ImageMedia(null, movie));
    }

    public void setObject(final Object object)
    {
        this.object = object;
    }

    public void setOnLoadedListener(final OnLoadedListener listener)
    {
        onLoadedListener = listener;
    }

	public void setRecipColor(int recipColor) {
		this.mRecipColor = recipColor;
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

    @Override
    public String toString()
    {
        return super.toString() + ", loadableMedia = " + loadableMedia
               + ", mediaError = " + mediaError + ", imageMedia = "
               + imageMedia + ", memorySize = " + memorySize;
    }
}
