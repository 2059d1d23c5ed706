/*
 * Shows a general-purpose card whose media slot is an ImageView loaded with Glide. Construction
 * inflates the image card layout and binds the base media view's fields. setMedia lets the base
 * class apply the media first. For a non-empty URL it then starts an asynchronous bitmap load with
 * a cross-fade, sets an error icon if the load fails, and routes taps and long presses on the
 * image to the inherited mediaListener. An empty URL leaves the image and its click handlers as
 * they were.
 */
package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

public class GeneralPurposeCardImageView extends GeneralPurposeCardMediaView<ImageView> implements Initiator.ViewInitiator {

  private static final String TAG = "GeneralPurposeCardImage";

  public GeneralPurposeCardImageView(@NonNull Context context) {
    this(context, null);
  }

  public GeneralPurposeCardImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GeneralPurposeCardImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Called from the three-argument constructor after super, so the inherited view fields are bound
   * once per instance.
   */
  protected void init(Context context) {
    View view = inflate(context, R.layout.rcschatbots_general_purpose_card_image_view, this);
    initViews(view);
  }

  @Override
  public void initViews(View view) {
    generalPurposeCardContentView = view.findViewById(R.id.rcschatbots_general_purpose_card_image_view_content);
    subcontentArea = view.findViewById(R.id.rcschatbots_general_purpose_card_image_view_subcontent_area);
    root = view.findViewById(R.id.rcschatbots_general_purpose_card_image_view_root);
    mediaView = view.findViewById(R.id.rcschatbots_general_purpose_card_image_view_image);
  }

  @Override
  protected void setMedia(Content.CardMedia media) {
    super.setMedia(media);

    Logger.info(TAG + " setMedia: media.mediaUrl=" + media.mediaUrl);

    // A null or empty URL skips both the load and the click handlers.
    if (!TextUtils.isEmpty(media.mediaUrl)) {
      // dontTransform stops Glide from applying the crop or fit that into(ImageView) would pick
      // from the scale type, leaving the bitmap untransformed for the ImageView to scale itself.
      RequestBuilder<Bitmap> requestBuilder = Glide
          .with(getContext())
          .asBitmap()
          .load(new GlideUrl(media.mediaUrl))
          .apply(new RequestOptions().dontTransform());
      requestBuilder.listener(new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e,
                                    Object model,
                                    Target<Bitmap> target,
                                    boolean isFirstResource) {
          Logger.error(TAG + " loadMediaImage: onLoadFailed");

          // Returning false means this listener does not claim the failure, so Glide still
          // notifies the target as usual.
          mediaView.setImageDrawable(getResources().getDrawable(R.drawable.rcschatbots_ic_error_circle));

          return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource,
                                       Object model,
                                       Target<Bitmap> target,
                                       DataSource dataSource,
                                       boolean isFirstResource) {
          Logger.info(TAG + " loadMediaImage: onResourceReady");
          // Only logs; returning false lets Glide deliver the bitmap to the ImageView normally.
          return false;
        }
      });
      requestBuilder.transition(BitmapTransitionOptions.withCrossFade());
      requestBuilder.into(mediaView);

      // Taps are forwarded only when a listener is set and URLUtil.isValidUrl accepts the URL;
      // otherwise they are logged as warnings. The lambda captures this media, so the URL reported
      // comes from the latest setMedia call.
      mediaView.setOnClickListener(view -> {
        if (mediaListener != null && URLUtil.isValidUrl(media.mediaUrl)) {
          mediaListener.onImageClicked(getContext(), Uri.parse(media.mediaUrl));
        } else {
          Logger.warn(TAG + " setMedia: onClick: mediaListener=" + mediaListener + " mediaUrl=" + media.mediaUrl);
        }
      });
      mediaView.setOnLongClickListener(view -> {
        if (mediaListener != null && URLUtil.isValidUrl(media.mediaUrl)) {
          mediaListener.onImageLongClicked(getContext(), Uri.parse(media.mediaUrl));
        } else {
          Logger.warn(TAG + " setMedia: onLongClick: mediaListener=" + mediaListener + " mediaUrl=" + media.mediaUrl);
        }
        // Returning true consumes the long press even when nothing was forwarded, so no normal
        // click follows it.
        return true;
      });
    }
  }

}
