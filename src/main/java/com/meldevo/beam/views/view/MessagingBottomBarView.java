/*
 * A message composer bar with a text field, a send button, a collapsible attachment area and a
 * horizontal strip of pending attachments. The attachment area holds either a file-attachment
 * panel or a meeting-room panel. Clicks, typing, focus and the keyboard send action all come to
 * this view. It shows and hides panels with height and alpha animations, asks for runtime
 * permissions, and starts the camera, gallery, photo editor and other screens through the host
 * fragment. The MessagingBottomBarController it creates keeps the pending attachments and shares
 * the attachments list and adapter with it; results come back through onActivityResult and
 * refreshAttachmentList. The open flag, the chosen panel type and the busy flag are shared by
 * every toggle path, and the open flag, type and attachment list are saved and restored with the
 * view state.
 */
package com.meldevo.beam.views.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.common.ConnectionResult;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageAttachmentsAdapter;
import com.meldevo.beam.adapters.MessagingMeetingRoomsAdapter;
import com.meldevo.beam.audiorecorderlib.view.WaveView;
import com.meldevo.beam.controllers.ConfirmCaptureAttachmentController;
import com.meldevo.beam.controllers.MessagingBottomBarController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.task.confirmcapture.CompressCaptureTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimationListenerAdapter;
import com.meldevo.beam.viewhelper.FocusableEditText;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ConfirmCaptureAttachmentFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.LocationShareFragment;
import com.meldevo.beam.views.fragment.RecordAudioAttachmentFragment;
import com.meldevo.drawinglibrary.PhotoEditorActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

/**
 * The view implements four listener interfaces, so this one object handles clicks on every button,
 * typing in the composer, focus on the composer and its keyboard editor action.
 */
