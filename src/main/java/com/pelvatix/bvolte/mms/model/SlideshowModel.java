/*
 * Builds the ordered slides of an MMS message in two ways. One loads a stored message through
 * PduPersister and groups its parts into slides. The other re-cuts an existing slideshow so each
 * slide holds at most one non-text part and one text, and the result shares the source's layout
 * object. finalResize then totals the part sizes against a limit and throws MmsException when the
 * message cannot fit.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.pelvatix.bvolte.mms.pdu.PduPersister;

import java.util.ArrayList;

/**
 * The slides of an MMS message, in order.
 */
public class SlideshowModel extends ArrayList<SlideModel> {
    private LayoutModel mLayout = new LayoutModel();

    public LayoutModel getLayout() {
        return mLayout;
    }

    /**
     * The slides re-cut as they are sent: each holds at most one media part (image, video, audio,
     * vCard, location) and one text, in the order of the parts; slides left empty are dropped.
     */
    public static SlideshowModel rebuildSlideShow(SlideshowModel slideshow, Context context) {
        SlideshowModel rebuilt = new SlideshowModel();
        rebuilt.mLayout = slideshow.mLayout;
        ArrayList<MediaModel> slide = new ArrayList<MediaModel>();
        boolean hasMedia = false;
        boolean hasText = false;
        for (SlideModel old : slideshow) {
            for (MediaModel media : old.getMedia()) {
                // Only a TextModel counts as text; a VCardModel or any other part counts as media
                // whatever its content type.
                boolean isText = media instanceof TextModel;
                // A part closes the current slide when that slide already holds one of its kind,
                // and the source's slide boundaries are ignored; e.g. parts image, text, text,
                // audio give [image, text] and [text, audio].
                if ((isText && hasText) || (!isText && hasMedia)) {
                    rebuilt.add(new SlideModel(slide.toArray(new MediaModel[slide.size()])));
                    slide.clear();
                    hasMedia = false;
                    hasText = false;
                }
                slide.add(media);
                hasText |= isText;
                hasMedia |= !isText;
            }
        }
        // Flushes the last group; an empty source gives an empty slideshow, never one empty slide.
        if (!slide.isEmpty()) {
            rebuilt.add(new SlideModel(slide.toArray(new MediaModel[slide.size()])));
        }
        Log2.d(SlideshowModel.class, "rebuildSlideShow: " + slideshow.size() + " slides became " + rebuilt.size());
        return rebuilt;
    }

    /**
     * The slides of a stored message: a slide holds one media part and the text parts that follow
     * it; the SMIL part is left out.
     */
    public static SlideshowModel createFromMessageUri(Context context, Uri uri) throws MmsException {
        GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
        // A NotificationInd has no body, so it is refused like any other non-multimedia PDU.
        if (!(pdu instanceof MultimediaMessagePdu)) {
            throw new MmsException("Not a multimedia message: " + uri);
        }
        PduBody body = ((MultimediaMessagePdu) pdu).getBody();
        SlideshowModel slideshow = new SlideshowModel();
        ArrayList<MediaModel> slide = new ArrayList<MediaModel>();
        boolean hasMedia = false;
        for (int i = 0; body != null && i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            String type = new String(part.getContentType());
            if (ContentType.APP_SMIL.equals(type)) {
                continue;
            }
            boolean isText = ContentType.TEXT_PLAIN.equalsIgnoreCase(type) || ContentType.TEXT_HTML.equalsIgnoreCase(type);
            // hasMedia is never cleared, since the new slide starts with this media part, and text
            // before the first media joins that slide; e.g. text, image, text, video give [text,
            // image, text] and [video].
            if (!isText && hasMedia) {
                slideshow.add(new SlideModel(slide.toArray(new MediaModel[slide.size()])));
                slide.clear();
            }
            hasMedia |= !isText;
            // Without a Content-Location the part generates a name, so every model gets a source.
            String src = part.getContentLocation() != null ? new String(part.getContentLocation()) : part.generateLocation();
            Uri partUri = part.getDataUri();
            // Text gets its content from the part's data in memory; a part of no known kind still
            // becomes a plain MediaModel rather than being dropped.
            slide.add(isText ? new TextModel(context, type, src, partUri, TextModel.getText(part))
                    : ContentType.isImageType(type) ? new ImageModel(context, type, src, partUri)
                    : ContentType.isAudioType(type) ? new AudioModel(context, type, src, partUri)
                    : ContentType.isVideoType(type) ? new VideoModel(context, type, src, partUri)
                    : new MediaModel(context, type, src, partUri));
        }
        if (!slide.isEmpty()) {
            slideshow.add(new SlideModel(slide.toArray(new MediaModel[slide.size()])));
        }
        return slideshow;
    }

    /**
     * Checks that the message fits in maxSize bytes once its resizable media are made smaller.
     * The media models have no transcoder (no media is resizable), so media keep their size and a
     * message that does not fit is refused.
     */
    public void finalResize(Uri messageUri, int maxSize) throws MmsException {
        int resizableCnt = 0;
        int fixedSizeTotal = 0;
        for (SlideModel slide : this) {
            for (MediaModel media : slide.getMedia()) {
                if (media.getMediaResizable()) {
                    resizableCnt++;
                } else {
                    fixedSizeTotal += media.getMediaSize();
                }
            }
        }
        Log2.d(SlideshowModel.class, "finalResize: " + messageUri + ", resizable = " + resizableCnt
                + ", fixed size = " + fixedSizeTotal + ", max = " + maxSize);
        // Resizable parts are only counted, not summed, and any one of them lets the call pass;
        // e.g. fixed parts of 200000 and 150000 bytes against a maxSize of 300000 throw.
        if (resizableCnt == 0 && fixedSizeTotal > maxSize) {
            throw new MmsException("Message size " + fixedSizeTotal + " exceeds " + maxSize + " and cannot be resized");
        }
    }
}
