package com.meldevo.ims.module.corecommon.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meldevo.ims.module.corecommon.R;
import com.meldevo.ims.module.corecommon.common.Initiator;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.HashMap;

/**
 * Depend on a thumbnail + play button and a video view that are overlapping in order to display a
 * video in a FrameLayout. Several modes are available, depending on the need:
 *
 * - integrated: use an internal hidden video view that is displayed on top of the thumbnail when
 *   clicking on the play button.
 * - external: trigger an intent to display the video in any available video player on the
 *   device.
 * - manual display: simply call a listener when the play button is clicked and rely on the
 *   caller to start the video display in any preferred manner.
 * - integrated with media controller: play the video in the internal video view with a
 *   standard media controller instead of the overlay.
 *
 * The dimension of the video can be specified in the XML or programmatically. Keep in mind
 * that in the manual mode, knowing the dimensions of the video is useful, but knowing the path
 * or URI of the file is critical.
 */

public class VideoView extends FrameLayout implements Initiator.ViewInitiator {
  private static final String TAG = "VideoView";

  public static final int DISPLAY_MODE_INTEGRATED = 0;
  public static final int DISPLAY_MODE_EXTERNAL = 1;
  public static final int DISPLAY_MODE_MANUAL = 2;
  public static final int DISPLAY_MODE_INTEGRATED_MEDIA_CONTROLLER = 3;

  private static final int IMMEDIATE_AXIS_MEASUREMENT_NONE = 0;
  private static final int IMMEDIATE_AXIS_MEASUREMENT_X = 1;
  private static final int IMMEDIATE_AXIS_MEASUREMENT_Y = 2;
  private static final int IMMEDIATE_AXIS_MEASUREMENT_BOTH = 3;

  private static final int DEFAULT_DISPLAY_MODE = DISPLAY_MODE_INTEGRATED;
  private static final String DEFAULT_METADATA_ROTATION = "0";
  private static final String DEFAULT_METADATA_SIZE = "50";

  private enum VideoState {
    NoState, Preparing, Prepared
  }

  private View progressBar;
  private View overlay;
  private TextureVideoView videoView;
  private OverlayListener overlayClickListener;
  private ImageView thumbnail;
  private View playIcon;
  private String thumbnailUri;
  private Uri videoUri;
  private int displayMode = DEFAULT_DISPLAY_MODE;
  private float maxWidth;
  private float maxHeight;
  private int immediateAxisMeasurement;
  private VideoState videoState = VideoState.NoState;
  private boolean isStarted = false;

  public VideoView(@NonNull Context context) {
    this(context, null);
  }

  public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  /**
   * Adjust the media resolution in order to meet the VideoView width and height constraints,
   * depending on the orientation of the video content and the maximum values set by properties.
   *
   * @return an array containing the adjusted video width and video height (in this order).
   */
  private Integer[] getAdjustedMediaSize(Uri uri) {
    final Integer[] videoSize = getMediaSize(uri);
    float videoWidth = videoSize[0];
    float videoHeight = videoSize[1];

    // Calculate the scaling factor based on max values (keeping the ratio).
    float scale;
    // Picks the axis with the smaller ratio of maximum to size and scales that axis to exactly
    // its maximum, keeping the ratio. With a 1920x1080 video and a 500x500 maximum, 500/1920 is
    // smaller than 500/1080, so scale = 500/1920 ≈ 0.26, giving about 500x281. The same rule also
    // scales a small video up, so a 50x50 default becomes 500x500.
    if (maxWidth / videoWidth < maxHeight / videoHeight) {
      scale = maxWidth / videoWidth;
    } else {
      scale = maxHeight / videoHeight;
    }

    // Calculate the final dimensions based on the scaling factor.
    float widthToApply = videoWidth * scale;
    float heightToApply = videoHeight * scale;

    Logger.debug("VideoView getAdjustedMediaSize: videoWidth=" + videoWidth + " videoHeight=" + videoHeight +
        " maxWidth=" + maxWidth + " maxHeight=" + maxHeight + " widthToApply=" + widthToApply +
        " heightToApply=" + heightToApply);
    // Truncates toward zero, so a 281.25 pixel height becomes 281.
    return new Integer[] { (int) widthToApply, (int) heightToApply };
  }