public class MessagingBottomBarView extends LinearLayout implements View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    
    private static final String TAG = "MessagingBottomBarView";

    /**
     * True while the attachment area counts as open. toggleAttachment inverts it on each call that
     * passes its busy guard, and other methods read it to decide whether to close the area first.
     */
    private boolean isAttachmentsDrawerOpened = false;
    /**
     * Whether the pending-attachments strip is expanded; toggleAttachmentList inverts it as soon
     * as its animation starts.
     */
    private boolean isAttachmentsListVisible = false;
    /**
     * Busy flag for toggleAttachment: set when a toggle begins and cleared when its animation
     * ends, so calls that arrive mid-animation are dropped.
     */
    private boolean isAnimatingAttachmentArea = false;
    /**
     * Derived by notifyContactShares: true when the attachment list is empty or holds exactly one
     * vCard. A change to it makes the vCard rows rebind.
     */
    private boolean isContactShareExtended = true;
    /**
     * Derived by notifyLocationShares with the same rule applied to LOCATION items.
     */
    private boolean isLocationShareExtended = true;
    /**
     * Asked whether at least one valid meeting room exists, which decides whether the meeting-room
     * button is shown.
     */
    MeetingRoomsDBFacade meetingRoomsDBFacade;
    /**
     * The panel the attachment area shows, or CLOSED when none; onSaveInstanceState saves it by
     * enum name.
     */
    private ATTACHMENT_AREA_TYPE attachmentType = ATTACHMENT_AREA_TYPE.CLOSED;
    /**
     * Host fragment, resolved from the fragmentTag layout attribute. It starts activities for
     * results and supplies the activity for the Play services dialog.
     */
    private Fragment fragment;

    private MessagingBottomBarController messagingBottomBarController;
    private MessageAttachmentsAdapter attachmentsAdapter;
    private MessagingMeetingRoomsAdapter messagingMeetingRoomsAdapter;

    /**
     * Receives send requests and may veto the send button. While it is null a send click does
     * nothing and nothing vetoes the button.
     */
    private MessagingBottomBarListener listener;

    private RelativeLayout attachmentArea;
    private LinearLayout messageBarArea;
    private RecyclerView attachmentsRecyclerView;
    private RecyclerView meetingRoomsRecyclerView;
    private View attachmentsListArea;
    private FocusableEditText messageEditText;

    private ImageView fileAttachmentButton;

    private ImageView  meetingRoomAttachmentButton;

    private View cameraButton;
    private View photoVideoButton;
    private View locationButton;
    private View audioRecordingButton;
    private View contactButton;
    private View fileAttachmentsContainer;
    private View meetingRoomAttachmentsContainer;

    private ImageView sendButton;

    /**
     * Bundle keys for the state written by onSaveInstanceState and read back by
     * onRestoreInstanceState; this first key wraps the superclass state.
     */
    private String PARCELABLE_SAVED_INSTANCE_STATE = "PARCELABLE_SAVED_INSTANCE_STATE";
    
    private String EXTRA_ATTACHMENT_LIST = "EXTRA_ATTACHMENT_LIST";

    
    private String EXTRA_ATTACHMENTS_IS_DRAWER_OPENED = "EXTRA_ATTACHMENTS_IS_DRAWER_OPENED";

    
    private String EXTRA_ATTACHMENTS_TYPE = "EXTRA_ATTACHMENTS_TYPE";

    /**
     * Milliseconds for each step of the attachment-area animation. Icon fades use half of it, so
     * 200 gives a 100 ms fade-out and a 100 ms fade-in.
     */
    public static int EXPAND_ATTACHMENT_ANIM_DURATION = 200;
    /**
     * Milliseconds for each step of the attachments-strip animation, used for both the height
     * change and the fade.
     */
    public static int EXPAND_ATTACHMENT_LIST_ANIM_DURATION = 300;

    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    public static int SELECT_MULTIPLE_MEDIA_REQUEST_CODE = 2003;
    /**
     * Prefix for files copied from images inserted by the keyboard; a millisecond timestamp and an
     * extension follow it.
     */
    public static String GIF_FILE_NAME = "gif_file_";

    
    /**
     * The shorter constructors all chain to the four-argument one, which does all the setup.
     */
    public MessagingBottomBarView (Context context) {

        this(context, null, 0, 0);
    }

    public MessagingBottomBarView (Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0, 0);
    }

    public MessagingBottomBarView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Looks up the host fragment from the fragmentTag attribute before inflating, so getFragment
     * already returns it while the views, controller and adapters are built.
     */
    public MessagingBottomBarView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MessagingBottomBarView);
        String currentFragmentTag = attributes.getString(R.styleable.MessagingBottomBarView_fragmentTag);
        Log.add(TAG, ": <CREATE>: fragmentTag=", currentFragmentTag);
        fragment = HomeFragmentsController.getInstance().getFragmentFromTag(currentFragmentTag);
        initMessagingBottomBarView();
    }

    
    
    public Fragment getFragment () {

        return fragment;
    }

    public EditText getMessageEditText () {

        return messageEditText;
    }

    public RecyclerView getAttachmentsRecyclerView () {

        return attachmentsRecyclerView;
    }

    public MessagingBottomBarController getController () {

        return messagingBottomBarController;
    }

    
    
    
    /**
     * Inflates the layout into this view, then wires the views, then creates the controller, then
     * the adapters. initAdapter dereferences the controller, so this order must stay.
     */
    private void initMessagingBottomBarView () {

        Log.add(TAG, ": initMessagingBottomBarView");

        View messageBottomBarView = inflate(getContext(), R.layout.aa_message_bottom_bar, this);
        initViews(messageBottomBarView);
        initController();
        initAdapter();
    }

    /**
     * Opens the area on the given panel, or closes it. The open branch runs only when the area is
     * marked closed and the type is not CLOSED; every other call, including any call that passes
     * CLOSED, takes the close branch. With isButtonClicked it animates, otherwise it jumps
     * straight to the end state. A call made while an animation runs returns at once, and each
     * call that gets past that guard inverts the open flag at its end.
     */
    public void toggleAttachment (boolean isButtonClicked, final ATTACHMENT_AREA_TYPE attachmentType) {

        Log.add(TAG, ": toggleAttachment: animate=", isButtonClicked, " isAnimatingAttachmentArea=", isAnimatingAttachmentArea,
                "isAttachmentsDrawerOpened=", isAttachmentsDrawerOpened);

        // Drops re-entrant calls so two height animations never write the same layout params at
        // once.
        if(isAnimatingAttachmentArea)
            return;

        isAnimatingAttachmentArea = true;

        // Full height of the open area in pixels: opening animates from 0 to this, and closing
        // from this to 0.
        final int attachmentAreaHeight = getResources().getDimensionPixelSize(R.dimen.message_attachment_area_height);

        if(isButtonClicked) {
            // Holds either grow-then-fade-in or fade-out-then-shrink, chosen below.
            AnimatorSet animSet = new AnimatorSet();
            // These are fades despite their names. The button icon fades out over half a step, its
            // image is swapped in a listener set below, and then it fades back in.
            final Animation rotateOutMeetingRoomAttachmentButton = AnimationUtils.loadAnimation(VerizonSDK.getInstance().getApplicationContext(), android.R.anim.fade_out);
            final Animation rotateInMeetingRoomAttachmentButton = AnimationUtils.loadAnimation(VerizonSDK.getInstance().getApplicationContext(), android.R.anim.fade_in);
            rotateInMeetingRoomAttachmentButton.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION/2);
            rotateOutMeetingRoomAttachmentButton.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION/2);
            final Animation rotateOutFileAttachmentButton = AnimationUtils.loadAnimation(VerizonSDK.getInstance().getApplicationContext(), android.R.anim.fade_out);
            final Animation rotateInFileAttachmentButton = AnimationUtils.loadAnimation(VerizonSDK.getInstance().getApplicationContext(), android.R.anim.fade_in);
            rotateInFileAttachmentButton.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION/2);
            rotateOutFileAttachmentButton.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION/2);

            // Fade-out of the whole area, played first when closing.
            ObjectAnimator logoHideAnim = ObjectAnimator.ofFloat(attachmentArea, View.ALPHA, 1f, 0f);
            logoHideAnim.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION);
            logoHideAnim.setInterpolator(new DecelerateInterpolator());

            // Fade-in of the area, played after the height has grown when opening. Its start
            // chooses which panel is visible and its end clears the busy flag.
            ObjectAnimator logoShowAnim = ObjectAnimator.ofFloat(attachmentArea, View.ALPHA, 0f, 1f);
            logoShowAnim.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION);
            logoShowAnim.setInterpolator(new DecelerateInterpolator());
            logoShowAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd (Animator animation) {

                    super.onAnimationEnd(animation);
                    isAnimatingAttachmentArea = false;
                }

                @Override
                public void onAnimationStart (Animator animation) {

                    super.onAnimationStart(animation);

                    attachmentArea.setVisibility(VISIBLE);
                    if(attachmentType == ATTACHMENT_AREA_TYPE.FILE) {
                        meetingRoomAttachmentsContainer.setVisibility(GONE);
                        fileAttachmentsContainer.setVisibility(VISIBLE);
                    }
                    else if(attachmentType == ATTACHMENT_AREA_TYPE.MEETING_ROOM)  {
                        meetingRoomAttachmentsContainer.setVisibility(VISIBLE);
                        fileAttachmentsContainer.setVisibility(GONE);
                    }
                }
            });

            // Open branch. The area starts at zero height but visible, so the growth can be seen
            // from the first frame.
            if(!isAttachmentsDrawerOpened && attachmentType != ATTACHMENT_AREA_TYPE.CLOSED)
            {
                ViewGroup.LayoutParams params = attachmentArea.getLayoutParams();
                params.height = 0;
                attachmentArea.setLayoutParams(params);
                attachmentArea.setVisibility(View.VISIBLE);

                // When the icon's fade-out ends, the button switches to the close icon and fades
                // back in.
                rotateOutFileAttachmentButton.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animation animation) {

                        super.onAnimationEnd(animation);
                        fileAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
                        fileAttachmentButton.startAnimation(rotateInFileAttachmentButton);
                    }
                });

                rotateOutMeetingRoomAttachmentButton.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animation animation) {

                        super.onAnimationEnd(animation);
                        meetingRoomAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
                        meetingRoomAttachmentButton.startAnimation(rotateInMeetingRoomAttachmentButton);
                    }
                });

                // Grows the area by writing the animated height into its layout params on every
                // frame; setLayoutParams makes the layout pass run again.
                ValueAnimator anim = ValueAnimator.ofInt(0, attachmentAreaHeight);
                anim.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION);
                anim.addUpdateListener(valueAnimator -> {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params1 = attachmentArea.getLayoutParams();
                    params1.height = value;
                    attachmentArea.setLayoutParams(params1);
                });

                
                // The keyboard is hidden before growing, and the whole set waits one step duration
                // (200 ms) before it starts.
                NativeKeyboardController.getInstance().hideKeyboard(VerizonSDK.getInstance().getApplicationContext(), messageEditText);

                animSet.playSequentially(anim, logoShowAnim);
                animSet.setStartDelay(EXPAND_ATTACHMENT_ANIM_DURATION);
                // The type is stored at once, not when the animation ends, so
                // onFileAttachmentClick and onMeetingRoomAttachmentClick already see the new
                // panel.
                this.attachmentType = attachmentType;
            }
            else
            {
                // Close branch: the type becomes CLOSED at once, and the fading icons return to
                // their normal images.
                this.attachmentType = ATTACHMENT_AREA_TYPE.CLOSED;

                rotateOutFileAttachmentButton.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animation animation) {

                        super.onAnimationEnd(animation);
                        fileAttachmentButton.setImageResource(R.drawable.aa_icon_message_attach);
                        fileAttachmentButton.startAnimation(rotateInFileAttachmentButton);
                    }
                });

                rotateOutMeetingRoomAttachmentButton.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animation animation) {

                        super.onAnimationEnd(animation);
                        meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
                        meetingRoomAttachmentButton.startAnimation(rotateInMeetingRoomAttachmentButton);
                    }
                });

                // Shrinks the area to zero height; the end listener then sets it GONE so it takes
                // no space in the layout.
                ValueAnimator anim = ValueAnimator.ofInt(attachmentAreaHeight, 0);
                anim.setDuration(EXPAND_ATTACHMENT_ANIM_DURATION);
                anim.addUpdateListener(valueAnimator -> {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params1 = attachmentArea.getLayoutParams();
                    params1.height = value;
                    attachmentArea.setLayoutParams(params1);
                    isAnimatingAttachmentArea = false;
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd (Animator animation) {

                        super.onAnimationEnd(animation);
                        attachmentArea.setVisibility(GONE);
                    }
                });

                // Fade first, then shrink; both panels are hidden straight away, before the
                // animation starts.
                animSet.playSequentially(logoHideAnim, anim);
                meetingRoomAttachmentsContainer.setVisibility(GONE);
                fileAttachmentsContainer.setVisibility(GONE);
            }
            // Only the button of the requested type fades its icon. For CLOSED, both icons are
            // reset directly with no fade, as when a contact or location click closes the area.
            animSet.start();
            if(attachmentType == ATTACHMENT_AREA_TYPE.FILE)
                fileAttachmentButton.startAnimation(rotateOutFileAttachmentButton);
            else if(attachmentType == ATTACHMENT_AREA_TYPE.MEETING_ROOM)
                meetingRoomAttachmentButton.startAnimation(rotateOutMeetingRoomAttachmentButton);
            else
            {
                fileAttachmentButton.setImageResource(R.drawable.aa_icon_message_attach);
                meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
            }
        }
        else
        {
            // Instant path: the same open-or-close decision, applied directly to visibility,
            // alpha, height and icons, and the busy flag is cleared at once.
            ViewGroup.LayoutParams params;
            if(!isAttachmentsDrawerOpened && attachmentType != ATTACHMENT_AREA_TYPE.CLOSED)
            {
                this.attachmentType = attachmentType;
                if(attachmentType == ATTACHMENT_AREA_TYPE.FILE)
                {
                    meetingRoomAttachmentsContainer.setVisibility(GONE);
                    fileAttachmentsContainer.setVisibility(VISIBLE);
                    fileAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
                    meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
                }
                else if(attachmentType == ATTACHMENT_AREA_TYPE.MEETING_ROOM)
                {
                    meetingRoomAttachmentsContainer.setVisibility(VISIBLE);
                    fileAttachmentsContainer.setVisibility(GONE);
                    fileAttachmentButton.setImageResource(R.drawable.aa_icon_message_attach);
                    meetingRoomAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
                }
                attachmentArea.setVisibility(VISIBLE);
                attachmentArea.setAlpha(1f);
                params = attachmentArea.getLayoutParams();
                params.height = attachmentAreaHeight;
            }
            else
            {
                this.attachmentType = ATTACHMENT_AREA_TYPE.CLOSED;
                fileAttachmentButton.setImageResource(R.drawable.aa_icon_message_attach);
                meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
                attachmentArea.setVisibility(GONE);
                attachmentArea.setAlpha(0f);
                params = attachmentArea.getLayoutParams();
                params.height = 0;
                meetingRoomAttachmentsContainer.setVisibility(GONE);
                fileAttachmentsContainer.setVisibility(GONE);
            }
            attachmentArea.setLayoutParams(params);
            isAnimatingAttachmentArea = false;
        }

        // Inverted on every call that got past the guard, whichever branch ran.
        isAttachmentsDrawerOpened = !isAttachmentsDrawerOpened;
    }

    
    /**
     * Sets the area state without animation and uses the stored attachmentType to choose the panel
     * and icon. onRestoreInstanceState sets that type before calling this. The height in the
     * layout params is left as it is.
     */
    public void setAttachmentAreaVisibility (boolean isVisible) {

        isAttachmentsDrawerOpened = isVisible;
        if(isVisible)
        {
            attachmentArea.setVisibility(VISIBLE);
            attachmentArea.setAlpha(1f);
            if(attachmentType == ATTACHMENT_AREA_TYPE.FILE)
            {
                meetingRoomAttachmentsContainer.setVisibility(GONE);
                fileAttachmentsContainer.setVisibility(VISIBLE);
                fileAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
            }
            else if(attachmentType == ATTACHMENT_AREA_TYPE.MEETING_ROOM)
            {

                meetingRoomAttachmentsContainer.setVisibility(VISIBLE);
                fileAttachmentsContainer.setVisibility(GONE);
                meetingRoomAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
            }
        }
        else
        {
            attachmentArea.setVisibility(GONE);
            attachmentArea.setAlpha(0f);
        }
    }

    /**
     * Shows or hides the pending-attachments strip. Showing grows the list area from 0 to its
     * dimension height over 300 ms and then fades the recycler view in. Hiding fades and shrinks
     * together, and the recycler view turns GONE when the fade ends.
     */
    public void toggleAttachmentList () {

        Log.add(TAG, ": toggleAttachmentList: isAttachmentsListVisible=", isAttachmentsListVisible);

        final int attachmentListHeight = getResources().getDimensionPixelSize(R.dimen.message_attachment_recycler_view_height);
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(attachmentsRecyclerView, View.ALPHA, 1f, 0f);
        fadeOut.setDuration(EXPAND_ATTACHMENT_LIST_ANIM_DURATION);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {

                super.onAnimationEnd(animation);
                attachmentsRecyclerView.setVisibility(GONE);
            }
        });

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(attachmentsRecyclerView, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(EXPAND_ATTACHMENT_LIST_ANIM_DURATION);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart (Animator animation) {

                super.onAnimationStart(animation);
                attachmentsRecyclerView.setVisibility(VISIBLE);
            }
        });

        // The height is reset to 0 first so the growth starts from nothing, whatever height the
        // area was left with.
        if(!isAttachmentsListVisible)
        {
            ViewGroup.LayoutParams params = attachmentsListArea.getLayoutParams();
            params.height = 0;
            attachmentsListArea.setLayoutParams(params);

            ValueAnimator anim = ValueAnimator.ofInt(0, attachmentListHeight);
            anim.setDuration(EXPAND_ATTACHMENT_LIST_ANIM_DURATION);
            anim.addUpdateListener(valueAnimator -> {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params1 = attachmentsListArea.getLayoutParams();
                params1.height = value;
                attachmentsListArea.setLayoutParams(params1);
            });

            
            // If the keyboard is up it is hidden and the animation waits 500 ms; otherwise it
            // starts at once.
            if(NativeKeyboardController.getInstance().isShowingKeyboard())
            {
                NativeKeyboardController.getInstance().hideKeyboard(VerizonSDK.getInstance().getApplicationContext(), messageEditText);
                animSet.setStartDelay(500);
            }

            animSet.playSequentially(anim, fadeIn);

        }
        else
        {
            ValueAnimator anim = ValueAnimator.ofInt(attachmentListHeight,0);
            anim.setDuration(EXPAND_ATTACHMENT_LIST_ANIM_DURATION);
            anim.addUpdateListener(valueAnimator -> {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params1 = attachmentsListArea.getLayoutParams();
                params1.height = value;
                attachmentsListArea.setLayoutParams(params1);
            });

            animSet.playTogether(fadeOut,anim);
        }

        animSet.start();

        // Inverted right after the start, so the flag shows the target state while the animation
        // is still running.
        isAttachmentsListVisible = !isAttachmentsListVisible;
    }

    
    public void setListener (MessagingBottomBarListener listener) {

        this.listener = listener;
    }

    public MessagingBottomBarListener getListener () {

        return listener;
    }

    /**
     * Called from the constructor before initAdapter, which passes this controller to the
     * attachments adapter and gives it the adapter and list.
     */
    public void initController () {

        Log.add(TAG,": initController");
        messagingBottomBarController = new MessagingBottomBarController(this);
    }

    /**
     * Finds every child view, sends all button and composer clicks to onClick, and sets up both
     * recycler views as horizontal lists.
     */
    public void initViews (View messageBottomBarView) {

        Log.add(TAG,": initViews");
        fileAttachmentsContainer = messageBottomBarView.findViewById(R.id.aa_message_screen_attachement_view_container);
        meetingRoomAttachmentsContainer = messageBottomBarView.findViewById(R.id.aa_message_screen_meeting_room_attachement_view_container);
        fileAttachmentButton = (ImageView) messageBottomBarView.findViewById(R.id.composer_attachment_button);
        meetingRoomAttachmentButton = (ImageView) messageBottomBarView.findViewById(R.id.composer_meeting_room_attachment_button);
        attachmentsListArea = messageBottomBarView.findViewById(R.id.attachments_list_area);
        attachmentsRecyclerView = (RecyclerView) messageBottomBarView.findViewById(R.id.attachments_recycler_view);
        meetingRoomsRecyclerView = (RecyclerView) messageBottomBarView.findViewById(R.id.messaging_meeting_rooms_list);
        attachmentArea = (RelativeLayout) messageBottomBarView.findViewById(R.id.attachment_area);
        messageBarArea = (LinearLayout) messageBottomBarView.findViewById(R.id.message_bottom_bar_area);
        messageEditText = (FocusableEditText) messageBottomBarView.findViewById(R.id.message_composer);
        sendButton = (ImageView) messageBottomBarView.findViewById(R.id.composer_send_button);

        cameraButton = messageBottomBarView.findViewById(R.id.camera_attachment_button);
        photoVideoButton = messageBottomBarView.findViewById(R.id.photo_video_attachment_button);
        locationButton = messageBottomBarView.findViewById(R.id.location_attachment_button);
        audioRecordingButton = messageBottomBarView.findViewById(R.id.record_audio_attachment_button);
        contactButton = messageBottomBarView.findViewById(R.id.contact_attachment_button);

        fileAttachmentButton.setOnClickListener(this);
        meetingRoomAttachmentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoVideoButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        audioRecordingButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);

        messageEditText.setOnClickListener(this);
        messageEditText.setOnFocusChangeListener(this);
        messageEditText.addTextChangedListener(this);
        messageEditText.setOnEditorActionListener(this);
        // Handles images committed from the soft keyboard. An image whose description has no MIME
        // type is ignored, because the handler reads the first MIME type.
        messageEditText.setOnInsertImageContentListener((contentUri, description) -> {
            if (description.getMimeTypeCount() > 0) {
                HandleKeyboardImageInsertion(contentUri, description);
            }
        });

        // Change animations are turned off so notifyItemChanged rebinds a row in place instead of
        // cross-fading it.
        attachmentsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ((SimpleItemAnimator) attachmentsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        attachmentsRecyclerView.setLayoutManager(layoutManager);

        meetingRoomsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager meetingRoomsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        meetingRoomsRecyclerView.setLayoutManager(meetingRoomsLayoutManager);

        meetingRoomsDBFacade = new MeetingRoomsDBFacade(getContext());
        // The button's visibility is taken from the database here, and updateMeetingRooms updates
        // it later.
        meetingRoomAttachmentButton.setVisibility(meetingRoomsDBFacade.hasAtLeastOneValidMeetingRoom() ? VISIBLE : GONE);
    }

    /**
     * Copies a keyboard-inserted image into the internal media folder and adds it as an IMAGE
     * attachment. Example: MIME type image/gif gives the extension gif and a name of gif_file_
     * followed by the current milliseconds and .gif. If the copy fails a toast is shown and
     * nothing is added.
     */
    public void HandleKeyboardImageInsertion (Uri contentUri, ClipDescription description) {

        Log.add(TAG, ": HandleKeyboardImageInsertion: contentUri=", contentUri, " description=", description);
        MimeTypeMap mime = android.webkit.MimeTypeMap.getSingleton();
        String extension = mime.getExtensionFromMimeType(description.getMimeType(0));
        String gifFileName = GIF_FILE_NAME + System.currentTimeMillis() + "." + extension;
        File tempFile = new File(FileUtils.getInternalMediaFolder(getContext()), gifFileName);
        if(!FileUtils.copyUriToFile(getContext(), tempFile, contentUri))
            Toast.makeText(getContext(), getContext().getString(R.string.load_gif_failed), Toast.LENGTH_SHORT).show();
        else
        {
            VmaMedia vmaMedia = new VmaMedia();
            vmaMedia.mediaType = MediaType.IMAGE;
            vmaMedia.uri = Uri.fromFile(tempFile);
            // If the controller is not set yet, the copied file is simply not added.
            if (messagingBottomBarController != null)
                messagingBottomBarController.addAttachmentItem(vmaMedia);
        }
    }

    /**
     * Builds the attachments adapter over a new empty list and hands that same list instance to
     * the controller. The meeting-rooms adapter is built with this view.
     */
    public void initAdapter() {

        Log.add(TAG,": initAdapter");

        ArrayList<VmaMedia> vmaMediaArrayList = new ArrayList<>();
        attachmentsAdapter = new MessageAttachmentsAdapter(getContext(), messagingBottomBarController, vmaMediaArrayList);
        attachmentsRecyclerView.setAdapter(attachmentsAdapter);

        messagingMeetingRoomsAdapter = new MessagingMeetingRoomsAdapter(getContext(),this);
        meetingRoomsRecyclerView.setAdapter(messagingMeetingRoomsAdapter);


        ((SimpleItemAnimator) attachmentsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        messagingBottomBarController.setAttachmentsAdapter(attachmentsAdapter);

        messagingBottomBarController.setAttachmentsList(vmaMediaArrayList);
    }

    /**
     * Any exception from the scroll, including one from a missing layout manager, is logged and
     * swallowed.
     */
    public void scrollToAttachmentsRecyclerView (int position) {

        Log.add(TAG,": scrollToAttachmentsRecyclerView: position=" + position);
        try {
            attachmentsRecyclerView.getLayoutManager().smoothScrollToPosition(attachmentsRecyclerView, null, position);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Called after attachments are added. It closes the drawer if open, then after 400 ms on the
     * controller's handler it either expands a hidden strip with a full refresh, or reports only
     * the inserted range and scrolls to the end.
     */
    public void refreshAttachmentList(final int numAttachments) {

        Log.add(TAG, ": refreshAttachmentList: numberInserted=", numAttachments);
        if(attachmentsAdapter == null || attachmentsRecyclerView == null)
            return;

        // Passing the current type while the drawer is open takes the close branch of
        // toggleAttachment.
        if(isAttachmentsDrawerOpened)
            toggleAttachment(true, attachmentType);

        messagingBottomBarController.getHandler().postDelayed(() -> {
            if (attachmentsRecyclerView == null || attachmentsAdapter == null)
                return;

            int adapterItemCount = attachmentsAdapter.getItemCount();
            // A hidden strip is expanded through toggleAttachmentList and fully refreshed. A
            // visible strip gets an insert notice so only the new rows animate.
            if (attachmentsRecyclerView.getVisibility() != VISIBLE) {
                toggleAttachmentList();

                // Both extended flags depend on the list's size and contents, so they are
                // recomputed after every change.
                notifyContactShares();
                notifyLocationShares();

                attachmentsAdapter.notifyDataSetChanged();
            }
            else
            {
                // The start index assumes the items are already in the adapter's count: with 5
                // items and 2 new this notifies from index 3.
                attachmentsAdapter.notifyItemRangeInserted(adapterItemCount - numAttachments, numAttachments);

                notifyContactShares();
                notifyLocationShares();

                // Scrolls to the item count, one past the newest item's index.
                attachmentsRecyclerView.smoothScrollToPosition(adapterItemCount);
            }
        }, 400); 
    }

    
    /**
     * Keeps the meeting-room button in step with the database. If a valid room exists, the button
     * is shown and the list refreshed. Otherwise the button is hidden and reset to its normal
     * icon; if the area was showing the meeting-room panel, it is closed first without animation.
     */
    public void updateMeetingRooms () {

        Log.add(TAG,": updateMeetingRooms");

        if(meetingRoomsDBFacade.hasAtLeastOneValidMeetingRoom())
        {
            meetingRoomAttachmentButton.setVisibility(VISIBLE);

            if(messagingMeetingRoomsAdapter != null)
                messagingMeetingRoomsAdapter.refreshAdapter();
        }
        else
        {
            if(isAttachmentsDrawerOpened && attachmentType == ATTACHMENT_AREA_TYPE.MEETING_ROOM)
                toggleAttachment(false, ATTACHMENT_AREA_TYPE.CLOSED);

            meetingRoomAttachmentButton.setVisibility(GONE);
            meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
        }

    }

    /**
     * Dispatches by view id. The camera, photo/video and audio paths check permissions first. If
     * one is missing, they request it and return, then continue in the callback once it is
     * granted, or show a permission-settings dialog listing the denied permissions.
     */
    @Override
    public void onClick (View view) {

        final int id = view.getId();
        if(id == sendButton.getId())
        {
            // The text is sent untrimmed, together with the controller's attachment list.
            if(listener != null)
                listener.onHandleSendClicked(getComposedMessageText(),messagingBottomBarController.getAttachmentsList());
        }
        else if(id == fileAttachmentButton.getId())
            onFileAttachmentClick();
        else if (id == meetingRoomAttachmentButton.getId())
            onMeetingRoomAttachmentClick();
        else if(id == cameraButton.getId())
        {
            if(!PermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                PermissionHelper.requestPermission(getContext(), (granted, permissions, deniedPermissions) -> {
                    if (granted)
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getCameraAttachmentBundle());
                    else
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(fragment, deniedPermissions)));
                }, Manifest.permission.CAMERA);
                return;
            }

            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCameraAttachmentBundle());
        }
        else if(id == photoVideoButton.getId())
        {
            // The gallery path closes an open area before launching, and openGallery then checks
            // the full set of storage permissions.
            if(!PermissionHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(getContext(), (granted, permissions, deniedPermissions) -> {
                    if (granted) {
                        if (attachmentArea.getVisibility() == VISIBLE)
                            toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);
                        openGallery();
                    } else {
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(fragment, deniedPermissions)));
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);

                return;
            }

            if(attachmentArea.getVisibility() == VISIBLE) {
                toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);
            }
            openGallery();
        }
        else if(id == locationButton.getId())
        {
            // Location needs Google Play services. Any status other than SUCCESS shows the
            // services dialog, using the fragment's activity, and stops.
            int status = UICommons.getGooglePlayServicesStatus(getContext());
            Log.add(TAG,": onClick: locationButton, google service status=", status);
            if (status != ConnectionResult.SUCCESS)
            {
                UICommons.showGooglePlayServicesDialog(fragment.getActivity(), status);
                return;
            }

            toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(),
                    LocationShareFragment.getLocationBundle(), true);
        }
        else if(id == audioRecordingButton.getId())
        {
            if(!PermissionHelper.hasAllAudioPermissions(getContext())) {
                PermissionHelper.requestAudioPermissions(getContext(), (granted, permissions, deniedPermissions) -> {
                    if (granted) {
                        openRecordAudioFragment();
                    }
                    else {
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(fragment, deniedPermissions)));
                    }
                });
                return;
            }

            openRecordAudioFragment();
        }
        else if(id == contactButton.getId())
        {
            // Closes the area and opens the contact picker in multiple-selection share mode.
            toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),
                    ContactMainFragment.getPickerBundle(ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION,
                            ContactMainFragment.CONTACT_MAIN_MODE.MULTIPLE_PICKER_MODE,
                            ContactMainFragment.CONTACT_MAIN_RESULT_MODE.SHARE_MODE), true);
        }

    }

    /**
     * Closes the area and shows the record-audio screen; reached only once the audio permissions
     * are held.
     */
    private void openRecordAudioFragment () {

        Log.add( TAG,": openRecordAudioFragment");

        toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(), RecordAudioAttachmentFragment.getRecordBundle(), true);
    }


    /**
     * If the area is open on the meeting-room panel, it switches to the file panel in place with
     * no animation. Otherwise it toggles, which opens on FILE when closed and closes when the file
     * panel is already showing.
     */
    public void onFileAttachmentClick () {

        Log.add( TAG,": onFileAttachmentClick");
        if(isAttachmentsDrawerOpened && attachmentType != ATTACHMENT_AREA_TYPE.FILE) {
            attachmentType = ATTACHMENT_AREA_TYPE.FILE;
            fileAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
            meetingRoomAttachmentButton.setImageResource(R.drawable.aa_meeting_room_other_icon);
            meetingRoomAttachmentsContainer.setVisibility(GONE);
            fileAttachmentsContainer.setVisibility(VISIBLE);
        }
        else
            toggleAttachment(true, ATTACHMENT_AREA_TYPE.FILE);
    }

    public void onMeetingRoomAttachmentClick () {

        Log.add( TAG,": onClickMeetingRoomAttachmentButton");

        // The meeting-room list is refreshed on every click, before the panel is chosen.
        messagingMeetingRoomsAdapter.notifyDataSetChanged();
        if(isAttachmentsDrawerOpened && attachmentType != ATTACHMENT_AREA_TYPE.MEETING_ROOM) {
            attachmentType = ATTACHMENT_AREA_TYPE.MEETING_ROOM;
            fileAttachmentButton.setImageResource(R.drawable.aa_icon_message_attach);
            meetingRoomAttachmentButton.setImageResource(R.drawable.aa_icon_close_search);
            fileAttachmentsContainer.setVisibility(GONE);
            meetingRoomAttachmentsContainer.setVisibility(VISIBLE);
        }
        else
            toggleAttachment(true, ATTACHMENT_AREA_TYPE.MEETING_ROOM);
    }

    @Override
    public void afterTextChanged (Editable editable) {

        updateSendButton();
    }
    @Override
    public void beforeTextChanged (CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged (CharSequence charSequence, int start, int before, int count) {}

    /**
     * The button is enabled when the trimmed text is non-empty or the controller holds
     * attachments, and then only if the listener, when set, allows sending. Example: text of only
     * spaces with no attachments leaves it disabled.
     */
    public void updateSendButton () {

        Log.add(TAG,": updateSendButton");

        boolean isEnabled = !messageEditText.getText().toString().trim().isEmpty() ||
                messagingBottomBarController.hasAttachments();

        if(listener != null)
            isEnabled = isEnabled && listener.isAbleToSendMessage();

        Log.add(TAG,": updateSendButton: isSendButtonEnabled=", isEnabled);

        setSendButtonEnabled(isEnabled);
    }

    /**
     * Posted to the button's message queue, so the change is applied on the UI thread and this
     * method can be called from any thread.
     */
    public void setSendButtonEnabled (boolean isEnabled) {

        Log.add(TAG,": setSendButtonEnabled: isEnabled=" + isEnabled);

        sendButton.post(() -> {
            sendButton.setEnabled(isEnabled);
            sendButton.setImageResource(isEnabled ? R.drawable.aa_icon_message_action_send_active : R.drawable.aa_icon_message_action_send_inactive);
        });
    }

    /**
     * Opens the system content picker for images and videos, with multiple selection allowed.
     * Without storage permissions it requests them and calls itself again once they are granted,
     * which checks them again before launching.
     */
    private void openGallery() {

        Log.add( TAG,": showGallery");

        if(!PermissionHelper.hasAllStoragePermissions(getContext())) {
            PermissionHelper.requestStoragePermissions(getContext(), (granted, permissions, deniedPermissions) -> {
                if (granted) {
                    openGallery();
                } else {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(fragment, deniedPermissions)));
                }
            });
            return;
        }


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] supportedImageTypes = new String[] {"image/*", "video/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedImageTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Started from the host fragment; the result carries SELECT_MULTIPLE_MEDIA_REQUEST_CODE
        // and is handled in onActivityResult.
        fragment.startActivityForResult(intent, SELECT_MULTIPLE_MEDIA_REQUEST_CODE);
    }

    /**
     * Handles the results of the capture, edit and gallery requests started here. A result that is
     * not OK, or any request code not matched here, shows a cancelled toast.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {

        Log.add( TAG,": onActivityResult: requestCode=",requestCode," resultCode=",resultCode);

        if (resultCode == Activity.RESULT_OK && requestCode == MessagingBottomBarController.TAKE_PICTURE_REQUEST_CODE)
        {
            // A captured photo or video goes to the confirmation screen; the flag tells it whether
            // the capture was a video.
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(),
                    ConfirmCaptureAttachmentFragment.getCreateBundle(false), true);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == MessagingBottomBarController.TAKE_VIDEO_REQUEST_CODE)
        {
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(),
                    ConfirmCaptureAttachmentFragment.getCreateBundle(true), true);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == MessagingBottomBarController.EDIT_PICTURE_REQUEST_CODE)
        {
            VmaMedia vmaMedia = new VmaMedia();
            vmaMedia.mediaType = MediaType.IMAGE;
            // The editor returns the saved file's path in an extra. That file and a new IMAGE item
            // are passed to CompressCaptureTask.
            File tempFile = new File(intent.getStringExtra("EXTRA_SAVED_FILEPATH"));
            new CompressCaptureTask(this, tempFile, vmaMedia).execute();
        }
        else if ((resultCode == Activity.RESULT_OK && requestCode == SELECT_MULTIPLE_MEDIA_REQUEST_CODE))
        {
            ArrayList<Uri> uriList = new ArrayList<>();
            // Several picks arrive as ClipData items, while a single pick may come only through
            // getData. Both are gathered, and an empty list is ignored.
            ClipData clipData = intent.getClipData();
            if(clipData != null)
            {
                for (int i = 0; i < clipData.getItemCount(); i++)
                {
                    Uri uri = clipData.getItemAt(i).getUri();
                    uriList.add(uri);
                }
            }
            else if (intent.getData() != null)
                uriList.add(intent.getData());

            if(uriList.size() > 0)
                messagingBottomBarController.handleMediaAttachment(getContext(), uriList);
        }
        else
        {
            Toast.makeText(getContext().getApplicationContext(),
                    getContext().getString(R.string.messaging_call_result_cancelled), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the area and starts the camera app, writing into a fixed-name file in the temp
     * folder. The file is exposed through a content URI built with the app's file provider
     * authority, with read and write grants. The result returns as TAKE_PICTURE_REQUEST_CODE.
     */
    public void openNativePhotoCameraForResult () {

        Log.add( TAG,": openNativePhotoCameraForResult");

        toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);

        File tempFolder = FileUtils.getDefaultTempFolder(VerizonSDK.getInstance().getApplicationContext());
        // Because the file name is fixed, each new capture replaces the one before.
        File tempPhotoFile = new File(tempFolder, ConfirmCaptureAttachmentController.CACHE_PICTURE_TO_SEND_NAME);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri tmpPictureUri = FileUtils.fromFileToExternalWriting(VerizonSDK.getInstance().getApplicationContext(), tempPhotoFile, VerizonSDK.getInstance().getApplicationContext().getString(R.string.oblafen_file_provider_authority));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,tmpPictureUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        fragment.startActivityForResult(cameraIntent, MessagingBottomBarController.TAKE_PICTURE_REQUEST_CODE);
    }

    /**
     * Same as the photo path, but for video: it uses its own fixed file name and returns as
     * TAKE_VIDEO_REQUEST_CODE.
     */
    public void openNativeVideoCameraForResult () {

        Log.add( TAG,": openNativeVideoCameraForResult");

        toggleAttachment(true, ATTACHMENT_AREA_TYPE.CLOSED);

        File tempFolder = FileUtils.getDefaultTempFolder(VerizonSDK.getInstance().getApplicationContext());

        File tempVideoFile = new File(tempFolder, ConfirmCaptureAttachmentController.CACHE_VIDEO_TO_SEND_NAME);
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri tmpVideoUri = FileUtils.fromFileToExternalWriting(VerizonSDK.getInstance().getApplicationContext(), tempVideoFile, VerizonSDK.getInstance().getApplicationContext().getString(R.string.oblafen_file_provider_authority));
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpVideoUri);
        videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        fragment.startActivityForResult(videoIntent, MessagingBottomBarController.TAKE_VIDEO_REQUEST_CODE);

    }

    /**
     * Opens the photo editor on a file; its result comes back as EDIT_PICTURE_REQUEST_CODE and is
     * compressed in onActivityResult. The Uri overload below does the same for a content URI.
     */
    public void editPicture (File photoFile) {

        Log.add( TAG, ": editPicture: photoFile=" + photoFile);
        PhotoEditorActivity.showForResult(fragment, photoFile, MessagingBottomBarController.EDIT_PICTURE_REQUEST_CODE);
    }

    public void editPicture (Uri photoUri) {

        Log.add( TAG, ": editPicture: photoUri=" + photoUri);
        PhotoEditorActivity.showForResult(fragment, photoUri, MessagingBottomBarController.EDIT_PICTURE_REQUEST_CODE);
    }

    /**
     * A null message leaves the current text as it is.
     */
    public void setComposedMessageText(String message) {

        if(message != null)
            messageEditText.setText(message);
    }

    public String getComposedMessageText () {

        return messageEditText.getText().toString();
    }

    /**
     * Asks the controller to drop cached media that was never sent and to stop its loaders.
     */
    public void clear () {

        Log.add( TAG,": clear");
        messagingBottomBarController.clearMediaCacheNotSent();
        messagingBottomBarController.clearAllLoaders();
    }

    public boolean isContactShareExtended () {

        return isContactShareExtended;
    }

    public void setContactShareExtended (boolean isContactExtended) {

        isContactShareExtended = isContactExtended;
    }

    /**
     * Recomputes whether contact shares are extended: true when the list is empty, or holds
     * exactly one item and that item is a vCard. Example: [vCard] gives true, [vCard, image] gives
     * false, [] gives true.
     */
    public void notifyContactShares () {

        Log.add( TAG,": notifyContactShares");

        boolean isExtended = false;
        ArrayList<VmaMedia> attachmentsList = messagingBottomBarController.getAttachmentsList();
        boolean containsVCard = false;
        for (int i = 0; i < attachmentsList.size(); i++) {
            VmaMedia attachment = attachmentsList.get(i);
            if(attachment != null && attachment.mediaType == MediaType.VCARD)
            {
                containsVCard = true;
            }
        }
        if((containsVCard && attachmentsList.size() == 1) || attachmentsList.size() == 0)
            isExtended = true;

        Log.add(TAG,": notifyContactShares: isNowExtended=",isExtended);

        // Rows are notified only when the flag changes, so a refresh that leaves it unchanged
        // rebinds nothing.
        if(isContactShareExtended != isExtended) {
            isContactShareExtended = isExtended;

            
            for (int i = 0; i < attachmentsList.size(); i++){
                VmaMedia attachment = attachmentsList.get(i);
                if(attachment != null && attachment.mediaType == MediaType.VCARD)
                    attachmentsAdapter.notifyItemChanged(i);
            }
        }
    }

    public boolean isLocationShareExtended () {

        return isLocationShareExtended;
    }

    public void setLocationShareExtended (boolean isLocationExtended) {

        isLocationShareExtended = isLocationExtended;
    }

    /**
     * Applies the notifyContactShares rule to LOCATION items: extended when the list is empty or
     * is a single location, and location rows are notified only when the flag changes.
     */
    public void notifyLocationShares () {

        Log.add( TAG,": notifyLocationShares");

        boolean isNowExtended = false;
        ArrayList<VmaMedia> attachmentsList = messagingBottomBarController.getAttachmentsList();
        boolean containsVCard = false;
        for (int i = 0; i < attachmentsList.size(); i++) {
            if(attachmentsList.get(i).mediaType  == MediaType.LOCATION)
            {
                containsVCard = true;
            }
        }

        if((containsVCard && attachmentsList.size() == 1)|| attachmentsList.size() == 0)
            isNowExtended = true;

        if(isLocationShareExtended != isNowExtended) {
            isLocationShareExtended = isNowExtended;

            
            for (int i = 0; i < attachmentsList.size(); i++) {
                VmaMedia attachment = attachmentsList.get(i);
                if(attachment != null && attachment.mediaType == MediaType.LOCATION)
                    attachmentsAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The keyboard's send action works like the send button and is consumed. Any other action
     * returns false, so default handling runs.
     */
    @Override
    public boolean onEditorAction (TextView textView, int actionId, KeyEvent keyEvent) {

        if(actionId == EditorInfo.IME_ACTION_SEND) {
            if(listener != null)
                listener.onHandleSendClicked(getComposedMessageText(), messagingBottomBarController.getAttachmentsList());

            return true;
        }

        return false;
    }

    public ImageView getFileAttachmentButton () {

        return fileAttachmentButton;
    }

    public boolean isAttachmentsDrawerOpened () {

        return isAttachmentsDrawerOpened;
    }

    /**
     * Appends a join message with the room URL to the composed text and moves the cursor to the
     * end. Example: the text Hi becomes Hi, two newlines, the join string, a newline and the URL.
     */
    public void onMeetingRoomItemClick (MeetingRoom meetingRoom) {

        Log.add( TAG,": onMeetingRoomItemClick: meetingRoom=",meetingRoom);

        if(meetingRoom == null || messagingBottomBarController == null)
            return;

        String currentText = messageEditText.getText().toString();
        String meetingRoomMessage =  getContext().getString(R.string.meeting_room_please_join_message) + "\n" + meetingRoom.roomUrl;

        // If this exact message is already in the text, nothing changes, so repeated clicks on the
        // same room add it only once.
        if(currentText.contains(meetingRoomMessage))
            return;

        // The blank-line separator is added only when there is already text.
        String printingMeetingRoomMessage = (TextUtils.isEmpty(currentText) ? "" : "\n\n") + meetingRoomMessage;
        messageEditText.setText(currentText + printingMeetingRoomMessage);
        messageEditText.setSelection(messageEditText.getText().length());
    }

    /**
     * Wraps the superclass state in a Bundle together with the attachment list, the open flag and
     * the panel type's name.
     */
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState () {

        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCELABLE_SAVED_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putParcelableArrayList(EXTRA_ATTACHMENT_LIST, messagingBottomBarController.getAttachmentsList());
        bundle.putBoolean(EXTRA_ATTACHMENTS_IS_DRAWER_OPENED, isAttachmentsDrawerOpened);
        bundle.putString(EXTRA_ATTACHMENTS_TYPE, attachmentType.name());

        return bundle;
    }

    /**
     * Restores in a fixed order: the attachments through the controller, then the type, then the
     * area's visibility. setAttachmentAreaVisibility reads the type, so the type must come first.
     */
    @Override
    protected void onRestoreInstanceState (Parcelable state) {

        if(state instanceof Bundle)
        {
            Bundle bundle = (Bundle)state;

            if(bundle.containsKey(EXTRA_ATTACHMENT_LIST))
            {
                ArrayList<VmaMedia> attachmentArrayList = bundle.getParcelableArrayList(EXTRA_ATTACHMENT_LIST);
                // A missing or empty list adds nothing.
                if(attachmentArrayList != null && !attachmentArrayList.isEmpty())
                    messagingBottomBarController.addAttachmentItemList(attachmentArrayList);
            }

            if(bundle.containsKey(EXTRA_ATTACHMENTS_TYPE))
                attachmentType = Enum.valueOf(ATTACHMENT_AREA_TYPE.class, bundle.getString(EXTRA_ATTACHMENTS_TYPE));

            if(bundle.containsKey(EXTRA_ATTACHMENTS_IS_DRAWER_OPENED))
                setAttachmentAreaVisibility(bundle.getBoolean(EXTRA_ATTACHMENTS_IS_DRAWER_OPENED));

            // the superclass state was wrapped inside the bundle by onSaveInstanceState
            state = bundle.getParcelable(PARCELABLE_SAVED_INSTANCE_STATE);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Giving the composer focus closes an open area at once, without animation.
     */
    @Override
    public void onFocusChange (View view, boolean hasFocus) {

        if (view.getId() == messageEditText.getId() && hasFocus)
        {
            
            if(isAttachmentsDrawerOpened)
                toggleAttachment(false, ATTACHMENT_AREA_TYPE.CLOSED);
        }
    }

    /**
     * Clamps the position to the text length: with 5 characters, a request for 8 puts the cursor
     * at 5.
     */
    public void setMessageEditTextSelection (int selectionPosition) {

        messageEditText.setSelection(selectionPosition > messageEditText.getText().length() ? messageEditText.getText().length() : selectionPosition);
    }

    /**
     * Passes a recorded amplitude to the wave view of the attachment row at that position. A
     * position of -1 is skipped, and so is any row with no laid-out view, since findViewByPosition
     * then returns null.
     */
    public void setAudioShareAmplitude (final float amplitude, final int position) {

        
        
        if(position != -1)
        {
            View v = attachmentsRecyclerView.getLayoutManager().findViewByPosition(position);
            if(v != null)
            {
                WaveView waveView = v.findViewById(R.id.waveView);
                waveView.setAnimatedAmplitude(amplitude);
            }
        }
    }

    /**
     * Enables or disables the whole message bar according to whether the messaging manager reports
     * itself provisioned. Skipped when the SDK has no application context.
     */
    public void refreshViewsVMAProvisioning () {

        Log.add( TAG,": refreshViewsVMAProvisioning");

        if (VerizonSDK.getInstance().getApplicationContext() != null) {
            final boolean isAbleToSendMsg = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
            Log.add( TAG,": refreshViewsVMAProvisioning: isAbleToSendMsg=", isAbleToSendMsg);
            if(messageBarArea != null)
                UICommons.setEnabled(messageBarArea, isAbleToSendMsg, false);
        }
    }

    /**
     * Callback for the bar's owner: it decides whether sending is allowed and carries out the send
     * with the text and the attachment list.
     */
    public interface MessagingBottomBarListener {

        boolean isAbleToSendMessage();

        void onHandleSendClicked(String message,ArrayList<VmaMedia> attachments);
    }

    /**
     * Which panel the attachment area shows. CLOSED is used when the area is collapsed or being
     * closed.
     */
    public enum ATTACHMENT_AREA_TYPE {


        
        CLOSED,
        FILE,
        MEETING_ROOM
    }
}
