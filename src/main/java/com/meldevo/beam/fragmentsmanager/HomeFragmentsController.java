/*
 * Shows the home screen's fragments by string tag, using one shared controller that knows a
 * container view id for each pane. initFragmentController must run first: it hands the activity to
 * the base controller and records every pane id. getFragmentFromTagOrCreateNew reuses a fragment
 * already registered under a tag, or else asks instantiateFragment to build one. addFragmentToView
 * maps the same tag to its pane inside a transaction. Both tag chains must list the same tags: a
 * tag missing from the first can't be built, and one missing from the second is never placed.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.views.fragment.CallDisconnectedFragment;
import com.meldevo.beam.views.fragment.CallHistoryFragment;
import com.meldevo.beam.views.fragment.CallThroughWizardFragment;
import com.meldevo.beam.views.fragment.CallTransferTutorialFragment;
import com.meldevo.beam.views.fragment.ConfirmCaptureAttachmentFragment;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.beam.views.fragment.ContactListFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.FeedbackAppFragment;
import com.meldevo.beam.views.fragment.FeedbackAppInitialFragment;
import com.meldevo.beam.views.fragment.FeedbackCallFragment;
import com.meldevo.beam.views.fragment.FeedbackVerizonFragment;
import com.meldevo.beam.views.fragment.GroupMessageMembersFragment;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.beam.views.fragment.LocationShareFragment;
import com.meldevo.beam.views.fragment.MeetingRoomEditFragment;
import com.meldevo.beam.views.fragment.MessageHistoryFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.RecordAudioAttachmentFragment;
import com.meldevo.beam.views.fragment.ViewerFragment;
import com.meldevo.beam.views.fragment.VoicemailHistoryFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

public class HomeFragmentsController extends BaseFragmentsController {

  private static final String TAG = "HomeFragmentsController";
  /**
   * Created lazily by getInstance and then shared, so the pane ids set by one
   * initFragmentController call stay in place for every later caller.
   */
  private static HomeFragmentsController instance = null;

  /**
   * Container view ids, one per pane. Each stays 0 until initFragmentController sets it, and a 0
   * id makes addFragmentToView place nothing.
   */
  private int callHistoryPaneId;
  private int messageHistoryPaneId;
  private int contactListPaneId;
  private int viewerPaneId;
  private int vvmHistoryPaneId;
  private int keypadPaneId;
  /**
   * One container shared by all four feedback tags.
   */
  private int feedbackPaneId;
  private int profileSettingsPaneId;
  /**
   * Holds the container for the PROFILE_SETUP tag.
   */
  private int profileEditPaneId;
  private int contactCardPaneId;
  private int groupMessageMembersPaneId;
  private int contactEditPaneId;
  private int messagingPaneId;
  /**
   * Shared by LOCATION_SHARE and RECORD_AUDIO.
   */
  private int fileAttachmentPaneId;
  private int preAddToContactPaneId;
  /**
   * Shared by CALL_DISCONNECTED and CALL_TRANSFER_TUTORIAL.
   */
  private int callDisconnectedPaneId;
  private int captureAttachmentPaneId;
  /**
   * Used only for CONTACT_PICKER, which builds the same ContactMainFragment as CONTACT_MAIN but
   * goes into its own pane.
   */
  private int contactPickerPaneId;
  private int meetingRoomEditPaneId;
  private int callThroughWizardPaneId;

  /**
   * Only subclasses and classes in this package can construct it; other callers go through
   * getInstance.
   */
  protected HomeFragmentsController() {
  }

  /**
   * Builds the instance on the first call and returns that same object on every later call.
   */
  public static HomeFragmentsController getInstance() {
    if (instance == null) {
      instance = new HomeFragmentsController();
    }
    return instance;
  }

  /**
   * Must be called before any fragment is placed. It passes the activity to the base controller,
   * then copies each pane id into its field. The parameters are twenty positional ints, in an
   * order that differs from the field order, so swapping two arguments sends fragments to the
   * wrong container with no error.
   */
  public void initFragmentController(OblafenActivity activity, int callHistoryPaneId, int messageHistoryPaneId,
      int contactListPaneId,
      int vvmHistoryPaneId, int feedbackPaneId, int profileSettingsPaneId, int profileEditPaneId,
      int contactCardPaneId, int groupMessageMembersPaneId, int contactEditPaneId,
      int fileAttachmentPaneId, int captureAttachmentPaneId, int viewerPaneId,
      int preAddToContactPaneId, int callDisconnectedPaneId, int keypadPaneId, int messagingPaneId,
      int contactPickerPaneId, int meetingRoomEditPaneId, int callThroughWizardPaneId) {
    super.initBaseFragmentController(activity);

    this.callHistoryPaneId = callHistoryPaneId;
    this.messageHistoryPaneId = messageHistoryPaneId;
    this.contactListPaneId = contactListPaneId;
    this.vvmHistoryPaneId = vvmHistoryPaneId;
    this.feedbackPaneId = feedbackPaneId;
    this.profileSettingsPaneId = profileSettingsPaneId;
    this.profileEditPaneId = profileEditPaneId;
    this.contactCardPaneId = contactCardPaneId;
    this.groupMessageMembersPaneId = groupMessageMembersPaneId;
    this.contactEditPaneId = contactEditPaneId;
    this.messagingPaneId = messagingPaneId;
    this.keypadPaneId = keypadPaneId;
    this.fileAttachmentPaneId = fileAttachmentPaneId;
    this.captureAttachmentPaneId = captureAttachmentPaneId;
    this.viewerPaneId = viewerPaneId;
    this.preAddToContactPaneId = preAddToContactPaneId;
    this.callDisconnectedPaneId = callDisconnectedPaneId;
    this.contactPickerPaneId = contactPickerPaneId;
    this.meetingRoomEditPaneId = meetingRoomEditPaneId;
    this.callThroughWizardPaneId = callThroughWizardPaneId;
  }

  /**
   * Returns the fragment already registered under tag if there is one; otherwise it returns a new
   * one from instantiateFragment. Extras are ignored when an existing fragment is reused. The
   * result is null for a tag that instantiateFragment doesn't know, and also when any exception is
   * thrown, because the error is only logged. Nothing here puts the fragment into a pane.
   */
  public Fragment getFragmentFromTagOrCreateNew(String tag, Bundle extras) {
    Log.add(TAG, ": getFragmentFromTagOrCreateNew: tag= ", tag);
    Fragment frag = null;
    try {
      frag = getFragmentFromTag(tag);
      if (null == frag) {
        frag = instantiateFragment(tag, extras);
      }
      // Writes the back stack and the fragment list to the log. If either call throws, the catch
      // still returns whatever frag already holds.
      logBackStackList();
      logFragmentList();
    } catch (Exception e) {
      Log.add(TAG, ": getFragmentFromTag: ERROR ");
      Log.printStackTrace(e);
    }
    Log.add(TAG, ": getFragmentFromTag: frag= ", frag);
    return frag;
  }

  /**
   * Maps each known tag to its fragment factory. CALL_HISTORY and MESSAGE_HISTORY ignore extras,
   * and every other tag passes them on. Each test is name().equals(tag), so a null tag matches
   * nothing and the method returns null.
   */
  @Override
  protected Fragment instantiateFragment(String tag, Bundle extras) {

    if (MAIN_FRAGMENT_TAG.CALL_HISTORY.name().equals(tag)) {
      return CallHistoryFragment.newInstance();

    } else if (MAIN_FRAGMENT_TAG.MESSAGE_HISTORY.name().equals(tag)) {
      return MessageHistoryFragment.newInstance();

    } else if (MAIN_FRAGMENT_TAG.MESSAGING.name().equals(tag)) {
      return MessagingFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.KEYPAD.name().equals(tag)) {
      return KeypadFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name().equals(tag)) {
      return ConfirmCaptureAttachmentFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name().equals(tag)) {
      return ProfileSettingsFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.PROFILE_SETUP.name().equals(tag)) {
      return ProfileSetupFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CONTACT_MAIN.name().equals(tag) || MAIN_FRAGMENT_TAG.CONTACT_PICKER
    .name().equals(tag)) {
      return ContactMainFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name().equals(tag)) {
      return MeetingRoomEditFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CONTACT_CARD.name().equals(tag)) {
      return ContactCardFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name().equals(tag)) {
      return GroupMessageMembersFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CONTACT_EDIT.name().equals(tag)) {
      return ContactEditFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CONTACT_LIST.name().equals(tag)) {
      return ContactListFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.VIEWER.name().equals(tag)) {
      return ViewerFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name().equals(tag)) {
      return PreAddToContactFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.LOCATION_SHARE.name().equals(tag)) {
      return LocationShareFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.RECORD_AUDIO.name().equals(tag)) {
      return RecordAudioAttachmentFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.FEEDBACK_APP.name().equals(tag)) {
      return FeedbackAppFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name().equals(tag)) {
      return FeedbackAppInitialFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name().equals(tag)) {
      return FeedbackCallFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name().equals(tag)) {
      return FeedbackVerizonFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name().equals(tag)) {
      return CallDisconnectedFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name().equals(tag)) {
      return CallTransferTutorialFragment.newInstance(extras);

    } else if (MAIN_FRAGMENT_TAG.VOICEMAIL_HISTORY.name().equals(tag)) {
      return VoicemailHistoryFragment.newInstance(extras);

    } else if(MAIN_FRAGMENT_TAG.CT_WIZARD.name().equals(tag)) {
      return CallThroughWizardFragment.newInstance(extras);
    }
    // An unknown tag gives null, which getFragmentFromTagOrCreateNew passes back to its caller.
    return null;
  }

  /**
   * Picks the pane for tag and replaces whatever fragment sits in that container. It registers
   * frag under the same tag so it can be found again by that tag. Several tags share one
   * container: LOCATION_SHARE followed by RECORD_AUDIO both resolve to fileAttachmentPaneId, so
   * the second replaces the first.
   */
  @Override
  protected void addFragmentToView(FragmentTransaction transaction, Fragment frag, String tag) {
    // 0 means no pane. It stays 0 for a tag not listed below, and for every tag before
    // initFragmentController has run.
    int paneId = 0;

    if (MAIN_FRAGMENT_TAG.CALL_HISTORY.name().equals(tag)) {
      paneId = callHistoryPaneId;
    } else if (MAIN_FRAGMENT_TAG.MESSAGE_HISTORY.name().equals(tag)) {
      paneId = messageHistoryPaneId;
    } else if (MAIN_FRAGMENT_TAG.CONTACT_MAIN.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.CONTACT_LIST.name().equals(tag)) {
      paneId = contactListPaneId;
    } else if (MAIN_FRAGMENT_TAG.VOICEMAIL_HISTORY.name().equals(tag)) {
      paneId = vvmHistoryPaneId;
    } else if (MAIN_FRAGMENT_TAG.MESSAGING.name().equals(tag)) {
      paneId = messagingPaneId;
    } else if (MAIN_FRAGMENT_TAG.KEYPAD.name().equals(tag)) {
      paneId = keypadPaneId;
    } else if (MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name().equals(tag)) {
      paneId = captureAttachmentPaneId;
    } else if (MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name().equals(tag)) {
      paneId = callDisconnectedPaneId;
    } else if (MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name().equals(tag)) {
      paneId = profileSettingsPaneId;
    } else if (MAIN_FRAGMENT_TAG.CONTACT_CARD.name().equals(tag)) {
      paneId = contactCardPaneId;
    } else if (MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name().equals(tag)) {
      paneId = groupMessageMembersPaneId;
    } else if (MAIN_FRAGMENT_TAG.CONTACT_EDIT.name().equals(tag)) {
      paneId = contactEditPaneId;
    } else if (MAIN_FRAGMENT_TAG.PROFILE_SETUP.name().equals(tag)) {
      // PROFILE_SETUP is placed in profileEditPaneId.
      paneId = profileEditPaneId;
    } else if (MAIN_FRAGMENT_TAG.VIEWER.name().equals(tag)) {
      paneId = viewerPaneId;
    } else if (MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name().equals(tag)) {
      paneId = preAddToContactPaneId;
    } else if (MAIN_FRAGMENT_TAG.LOCATION_SHARE.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.RECORD_AUDIO.name().equals(tag)) {
      paneId = fileAttachmentPaneId;
    } else if (MAIN_FRAGMENT_TAG.CONTACT_PICKER.name().equals(tag)) {
      paneId = contactPickerPaneId;
    }  else if (MAIN_FRAGMENT_TAG.FEEDBACK_APP.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name().equals(tag) ||
        MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name().equals(tag)) {
      paneId = feedbackPaneId;
    } else if (MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name().equals(tag)) {
      paneId = meetingRoomEditPaneId;
    } else if (MAIN_FRAGMENT_TAG.CT_WIZARD.name().equals(tag)) {
      paneId = callThroughWizardPaneId;
    }

    // With no pane the transaction is left untouched, so the fragment is not shown and no error is
    // raised.
    if (paneId != 0) {
      transaction.replace(paneId, frag, tag);
    }
  }

  /**
   * Gives the same result as the base class and only adds a log line with the tag and the result.
   */
  @Override
  public boolean isFragTopOfBackStack(String tag) {
    boolean res    = super.isFragTopOfBackStack(tag);
    Log.add(TAG, ": isFragTopOfBackStack: tag="+tag+" res="+res);
    return res;
  }
}