  /**
   * @return the media size obtained by using MediaMetadataRetriever, with width and height
   *         switched for rotated videos.
   */
  private Integer[] getMediaSize(Uri uri) {
    long startTime = System.currentTimeMillis();
    float videoWidth;
    float videoHeight;

    // Use the metadata retriever to obtain the technical properties of the media.
    int rotation;
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    try {
      // A relative URI (one without a scheme, such as a plain file path) goes through the
      // context-based overload. An absolute one is passed as a string with an empty header map.
      if (uri.isRelative()) {
        mediaMetadataRetriever.setDataSource(getContext(), uri);
      } else {
        mediaMetadataRetriever.setDataSource(uri.toString(), new HashMap<>());
      }

      String widthStr = mediaMetadataRetriever.extractMetadata(
          MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String heightStr = mediaMetadataRetriever.extractMetadata(
          MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      String rotationStr = mediaMetadataRetriever.extractMetadata(
          MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

      // Prepare default values if required to ensure that all data is populated and no exception
      // will be thrown.
      widthStr = widthStr != null ? widthStr : DEFAULT_METADATA_SIZE;
      heightStr = heightStr != null ? heightStr : DEFAULT_METADATA_SIZE;
      rotationStr = rotationStr != null ? rotationStr : DEFAULT_METADATA_ROTATION;

      videoWidth = Float.parseFloat(widthStr);
      videoHeight = Float.parseFloat(heightStr);
      // The rotation is parsed as an integer, so only 0, 90, 180 or 270 style whole values are
      // expected. Non-numeric metadata falls through to the catch block, and all three values then
      // fall back to their defaults.
      rotation = Integer.parseInt(rotationStr);
    } catch (Exception e) {
      // The catch resets width, height and rotation together, so a failure after the width has
      // been parsed never leaves a half-read size.
      Logger.error(e);

      // Assign default values in case there is an issue to retrieve the size.
      videoWidth = Float.parseFloat(DEFAULT_METADATA_SIZE);
      videoHeight = Float.parseFloat(DEFAULT_METADATA_SIZE);
      rotation = Integer.parseInt(DEFAULT_METADATA_ROTATION);
    } finally {
      try {
        mediaMetadataRetriever.release();
      } catch (Exception e) {
        Logger.error(e);
      }
    }

    // Switch the width and height for 90 or 270 degrees.
    if (rotation == 90 || rotation == 270) {
      float rotatedWidth = videoHeight;
      videoHeight = videoWidth;
      videoWidth = rotatedWidth;
    }

    Logger.debug("VideoView getMediaSize: videoWidth=" + videoWidth + " videoHeight=" + videoHeight +
        " rotation=" + rotation + " perf=" + (System.currentTimeMillis() - startTime));
    return new Integer[] { (int) videoWidth, (int) videoHeight };
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    View view = inflate(context, R.layout.corecommon_video_view, this);

    // Initialize UI components.
    initViews(view);

    // Without attributes (programmatic construction), maxWidth and maxHeight stay 0 until the
    // setters are called. Scaling against a 0 maximum yields a 0x0 media size.
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs,
          R.styleable.CoreCommonVideoView, defStyleAttr, 0);

      displayMode = array.getInt(
          R.styleable.CoreCommonVideoView_corecommon_video_view_display_mode,
          DEFAULT_DISPLAY_MODE);

      float defaultXDimension = getContext().getResources().getDimension(
          R.dimen.corecommon_image_xxlarge);
      float defaultYDimension = getContext().getResources().getDimension(
          R.dimen.corecommon_image_xxlarge);

      maxWidth = array.getDimension(
          R.styleable.CoreCommonVideoView_corecommon_video_view_max_width, defaultXDimension);
      maxHeight = array.getDimension(
          R.styleable.CoreCommonVideoView_corecommon_video_view_max_height, defaultYDimension);

      immediateAxisMeasurement = array.getInt(
          R.styleable.CoreCommonVideoView_corecommon_video_view_axis_immediate_measurement,
          IMMEDIATE_AXIS_MEASUREMENT_NONE);
    }

    // The display mode is read only once, here, to choose between the overlay listeners and a
    // media controller. A later call to setDisplayMode switches behaviour between the integrated,
    // external and manual branches, but never adds or removes the media controller.
    if (displayMode != DISPLAY_MODE_INTEGRATED_MEDIA_CONTROLLER) {
      // Set an action on the play button when it is clicked depending on the display mode.
      // - in the integrated mode, show the internal video view and play the video in the
      //   overlay thumbnail.
      // - in the external mode, trigger a standard intent for the video player.
      // - in the manual mode, trigger a listener to let the using class perform the action.
      overlay.setOnClickListener(view1 -> {
        if (videoUri != null) {
          if (displayMode == DISPLAY_MODE_INTEGRATED) {
            Logger.debug("VideoView init: path=" + videoUri.getPath());
            // Preparation runs only on the first click after a new URI. Later clicks just toggle
            // between play and pause.
            if (videoState == VideoState.NoState) {
              prepareVideo();
            }
            toggleVideo();
          } else if (displayMode == DISPLAY_MODE_EXTERNAL) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");
            context.startActivity(intent);
          } else if (overlayClickListener != null) {
            overlayClickListener.onOverlayClicked(videoUri);
          }
        }
      });

      // Returning false when no listener is set lets the long click fall through to normal
      // handling.
      overlay.setOnLongClickListener(v -> {
        if (overlayClickListener != null) {
          overlayClickListener.onOverlayLongClicked(videoUri);
          return true;
        } else {
          return false;
        }
      });
    } else {
      // In media controller mode the overlay has no listeners, so playback must be started by
      // calling startVideo.
      videoView.setMediaController(new MediaController(context));
    }
  }

