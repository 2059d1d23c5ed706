/*
 * Renders a conversation as a RecyclerView of MessageListItem rows: date headers, text, calls,
 * image or video, still-downloading MMS, link previews, locations, contact cards and audio clips,
 * each with an incoming and an outgoing layout. getItemViewType maps each row's type and direction
 * to a view type, onCreateViewHolder inflates the layout and gives the holder fresh click,
 * long-click and touch listeners that call back into the adapter, and onBindViewHolder picks a
 * bind method by holder class; most of these run the shared bindMessageViewHolder first. Link
 * previews and street addresses come from MessagingCache, or else from loaders started on the
 * activity's LoaderManager with the holder as callback, which store results back in that cache.
 * The latest touch coordinates are adapter-wide fields written by the touch listeners and read
 * when a popup opens. setMessagingContentController has to be called before the first bind,
 * because binding and clicks use the controller without a null check.
 */
package com.meldevo.beam.adapters;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.leocardz.link.preview.library.SourceContent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.models.Position;
import com.meldevo.beam.task.location.FindAddressGeocoderTaskLoader;
import com.meldevo.beam.task.message.TextCrawlerTaskLoader;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.MessagingAudioPlayer;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.beam.views.fragment.ViewerFragment;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.GoogleMapsUtils;
import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.MatchResult;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;

import pl.droidsonroids.gif.GifImageView;

/**
 * The Class MessageContentAdapter.
 */
public class MessageContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MessagingAudioPlayer.Callback {

  /**
   * Log prefix shared by the adapter and its nested holders, which are static classes and so reach
   * it as a class constant.
   */
  private static final String TAG = "MessageContentAdapter";
  /**
   * Supplies multi-delete state, group-messaging flags, avatars, display names, image loading and
   * popups. It is only assigned through setMessagingContentController, and bindMessageViewHolder
   * calls it unguarded, so it must be set before RecyclerView binds any row.
   */
  private MessagingContentController messagingContentController;

  /**
   * VIEW TYPES CONSTANT
   *******************************************************************************************************************
   */
  private static final int VIEW_TYPE_INCOMING_ITEM;
  private static final int VIEW_TYPE_OUTGOING_ITEM;
  /**
   * Header rows are also the fallback in onCreateViewHolder: any view type not matched there
   * inflates the header layout.
   */
  private static final int VIEW_TYPE_HEADER;
  private static final int VIEW_TYPE_CALL_INCOMING_ITEM;
  private static final int VIEW_TYPE_CALL_OUTGOING_ITEM;
  private static final int VIEW_TYPE_IMAGE_VIDEO_INCOMING_ITEM;
  private static final int VIEW_TYPE_IMAGE_VIDEO_OUTGOING_ITEM;
  private static final int VIEW_TYPE_URL_INCOMING_ITEM;
  private static final int VIEW_TYPE_URL_OUTGOING_ITEM;
  private static final int VIEW_TYPE_LOCATION_URL_INCOMING_ITEM;
  private static final int VIEW_TYPE_LOCATION_URL_OUTGOING_ITEM;
  private static final int VIEW_TYPE_CONTACT_INCOMING_ITEM;
  private static final int VIEW_TYPE_CONTACT_OUTGOING_ITEM;
  private static final int VIEW_TYPE_AUDIO_INCOMING_ITEM;
  private static final int VIEW_TYPE_AUDIO_OUTGOING_ITEM;
  private static final int VIEW_TYPE_MMS_INCOMING_ITEM;
  private static final int VIEW_TYPE_MMS_OUTGOING_ITEM;

  /**
   * The message list items.
   */
  private ArrayList<MessageListItem> messageListItems;

  /**
   * The timestamp format.
   */
  private SimpleDateFormat timestampFormat;

  /**
   * The header full date format.
   */
  private SimpleDateFormat headerFullDateFormat;

  /**
   * The header day of week format.
   */
  private SimpleDateFormat headerDayOfWeekFormat;

  /**
   * The handler.
   */
  private Handler handler;

  /**
   * The context.
   */
  private Context context;

  /**
   * Owner of the LoaderManager used by the URL and location binds; when it is null those binds
   * show cached data only and never start a loader.
   */
  private Activity activity;

  /**
   * Local coordinates of the most recent touch on any row. TouchEvent and ClickableMovementMethod
   * are inner classes, so every row writes the same fields.
   */
  private int touchEventX;
  private int touchEventY;
  /**
   * Raw screen X of the last touch; openPopupView receives it as globalPressedX so the popup can
   * be placed near the finger.
   */
  private int touchEventGlobalX;
  private int touchEventGlobalY;
  /**
   * Gives access to the bottom bar's controller, which provides the loader id tool, the audio
   * player and vCard rendering used by several bind methods and loader callbacks.
   */
  private MessagingBottomBarView messagingBottomBarView;

  //google maps
  private int googleServiceStatus;

  /**
   * Counter consumed only by the static initializer below. Each field takes the current value and
   * bumps it, so view types are numbered 0 to 16 in assignment order and INDEX ends at 17;
   * reordering those assignments renumbers the types, which is harmless as long as they stay
   * distinct.
   */
  private static int INDEX = 0;

  static {
    // Incoming text gets 0, outgoing text 1, header 2, and so on, ending with outgoing MMS at 16.
    VIEW_TYPE_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_HEADER = INDEX++;
    VIEW_TYPE_CALL_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_CALL_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_IMAGE_VIDEO_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_IMAGE_VIDEO_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_URL_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_URL_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_LOCATION_URL_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_LOCATION_URL_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_CONTACT_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_CONTACT_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_AUDIO_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_AUDIO_OUTGOING_ITEM = INDEX++;
    VIEW_TYPE_MMS_INCOMING_ITEM = INDEX++;
    VIEW_TYPE_MMS_OUTGOING_ITEM = INDEX++;
  }


  /**
   * Instantiates a new message content adapter.
   */
  public MessageContentAdapter(Context  context, MessagingBottomBarView messagingBottomBarView, Activity activity) {
    // The three references are kept for the adapter's lifetime; context resolves strings and
    // dimensions and starts intents, and activity owns the loaders.
    this.messagingBottomBarView = messagingBottomBarView;
    this.context = context;
    this.activity = activity;
    messageListItems = new ArrayList<MessageListItem>();
    // "h:mma" produces text such as "3:05PM"; every caller then rewrites AM and PM to lower case
    // before display. Default locale and time zone apply.
    timestampFormat = new SimpleDateFormat("h:mma");
    // Full header format, e.g. "Monday, Mar 4, 3:05PM" before the AM/PM rewrite;
    // headerDayOfWeekFormat drops the month and day for dates within the week.
    headerFullDateFormat = new SimpleDateFormat("EEEE, MMM d, h:mma");
    headerDayOfWeekFormat = new SimpleDateFormat("EEEE, h:mma");

    // The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
    // built on a thread that has one, normally the main thread; TouchEvent posts its delayed
    // bubble-triangle changes here.
    handler = new Handler();


    //google maps
    googleServiceStatus = UICommons.getGooglePlayServicesStatus(context);
    // The status is read once: besides possibly showing the Play services dialog now, it decides
    // for every location holder created later whether its MapView is started at all.
    UICommons.showGooglePlayServicesDialog(activity, googleServiceStatus);


    // With no stable ids, RecyclerView tracks rows purely by position, so the positions passed to
    // notifyItemChanged by clicks and audio callbacks must match the current messageListItems
    // indexes.
    setHasStableIds(false);
  }


// -------------------------------------------------------------------------------------------------------------------
// ANIMATED VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  /**
   * A row that carries the animations of its list item (copied at bind), which
   * MessageContentItemAnimator reads when the row is added, changed or removed.
   */
  public static abstract class AnimatedViewHolder extends RecyclerView.ViewHolder {

    /**
     * All three stay NONE until onBindViewHolder copies the bound item's values, so an unbound
     * holder never animates.
     */
    public MessageListItem.ANIM_TYPE addAnimationType = MessageListItem.ANIM_TYPE.NONE;
    public MessageListItem.ANIM_TYPE changeAnimationType = MessageListItem.ANIM_TYPE.NONE;
    public MessageListItem.ANIM_TYPE removeAnimationType = MessageListItem.ANIM_TYPE.NONE;

