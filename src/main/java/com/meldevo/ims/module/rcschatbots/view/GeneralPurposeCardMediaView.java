/*
 * Base for chatbot rich-card views that pair one media view of type T with the text content view
 * inherited from the superclass. setGeneralPurposeCard first runs the superclass binding. It then
 * sizes the media height from the card width and media height strings and places media and content
 * with RelativeLayout rules from orientation and alignment. Next it sets the media width and
 * finally passes the media to setMedia, which subclasses extend. Subclasses must assign mediaView,
 * with RelativeLayout.LayoutParams, before binding or measuring. During onMeasure a shared height
 * from the height data source overrides the computed one.
 */
package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Layout;

public abstract class GeneralPurposeCardMediaView<T extends View> extends GeneralPurposeCardView {
    private static final String TAG = "GeneralPurposeCardMedi";

    /**
     * Set by subclasses from their inflated layout; every method here dereferences it and its
     * layout params.
     */
    protected T mediaView;
    /**
     * Read by subclass click callbacks when a click happens, so it must be set before the user
     * taps the media.
     */
    protected MediaListener mediaListener;

    public GeneralPurposeCardMediaView(@NonNull Context context) {
        this(context, null);
    }

    public GeneralPurposeCardMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralPurposeCardMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return height of media in pixels for the given card width and media height
     */
    public static int getMediaHeight(Context context, String cardWidth, String mediaHeightValue) {
        // A null or empty value becomes MEDIUM_HEIGHT. This is needed because switching on a null
        // String throws.
        mediaHeightValue = TextUtils.isEmpty(mediaHeightValue) ? "MEDIUM_HEIGHT" : mediaHeightValue;

        float mediaHeight;

        // Without a card width all three heights are allowed. With SMALL_WIDTH, TALL_HEIGHT falls
        // to the default branch, is logged, and yields the medium dimension. Example:
        // ("SMALL_WIDTH", "TALL_HEIGHT") logs an error and returns the medium height. With
        // MEDIUM_WIDTH all three heights are allowed.
        if (TextUtils.isEmpty(cardWidth)) {
            // cardWidth is not set, media height either not set (medium default) or set
            switch (mediaHeightValue) {
                case "SHORT_HEIGHT":
                    mediaHeight = context.getResources().getDimension(
                            com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_short_height);
                    break;
                case "TALL_HEIGHT":
                    mediaHeight = context.getResources().getDimension(
                            com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_tall_height);
                    break;
                case "MEDIUM_HEIGHT":
                default:
                    // The nested switch only logs unknown values; the medium dimension is used
                    // either way.
                    switch (mediaHeightValue) {
                        case "MEDIUM_HEIGHT":
                            break;
                        default:
                            Logger.error(TAG + " Unsupported media height. content.media.height=" + mediaHeightValue);
                    }
                    mediaHeight = context.getResources().getDimension(
                            com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_medium_height);
                    break;
            }
        } else {
            // cardWidth is set, the allowed media heights depend on it
            switch (cardWidth) {
                case "SMALL_WIDTH":
                    switch (mediaHeightValue) {
                        case "SHORT_HEIGHT":
                            mediaHeight = context.getResources().getDimension(
                                    com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_short_height);
                            break;
                        case "MEDIUM_HEIGHT":
                        default:
                            switch (mediaHeightValue) {
                                case "MEDIUM_HEIGHT":
                                    break;
                                default:
                                    Logger.error(TAG + " Unsupported media height. content.media.height=" + mediaHeightValue);
                            }
                            mediaHeight = context.getResources().getDimension(
                                    com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_medium_height);
                            break;
                    }
                    break;
                case "MEDIUM_WIDTH":
                    switch (mediaHeightValue) {
                        case "SHORT_HEIGHT":
                            mediaHeight = context.getResources().getDimension(
                                    com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_short_height);
                            break;
                        case "TALL_HEIGHT":
                            mediaHeight = context.getResources().getDimension(
                                    com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_tall_height);
                            break;
                        case "MEDIUM_HEIGHT":
                        default:
                            switch (mediaHeightValue) {
                                case "MEDIUM_HEIGHT":
                                    break;
                                default:
                                    Logger.error(TAG + " Unsupported media height. content.media.height=" + mediaHeightValue);
                            }
                            mediaHeight = context.getResources().getDimension(
                                    com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_medium_height);
                            break;
                    }
                    break;
                default:
                    // Any non-empty width other than SMALL_WIDTH or MEDIUM_WIDTH throws, and the
                    // exception propagates out of setGeneralPurposeCard.
                    throw new IllegalArgumentException(TAG + " invalid card width. cardWidth=" + cardWidth);
            }
        }
        // getDimension returns float pixels; the cast truncates, so 112.5 becomes 112.
        return (int) mediaHeight;
    }

