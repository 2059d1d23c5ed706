/*
 * Lets tests inject provisioning, server connection and voicemail management events as if they had
 * arrived from the server. Attachment, greeting and message changes are first applied to the local
 * store through DbUtils and only then forwarded to the base helper's on...Event handlers. The
 * three management triggers hold one shared lock, so no two of them run at once. Each one reads
 * the change type and applies it. It then announces any other records the store reports as
 * changed, such as greeting updates or deletions and attachment deletions (removing their files
 * where the greeting path does so), and finally raises the caller's own event. Provisioning and
 * server connection events are passed straight through without the lock or any store work.
 */
package com.pelvatix.visualvoicemail.internal;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.events.ProvisioningEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementAttachmentEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementGreetingEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementMessageEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Visual voicemail client helper class to test triggering of all incoming events
 */
public class VzVisualVoicemailClientTestHelper extends VzVisualVoicemailClientHelperBase {

    /**
     * Held by the three management triggers, so that one trigger's store changes and the events
     * they produce are all finished before another trigger starts.
     */
    private final Object voicemailManagementLock = new Object();

    /**
     * The subscriber id is handed to the base helper unchanged; this class keeps no other
     * per-instance state besides the lock.
     */
    public VzVisualVoicemailClientTestHelper(String subscriberId) {
        super(subscriberId);
    }

    /**
     * Forwarded as is: no store change, no lock, no delay.
     */
    public void triggerProvisioning(ProvisioningEventArgs provisioningEventArgs) {
        super.onProvisioningEvent(provisioningEventArgs);
    }

    /**
     * Only ADD changes anything. The attachment's id, path, filename, content type, size and
     * content id are stored, and the event is forwarded with zero delay only if the store accepts
     * the row. UPDATE is deliberately a no-op, and DELETE or any other type matches no branch, so
     * for all of these sendEvent stays false and nothing is raised.
     */
    public void triggerVoicemailManagementAttachmentEvent(VoicemailManagementAttachmentEventArgs voicemailManagementAttachmentEventArgs) {
        synchronized (voicemailManagementLock) {
            boolean sendEvent = false;
            VoicemailMessageManagementType voicemailMessageManagementType = voicemailManagementAttachmentEventArgs.getType();
            IVzAttachment vzAttachment = voicemailManagementAttachmentEventArgs.getAttachment();
            if (voicemailMessageManagementType == VoicemailMessageManagementType.ADD) {
                // When addAttachment returns false, only a warning is logged and the caller's
                // event is dropped.
                if (DbUtils.getInstance().addAttachment(vzAttachment.getId(),
                        vzAttachment.getPath(), vzAttachment.getFilename(),
                        vzAttachment.getContentType(), vzAttachment.getSize(), vzAttachment.getContentId()))
                    sendEvent = true;
                else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementAttachmentEvent: Unable to add attachment");
            } else if (voicemailMessageManagementType == VoicemailMessageManagementType.UPDATE) {
                // Updating attachment is not supported
            }
            // Raised only after the store accepted the row, so the event never announces an
            // attachment that was not saved.
            if (sendEvent)
                super.onVoicemailManagementAttachmentEvent(voicemailManagementAttachmentEventArgs, 0);
        }
    }