  private void pauseVideo() {
    Logger.debug("VideoView pauseVideo");
    playIcon.setVisibility(VISIBLE);
    videoView.pause();
  }

  private void prepareVideoViews() {
    playIcon.setVisibility(VISIBLE);
    thumbnail.setVisibility(VISIBLE);

    // The completion listener is installed on every prepare. It does not reset videoState, so a
    // replay after completion calls start directly on the already prepared player.
    videoView.setOnCompletionListener(mediaPlayer -> {
      // Revert to the thumbnail and play icon when the video ends.
      playIcon.setVisibility(VISIBLE);
      thumbnail.setVisibility(VISIBLE);
      videoView.setVisibility(INVISIBLE);
    });
  }

  /**
   * Hide all the related views above the thumbnail in order to re-use the view again.
   */
  private void resetViews() {
    videoView.setVisibility(INVISIBLE);
    progressBar.setVisibility(INVISIBLE);
    thumbnail.setVisibility(VISIBLE);
    playIcon.setVisibility(VISIBLE);
  }

  /**
   * Set the width and the height of the media views (the thumbnail and the video view).
   */
  private void setMediaSize(int videoWidth, int videoHeight) {
    // Apply the adjusted dimension in parameter.
    if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
      thumbnail.getLayoutParams().width = videoWidth;
      videoView.getLayoutParams().width = videoWidth;
    }
    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      thumbnail.getLayoutParams().height = videoHeight;
      videoView.getLayoutParams().height = videoHeight;
    }
  }

  private void toggleVideo() {
    if (videoView.isPlaying()) {
      pauseVideo();
    } else {
      startVideo();
    }
  }

  @Override
  public void initViews(View view) {
    // Initialize UI components.
    thumbnail = view.findViewById(R.id.corecommon_video_view_thumbnail);
    overlay = view.findViewById(R.id.corecommon_video_view_overlay);
    playIcon = view.findViewById(R.id.corecommon_video_view_overlay_icon);
    progressBar = view.findViewById(R.id.corecommon_video_view_progress);
    videoView = view.findViewById(R.id.corecommon_video_view_player);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.debug("VideoView onAttachedToWindow");
    // After a detach, resetViews has already restored the thumbnail. This check keeps a view that
    // is reattached during playback from covering the video.
    if (!isStarted) {
      thumbnail.setVisibility(VISIBLE);
      playIcon.setVisibility(VISIBLE);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Logger.debug("VideoView onDetachedFromWindow");
    // Stop the playback and reset the UI so that the view starts again from its initial state.
    videoView.stopPlayback();
    videoState = VideoState.NoState;
    isStarted = false;
    resetViews();
  }

  /**
   * Prepare the video that has been set. The size is measured immediately when this view wraps
   * its content on an axis selected for immediate measurement. Otherwise, if the width or the
   * height wraps its content, the size is measured in a thread and applied later, while the
   * progress bar is displayed.
   */
  public void prepareVideo() {
    Logger.debug("VideoView prepareVideo: videoUri=" + videoUri);
    if (videoUri == null) {
      // setVideoUri must be called first. This is enforced with an exception instead of being
      // ignored.
      throw new IllegalArgumentException("prepareVideo cannot be called before video has been set. Please call setVideoUri before");
    }

    videoState = VideoState.Preparing;

    // Show the progress bar
    progressBar.setVisibility(VISIBLE);

    // Reset the views in an initial state
    prepareVideoViews();

    // If there are values on X or Y axis and if the view is designed to display corresponding
    // measurement values, apply the corresponding value immediately.
    if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT &&
        (immediateAxisMeasurement == IMMEDIATE_AXIS_MEASUREMENT_X ||
            immediateAxisMeasurement == IMMEDIATE_AXIS_MEASUREMENT_BOTH)) {
      final Integer[] videoSize = getAdjustedMediaSize(videoUri);
      setMediaSize(videoSize[0], videoSize[1]);
      progressBar.setVisibility(INVISIBLE);
      return;
    }

    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT &&
        (immediateAxisMeasurement == IMMEDIATE_AXIS_MEASUREMENT_Y ||
            immediateAxisMeasurement == IMMEDIATE_AXIS_MEASUREMENT_BOTH)) {
      final Integer[] videoSize = getAdjustedMediaSize(videoUri);
      setMediaSize(videoSize[0], videoSize[1]);
      progressBar.setVisibility(INVISIBLE);
      return;
    }

    // When neither axis wraps its content, nothing needs measuring. The progress bar shown above
    // is hidden in that case too.
    if (getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT &&
        getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
      progressBar.setVisibility(INVISIBLE);
      return;
    }

    // Launch the process of size measurement in a thread, in order to avoid to block the view.
    final Handler handler = new Handler();
    new Thread(() -> {
      // This reads videoUri when the thread runs, not when it is launched, so a URI changed in
      // between is the one that gets measured.
      final Integer[] videoSize = getAdjustedMediaSize(videoUri);
      handler.post(() -> {
        setMediaSize(videoSize[0], videoSize[1]);
        progressBar.setVisibility(INVISIBLE);
      });
    }).start();
  }

  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }

  /**
   * Set the maximum height in pixels. This value will make effect only if the VideoView layout
   * parameters state that the width and / or the height is declared as wrap content.
   *
   * @param maxHeight the maximum height in pixel
   */
  public void setMaxHeight(float maxHeight) {
    this.maxHeight = maxHeight;
  }

  /**
   * Set the maximum width in pixels. This value will make effect only if the VideoView layout
   * parameters state that the width and / or the height is declared as wrap content.
   *
   * @param maxWidth the maximum width in pixel
   */
  public void setMaxWidth(float maxWidth) {
    this.maxWidth = maxWidth;
  }

  @Override
  public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
    overlay.setOnLongClickListener(onLongClickListener);
  }

  public void setOverlayListener(OverlayListener listener) {
    overlayClickListener = listener;
  }

  /**
   * Set the thumbnail from a URI. The image is loaded asynchronously by the image loading
   * library, and the thumbnail and play icon fade in once it is ready. Nothing is done if the
   * same thumbnail is already set.
   */
  public void setThumbnail(@NonNull Uri uri) {
    Logger.debug("VideoView setThumbnail: thumbnailUri=" + uri + " currentThumbnailUri=" + thumbnailUri);
    // Compares by string form, so two URIs that differ only in spelling count as different and the
    // image is reloaded.
    if (TextUtils.isEmpty(thumbnailUri) || !thumbnailUri.equals(uri.toString())) {
      // Hide temporarily the play icon, to be displayed when the image is loaded by animation
      playIcon.setVisibility(VISIBLE);
      // The play icon is made visible but fully transparent, so it keeps its place while the image
      // fades in.
      playIcon.setAlpha(0);
      thumbnail.setAlpha(0);

      thumbnailUri = uri.toString();
      RequestListener<Drawable> listener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          // Returning false lets the image loader fall through to its normal failure handling. The
          // thumbnail and icon are made opaque again.
          playIcon.setAlpha(1);
          thumbnail.setAlpha(1);
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
          playIcon.animate().alpha(1);
          thumbnail.animate().alpha(1);
          return false;
        }
      };

      // Load the thumbnail with rounded corners and a black placeholder.
      RequestBuilder<Drawable> photoRequest;
      // Relative URIs are loaded by their path string, and absolute ones as a URI.
      if (uri.isRelative()) {
        photoRequest = Glide
                .with(this)
                .load(uri.getPath())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(10, 3)));
        photoRequest = photoRequest.apply(new RequestOptions().placeholder(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.corecommon_black))));
      } else {
        photoRequest = Glide
                .with(this)
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(10, 3)));
        photoRequest = photoRequest.apply(new RequestOptions().placeholder(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.corecommon_black))));
      }

      photoRequest.listener(listener);
      photoRequest.into(thumbnail);
    }
  }

  /**
   * Set the video URI, prepare the player and sets the thumbnail in one operation.
   *
   * The thumbnail URI can be explicitly defined. If not, the video URI is used (which is
   * supported by the library that manages the image).
   */
  public void setVideo(Uri videoUri) {
    setVideo(videoUri, null);
  }

  public void setVideo(Uri videoUri, @Nullable Uri thumbnailUri) {
    Logger.debug("VideoView setVideo: videoUri=" + videoUri + " thumbnailUri=" + thumbnailUri);

    // Set the video URI and prepare the video player (required to be able to start the video after).
    setVideoUri(videoUri);
    // Preparation happens before the thumbnail is set, so the progress bar and measured size are
    // in place before the image starts to load.
    prepareVideo();

    // Set the thumbnail from the explicitly defined thumbnail URI or the video URI.
    setThumbnail(thumbnailUri != null ? thumbnailUri : videoUri);
  }

  /**
   * Set the video URI and reset the playback state.
   */
  public void setVideoUri(Uri uri) {
    // Resetting the state makes the next overlay click in integrated mode prepare again and makes
    // startVideo set the new source.
    videoState = VideoState.NoState;
    isStarted = false;

    videoUri = uri;
  }

  /**
   * Start the video in the internal video view. If the player is not prepared yet, the video
   * source is set and playback starts once it is prepared. Errors are logged.
   */
  public void startVideo() {
    Logger.debug("VideoView startVideo");

    try {
      isStarted = true;

      // On the play action, make the thumbnail invisible (to avoid to have it in the background).
      playIcon.setVisibility(INVISIBLE);
      thumbnail.setVisibility(INVISIBLE);

      // Display the video view.
      videoView.setVisibility(VISIBLE);

      // Start the video player to view the video.
      if (videoState == VideoState.Prepared) {
        videoView.start();
      } else {
        // Set a listener to start the video once the player is prepared.
        videoView.setOnPreparedListener(mediaPlayer -> {
          Logger.debug("VideoView startVideo: onPrepared");
          videoState = VideoState.Prepared;
          videoView.start();
          // Clearing the listener keeps a later preparation of the same player from starting
          // playback again on its own.
          videoView.setOnPreparedListener(null);
        });

        // Relative URIs are passed as a file path. If videoUri is null, the exception is caught
        // and logged below after the views have already been switched to the video.
        if (videoUri.isRelative()) {
          videoView.setVideoPath(videoUri.getPath());
        } else {
          videoView.setVideoURI(videoUri);
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public interface OverlayListener {
    void onOverlayClicked(Uri uri);

    void onOverlayLongClicked(Uri uri);
  }
}