    public AnimatedViewHolder(View v) {
      super(v);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE HEADER VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class MessageHeaderViewHolder extends AnimatedViewHolder implements View.OnClickListener {

    /**
     * clickListener is null for no caller shown here, but when it is null the root layout gets no
     * listener, so onClick can't run with a null listener.
     */
    public MessageHeaderViewHolder(View v, RecyclerViewClickListener clickListener) {
      super(v);
      headerRootLayout = (RelativeLayout) v.findViewById(R.id.message_header_root_layout);
      headerTextView = (TextView) v.findViewById(R.id.message_header_text_view);
      leftLineView = v.findViewById(R.id.message_header_left_line);
      rightLineView = v.findViewById(R.id.message_header_right_line);

      this.clickListener = clickListener;
      if (this.clickListener != null) {
        headerRootLayout.setOnClickListener(this);
      }
    }

    public RelativeLayout headerRootLayout;
    public TextView headerTextView;
    public View leftLineView;
    public View rightLineView;
    public RecyclerViewClickListener clickListener;

    @Override
    public void onClick(View view) {
      // Passes the header's root view, whose id matches none of the branches in
      // RecyclerViewClickListener outside multi-delete mode.
      clickListener.recyclerViewListClicked(getAdapterPosition(), view);
    }

  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------
  public static abstract class MessageViewHolder extends AnimatedViewHolder implements View.OnLongClickListener, View.OnClickListener {

    private ValueAnimator showMultiAnimator;
    private ValueAnimator hideMultiAnimator;

    /**
     * openPopupView builds preview copies with all three listeners null: no click or long-click
     * listeners are attached then, and setOnTouchListener(null) leaves the bubble without a touch
     * listener.
     */
    public MessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v);
      messageRootLayout = (RelativeLayout) v.findViewById(R.id.message_root_layout);
      messageMultideleteArea = (RelativeLayout) v.findViewById(R.id.message_multidelete_area);
      multideleteClickArea = v.findViewById(R.id.multidelete_click);
      deleteCheckBox = (CheckBox) v.findViewById(R.id.delete_select_item_checkbox);
      messageBubbleLayout = (RelativeLayout) v.findViewById(R.id.message_bubble_layout);
      messageTextView = (TextView) v.findViewById(R.id.message_text_view);
      timestampTextView = (TextView) v.findViewById(R.id.message_timestamp_text_view);
      indicatorImageView = (ImageView) v.findViewById(R.id.message_bubble_triangle);
      statusTextView = (TextView) v.findViewById(R.id.message_status_text_view);
      avatarLayout = (RelativeLayout) v.findViewById(R.id.avatar_layout);
      avatarImageView = (ImageView) v.findViewById(R.id.avatar_image);
      initialsTextView = (TextView) v.findViewById(R.id.avatar_initials);
      displayName = (TextView) v.findViewById(R.id.message_display_name);


      this.longClickListener = longClickListener;
      this.clickListener = clickListener;

      // Root, bubble and multi-delete area all share this holder as listener;
      // RecyclerViewClickListener tells them apart by the clicked view's id, so these ids must
      // stay as they are in the layouts.
      if (clickListener != null) {
        messageRootLayout.setOnClickListener(this);
        messageBubbleLayout.setOnClickListener(this);
        multideleteClickArea.setOnClickListener(this);
      }

      if (longClickListener != null) {
        messageBubbleLayout.setOnLongClickListener(this);
      }

      // TouchEvent always returns false, so the bubble's own click and long-click handling still
      // receives the gesture.
      messageBubbleLayout.setOnTouchListener(touchListener);

      initAnimations();
    }

    /**
     * Builds one grow and one shrink animator per holder, both 200 ms, animating the multi-delete
     * area's width; toggleMultiDeleteArea picks which one to start on each bind.
     */
    private void initAnimations() {

      // The dimension is read through the application context and rounded to whole pixels; a value
      // resolving to 48.6 px becomes 49, the width the show animator ends on and the hide animator
      // starts from.
      int finalWidth = Math.round(OneTalkApp.getInstance().getApplicationContext().getResources().getDimension(R.dimen.message_multidelete_area_width));
      showMultiAnimator = ValueAnimator.ofInt(0, finalWidth);
      showMultiAnimator.setDuration(200);
      showMultiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          Integer value = (Integer) valueAnimator.getAnimatedValue();
          // Writing the width straight into the existing layout params and requesting layout on
          // every frame makes the area widen step by step instead of jumping.
          messageMultideleteArea.getLayoutParams().width = value;
          messageMultideleteArea.requestLayout();
        }
      });


      hideMultiAnimator = ValueAnimator.ofInt(finalWidth, 0);
      hideMultiAnimator.setDuration(200);
      hideMultiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          Integer value = (Integer) valueAnimator.getAnimatedValue();
          messageMultideleteArea.getLayoutParams().width = value;
          messageMultideleteArea.requestLayout();
        }
      });

      // After shrinking to zero the area is also set GONE, so it takes no layout space;
      // showMultiArea sets it VISIBLE again before starting the grow animator.
      hideMultiAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
          messageMultideleteArea.setVisibility(View.GONE);
        }
      });
    }

    public RelativeLayout messageRootLayout;
    public RelativeLayout messageMultideleteArea;
    public View multideleteClickArea;
    public CheckBox deleteCheckBox;
    public RelativeLayout messageBubbleLayout;
    public TextView messageTextView;
    public TextView timestampTextView;
    public ImageView indicatorImageView;
    public TextView statusTextView;
    public RelativeLayout avatarLayout;
    public ImageView avatarImageView;
    public TextView initialsTextView;
    public TextView displayName;
    public LongClickListener longClickListener;
    public RecyclerViewClickListener clickListener;

    @Override
    public void onClick(View view) {
      // Forwards the clicked view itself, not itemView, because the listener decides what to do
      // from that view's id.
      if (clickListener != null)
        clickListener.recyclerViewListClicked(getAdapterPosition(), view);
    }

    @Override
    public boolean onLongClick(View view) {

      // The long-press popup is anchored on itemView, the whole row, whichever child was pressed.
      if (longClickListener != null)
        longClickListener.onItemLongPressed(getAdapterPosition(), itemView, this);
      // Returning true consumes the long press, so the same gesture does not also fire a click.
      return true;
    }

    /**
     * Implemented by the adapter's RecyclerViewClickListener; the view argument is the clicked
     * child, despite being named id.
     */
    public interface RecyclerViewClickListener {

      void recyclerViewListClicked(int position, View id);
    }

    /**
     * Implemented by MessageLongClick, which opens the long-press popup for the row.
     */
    public interface LongClickListener {

      void onItemLongPressed(int position, View view, RecyclerView.ViewHolder holder);
    }
  }



