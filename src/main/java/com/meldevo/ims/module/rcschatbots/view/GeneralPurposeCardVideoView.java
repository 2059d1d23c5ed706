/*
 * Video variant of the media card. It inflates a layout holding a VideoView, binds that view as
 * mediaView, and applies a display mode. The mode comes from an XML attribute, or defaults to
 * DISPLAY_MODE_INTEGRATED (0). Binding a card feeds the media URL to the video's thumbnail and
 * source and forwards overlay taps to mediaListener. DisplayMode maps each constant to the integer
 * passed to VideoView.setDisplayMode.
 */
package com.meldevo.ims.module.rcschatbots.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.corecommon.view.VideoView;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

public class GeneralPurposeCardVideoView extends GeneralPurposeCardMediaView<VideoView> implements Initiator.ViewInitiator {
    private static final String TAG = "GeneralPurposeCardVideo";

    public GeneralPurposeCardVideoView(@NonNull Context context) {
        this(context, null);
    }

    public GeneralPurposeCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralPurposeCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the display mode is applied, because mediaView stays null until
        // initViews assigns it.
        init(context);

        int displayModeValue = DisplayMode.DISPLAY_MODE_INTEGRATED.getDisplayModeValue();
        if (attrs != null) {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.rcschatbots_GeneralPurposeCardVideoView, 0, 0);
            if (attributes != null) {
                try {
                    // If the attribute is absent, the integrated default is kept. The finally
                    // block recycles the TypedArray even when reading fails.
                    displayModeValue = attributes.getInt(R.styleable
                            .rcschatbots_GeneralPurposeCardVideoView_rcschatbots_video_display_mode, displayModeValue);
                } finally {
                    attributes.recycle();
                }
            }
        }
        mediaView.setDisplayMode(displayModeValue);
    }

    protected void init(Context context) {
        initViews(View.inflate(context, R.layout.rcschatbots_general_purpose_card_video_view, this));
    }

    @Override
    public void initViews(View rootView) {
        generalPurposeCardContentView = rootView.findViewById(R.id.rcschatbots_general_purpose_card_video_view_content);
        subcontentArea = rootView.findViewById(R.id.rcschatbots_general_purpose_card_video_view_subcontent_area);
        root = rootView.findViewById(R.id.rcschatbots_general_purpose_card_video_view_root);
        mediaView = rootView.findViewById(R.id.rcschatbots_general_purpose_card_video_view_video);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mediaView.setDisplayMode(displayMode.getDisplayModeValue());
    }

    @Override
    protected void setMedia(Content.CardMedia cardMedia) {
        super.setMedia(cardMedia);
        // The same URL is parsed for both the thumbnail and the video source.
        mediaView.setThumbnail(Uri.parse(cardMedia.mediaUrl));
        mediaView.setVideoUri(Uri.parse(cardMedia.mediaUrl));
        // Each binding installs a new overlay listener. mediaListener is read at click time, so a
        // listener set after binding is still used, but it must be non-null when the overlay is
        // tapped.
        mediaView.setOverlayListener(new VideoView.OverlayListener() {
            @Override
            public void onOverlayClicked(Uri uri) {
                mediaListener.onVideoClicked(getContext(), uri);
            }

            @Override
            public void onOverlayLongClicked(Uri uri) {
                mediaListener.onVideoLongClicked(getContext(), uri);
            }
        });
    }

    /**
     * Integer values 0 to 3 go to VideoView. getDisplayModeValue is private but reachable from the
     * enclosing class because the enum is nested.
     */
    public enum DisplayMode {
        DISPLAY_MODE_INTEGRATED(0),
        DISPLAY_MODE_EXTERNAL(1),
        DISPLAY_MODE_MANUAL(2),
        DISPLAY_MODE_INTEGRATED_MEDIA_CONTROLLER(3);

        private int displayModeValue;

        DisplayMode(int displayModeValue) {
            this.displayModeValue = displayModeValue;
        }

        private int getDisplayModeValue() {
            return displayModeValue;
        }
    }
}