    private void initMediaHeight(String cardWidth, String mediaHeightValue) {
        // Writes into the existing layout params, so mediaView must already have params from
        // inflation.
        mediaView.getLayoutParams().height = getMediaHeight(getContext(), cardWidth, mediaHeightValue);
    }

    /**
     * Sets the media width.
     *
     * @param cardOrientation Horizontal cards get a fixed media width, others match the parent.
     */
    private void initMediaWidth(String cardOrientation) {
        // Only an exact "HORIZONTAL" gets the fixed width. An empty orientation, which binding
        // treats as vertical, matches the parent.
        mediaView.getLayoutParams().width = "HORIZONTAL".equals(cardOrientation) ?
                (int) getResources().getDimension(com.meldevo.ims.module.rcschatbots.R.dimen.rcschatbots_media_horizontal_layout_width)
                :
                ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getMediaHeight() {
        // Returns 0 while the media view has no layout params yet.
        return mediaView.getLayoutParams() != null ? mediaView.getLayoutParams().height : 0;
    }

    /**
     * Initializes media/content relative layout orientation.
     *
     * @param cardOrientation Vertical - Media (carousel\image\video) on top, text below it.
     *                        Otherwise - Media beside the text, at the start or end depending on imageAlignment.
     */
    protected void initLayoutOrientation(String cardOrientation, @Nullable String imageAlignment) {

        // Any value other than an exact "VERTICAL", including unknown strings, is treated as a
        // side-by-side layout.
        isVertical = "VERTICAL".equals(cardOrientation);

        RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) generalPurposeCardContentView.getLayoutParams();

        // All position rules are cleared first. Otherwise a second call with another orientation
        // would leave stale rules, such as BELOW together with END_OF.
        mediaLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        mediaLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        contentLayoutParams.removeRule(RelativeLayout.START_OF);
        contentLayoutParams.removeRule(RelativeLayout.END_OF);

        contentLayoutParams.removeRule(RelativeLayout.BELOW);

        if ("VERTICAL".equals(cardOrientation)) {
            contentLayoutParams.addRule(RelativeLayout.BELOW, mediaView.getId());
        } else {
            // Any alignment other than "LEFT", including null, puts the media at the end.
            if ("LEFT".equals(imageAlignment)) { // when alignment is undefined - it's right-aligned
                mediaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                contentLayoutParams.addRule(RelativeLayout.END_OF, mediaView.getId());
            } else {
                mediaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                contentLayoutParams.addRule(RelativeLayout.START_OF, mediaView.getId());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A data source height of 0 or more replaces the height set by initMediaHeight; -1 leaves
        // the computed height.
        if (generalPurposeCardViewHeightDataSource != null && generalPurposeCardViewHeightDataSource.getMediaHeight() > -1)
            mediaView.getLayoutParams().height = generalPurposeCardViewHeightDataSource.getMediaHeight();
    }

    @Override
    public void setGeneralPurposeCard(Content content, Layout layout, String title, boolean isPlayingStream) {
        super.setGeneralPurposeCard(content, layout, title, isPlayingStream);

        // A null media height is passed as "", which getMediaHeight turns into the medium height.
        // content.media must be non-null.
        initMediaHeight(layout.cardWidth, content.media.height != null ? content.media.height : "");

        if (!TextUtils.isEmpty(layout.cardOrientation)) {
            initLayoutOrientation(layout.cardOrientation, layout.imageAlignment);
        } else {
            // An empty orientation falls back to vertical with no alignment.
            initLayoutOrientation("VERTICAL", null);
        }

        // Uses the raw orientation, so an empty value gives a MATCH_PARENT width, matching the
        // vertical fallback above.
        initMediaWidth(layout.cardOrientation);

        // Runs last, after size and placement are set.
        setMedia(content.media);
    }

    protected void setMedia(Content.CardMedia cardMedia) {
        // Clears any click listener left from an earlier binding before subclasses attach their
        // own.
        mediaView.setOnClickListener(null);
        mediaView.setContentDescription(cardMedia.contentDescription);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Callbacks for taps and long presses on video or image media, each given the media URI.
     */
    public interface MediaListener {
        void onVideoClicked(Context context, Uri mediaUrl);

        void onVideoLongClicked(Context context, Uri mediaUrl);

        void onImageClicked(Context context, Uri mediaUrl);

        void onImageLongClicked(Context context, Uri mediaUrl);
    }
}