// -------------------------------------------------------------------------------------------------------------------
// MESSAGE INCOMING TEXT VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class IncomingMessageViewHolder extends MessageViewHolder {

    public IncomingMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING TEXT VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingMessageViewHolder extends MessageViewHolder {

    public OutgoingMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE INCOMING CALL VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class IncomingCallMessageViewHolder extends MessageViewHolder {

    public IncomingCallMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING CALL VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingCallMessageViewHolder extends MessageViewHolder {

    public OutgoingCallMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE IMAGE/VIDEO VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static abstract class ImageVideoMessageViewHolder extends MessageViewHolder {

    /**
     * Both image views always get this holder as click and long-click listener, even in preview
     * copies; onClick and onLongClick then check their listener fields for null themselves.
     */
    public ImageVideoMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
      messageImageView = (ImageView) v.findViewById(R.id.message_image_view);
      messageGifImageView = (GifImageView) v.findViewById(R.id.message_image_gif_view);
      playButton = (ImageView) v.findViewById(R.id.message_play_button);
      messageImageView.setOnClickListener(this);
      messageGifImageView.setOnClickListener(this);
      messageImageView.setOnLongClickListener(this);
      messageGifImageView.setOnLongClickListener(this);

      messageImageView.setOnTouchListener(touchListener);
      messageGifImageView.setOnTouchListener(touchListener);
    }

    public ImageView messageImageView;
    public GifImageView messageGifImageView;
    public ImageView playButton;

  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE INCOMING IMAGE/VIDEO VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------


  public static class IncomingImageVideoMessageViewHolder extends ImageVideoMessageViewHolder {

    /**
     * Unlike the text and call holders, this and the following concrete holders take the
     * long-click listener before the click listener, then pass them to the parent in the other
     * order.
     */
    public IncomingImageVideoMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener
        clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING IMAGE/VIDEO VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingImageVideoMessageViewHolder extends ImageVideoMessageViewHolder {

    public OutgoingImageVideoMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
// MESSAGE MMS VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------
  public static abstract class MMSMessageViewHolder extends MessageViewHolder {

    /**
     * Uses the image/video layouts (see onCreateViewHolder) but only wires the plain image view
     * and the play button; the GIF view in the same layout is left alone.
     */
    public MMSMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
      messageImageView = (ImageView) v.findViewById(R.id.message_image_view);
      playButton = (ImageView) v.findViewById(R.id.message_play_button);

      messageImageView.setOnClickListener(this);
      messageImageView.setOnLongClickListener(this);
      messageImageView.setOnTouchListener(touchListener);
    }

    public ImageView messageImageView;
    public ImageView playButton;
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE INCOMING MMS VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------
  public static class IncomingMMSMessageViewHolder extends MMSMessageViewHolder {
    public IncomingMMSMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING MMS VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------
  public static class OutgoingMMSMessageViewHolder extends MMSMessageViewHolder {

    public OutgoingMMSMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE URL VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static abstract class UrlMessageViewHolder extends MessageViewHolder implements LoaderManager.LoaderCallbacks<SourceContent> {

    /**
     * The holder is also the loader callback for link crawling, so a preview started for one URL
     * may finish after the holder was rebound to another; urlToStore is what keeps the two apart.
     */
    public UrlMessageViewHolder(MessagingBottomBarView messagingBottomBarView, View v, RecyclerViewClickListener
        clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);

      this.messagingBottomBarView = messagingBottomBarView;

      // Self reference, used as the preview box's click listener once content is displayed.
      holder = this;

      urlSection = (RelativeLayout) v.findViewById(R.id.url_section);
      urlLoadedSection = (RelativeLayout) v.findViewById(R.id.url_loaded_section);
      urlProgress = (ProgressBar) v.findViewById(R.id.url_progress_bar);
      urlTextView = (TextView) v.findViewById(R.id.url_textview);
      urlTitleTextView = (TextView) v.findViewById(R.id.url_title_textview);
      urlImageView = (ImageView) v.findViewById(R.id.url_imageview);
      urlMainTextView = (TextView) v.findViewById(R.id.url_maintext);

      // Only long-press and touch are wired now; the click that opens the link is added in
      // displaySourceContent, so a box without crawled content can't be opened.
      urlSection.setOnLongClickListener(this);
      urlSection.setOnTouchListener(touchListener);

      fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

      // The box fades in over 750 ms; fadeInAnimation, used for the preview image, keeps
      // Animation's default duration.
      fadeInBoxAnimation = new AlphaAnimation(0.0f, 1.0f);
      fadeInBoxAnimation.setDuration(750);

    }

    public RelativeLayout urlSection;
    public RelativeLayout urlLoadedSection;
    public ProgressBar urlProgress;
    public TextView urlTextView;
    public TextView urlTitleTextView;
    public ImageView urlImageView;
    public TextView urlMainTextView;
    /**
     * URL of the item this holder is currently bound to, set by bindMessageUrlViewHolder before
     * any loader starts, and compared in onLoadFinished with the URL the finished loader crawled.
     */
    public String urlToStore;

    public Animation fadeInAnimation;
    public Animation fadeInBoxAnimation;
    private UrlMessageViewHolder holder;
    private MessagingBottomBarView messagingBottomBarView;

    /**
     * Hides the preview when the crawl result has no final URL or an empty canonical URL. The box fades in
     * only when it was hidden, so rebinding an already visible preview does not flash.
     */
    public void displaySourceContent(SourceContent sourceContent) {
      if (sourceContent.getFinalUrl() == null || sourceContent.getCannonicalUrl().equals("")) {
        urlSection.setVisibility(View.GONE);
      } else {
        if (urlSection.getVisibility() == View.GONE) {
          urlSection.setVisibility(View.VISIBLE);
          urlSection.startAnimation(fadeInBoxAnimation);
        } else {
          urlSection.setVisibility(View.VISIBLE);
        }

        urlSection.setOnClickListener(this.holder);

        // Only the first crawled image is shown, loaded by Ion into urlImageView with the fade-in
        // animation.
        if (sourceContent.getImages().size() > 0) {
          urlImageView.setVisibility(View.VISIBLE);

          int res = sourceContent.getImages().size();

          Builders.IV.F<?> requestBuilder = (Builders.IV.F<?>) Ion.with(urlImageView).animateIn(fadeInAnimation);

          requestBuilder.load(sourceContent.getImages().get(0));
        } else {
          urlImageView.setVisibility(View.GONE);
        }

        // Title and description rows collapse when their text is empty, so a preview with only a
        // URL shows just that line and, where found, the image.
        urlTitleTextView.setVisibility(TextUtils.isEmpty(sourceContent.getTitle()) ? View.GONE : View.VISIBLE);
        urlMainTextView.setVisibility(TextUtils.isEmpty(sourceContent.getDescription()) ? View.GONE : View.VISIBLE);
        urlTitleTextView.setText(sourceContent.getTitle());
        urlTextView.setText(sourceContent.getUrl());
        urlMainTextView.setText(sourceContent.getDescription());
      }
    }

    @Override
    public Loader<SourceContent> onCreateLoader(int id, Bundle args) {
      // The loader id encodes the URL through the loader id tool; getKey turns the id back into
      // the URL string handed to the crawler.
      TextCrawlerTaskLoader textCrawlerTaskLoader = new TextCrawlerTaskLoader(OneTalkApp.getInstance().getApplicationContext(), (String) messagingBottomBarView.getController().getLoaderIdTool().getKey(id));

      return textCrawlerTaskLoader;
    }

    @Override
    public void onLoadFinished(Loader<SourceContent> loader, SourceContent data) {
      // Handles a result that may belong to another URL: first it caches the result under the
      // loader's own URL, then it displays whatever the cache now holds for this holder's URL.
      int id = loader.getId();

      // Results are cached only when the loader does not report isNull and the id still maps to a
      // key.
      if (!((TextCrawlerTaskLoader) loader).isNull()) {
        if (messagingBottomBarView.getController().getLoaderIdTool().getKey(id) != null) {
          MessagingCache.getInstance().storeUrl((String) messagingBottomBarView.getController().getLoaderIdTool().getKey(id), data);
        }
      }

      if (urlToStore != null) {
        //there're no data, try to get it by the loader but the loader with this id already loaded so take the data
        SourceContent sourceData = MessagingCache.getInstance().getSourceContent(urlToStore);
        // Not cached yet for this holder's URL: restart crawling for it unless this loader just
        // crawled it, and only while HomeActivity is the current activity.
        if (sourceData == null) {
          if (!urlToStore.equals(messagingBottomBarView.getController().getLoaderIdTool().getKey(id)) && VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity() != null && VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity() instanceof HomeActivity) {
            // loader type 2: url crawling
            VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity().getLoaderManager().restartLoader(messagingBottomBarView.getController().getLoaderIdTool().getId(2, urlToStore), null, this);
          }
        } else {
          displaySourceContent(sourceData);
        }
      }

    }

    @Override
    public void onLoaderReset(Loader<SourceContent> loader) {
      // A reset loader leaves no preview to show, so the whole box is hidden.
      urlSection.setVisibility(View.GONE);
    }


  }

  public static class IncomingUrlMessageViewHolder extends UrlMessageViewHolder {

    public IncomingUrlMessageViewHolder(MessagingBottomBarView messagingBottomBarView, View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(messagingBottomBarView, v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING URL VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingUrlMessageViewHolder extends UrlMessageViewHolder {

    public OutgoingUrlMessageViewHolder(MessagingBottomBarView messagingBottomBarView, View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(messagingBottomBarView, v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE LOCATION VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static abstract class LocationMessageViewHolder extends MessageViewHolder implements LoaderManager.LoaderCallbacks<Object>, OnMapReadyCallback {

    /**
     * The MapView's lifecycle is driven by hand: onCreate and onResume run here, once per holder,
     * and getMapAsync calls onMapReady later; with any other status the map stays null and
     * setMapLocation does nothing.
     */
    public LocationMessageViewHolder(Context context, MessagingBottomBarView messagingBottomBarView, View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener, int googleServiceStatus) {
      super(v, clickListener, longClickListener, touchListener);

      this.messagingBottomBarView = messagingBottomBarView;
      this.context = context;

      mapView = (MapView) v.findViewById(R.id.map_view);
      addressTextView = (TextView) v.findViewById(R.id.address);

      // 0: Google Play services available
      if (googleServiceStatus == 0) {
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
      }


    }

    public MapView mapView;
    public GoogleMap map;
    public TextView addressTextView;
    /**
     * Location of the bound item, written at bind and read by setMapLocation, the address loader
     * callback and the map click handler.
     */
    public LatLng latLng;
    private MessagingBottomBarView messagingBottomBarView;
    private Context context;

    /**
     * Runs from both onMapReady and the bind, and needs both the map and latLng, so whichever
     * arrives last moves the camera. The camera target adds fixed offsets to the location: 40.0,
     * -74.0 becomes 40.00085, -73.9951.
     */
    private void setMapLocation() {
      Log.add(TAG, ": setMapLocation: map=" + map + " latLng=" + latLng);
      if (map == null) return;
      if (latLng == null) return;

      map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude + 0.00085, latLng.longitude + 0.0049)));
      map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }


    /**
     * Fallback text showing the raw coordinates, formatted by UICommons.getStringLatLng, while no
     * address is cached.
     */
    public void displayAddress(LatLng latLng) {
      if (addressTextView != null) {
        addressTextView.setText(UICommons.getStringLatLng(latLng));
      }
    }

    public void displayAddress(String address) {
      if (addressTextView != null) {
        addressTextView.setText(address);
      }
    }

    /**
     * Only loader type 0 creates a geocoder loader; for any other type this returns null.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {

      // loader type 0: address lookup
      if (messagingBottomBarView.getController().getLoaderIdTool().getType(id) != 0) {
        return null;
      }
      return new FindAddressGeocoderTaskLoader(OneTalkApp.getInstance().getApplicationContext(), (LatLng) messagingBottomBarView.getController().getLoaderIdTool().getKey(id));
    }

    /**
     * For type 0 the result is cast to String and cached under a Position built from the loader's
     * LatLng key, so the geocoder must deliver a String address.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
      int id = loader.getId();

      int typeLoader = messagingBottomBarView.getController().getLoaderIdTool().getType(loader.getId());

      if (typeLoader == 0) {
        if (data != null && messagingBottomBarView.getController().getLoaderIdTool().getKey(id) != null) {
          LatLng latLng = (LatLng) messagingBottomBarView.getController().getLoaderIdTool().getKey(id);
          MessagingCache.getInstance().storeLocationAddress(new Position(latLng.latitude, latLng.longitude), (String) data);
        }

        // Like the URL holder: cache under the loader's key, then show what the cache has for this
        // holder's coordinates, with raw coordinates as fallback; a new lookup starts only when
        // this loader was for other coordinates.
        if (this.latLng == null) return;

        String address = MessagingCache.getInstance().getLocationAddress(new Position(this.latLng.latitude, this.latLng.longitude));
        if (address == null) {
          displayAddress(this.latLng);

          if (!this.latLng.equals(messagingBottomBarView.getController().getLoaderIdTool().getKey(id)) && VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity() != null && VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity() instanceof HomeActivity) {
            VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity().getLoaderManager().restartLoader(messagingBottomBarView.getController().getLoaderIdTool().getId(0, this.latLng), null, this);
          }
        } else {

          displayAddress(address);
        }

      }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
      // Only address-lookup loaders clear the address text; other types leave the holder
      // unchanged.
      int type = messagingBottomBarView.getController().getLoaderIdTool().getType(loader.getId());
      Log.add(TAG, ": onLoaderReset");
      if (type == 0) {
        addressTextView.setText("");
      }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
      // Initializes the Maps SDK before the map is configured; this is called once per holder,
      // whenever its map becomes ready.
      MapsInitializer.initialize(OneTalkApp.getInstance());

      map = googleMap;
      map.getUiSettings().setMapToolbarEnabled(false);
      map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
          // The intent uses the holder's bound latLng, not the tapped point, so any tap on the map
          // opens the message's location with the location-type label.
          Intent intent = new Intent(Intent.ACTION_VIEW, GoogleMapsUtils.getGoogleMapUri(LocationMessageViewHolder.this.latLng.latitude, LocationMessageViewHolder.this.latLng.longitude, OneTalkApp.getInstance().getApplicationContext().getString(R.string.message_info_message_type_location)));
          // Limiting the intent to the Google Maps app package means no chooser appears.
          intent.setPackage("com.google.android.apps.maps");
          context.startActivity(intent);
        }
      });

      // Covers the case where the bind ran before the map was ready.
      setMapLocation();
    }
  }

  public static class IncomingLocationMessageViewHolder extends LocationMessageViewHolder {

    public IncomingLocationMessageViewHolder(Context context, MessagingBottomBarView messagingBottomBarView, View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener, int googleServiceStatus) {
      super(context, messagingBottomBarView, v, clickListener, longClickListener, touchListener, googleServiceStatus);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING LOCATION VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingLocationMessageViewHolder extends LocationMessageViewHolder {


    public OutgoingLocationMessageViewHolder(Context context, MessagingBottomBarView messagingBottomBarView, View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener, int googleServiceStatus) {
      super(context, messagingBottomBarView, v, clickListener, longClickListener, touchListener, googleServiceStatus);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE CONTACT VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static abstract class ContactMessageViewHolder extends MessageViewHolder {

    /**
     * Taps and long presses on the content view drive the contact row; a tap on R.id.content opens
     * the vCard import dialog in RecyclerViewClickListener.
     */
    public ContactMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);


      contactImageImageView = (ImageView) v.findViewById(R.id.media_thumbnail);
      contactImageTextImageView = (TextView) v.findViewById(R.id.contact_initials);
      contactNameTextView = (TextView) v.findViewById(R.id.contact_name);
      contactPhoneTextView = (TextView) v.findViewById(R.id.contact_phone);
      contactEmailTextView = (TextView) v.findViewById(R.id.contact_email);
      contactContainer = v.findViewById(R.id.contact_container);
      content = v.findViewById(R.id.content);
      content.setOnClickListener(this);
      content.setOnLongClickListener(this);
      content.setOnTouchListener(touchListener);
    }

    public ImageView contactImageImageView;
    public TextView contactImageTextImageView;
    public TextView contactNameTextView;
    public TextView contactPhoneTextView;
    public TextView contactEmailTextView;
    public View content;
    public View contactContainer;

  }

  public static class IncomingContactMessageViewHolder extends ContactMessageViewHolder {

    public IncomingContactMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING CONTACT VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingContactMessageViewHolder extends ContactMessageViewHolder {


    public OutgoingContactMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE AUDIO VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static abstract class AudioMessageViewHolder extends MessageViewHolder {

    /**
     * The play button click reaches RecyclerViewClickListener under R.id.play_btn, which starts or
     * stops this row's audio and then refreshes the row.
     */
    public AudioMessageViewHolder(View v, RecyclerViewClickListener clickListener, LongClickListener longClickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);


      playButton = (ImageView) v.findViewById(R.id.play_btn);
      durationTextView = (TextView) v.findViewById(R.id.duration);
      totalDurationTextView = (TextView) v.findViewById(R.id.total_duration);
      playButton.setOnClickListener(this);
    }

    public ImageView playButton;
    public TextView durationTextView;
    public TextView totalDurationTextView;

  }

  public static class IncomingAudioMessageViewHolder extends AudioMessageViewHolder {

    public IncomingAudioMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE OUTGOING AUDIO VIEW HOLDER
// -------------------------------------------------------------------------------------------------------------------

  public static class OutgoingAudioMessageViewHolder extends AudioMessageViewHolder {


    public OutgoingAudioMessageViewHolder(View v, LongClickListener longClickListener, RecyclerViewClickListener clickListener, View.OnTouchListener touchListener) {
      super(v, clickListener, longClickListener, touchListener);
    }
  }

  /**
   * Bind message header view holder.
   *
   * @param holder      the holder
   * @param listItem the message list item
   */
  private void bindMessageHeaderViewHolder(MessageHeaderViewHolder holder, MessageListItem listItem) {
    // The item's dateGroup picks the format. At 15:05 a TODAY item reads as the today string
    // followed by "3:05 pm", a THIS_WEEK item as "Monday, 3:05 pm", and anything older as "Monday,
    // Mar 4, 3:05 pm"; unlike message timestamps, headers put a space before am and pm.
    String headerString = null;
    if (listItem.dateGroup == MessageListItem.DATE_GROUP.TODAY) {
      headerString = context.getString(R.string.message_header_today) + " " + timestampFormat.format(new Date(listItem.timestamp)).replace("AM", " am").replace("PM", " pm");
    } else if (listItem.dateGroup == MessageListItem.DATE_GROUP.YESTERDAY) {
      headerString = context.getString(R.string.message_header_yesterday) + " " + timestampFormat.format(new Date(listItem.timestamp)).replace("AM", " am").replace("PM", " pm");
    } else if (listItem.dateGroup == MessageListItem.DATE_GROUP.THIS_WEEK) {
      headerString = headerDayOfWeekFormat.format(new Date(listItem.timestamp)).replace("AM", " am").replace("PM", " pm");
    } else {
      headerString = headerFullDateFormat.format(new Date(listItem.timestamp)).replace("AM", " am").replace("PM", " pm");
    }

    holder.headerTextView.setText(headerString);

    // Only the line on the side given by isLeftLayout is shown, and its alpha is reset to fully
    // opaque on each bind so a recycled header doesn't keep a partial alpha.
    if (listItem.isLeftLayout) {
      holder.leftLineView.setVisibility(View.VISIBLE);
      holder.leftLineView.setAlpha(1.0f);
      holder.rightLineView.setVisibility(View.GONE);
    } else {
      holder.leftLineView.setVisibility(View.GONE);
      holder.rightLineView.setVisibility(View.VISIBLE);
      holder.rightLineView.setAlpha(1.0f);
    }

    holder.headerRootLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Bind message view holder.
   *
   * @param holder      the holder
   * @param listItem the message list item
   */
  public void bindMessageViewHolder(MessageViewHolder holder, MessageListItem listItem) {

    // Shared base for most row types. Rows without a messageItem, such as call rows, are left
    // untouched here; call rows are bound by bindMessageCallViewHolder instead.
    VmaMessage message = listItem.messageItem;

    if (message != null) {

      //if it is MessageViewHolder that exclude call and header view holder
      if (listItem.rowType != MessageListItem.ROW_TYPE.CALL && listItem.rowType != MessageListItem.ROW_TYPE.HEADER) {
        // In multi-delete mode the click area over the row is shown so taps reach the selection
        // toggle; toggleMultiDeleteArea then grows, shows or hides the checkbox column.
        holder.multideleteClickArea.setVisibility(messagingContentController.isMultiDeleteMode() ? View.VISIBLE : View.GONE);
        toggleMultiDeleteArea(holder.messageMultideleteArea, holder.showMultiAnimator, holder.hideMultiAnimator);
      }

      // Reflects the selection that RecyclerViewClickListener flips in multi-delete mode; that
      // listener then calls notifyItemChanged, which runs this bind again.
      holder.deleteCheckBox.setChecked(listItem.isSelected);

      holder.messageBubbleLayout.setVisibility(View.VISIBLE);
      holder.messageTextView.setText(message.body);

      // Links are added after the body is set, because both Linkify and the phone spans work on
      // the text already in the view.
      addLinksToTextView(holder, listItem, holder.messageTextView);


      // Message timestamps lose the space as well, so 15:05 shows as "3:05pm".
      holder.timestampTextView.setText(timestampFormat.format(new Date(listItem.timestamp)).replace("AM", "am").replace("PM", "pm"));

      // The status text comes from the messaging manager for the message's status; without a
      // status the text is cleared so a recycled holder shows no stale status.
      if (listItem.showMessageStatus) {
        final String statusText = VerizonSDK.getInstance().getVmaMessagingManager().getStatusText(message.status);
        holder.statusTextView.setText(statusText);
      } else {
        holder.statusTextView.setText("");
      }

      if (holder.displayName != null){
        messagingContentController.setMessageDisplayName(listItem,holder.displayName);
      }

      // A row with a hidden indicator and no status is collapsed: no triangle, timestamp, status
      // or avatar, and only a bottom padding of message_bubble_padding.
      if (listItem.isIndicatorHidden && listItem.showMessageStatus == false) {
        holder.indicatorImageView.setVisibility(View.GONE);
        holder.messageRootLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.message_bubble_padding));
        holder.timestampTextView.setVisibility(View.GONE);
        holder.statusTextView.setVisibility(View.GONE);

        if (holder.avatarLayout != null) {
          holder.avatarLayout.setVisibility(View.GONE);
        }
      } else {
        // Only the plain text holders get their triangle reset here; the other holder types keep
        // the triangle drawable from their layout.
        if (holder instanceof OutgoingMessageViewHolder) {
          holder.indicatorImageView.setImageResource(R.drawable.aa_message_triangle_right);
        } else if (holder instanceof IncomingMessageViewHolder) {
          holder.indicatorImageView.setImageResource(R.drawable.aa_message_triangle_left);
        }
        holder.indicatorImageView.setVisibility(View.VISIBLE);
        holder.messageRootLayout.setPadding(0, 0, 0, 0);

        if (holder.avatarLayout != null) {

          // Avatars appear only in group conversations, with 11 sp initials as the fallback beside
          // the avatar image.
          if (messagingContentController.isGroupMessaging()) {
            holder.avatarLayout.setVisibility(View.VISIBLE);
            holder.initialsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            messagingContentController.setMessageAvatar(listItem, holder.avatarImageView, holder.initialsTextView);
          } else {
            holder.avatarLayout.setVisibility(View.GONE);
          }
        }

        // Status takes the timestamp's place: both views use INVISIBLE rather than GONE, so the
        // row keeps the same height when timestamps are toggled.
        if (listItem.showMessageStatus) {
          holder.timestampTextView.setVisibility(View.INVISIBLE);
          holder.statusTextView.setVisibility(View.VISIBLE);
        } else {
          if (listItem.showMessageTimestamp) {
            holder.timestampTextView.setVisibility(View.VISIBLE);
          } else {
            holder.timestampTextView.setVisibility(View.INVISIBLE);
          }
          holder.statusTextView.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * Bind message call view holder.
   *
   * @param holder      the holder
   * @param listItem the message list item
   */
  private void bindMessageCallViewHolder(MessageViewHolder holder, MessageListItem listItem) {

    // Call rows use their own bind and skip the shared message bind, so they never show
    // multi-delete controls, status, avatar or links.
    DBCallHistoryEntry callItem = listItem.callItem;

    if (callItem != null) {
      holder.messageBubbleLayout.setVisibility(View.VISIBLE);
      // The triangle is made INVISIBLE, keeping its space, so call bubbles line up with message
      // bubbles.
      holder.indicatorImageView.setVisibility(View.INVISIBLE);

      if (listItem.showCallTimestamp) {
        holder.timestampTextView.setVisibility(View.VISIBLE);
      } else {
        holder.timestampTextView.setVisibility(View.INVISIBLE);
      }

      // call types: 1 received, 2 and 4 placed, 3 missed
      if (callItem.type == 3) {
        holder.messageTextView.setText(context.getString(R.string.messaging_call_missed));
        holder.messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_missed, 0, 0, 0);
      } else if (callItem.type == 2 ||
          callItem.type == 4) {
        holder.messageTextView.setText(context.getString(R.string.messaging_called));
        holder.messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_placed, 0, 0, 0);
      } else if (callItem.type == 1) {
        holder.messageTextView.setText(context.getString(R.string.messaging_call_received));
        holder.messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aa_message_call_received, 0, 0, 0);
      }


      // Same lower-case timestamp as message rows, e.g. "3:05pm".
      holder.timestampTextView.setText(timestampFormat.format(new Date(listItem.timestamp)).replace("AM", "am").replace("PM", "pm"));

      holder.messageRootLayout.setVisibility(View.VISIBLE);

    }
  }

  /**
   * Bind message contact view holder.
   *
   * @param holder      the holder
   * @param listItem the message list item
   */
  private void bindMessageContactViewHolder(ContactMessageViewHolder holder, MessageListItem listItem) {
    // The contact layout also has the common message views, so the shared bind runs first and this
    // method then fills the card and fixes the body.
    bindMessageViewHolder(holder, listItem);

    // The card area is hidden while setContactVCard receives it with the image, initials, name,
    // phone and email views to fill from the VCARD media's URI.
    holder.content.setVisibility(View.INVISIBLE);
    messagingBottomBarView.getController().setContactVCard(listItem.messageItem.getMedia(MediaType.VCARD).uri, holder.content, holder.contactImageImageView, holder.contactImageTextImageView, holder.contactNameTextView, holder.contactPhoneTextView, holder.contactEmailTextView, false);

    // With no body the text view is removed and the card gets a bottom margin of 6 converted by
    // UICommons.convertToPX; with a body the margin is 0.
    int bottomMargin = 0;
    if (listItem.messageItem != null && !TextUtils.isEmpty(listItem.messageItem.body)) {
      holder.messageTextView.setText(listItem.messageItem.body);

      addLinksToTextView(holder, listItem, holder.messageTextView);
      holder.messageTextView.setVisibility(View.VISIBLE);
    } else {
      holder.messageTextView.setVisibility(View.GONE);
      bottomMargin = UICommons.convertToPX(context, 6);
    }

    // The cast needs the contact container to sit inside a RelativeLayout; the margin is
    // reassigned on every bind, so recycled holders don't keep the previous row's value.
    RelativeLayout.LayoutParams expandedParams =
        (RelativeLayout.LayoutParams) holder.contactContainer.getLayoutParams();
    expandedParams.bottomMargin = bottomMargin;
    holder.contactContainer.setLayoutParams(expandedParams);
  }

  /**
   * Bind message audio view holder.
   *
   * @param holder      the holder
   * @param listItem the message list item
   */

  private void bindMessageAudioViewHolder(AudioMessageViewHolder holder, MessageListItem listItem) {
    // Rows without AUDIO media keep only what the shared bind set.
    bindMessageViewHolder(holder, listItem);
    if (listItem.messageItem.hasMedia(MediaType.AUDIO)) {
      // The button shows stop while the player reports this URI as playing, and play otherwise;
      // clicks on it and the player callbacks refresh the row, so the icon follows playback.
      if (messagingBottomBarView.getController().getAudioPlayer().isPlaying(listItem.messageItem.getMedia(MediaType.AUDIO).uri)) {
        holder.playButton.setImageResource(R.drawable.aa_ic_audio_stop);
      } else {
        holder.playButton.setImageResource(R.drawable.aa_button_overlay_play);
      }


      // The two getRecordTime calls differ only in the flag; the second result follows a slash,
      // e.g. "0:12" and "/0:45".
      String recordTime = messagingBottomBarView.getController().getAudioPlayer().getRecordTime(listItem.messageItem.getMedia(MediaType.AUDIO).uri, true);
      holder.durationTextView.setText(recordTime);

      String recordDuration = messagingBottomBarView.getController().getAudioPlayer().getRecordTime(listItem.messageItem.getMedia(MediaType.AUDIO).uri,false);
      holder.totalDurationTextView.setText("/"+recordDuration);

      if (listItem.messageItem != null && !TextUtils.isEmpty(listItem.messageItem.body)) {
        // TextView.setHeight fixes both minimum and maximum height, so an earlier empty-body bind
        // must be undone by resetting both before showing text.
        holder.messageTextView.setMinHeight(0);
        holder.messageTextView.setMaxHeight(Integer.MAX_VALUE);
        holder.messageTextView.setText(listItem.messageItem.body);

        addLinksToTextView(holder, listItem, holder.messageTextView);
      } else {
        // With an empty body the text view stays visible at a fixed 6 dp height, acting as
        // spacing. The height is released again when a later bind has text.
        holder.messageTextView.setHeight(UICommons.convertToPX(context, 6));
      }
      holder.messageTextView.setVisibility(View.VISIBLE);

    }

  }

  /**
   * Bind message image view holder.
   *
   * @param holder
   * @param listItem
   */
  private void bindMessageImageVideoViewHolder(ImageVideoMessageViewHolder holder, MessageListItem listItem) {
    // Image media wins when a message has both; a video is used only when no image is present.
    bindMessageViewHolder(holder, listItem);

    VmaMedia media = null;
    if (listItem.messageItem != null && listItem.messageItem.medias != null) {
      if (listItem.messageItem.hasMedia(MediaType.IMAGE)) {
        media = listItem.messageItem.getMedia(MediaType.IMAGE);
      } else if (listItem.messageItem.hasMedia(MediaType.VIDEO)) {
        media = listItem.messageItem.getMedia(MediaType.VIDEO);
      }
    }

    if (media != null) {
      // The controller decides whether the plain image view or the GIF view shows the media.
      messagingContentController.setMessageImage(holder, context, listItem, holder.messageImageView, holder.messageGifImageView, media.uri, media.mediaType);
    } else {
      // Without media both image views are hidden, so a recycled holder shows no earlier image.
      holder.messageGifImageView.setVisibility(View.GONE);
      holder.messageImageView.setVisibility(View.GONE);
    }

    // The play overlay appears only on rows that are not IMAGE rows and have media, i.e. video
    // rows.
    if (listItem.rowType == MessageListItem.ROW_TYPE.IMAGE || media == null) {
      holder.playButton.setVisibility(View.GONE);
    } else {
      holder.playButton.setVisibility(View.VISIBLE);
    }


    // The caption is shown only for a non-null, non-empty body; otherwise the text view is GONE so
    // the media bubble has no empty line.
    if (listItem.messageItem != null && listItem.messageItem.body != null && !listItem.messageItem.body.equals("")) {
      holder.messageTextView.setVisibility(View.VISIBLE);
      holder.messageTextView.setText(listItem.messageItem.body);

      addLinksToTextView(holder, listItem, holder.messageTextView);
    } else {
      holder.messageTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Bind message MMS view holder.
   *
   * @param holder
   * @param listItem
   */
  private void bindMessageMMSViewHolder(MMSMessageViewHolder holder, MessageListItem listItem) {
    // Takes the first media of any type, because these rows stand for messages whose media is
    // still downloading.
    bindMessageViewHolder(holder, listItem);

    VmaMedia media = null;
    if (listItem.messageItem != null && listItem.messageItem.hasMedia()) {
      media = listItem.messageItem.medias.get(0);
    }

    // A recycled holder shows the image view again for media with a URI; the play button stays
    // hidden, as these holders only get rows still downloading.
    if (media == null || media.uri == null) {
      holder.messageImageView.setVisibility(View.GONE);
    } else {
      holder.messageImageView.setVisibility(View.VISIBLE);
    }

    if (listItem.rowType == MessageListItem.ROW_TYPE.MMS_DOWNLOADING || media == null) {
      holder.playButton.setVisibility(View.GONE);
    }


    // Same caption rule as the image/video rows.
    if (listItem.messageItem != null && listItem.messageItem.body != null && !listItem.messageItem.body.equals("")) {
      holder.messageTextView.setVisibility(View.VISIBLE);
      holder.messageTextView.setText(listItem.messageItem.body);

      addLinksToTextView(holder, listItem, holder.messageTextView);
    } else {
      holder.messageTextView.setVisibility(View.GONE);
    }
  }


  /**
   * Bind message url view holder.
   *
   * @param holder
   * @param listItem
   */
  private void bindMessageUrlViewHolder(UrlMessageViewHolder holder, MessageListItem listItem) {

    // Order matters: urlToStore is set before any loader is started, because onLoadFinished
    // compares results against it.
    bindMessageViewHolder(holder, listItem);


    holder.urlToStore = listItem.url;
    holder.urlTextView.setText(listItem.url);
    // The progress bar is always hidden and the loaded section shown; whether the preview box
    // itself appears depends only on the cache or the later loader result.
    holder.urlProgress.setVisibility(View.GONE);
    holder.urlLoadedSection.setVisibility(View.VISIBLE);

    if (holder.urlToStore != null) {
      // A cached crawl is shown at once. Otherwise the box is hidden and initLoader runs with the
      // loader id tool's id for type 2 and this URL, which reuses a loader already registered
      // under that id instead of starting another crawl.
      SourceContent sourceData = MessagingCache.getInstance().getSourceContent(holder.urlToStore);
      if (sourceData != null) {
        holder.urlSection.setVisibility(View.VISIBLE);
        holder.displaySourceContent(sourceData);
      } else {
        holder.urlSection.setVisibility(View.GONE);
        // loader type 2: url crawling
        int id =
            messagingBottomBarView.getController().getLoaderIdTool().getId(2, holder.urlToStore);

        if (activity != null)
          activity.getLoaderManager().initLoader(id, null, holder);
      }
    }

    // Same caption rule as the other media rows.
    if (listItem.messageItem != null && listItem.messageItem.body != null && !listItem.messageItem.body.equals("")) {
      holder.messageTextView.setVisibility(View.VISIBLE);
      holder.messageTextView.setText(listItem.messageItem.body);

      addLinksToTextView(holder, listItem, holder.messageTextView);
    } else {
      holder.messageTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Bind message location url view holder.
   *
   * @param holder
   * @param listItem
   */
  private void bindMessageLocationViewHolder(LocationMessageViewHolder holder, MessageListItem listItem) {
    // Mirrors the URL bind: latLng is stored on the holder first, then a cached address is shown
    // or an address lookup is started with the id for type 0 and these coordinates.
    bindMessageViewHolder(holder, listItem);

    holder.latLng = listItem.latLng;
    if (holder.latLng != null) {

      String address = MessagingCache.getInstance().getLocationAddress(new Position(holder.latLng.latitude, holder.latLng.longitude));
      if (address != null) {

        holder.displayAddress(address);
      } else {
        // The address text is cleared while the lookup runs, so a recycled holder doesn't show
        // another message's address.
        holder.addressTextView.setText("");
        // loader type 0: address lookup
        int id = messagingBottomBarView.getController().getLoaderIdTool().getId(0, holder.latLng);
        if (activity != null)
          activity.getLoaderManager().initLoader(id, null, holder);
      }

      // If the map isn't ready yet, onMapReady places the camera later using the latLng stored
      // above.
      if (holder.map != null) {
        holder.setMapLocation();
      }
    }

    // Same caption rule as the other media rows.
    if (listItem.messageItem != null && !TextUtils.isEmpty(listItem.messageItem.body)) {
      holder.messageTextView.setText(listItem.messageItem.body);

      addLinksToTextView(holder, listItem, holder.messageTextView);

      holder.messageTextView.setVisibility(View.VISIBLE);
    } else {
      holder.messageTextView.setVisibility(View.GONE);
    }
  }


  @Override
  public int getItemCount() {
    return messageListItems.size();
  }

  @Override
  public int getItemViewType(int position) {

    // Headers are tested first; every later branch, except calls, reads messageItem.isInbound(),
    // so those rows need a message item.
    MessageListItem listItem = messageListItems.get(position);


    if (listItem.rowType == MessageListItem.ROW_TYPE.HEADER) {
      return VIEW_TYPE_HEADER;
    }
    if (listItem.rowType == MessageListItem.ROW_TYPE.IMAGE || listItem.rowType == MessageListItem.ROW_TYPE.VIDEO) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_IMAGE_VIDEO_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_IMAGE_VIDEO_OUTGOING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.MMS_DOWNLOADING) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_MMS_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_MMS_OUTGOING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.CALL) {
      // call type 2: outgoing call
      if (listItem.callItem.type == 2) {
        return VIEW_TYPE_CALL_OUTGOING_ITEM;
      } else {
        return VIEW_TYPE_CALL_INCOMING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.URL) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_URL_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_URL_OUTGOING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.LOCATION_URL) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_LOCATION_URL_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_LOCATION_URL_OUTGOING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.VCARD) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_CONTACT_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_CONTACT_OUTGOING_ITEM;
      }
    } else if (listItem.rowType == MessageListItem.ROW_TYPE.AUDIO) {
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_AUDIO_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_AUDIO_OUTGOING_ITEM;
      }
    } else {
      // Any other row type, including plain text, falls back to the text layouts.
      if (listItem.messageItem.isInbound()) {
        return VIEW_TYPE_INCOMING_ITEM;
      } else {
        return VIEW_TYPE_OUTGOING_ITEM;
      }
    }
  }

  /**
   * Gets the message list items.
   *
   * @return the message list items
   */
  public ArrayList<MessageListItem> getMessageListItems() {
    // Returns the live list, not a copy: callers that change it must notify the adapter, and the
    // click listener reads it by adapter position.
    return messageListItems;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

    // The item is fetched before the null checks, so position must be in range; a null entry
    // leaves the holder as it was.
    MessageListItem listItem = messageListItems.get(position);


    if (vh == null)
      return;

    if (listItem == null) {
      return;
    }

    // Every holder from onCreateViewHolder extends AnimatedViewHolder, so the cast holds; the
    // animation types are copied here for the item animator to read.
    AnimatedViewHolder animatedViewHolder = (AnimatedViewHolder) vh;
    animatedViewHolder.addAnimationType = listItem.addAnimationType;
    animatedViewHolder.changeAnimationType = listItem.changeAnimationType;
    animatedViewHolder.removeAnimationType = listItem.removeAnimationType;

    // Dispatch is by concrete holder class, which matches the view type chosen in getItemViewType;
    // a holder matching no branch stays unbound.
    if (vh instanceof IncomingMessageViewHolder || vh instanceof OutgoingMessageViewHolder) {
      bindMessageViewHolder((MessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingCallMessageViewHolder || vh instanceof OutgoingCallMessageViewHolder) {
      bindMessageCallViewHolder((MessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingImageVideoMessageViewHolder || vh instanceof OutgoingImageVideoMessageViewHolder) {
      bindMessageImageVideoViewHolder((ImageVideoMessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingMMSMessageViewHolder || vh instanceof OutgoingMMSMessageViewHolder) {
      bindMessageMMSViewHolder((MMSMessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingUrlMessageViewHolder || vh instanceof OutgoingUrlMessageViewHolder) {
      bindMessageUrlViewHolder((UrlMessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingLocationMessageViewHolder || vh instanceof OutgoingLocationMessageViewHolder) {
      bindMessageLocationViewHolder((LocationMessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingContactMessageViewHolder || vh instanceof OutgoingContactMessageViewHolder) {
      bindMessageContactViewHolder((ContactMessageViewHolder) vh, listItem);
    } else if (vh instanceof IncomingAudioMessageViewHolder || vh instanceof OutgoingAudioMessageViewHolder) {
      bindMessageAudioViewHolder((AudioMessageViewHolder) vh, listItem);
    } else if (vh instanceof MessageHeaderViewHolder) {
      bindMessageHeaderViewHolder((MessageHeaderViewHolder) vh, listItem);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    RecyclerView.ViewHolder vh;
    View v;
    if (viewType == VIEW_TYPE_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_left_item, parent, false);
      // Each holder gets its own listener instances, which are inner classes sharing the adapter's
      // state. The TouchEvent flag is true for right-hand, outgoing layouts and picks the triangle
      // drawables.
      vh = new IncomingMessageViewHolder(v, new RecyclerViewClickListener(), new MessageLongClick(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_right_item, parent, false);
      vh = new OutgoingMessageViewHolder(v, new RecyclerViewClickListener(), new MessageLongClick(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_CALL_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_message_content_left_item, parent, false);
      vh = new IncomingCallMessageViewHolder(v, new RecyclerViewClickListener(), new MessageLongClick(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_CALL_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_call_message_content_right_item, parent, false);
      vh = new OutgoingCallMessageViewHolder(v, new RecyclerViewClickListener(), new MessageLongClick(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_IMAGE_VIDEO_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_left_item, parent, false);
      vh = new IncomingImageVideoMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_IMAGE_VIDEO_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_right_item, parent, false);
      vh = new OutgoingImageVideoMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_AUDIO_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_audio_left_item, parent, false);
      vh = new IncomingAudioMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_AUDIO_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_audio_right_item, parent, false);
      vh = new OutgoingAudioMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_URL_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_url_left_item, parent, false);
      vh = new IncomingUrlMessageViewHolder(messagingBottomBarView, v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_URL_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_url_right_item, parent, false);
      vh = new OutgoingUrlMessageViewHolder(messagingBottomBarView, v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_LOCATION_URL_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_location_left_item, parent, false);
      vh = new IncomingLocationMessageViewHolder(context, messagingBottomBarView, v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false), googleServiceStatus);
    } else if (viewType == VIEW_TYPE_LOCATION_URL_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_location_right_item, parent, false);
      vh = new OutgoingLocationMessageViewHolder(context, messagingBottomBarView, v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true), googleServiceStatus);
    } else if (viewType == VIEW_TYPE_CONTACT_INCOMING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_contact_left_item, parent, false);
      vh = new IncomingContactMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_CONTACT_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_contact_right_item, parent, false);
      vh = new OutgoingContactMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true));
    } else if (viewType == VIEW_TYPE_MMS_INCOMING_ITEM) {
      // MMS rows reuse the image/video layouts, wrapped in the narrower MMS holder.
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_left_item, parent, false);
      vh = new IncomingMMSMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(false));
    } else if (viewType == VIEW_TYPE_MMS_OUTGOING_ITEM) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_image_video_right_item, parent, false);
      vh = new OutgoingMMSMessageViewHolder(v, new MessageLongClick(), new RecyclerViewClickListener(), new TouchEvent(true));
    } else {
      // Header layout and the fallback for any unmatched view type; the header holder gets only a
      // click listener.
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_message_content_header_item, parent, false);
      vh = new MessageHeaderViewHolder(v, new RecyclerViewClickListener());
    }
    return vh;
  }


// -------------------------------------------------------------------------------------------------------------------
// MESSAGE LONG CLICK
// -------------------------------------------------------------------------------------------------------------------

  private class MessageLongClick implements MessageViewHolder.LongClickListener {

    @Override
    public void onItemLongPressed(int position, View id, RecyclerView.ViewHolder holder) {

      // Long presses always open the popup near the last recorded touch; the text is the one bound
      // at that position.
      openPopupView(id, holder, position, touchEventGlobalX, true, null);
    }
  }

  /**
   * Builds a throwaway copy of the pressed row, inflated without a parent and bound to the same
   * item with all listeners null, and passes it to the controller as the popup's preview next to
   * the anchor view.
   */
  private void openPopupView(View id, Object holder, int position, int globalPressedX, boolean isLongPressed, String
      phoneClicked) {

    Log.add(TAG, ": openPopupView: position=" + position + ", globalX=" + globalPressedX + ", isLongClick=" + isLongPressed + ", number=" + phoneClicked);


    // Rejects out-of-range positions, including -1, which getAdapterPosition returns while a
    // holder has no position.
    if (position < 0 || position >= messageListItems.size()) return;


    // A plain click opens a popup only when it came from a phone-number span.
    if (!isLongPressed && phoneClicked == null) return;

    // The controller scrolls the list before the popup opens.
    messagingContentController.scrollToUp(position);

    MessageListItem listItem = messageListItems.get(position);
    MessageViewHolder tmpViewHolder = null;
    View v = null;
    // Inflating with a null parent drops the root's layout params; the preview is measured only by
    // what the controller does with it.
    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Header and MMS holders match none of these branches, so v stays null for them. Location
    // copies start their own MapView here when Play services are available.
    if (holder instanceof OutgoingMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_right_item, null);
      tmpViewHolder = new OutgoingMessageViewHolder(v, null, null, null);
      bindMessageViewHolder(tmpViewHolder, listItem);
    } else if (holder instanceof IncomingMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_left_item, null);
      tmpViewHolder = new IncomingMessageViewHolder(v, null, null, null);
      bindMessageViewHolder(tmpViewHolder, listItem);
    } else if (holder instanceof IncomingImageVideoMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_image_video_left_item, null);
      tmpViewHolder = new OutgoingImageVideoMessageViewHolder(v, null, null, null);
      bindMessageImageVideoViewHolder((ImageVideoMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingImageVideoMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_image_video_right_item, null);
      tmpViewHolder = new OutgoingImageVideoMessageViewHolder(v, null, null, null);
      bindMessageImageVideoViewHolder((ImageVideoMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof IncomingUrlMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_url_left_item, null);
      tmpViewHolder = new IncomingUrlMessageViewHolder(messagingBottomBarView, v, null, null, null);
      bindMessageUrlViewHolder((UrlMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingUrlMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_url_right_item, null);
      tmpViewHolder = new OutgoingUrlMessageViewHolder(messagingBottomBarView, v, null, null, null);
      bindMessageUrlViewHolder((UrlMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof IncomingLocationMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_location_left_item, null);
      tmpViewHolder = new IncomingLocationMessageViewHolder(context, messagingBottomBarView, v, null, null, null, googleServiceStatus);
      bindMessageLocationViewHolder((LocationMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingLocationMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_location_right_item, null);
      tmpViewHolder = new OutgoingLocationMessageViewHolder(context, messagingBottomBarView, v, null, null, null, googleServiceStatus);
      bindMessageLocationViewHolder((LocationMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof IncomingContactMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_contact_left_item, null);
      tmpViewHolder = new IncomingContactMessageViewHolder(v, null, null, null);
      bindMessageContactViewHolder((ContactMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingContactMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_contact_right_item, null);
      tmpViewHolder = new OutgoingContactMessageViewHolder(v, null, null, null);
      bindMessageContactViewHolder((ContactMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof IncomingAudioMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_audio_left_item, null);
      tmpViewHolder = new IncomingAudioMessageViewHolder(v, null, null, null);
      bindMessageAudioViewHolder((AudioMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingAudioMessageViewHolder) {
      v = vi.inflate(R.layout.aa_message_content_audio_right_item, null);
      tmpViewHolder = new OutgoingAudioMessageViewHolder(v, null, null, null);
      bindMessageAudioViewHolder((AudioMessageViewHolder) tmpViewHolder, listItem);
    } else if (holder instanceof IncomingCallMessageViewHolder) {
      v = vi.inflate(R.layout.aa_call_message_content_left_item, null);
      tmpViewHolder = new IncomingCallMessageViewHolder(v, null, null, null);
      bindMessageCallViewHolder(tmpViewHolder, listItem);
    } else if (holder instanceof OutgoingCallMessageViewHolder) {
      v = vi.inflate(R.layout.aa_call_message_content_right_item, null);
      tmpViewHolder = new OutgoingCallMessageViewHolder(v, null, null, null);
      bindMessageCallViewHolder(tmpViewHolder, listItem);
    }

    // The controller chooses the popup: long-press actions, or phone-number actions for the given
    // number.
    if (messagingContentController != null) {
      if (isLongPressed) {
        messagingContentController.openLongPressedPopupView(id, listItem, globalPressedX, v);
      } else {
        messagingContentController.openClickOnPhoneNumberPopupView(id, listItem, globalPressedX, v, phoneClicked);
      }
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE ON TOUCH EVENT
// -------------------------------------------------------------------------------------------------------------------

  private class TouchEvent implements View.OnTouchListener {

    /**
     * rect holds the touched view's bounds in its parent's coordinates, captured on ACTION_DOWN;
     * isOnClick stays true until the finger leaves those bounds or lifts.
     */
    private Rect rect;
    boolean isOnClick;
    boolean isOutgoing;

    TouchEvent(boolean isOutgoing) {
      super();
      this.isOutgoing = isOutgoing;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
      // Coordinates are recorded for every event before the triangle check, so popups use the
      // latest touch even when no triangle is found.
      touchEventX = (int) motionEvent.getX();
      touchEventY = (int) motionEvent.getY();

      touchEventGlobalX = (int) motionEvent.getRawX();
      touchEventGlobalY = (int) motionEvent.getRawY();

      // The triangle is searched in the touched view's parent; without one the listener returns
      // false at once and changes no highlight.
      ViewGroup vgRoot = (ViewGroup) v.getParent();
      final ImageView triangle = (ImageView) vgRoot.findViewById(R.id.message_bubble_triangle);
      if (triangle == null)
        return false;

      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
          // The gray highlight appears 150 ms after the press; restores use the same delay, so a
          // restore posted later also runs later and the highlight never sticks after a quick tap.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (isOutgoing) {
                triangle.setImageResource(R.drawable.aa_message_triangle_right_gray);
              } else {
                triangle.setImageResource(R.drawable.aa_message_triangle_left_gray);
              }
            }
          }, 150);
          isOnClick = true;
          break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // A restore is posted only when the press was still active; after a move off the view
          // the restore was already posted there.
          if (isOnClick) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (isOutgoing) {
                  triangle.setImageResource(R.drawable.aa_message_triangle_right);
                } else {
                  triangle.setImageResource(R.drawable.aa_message_triangle_left);
                }
              }
            }, 150);
          }
          break;

        case MotionEvent.ACTION_MOVE:
          // Event coordinates are view-local, so adding the view's left and top puts them in the
          // parent space of rect. With bounds (20,100,220,180), a move to local (210,10) gives
          // (230,110), outside, which restores the triangle and ends the press.
          if (isOnClick && !rect.contains(v.getLeft() + (int) motionEvent.getX(), v.getTop() + (int) motionEvent
              .getY())) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (isOutgoing) {
                  triangle.setImageResource(R.drawable.aa_message_triangle_right);
                } else {
                  triangle.setImageResource(R.drawable.aa_message_triangle_left);
                }
              }
            }, 150);
            isOnClick = false;
          }
          break;
      }
      // Always false, so the view's own click and long-click handling still receives each event.
      return false;
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE CLICK
// -------------------------------------------------------------------------------------------------------------------

  private class RecyclerViewClickListener implements MessageViewHolder.RecyclerViewClickListener {

    @Override
    public void recyclerViewListClicked(int position, View v) {
      // Branches on the clicked view's id, so each id below must match the ids that the holders
      // register as click sources.
      int id = v.getId();

      // In multi-delete mode only the multi-delete click area toggles selection, and call and
      // header rows can't be selected; a deselect also unchecks the controller's select-all
      // checkbox.
      if (messagingContentController.isMultiDeleteMode()) {
        MessageListItem listItem = messageListItems.get(position);
        if (id != R.id.multidelete_click)
          return;

        if (listItem.rowType == MessageListItem.ROW_TYPE.CALL || listItem.rowType == MessageListItem.ROW_TYPE.HEADER)
          return;

        // Selection lives on the item, not the holder, so it survives recycling; the notify at the
        // end rebinds the row and updates its checkbox.
        listItem.isSelected = !listItem.isSelected;
        if (!listItem.isSelected) {
          messagingContentController.setMultiDeleteCheckboxState(false);
        }
      } else {
        if (id == R.id.message_root_layout) {
          // A tap on the row outside the bubble toggles timestamps through the controller.
          if (messagingContentController != null) messagingContentController.toggleMessageTimestamps();
        } else if (id == R.id.message_image_view || id == R.id.message_image_gif_view) {
          if (messagingContentController == null) return;
          MessageListItem listItem = getMessageListItems().get(position);
          if (listItem == null) return;

          if (listItem.rowType == MessageListItem.ROW_TYPE.IMAGE) {
            if (listItem.messageItem == null) return;
            if (!listItem.messageItem.hasMedia(MediaType.IMAGE)) return;
            // Images are not opened while the message is still downloading its media; video rows
            // have no such check.
            if (listItem.messageItem.isDownloadingMedias) return;
            VmaMedia media = listItem.messageItem.getMedia(MediaType.IMAGE);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(), ViewerFragment.getImageBundle(media.uri, media.filename, true), true);

          } else if (listItem.rowType == MessageListItem.ROW_TYPE.VIDEO) {
            if (listItem.messageItem == null) return;
            if (!listItem.messageItem.hasMedia(MediaType.VIDEO)) return;
            VmaMedia media = listItem.messageItem.getMedia(MediaType.VIDEO);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(), ViewerFragment.getVideoBundle(media.uri, media.filename, true), true);


          }
        } else if (id == R.id.url_section) {
          MessageListItem listItem = messageListItems.get(position);
          // The item's url is opened with ACTION_VIEW; when no app can handle it, a toast reports
          // that no browser was found.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.url));
          if (UICommons.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
          } else {
            Toast.makeText(context, context.getString(R.string.no_browser_found), Toast.LENGTH_LONG).show();
          }
        } else if (id == R.id.content) {
          MessageListItem listItem = messageListItems.get(position);
          if (listItem == null) return;

          if (listItem.rowType == MessageListItem.ROW_TYPE.VCARD) {
            // vCard rows open the import dialog for the VCARD media's URI; other rows with a
            // content view do nothing.
            Bundle bundle = VerizonDialogFragment.getImportVCardBundle(listItem.messageItem.getMedia(MediaType.VCARD).uri);
            VerizonDialogFragmentManager.show(bundle);
          }
        } else if (id == R.id.play_btn) {
          MessageListItem listItem = messageListItems.get(position);


          // The adapter passes itself and the row position to the player, which reports them back
          // through onUpdate and onFinishedPlay.
          if (messagingBottomBarView.getController().getAudioPlayer().isPlaying(listItem.messageItem.getMedia(MediaType.AUDIO).uri)) {
            messagingBottomBarView.getController().getAudioPlayer().stopAudio(false, listItem.messageItem.getMedia(MediaType.AUDIO).uri, MessageContentAdapter.this, position);
          } else {
            messagingBottomBarView.getController().getAudioPlayer().playAudio(false, listItem.messageItem.getMedia(MediaType.AUDIO).uri, MessageContentAdapter.this, position);
          }
          // Refreshes the row so the play or stop icon matches the new state at once.
          notifyItemChanged(position);
        } else if (id == R.id.message_bubble_layout) {
          MessageListItem listItem = messageListItems.get(position);

          if (listItem == null) return;

          // A tap on a call bubble opens the keypad with the call's normalized number.
          if (listItem.rowType == MessageListItem.ROW_TYPE.CALL) {
              HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallActionBundle(listItem.callItem.normalizedNumber), true);
          }
        }
        // Outside multi-delete mode each branch refreshes what it needs itself, so the return
        // skips the notify below.
        return;
      }

      notifyItemChanged(position);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MESSAGE PHONE LINK CLICK
// -------------------------------------------------------------------------------------------------------------------

  private class PhoneNumberClickableSpan extends ClickableSpan {

    /**
     * Carries the matched number and the row it came from; the setters return this so
     * addPhoneNumberLinksToTextView can build the span in one chained expression.
     */
    private String number;
    private int position;
    private View view;
    private RecyclerView.ViewHolder viewHolder;

    public String getNumber() {
      return this.number;
    }

    public PhoneNumberClickableSpan setNumber(String number) {
      this.number = number;
      return this;
    }

    public int getPosition() {
      return this.position;
    }

    public PhoneNumberClickableSpan setPosition(int position) {
      this.position = position;
      return this;
    }

    public View getView() {
      return this.view;
    }

    public PhoneNumberClickableSpan setView(View view) {
      this.view = view;
      return this;
    }

    public RecyclerView.ViewHolder getViewHolder() {
      return this.viewHolder;
    }

    public PhoneNumberClickableSpan setViewHolder(RecyclerView.ViewHolder viewHolder) {
      this.viewHolder = viewHolder;
      return this;
    }

    @Override
    public void onClick(View textView) {

      // Uses the position and holder captured at bind, not the current ones; openPopupView's range
      // check guards a position that has since become invalid.
      openPopupView(this.view, this.viewHolder, this.position, touchEventGlobalX, false, this.number);
    }


  }


  /**
   * Add URLs to text view.
   *
   * @param textView
   *            the text view
   */
  private boolean addURLsToTextView(TextView textView) {

    // Linkify returns whether it found any web, email or map link in the current text.
    boolean urlsPresent = Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
    if (urlsPresent) {
      // setMovementMethod leaves the TextView clickable and long-clickable, which would take
      // touches away from the bubble; turning both off again lets taps outside links reach the
      // bubble's listeners.
      textView.setMovementMethod(new ClickableMovementMethod());
      textView.setClickable(false);
      textView.setLongClickable(false);
    }

    return urlsPresent;
  }

  private class ClickableMovementMethod extends BaseMovementMethod {
    @Override
    public void initialize(TextView widget, Spannable text) {
      // Starts with no selection, so a newly bound text shows no highlighted link.
      Selection.removeSelection(text);
    }

    @Override
    public boolean canSelectArbitrarily() {
      return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
      // Only down and up events are handled; on both the shared touch fields are updated too, so a
      // span click opens its popup at the current finger position.
      int activeAction = event.getActionMasked();
      if (activeAction == MotionEvent.ACTION_UP || activeAction == MotionEvent.ACTION_DOWN) {
        touchEventX = (int) event.getX();
        touchEventY = (int) event.getY();


        touchEventGlobalX = (int) event.getRawX();
        touchEventGlobalY = (int) event.getRawY();


        // Moves the touch into layout coordinates: an x of 50 with 12 px total left padding and no
        // scroll becomes 38, then gives the line and character offset under the finger.
        int x = touchEventX;
        int y = touchEventY;
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Adds up the characters of all lines without their newlines, so "ab\ncd" gives 4 and only
        // offsets below 4 can trigger a span.
        String[] array = widget.getText().toString().split("\n");
        int lastnewLine = 0;
        for (String s : array) {
          lastnewLine += s.length();
        }

        ClickableSpan[] links = text.getSpans(off, off, ClickableSpan.class);
        if (links.length > 0 && off < lastnewLine) {
          // Lifting the finger clicks the first span at that offset; pressing selects the span's
          // range so it shows as highlighted. Either way the event is consumed.
          if (activeAction == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
          } else {
            Selection.setSelection(text, text.getSpanStart(links[0]), text.getSpanEnd(links[0]));
          }
          return true;
        } else {
          // Touches off any link clear the highlight and return false, so the event is not
          // consumed.
          Selection.removeSelection(text);
        }
      }


      return false;
    }
  }

  /**
   * Phone-number spans are added only when Linkify found no web, email or map link, so a body with
   * both a URL and a phone number gets only the Linkify links.
   */
  private void addLinksToTextView(MessageViewHolder viewHolder, MessageListItem listItem, TextView textView) {
    boolean urlsPresent = addURLsToTextView(textView);
    if (!urlsPresent)
      addPhoneNumberLinksToTextView(viewHolder, listItem, textView);
  }

  /**
   * Add phone number links to text view.
   *
   * @param viewHolder the view holder
   * @param listItem means the messageItem with phones field change
   * @param textView  the text view
   */
  private void addPhoneNumberLinksToTextView(MessageViewHolder viewHolder, MessageListItem listItem, TextView textView) {

    // The phone matches are computed on the item beforehand; their start and end offsets are
    // applied to the text currently in the view, and a null list adds nothing.
    if (listItem.phones == null)
      return;

    // Spans go on a copy of the current text, which replaces the view's text only if at least one
    // match was found.
    SpannableString ss = new SpannableString(textView.getText());
    PhoneNumberClickableSpan pnClickableSpan = null;

    for (MatchResult result : listItem.phones) {

        // Each span records the holder's adapter position at bind time and uses the row's root
        // layout as the popup's anchor.
        pnClickableSpan = new PhoneNumberClickableSpan().setNumber(result.group()).setPosition(viewHolder.getAdapterPosition()).setView(viewHolder.messageRootLayout).setViewHolder(viewHolder);
        ss.setSpan(pnClickableSpan, result.start(), result.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    if (pnClickableSpan != null) {
      textView.setText(ss);
      textView.setMovementMethod(new ClickableMovementMethod());
      textView.setClickable(false);
      textView.setLongClickable(false);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// MULTIDELETE
// -------------------------------------------------------------------------------------------------------------------

  private void hideMultiArea(final RelativeLayout multiDeleteArea, ValueAnimator animator) {
    // When the controller's multi-delete container isn't visible the area hides at once; otherwise
    // the shrink animation runs and sets it GONE at its end.
    if (messagingContentController.isMultiDeleteRootContainerVisible() == false) {
      multiDeleteArea.setVisibility(View.GONE);
    } else {
      animator.start();
    }
  }

  private void showMultiArea(RelativeLayout multiDeleteArea, ValueAnimator animator) {

    // The grow animation runs only while the controller reports multi-delete messages not yet
    // displayed; after that, rebinding only makes the area visible without animating it again.
    boolean displayed = messagingContentController.isMultiDeleteMessageVisible();
    multiDeleteArea.setVisibility(View.VISIBLE);
    if (displayed == false)
      animator.start();
  }

  /**
   * Runs on each bind of a non-call message row, so a row scrolled in during multi-delete mode
   * shows the area too.
   */
  private void toggleMultiDeleteArea(RelativeLayout multiDeleteArea, ValueAnimator animationShow, ValueAnimator animatorHide) {

    if (messagingContentController.isMultiDeleteMode()) {
      showMultiArea(multiDeleteArea, animationShow);
    } else {
      hideMultiArea(multiDeleteArea, animatorHide);
    }
  }

// -------------------------------------------------------------------------------------------------------------------
// AUDIO PLAYER CALLBACK
// -------------------------------------------------------------------------------------------------------------------

  @Override
  public void onStart(Uri uri) {
  }

  /**
   * The index is the position passed to playAudio; -1 means no row, and then nothing is refreshed.
   */
  @Override
  public void onUpdate(Uri uri, int time, int index) {

    if (index != -1) {
      notifyItemChanged(index);
    }
  }

  @Override
  public void onPause(Uri uri) {
    // A pause may affect any audio row, so every row is rebound.
    notifyDataSetChanged();
  }

  @Override
  public void onFinishedPlay(Uri uri, int time, int index) {
    Log.add(TAG, ": onFinishedPlay: filepath=", uri, " adapterPosition=", index);

    // Refreshes just the finished row when its position is known, otherwise everything.
    if (index != -1) {
      notifyItemChanged(index);
    } else
      notifyDataSetChanged();
  }

  public void setMessagingContentController(MessagingContentController messagingContentController) {
    // Must run before RecyclerView binds the first row.
    this.messagingContentController = messagingContentController;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    // Recycled location holders lose their markers and map type, so no stale map is drawn;
    // setMapLocation sets the normal map type again when the holder is bound to a new location.
    if (holder instanceof LocationMessageViewHolder) {
      LocationMessageViewHolder tmpViewHolder = (LocationMessageViewHolder) holder;
      if (tmpViewHolder.map != null) {
        tmpViewHolder.map.clear();
        tmpViewHolder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
      }
    }
  }

}