    /**
     * Applies a greeting change and raises events for it and for every other greeting or
     * attachment the store reports as affected. useInternalFile is used only by the ADD path,
     * where it is passed on to addVoicemailGreeting.
     */
    public void triggerVoicemailManagementGreetingEvent(VoicemailManagementGreetingEventArgs voicemailManagementGreetingEventArgs,
                                                        boolean useInternalFile) {
        synchronized (voicemailManagementLock) {
            boolean sendEvent = false;
            long delayTime = 0;
            long updateTimeMillis = System.currentTimeMillis();
            VoicemailMessageManagementType voicemailMessageManagementType = voicemailManagementGreetingEventArgs.getType();
            IVzGreeting vzGreeting = voicemailManagementGreetingEventArgs.getGreeting();
            // The caller's greeting object is stamped in place with the current time. The same
            // args object is forwarded at the end, so listeners see this new update time.
            vzGreeting.setUpdateTimeMillis(updateTimeMillis);
            String id = vzGreeting.getId();
            if (voicemailMessageManagementType == VoicemailMessageManagementType.ADD) {
                // The single timestamp is passed twice, so a freshly added greeting gets equal
                // values in both time fields. A null result means the add failed.
                ArrayList<DbUtils.DataStatus> dataStatusArrayList =
                        DbUtils.getInstance().addVoicemailGreeting(id, vzGreeting.getType(),
                        vzGreeting.getUpdateTimeMillis(), vzGreeting.getUpdateTimeMillis(), vzGreeting.getDurationSecs(),
                        vzGreeting.getActiveFlag(), vzGreeting.getAttachmentId(), 0, useInternalFile);
                if (dataStatusArrayList != null) {
                    delayTime = 0;
                    // Attachment files are kept with an ".enc" suffix when crypto is enabled, so
                    // the name built for deletion must match. For example, path "/a" and filename
                    // "g.amr" become "/a/g.amr.enc".
                    String fileSuf = "";
                    if (FileUtils.getInstance().isCryptoEnabled())
                        fileSuf = ".enc";
                    // Entries are tested in else-if order, so an entry with several flags set is
                    // handled only by the first match. An added greeting only marks the caller's
                    // event for sending, while updated or deleted greetings and deleted
                    // attachments are announced at once.
                    for (DbUtils.DataStatus dataStatus : dataStatusArrayList) {
                        if (dataStatus.greetingAdded && dataStatus.greeting != null)
                            sendEvent = true;
                        else if (dataStatus.greetingUpdated && dataStatus.greeting != null) {
                            super.onVoicemailManagementGreetingEvent(
                                    new VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType.UPDATE,
                                            dataStatus.greeting), 0);
                            // Any side event pushes the caller's own event 500 ms later, so that
                            // it follows them. If there are no side events, delayTime stays 0.
                            delayTime = 500; // 0.5 sec
                        } else if (dataStatus.greetingDeleted && dataStatus.greeting != null) {
                            super.onVoicemailManagementGreetingEvent(
                                    new VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType.DELETE,
                                            dataStatus.greeting), 0);
                            delayTime = 500; // 0.5 sec
                        } else if (dataStatus.attachmentDeleted && dataStatus.attachment != null) {
                            // A failed file deletion is only logged; the attachment DELETE event
                            // is still sent, because the store row is already gone.
                            try {
                                FileUtils.getInstance().deleteFile(dataStatus.attachment.getPath() + File.separator +
                                        dataStatus.attachment.getFilename() + fileSuf);
                            } catch (VzVisualVoicemailException e) {
                                Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                                        "Unable to delete attachment file");
                            }
                            super.onVoicemailManagementAttachmentEvent(
                                    new VoicemailManagementAttachmentEventArgs(VoicemailMessageManagementType.DELETE,
                                            dataStatus.attachment), 0);
                            delayTime = 500; // 0.5 sec
                        }
                    }
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                            "Unable to add voicemail greeting");
            } else if (voicemailMessageManagementType == VoicemailMessageManagementType.UPDATE) {
                // An UPDATE is applied only to a greeting already in the store; an unknown id is
                // logged and raises nothing.
                IVzGreeting existingVzGreeting = DbUtils.getInstance().getVoicemailGreeting(id);
                if (existingVzGreeting != null) {
                    Logger.getInstance().debug("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                            "existingGreeting = " + existingVzGreeting.toDebugString());
                    // Only a change from inactive to active is applied. Deactivating, or sending
                    // an unchanged flag, is logged as "No different fields" and raises no event.
                    if (existingVzGreeting.getActiveFlag() == false && vzGreeting.getActiveFlag() == true) {
                        // The result can list the activated greeting together with other greetings
                        // whose state the store changed as a consequence.
                        ArrayList<DbUtils.DataStatus> dataStatusArrayList = DbUtils.getInstance().
                                updateVoicemailGreeting(id, vzGreeting.getActiveFlag(), vzGreeting.getUpdateTimeMillis());
                        if (dataStatusArrayList != null) {
                            delayTime = 0;
                            for (DbUtils.DataStatus dataStatus : dataStatusArrayList) {
                                if (dataStatus.greetingUpdated && dataStatus.greeting != null) {
                                    // The entry with the requested id marks the caller's event for
                                    // the end, and entries for other ids are announced now. For
                                    // example, if the statuses are g1 updated and then g2
                                    // (requested) updated, g1's UPDATE goes out immediately and
                                    // g2's follows with a 500 ms delay.
                                    if (id.equals(dataStatus.greeting.getId()))
                                        sendEvent = true;
                                    else {
                                        super.onVoicemailManagementGreetingEvent(
                                                new VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType.UPDATE,
                                                        dataStatus.greeting), 0);
                                        delayTime = 500; // 0.5 sec
                                    }
                                }
                            }
                        } else
                            Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                                    "Unable to update voicemail greeting, Id not found on update = " + id);
                    } else
                        Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                                "Unable to update voicemail greeting, No different fields");
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                            "Unable to update voicemail greeting, Id not found = " + id);
            } else if (voicemailMessageManagementType == VoicemailMessageManagementType.DELETE) {
                // Unlike ADD, this branch never sets sendEvent. The caller's event is sent
                // directly, with no delay, whenever the store reports the greeting deleted, while
                // side events for updated greetings and deleted attachments are each given a 500
                // ms delay instead.
                ArrayList<DbUtils.DataStatus> dataStatusArrayList = DbUtils.getInstance().deleteVoicemailGreeting(id);
                if (dataStatusArrayList != null) {
                    String fileSuf = "";
                    if (FileUtils.getInstance().isCryptoEnabled())
                        fileSuf = ".enc";
                    // Same else-if priority as the ADD loop: the greeting-updated test comes
                    // before the greeting-deleted test, which comes before the attachment-deleted
                    // test.
                    for (DbUtils.DataStatus dataStatus : dataStatusArrayList) {
                        if (dataStatus.greetingUpdated && dataStatus.greeting != null) {
                            super.onVoicemailManagementGreetingEvent(
                                    new VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType.UPDATE,
                                            dataStatus.greeting), 500); // 0.5sec
                        } else if (dataStatus.greetingDeleted && dataStatus.greeting != null)
                            super.onVoicemailManagementGreetingEvent(voicemailManagementGreetingEventArgs, 0);
                        else if (dataStatus.attachmentDeleted && dataStatus.attachment != null) {
                            // As in ADD, a failure to delete the file is logged and the attachment
                            // DELETE event is still raised.
                            try {
                                FileUtils.getInstance().deleteFile(dataStatus.attachment.getPath()+File.separator+
                                        dataStatus.attachment.getFilename()+fileSuf);
                            }
                            catch(VzVisualVoicemailException e) {
                                Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                                        "Unable to delete attachment file");
                            }
                            super.onVoicemailManagementAttachmentEvent(
                                    new VoicemailManagementAttachmentEventArgs(VoicemailMessageManagementType.DELETE,
                                            dataStatus.attachment), 500); // 0.5sec
                        }
                    }
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementGreetingEvent: " +
                            "Unable to delete voicemail greeting");
            }
            // This only fires for ADD and for UPDATE, with delayTime at 500 when a side event was
            // sent first, and 0 otherwise.
            if (sendEvent)
                super.onVoicemailManagementGreetingEvent(voicemailManagementGreetingEventArgs, delayTime);
        }
    }

    /**
     * Applies a message change and raises the caller's event only when the store actually changed.
     * It follows the same lock-apply-announce pattern as greetings, but only DELETE can produce
     * side events (attachment deletions).
     */
    public void triggerVoicemailManagementMessageEvent(VoicemailManagementMessageEventArgs voicemailManagementMessageEventArgs) {
        synchronized (voicemailManagementLock) {
            boolean sendEvent = false;
            long delayTime = 0;
            long updateTimeMillis = System.currentTimeMillis();
            VoicemailMessageManagementType voicemailMessageManagementType = voicemailManagementMessageEventArgs.getType();
            IVzVoicemail vzVoicemail = voicemailManagementMessageEventArgs.getVoicemail();
            // The message is stamped with the current time. ADD overrides this just below; UPDATE
            // stores it as the new update time.
            vzVoicemail.setUpdateTimeMillis(updateTimeMillis);
            if (voicemailMessageManagementType == VoicemailMessageManagementType.ADD) {
                // ADD refuses an id already in the store, logging "Id already found" instead of
                // overwriting it.
                IVzVoicemail existingVzVoicemail = DbUtils.getInstance().getVoicemailMessage(vzVoicemail.getId());
                if (existingVzVoicemail == null) {
                    // A new message's update time is set to its initial time, so adding it never
                    // carries the current time.
                    vzVoicemail.setUpdateTimeMillis(vzVoicemail.getInitialTimeMillis());
                    if (DbUtils.getInstance().addVoicemailMessage(vzVoicemail.getId(),
                            vzVoicemail.getFromEndpoint(), vzVoicemail.getToEndpoint(), vzVoicemail.getInitialTimeMillis(),
                            vzVoicemail.getUpdateTimeMillis(), vzVoicemail.getDurationSecs() , vzVoicemail.getPriority(),
                            vzVoicemail.getSensitivity() , vzVoicemail.getUnseenFlag(), vzVoicemail.getAttachmentId(),
                            vzVoicemail.getTranscriptionState() , vzVoicemail.getTranscriptionResult(),
                            vzVoicemail.getTranscriptionText(), 0, 0))
                        sendEvent = true;
                    else
                        Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                                "Unable to add voicemail message");
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                            "Unable to add voicemail message, Id already found = " + vzVoicemail.getId());
            } else if (voicemailMessageManagementType == VoicemailMessageManagementType.UPDATE) {
                // UPDATE needs the stored copy in order to decide which single kind of change to
                // apply.
                IVzVoicemail existingVzVoicemail = DbUtils.getInstance().getVoicemailMessage(vzVoicemail.getId());
                if (existingVzVoicemail != null) {
                    Logger.getInstance().debug("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                            "existingVm = " + existingVzVoicemail.toDebugString());
                    // Marking a message as seen takes priority. Going from seen back to unseen is
                    // not applied here and falls through to the transcription comparison.
                    if (existingVzVoicemail.getUnseenFlag() == true && vzVoicemail.getUnseenFlag() == false) {
                        if (DbUtils.getInstance().updateVoicemailMessage(vzVoicemail.getId(), vzVoicemail.getUnseenFlag(),
                                vzVoicemail.getUpdateTimeMillis()))
                            sendEvent = true;
                        else
                            Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                                    "Unable to update voicemail message, Id not found on update = " + vzVoicemail.getId());
                    } else if (existingVzVoicemail.getTranscriptionState() != vzVoicemail.getTranscriptionState() ||
                            existingVzVoicemail.getTranscriptionResult() != vzVoicemail.getTranscriptionResult() ||
                            (existingVzVoicemail.getTranscriptionText() == null || vzVoicemail.getTranscriptionText() == null ||
                            existingVzVoicemail.getTranscriptionText().equals(vzVoicemail.getTranscriptionText())) == false) {
                        // Reached when the transcription state or result differs, or when both
                        // texts are non-null and unequal. If either text is null the text test
                        // counts as "no change", so existing null with a new "hi" alone leads to
                        // the "No different fields" warning.
                        if (DbUtils.getInstance().updateVoicemailMessage(vzVoicemail.getId(), vzVoicemail.getTranscriptionState(),
                                vzVoicemail.getTranscriptionResult(), vzVoicemail.getTranscriptionText(), vzVoicemail.getUpdateTimeMillis(),
                                0, 0))
                            sendEvent = true;
                        else
                            Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                                    "Unable to update voicemail message, Id not found on update = " + vzVoicemail.getId());
                    } else
                        Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                                "Unable to update voicemail message, No different fields");
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                            "Unable to update voicemail message, Id not found = " + vzVoicemail.getId());
            } else if (voicemailMessageManagementType == VoicemailMessageManagementType.DELETE) {
                // The store returns the deleted voicemail and any attachment removed with it. A
                // null result is reported as an unknown id.
                ArrayList<DbUtils.DataStatus> dataStatusArrayList = DbUtils.getInstance().deleteVoicemailMessage(vzVoicemail.getId());
                if (dataStatusArrayList != null) {
                    delayTime = 0;
                    for (DbUtils.DataStatus dataStatus: dataStatusArrayList){
                        // Only the deleted voicemail marks the caller's event; each removed
                        // attachment is announced straight away.
                        if (dataStatus.voicemailDeleted && dataStatus.voicemail != null)
                            sendEvent = true;
                        else if (dataStatus.attachmentDeleted && dataStatus.attachment != null) {
                            // The message DELETE then follows 500 ms after the attachment DELETE
                            // events.
                            delayTime = 500; // 0.5 sec
                            super.onVoicemailManagementAttachmentEvent(
                                    new VoicemailManagementAttachmentEventArgs(VoicemailMessageManagementType.DELETE,
                                            dataStatus.attachment), 0);
                        }
                    }
                } else
                    Logger.getInstance().warn("VzVisualVoicemailClientTestHelper::triggerVoicemailManagementMessageEvent: " +
                            "Unable to delete voicemail message, Id not found = " + vzVoicemail.getId());
            }
            // sendEvent is true only when the store confirmed the ADD, the UPDATE or the DELETE of
            // the voicemail itself.
            if (sendEvent)
                super.onVoicemailManagementMessageEvent(voicemailManagementMessageEventArgs, delayTime);
        }
    }

    /**
     * Forwarded as is, outside the management lock.
     */
    public void triggerVoicemailServerConnection(VoicemailServerConnectionEventArgs voicemailServerConnectionEventArgs) {
        super.onVoicemailServerConnectionEvent(voicemailServerConnectionEventArgs);
    }
}
