/*
 * Stores messages fetched by sync in the local message store and keeps each VMAMapping, which
 * pairs a sync UID with a local message id (LUID), in step. save looks up the message's mapping
 * under the mapper's write lock and asks the subclass, through shouldPersist, whether to create a
 * local message. If so, createMessage supplies the LUID, the mapping is created or updated, and an
 * attachment fetch may be queued; otherwise saveHeader pairs the UID and applies flags.
 * applyChanges applies changes that carry only flags. Delete and read flags that arrive before a
 * LUID exists are queued with the mapper as pending events.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.List;

public abstract class AbstractVMAMessagePersister {

    /**
     * Shared singleton mapper; its write lock serialises mapping lookups and changes across all
     * persisters.
     */
    protected final VMASyncMessageMapper mapper;
    protected final Context context;
    protected final MessageStore msgStore;
    protected final AppSettings settings;
    protected final PDUDao pduDao;
    protected final SyncItemDao syncItemDao;
    protected final IMAPConnectionListener listener;

    /**
     * Every collaborator except the PDU DAO comes from settings; the PDU DAO is built anew for
     * each persister over the settings' context.
     */
    public AbstractVMAMessagePersister(AppSettings settings, IMAPConnectionListener listener) {
        this.settings = settings;
        context = settings.getContext();
        pduDao = new PDUDaoImpl(settings.getContext());
        syncItemDao = settings.getSyncItemDao();
        this.listener = listener;
        mapper = VMASyncMessageMapper.getInstance();
        msgStore = settings.getMessageStore();
    }

    /**
     * Applies the delete, delivery report and read flags to the local message. While no LUID is
     * known, the delete and read flags are queued as pending events.
     * 
     * @return always true.
     */
    private boolean applyFlagsChanges(VMAMapping mapping, boolean deleted, boolean seen, List<DeliveryStatus> reports) {

        // Only one branch runs, in this order: delete, then delivery reports for sent messages,
        // then read. For example, deleted=true with seen=true only deletes, and a sent message's
        // seen flag is never applied here.
        if (deleted) {
            // Delete the local message and its mapping.
            if (mapping.getLuid() > 0) {
                // The local message is removed before its mapping, and the mapping row is removed
                // under the mapper's write lock, which callers such as saveHeader already hold.
                pduDao.deleteMessage(mapping.getLuid());
                try {
                    mapper.acquireWriteLock();
                    mapper.deleteMapping(mapping.getId());
                } finally {
                    mapper.releaseWriteLock();
                }
            } else {
                Log2.d(getClass(), "NO LUID FOUND. Queuing the DELETE flag.");
                mapper.addVMAPendingEvent(mapping.getId(), VMASyncMessageMapper.Flags.DELETE.getCode());
            }
        }

        else if (mapping.isSentMessage()) {
            if (mapping.getLuid() > 0) {
                for (DeliveryStatus report : reports) {
                    pduDao.applyDeliveryStatus(mapping, report);
                }
            } else {
                // Delivery reports for a sent message without a LUID are dropped, not queued.
                Log2.d(getClass(), "NO LUID FOUND.Message delete from Device.");
            }
        }

        else if (seen) {
            if (mapping.getLuid() > 0) {
                // Checking the store first skips a write for messages already read locally.
                if (!msgStore.isMessageRead(mapping.getLuid())) {
                    pduDao.markMessageAsRead(mapping.getLuid());
                } else {
                    Log2.d(getClass(), "applyFlagsChanges():Message Already Read.");
                }
            } else {
                Log2.d(getClass(), "NO LUID FOUND. Queuing the READ flag.");
                Log2.d(getClass(), "PENDING-VMA: applyFlagsChanges UID=" + mapping.getUid() + ",LUID=" + mapping.getLuid());
                mapper.addVMAPendingEvent(mapping.getId(), VMASyncMessageMapper.Flags.READ.getCode());
            }
        }
        return true;
    }

    /**
     * Deletes the temporary downloaded part behind each attachment's temp URI.
     */
    private void deleteTempThumbnail(VMAMessage message) {
        for (VMAAttachment attachment : message.getAttachments()) {
            Log2.d(getClass(), " Attachement Found deleting temp downloaded attachements");
            pduDao.deletePart(attachment.getTempPartUri());
        }
    }

    /**
     * Returns true only when the mapping had no UID yet (0); it then takes the message's UID both
     * in memory and in the store. A mapping that already has a UID is left unchanged, and false
     * comes back.
     */
    private boolean pairWithExisitingMessage(VMAMapping mapping, VMAMessage message) {
        if (mapping.getUid() == 0) {
            mapping.setUid(message.getUid());
            // The message id is written only when the mapping does not carry one yet; otherwise only
            // the UID is stored.
            if (mapping.getMsgid() == null) {
                mapper.updateUidAndMessageId(mapping.getId(), message.getUid(), message.getMessageId());
                mapping.setMsgid(message.getMessageId());
            } else {
                mapper.updateUID(mapping.getId(), message.getUid());
            }
            Log2.d(getClass(), "VMAMapping: pairWithExisitingMessage return=true UID=" + message.getUid()
                    + ",LUID=" + mapping.getLuid());
            return true;
        } else {
            Log2.d(getClass(), "VMAMapping: pairWithExisitingMessage return=false");
            return false;
        }

    }

    /**
     * Applies a flag change to a mapping. A mapping with UID 0 first takes the change's UID, and
     * its pending UI flags are applied after that UID is stored. Any exception turns into false;
     * otherwise the result is true.
     */
    public boolean applyChanges(VMAMapping mapping, ChangedSinceMCR change) {
        Log2.d(getClass(), "APPLYCHANGES(): change=" + change + ", mapping=" + mapping);
        try {
            if (mapping.getUid() == 0) {
                Log2.d(getClass(), "NO UID FOUND. updating the UID=" + change.getUID() + " for luid="
                        + mapping.getLuid());
                mapper.updateUID(mapping.getId(), change.getUID());
                // Keeps the in-memory mapping in step with the stored row before the pending flags
                // are applied from it.
                mapping.setUid(change.getUID());
                if (mapping.getPendingUievents() != 0) {
                    // Apply the UI flags queued while the UID was unknown
                    mapper.applyPendingUiFlags(mapping);
                }
            }

            applyFlagsChanges(mapping, change.isDeleted(), change.isSeen(), change.getReports());
        } catch (Exception e) {
            Log2.error(getClass(), "APPLYCHANGES(): FAILED to apply the flags", e);
            return false;
        }
        Log2.d(getClass(), "APPLYCHANGES(): SUCCESS.");
        return true;
    }

    public abstract VMAMapping findMapping(VMAMessage message);

    public abstract void moveFailedItemtoTelephony(VMAMessage message, SyncItem request);

    protected abstract long createMessage(SyncItem request, VMAMessage message, boolean notification);

    protected abstract boolean cancelMessageDelivery(SyncItem request, VMAMessage message);

    /***
     * Persists a message fetched from the server.
     * 
     * 1. If the message should be persisted, the local message is created and
     * its mapping is created or updated. 2. Otherwise, and for deleted
     * messages, only the headers and flags are applied.
     */
    public boolean save(SyncItem request, VMAMessage message) {
        // A null message does nothing and still returns true.
        boolean success = true;
        Log2.d(getClass(), "save() request=" + request);
        if (message != null) {
            try {
                // Deleted messages are never created locally; saveHeader finds the mapping itself
                // and applies the delete.
                if (!message.isFlagDeleted()) {
                    boolean persist;
                    try {
                        // The lookup, the persist decision, and the create or update of the
                        // mapping all run under one hold of the write lock.
                        mapper.acquireWriteLock();
                        VMAMapping mapping = findMapping(message);
                        persist = shouldPersist(request, mapping, message);

                        Log2.d(
                                getClass(),
                                "WHITEBOXTESTING: VMA:  uid=" + message.getUid() + ", and time:"
                                        + message.getMessageTime() + ", and msgid:" + message.getMessageId() + " MSG="
                                        + message.getMessageText());
                        if (persist) {
                            long luid = createMessage(request, message, request.showNotification());
                            // The new LUID is set on the message before checkSendReadEvent and
                            // createVMAMapping receive it.
                            message.setLuid(luid);
                            checkSendReadEvent(request, message);
                            Log2.d(getClass(), "INCOMING: uid=" + message.getUid() + ",luid=" + luid + " MSG="
                                    + message.getMessageText());
                            if (mapping == null) {
                                mapping = mapper.createVMAMapping(message);
                                Log2.d(getClass(), "No Mapping found.CREATED NEW MAPPING=" + mapping.toString());
                            } else {
                                // An existing mapping only gets its LUID and local thread id
                                // refreshed.
                                int updateCount = mapper.updateLuid(mapping.getId(), luid, message.getLocalThreadId());
                                Log2.d(getClass(), "updateLuid() count=" + updateCount);
                            }
                            // A missing priority counts as 0, and no attachment fetch is queued
                            // without a priority to rank it.
                            int priority = 0;
                            if (request.priority != null) {
                                priority = request.priority.getValue();
                            }
                            // A fetch is queued for any MMS, or for a message whose priority lies
                            // in the full-sync range, both ends included. An SMS outside that
                            // range queues nothing.
                            if (request.priority != null && ((priority >= SyncItem.ItemPriority.FULLSYNC_MIN.getValue() && priority <= SyncItem.ItemPriority.FULLSYNC_MAX
                                    .getValue()) || (message.isMMS()))) {
                                downloadMmsAttachments(request, message);
                            }
                            success = true;
                        } else {
                            Log2.d(getClass(), "Mapping found() updating headers.");
                            // saveHeader takes the write lock again while this method still holds
                            // it.
                            success = saveHeader(request, message, mapping);
                        }
                    } finally {
                        // Released in finally, so a failed create or header save never leaves the
                        // lock held.
                        mapper.releaseWriteLock();

                    }
                    // Runs after the lock is released, and only when a local message was created.
                    if (persist) {
                        cancelMessageDelivery(request, message);
                    }
                } else {
                    Log2.d(getClass(), "DELETED Message. request=" + request);
                    success = saveHeader(request, message, null);
                }
            } catch (Exception e) {
                Log2.error(getClass(), "Failed to persit the message.", e);
                Log2.reportException("Failed to persit the message.uid=" + request.toString(), e);
                success = false;
            }
        }
        return success;
    }

    protected abstract boolean shouldPersist(SyncItem request, VMAMapping mapping, VMAMessage message);

    /**
     * Each branch queues one attachment-fetch event at the priority's attachment priority. Only an
     * MMS with attachments passes the request's item id; the other branches pass 0. A RESTORE
     * action selects FETCH_ATTACHMENT_RESTORE with false, and any other action selects
     * FETCH_ATTACHMENT with true. request.priority is dereferenced, so it must not be null; save
     * checks this before calling.
     */
    protected void downloadMmsAttachments(SyncItem request, VMAMessage message) {
        if (message.isMMS()) {
            if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                long id = syncItemDao.addFetchAttachmentEvent(request.itemId, request.priority.getPriorityForAttachment(),
                        request.convId, (request.action == SyncItem.ItemAction.RESTORE) ? false : true,
                        (request.action == SyncItem.ItemAction.RESTORE) ? SyncItem.ItemAction.FETCH_ATTACHMENT_RESTORE
                                : SyncItem.ItemAction.FETCH_ATTACHMENT);
                Log2.d(getClass(), "Attachements found queued for download. id=" + id);
            } else {
                Log2.d(getClass(), "No Attachements found");
                syncItemDao.addFetchAttachmentEvent(0, request.priority.getPriorityForAttachment(),
                        request.convId, (request.action == SyncItem.ItemAction.RESTORE) ? false : true,
                        (request.action == SyncItem.ItemAction.RESTORE) ? SyncItem.ItemAction.FETCH_ATTACHMENT_RESTORE
                                : SyncItem.ItemAction.FETCH_ATTACHMENT);
            }

        } else {
            syncItemDao.addFetchAttachmentEvent(0, request.priority.getPriorityForAttachment(), request.convId,
                    (request.action == SyncItem.ItemAction.RESTORE) ? false : true,
                    (request.action == SyncItem.ItemAction.RESTORE) ? SyncItem.ItemAction.FETCH_ATTACHMENT_RESTORE
                            : SyncItem.ItemAction.FETCH_ATTACHMENT);

        }

    }

    /**
     * A received, unseen message in a muted local thread gets a read event queued at
     * ONDEMAND_CRITICAL for the request's item.
     */
    protected void checkSendReadEvent(SyncItem request, VMAMessage message) {
        if (!message.isFlagSent() && !message.isFlagSeen() && msgStore.isThreadMuted(message.getLocalThreadId())) {
            Log2.d(getClass(), message.getLocalThreadId() + " is muted. Marking message as READ.");
            Log2.d(getClass(), "READEVENT: uid=" + request.itemId + ",LUID=" + message.getLuid());
            syncItemDao.addReadEvent(request.itemId, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
        }

    }

    /**
     * Returns true for a null or empty list without doing any work. Otherwise parts are stored
     * against the mapping's LUID, thread and UID. False comes back when the app is not the default
     * messaging app or when persisting throws.
     */
    public boolean saveAttachments(SyncItem request, VMAMapping mapping, List<VMAAttachment> attachments) {
        Log2.d(getClass(), "saveAttachements: item = " + request + ", attachments = " + attachments);
        boolean result = true;
        if (attachments != null && !attachments.isEmpty()) {
            try {

                boolean noti = true;
                // Full-sync or restore items, or a restore priority, store parts without a
                // notification.
                if (request.isFullSyncOrRestoreItem() || SyncItem.ItemPriority.isRestorePriority(request.priority))
                    noti = false;

                if (settings.isDefaultMessagingApp()) {
                    pduDao.persistParts(attachments, mapping.getLuid(), settings.getMDN(), mapping.getThreadId(),
                            mapping.getUid(), noti);

                } else {
                    Log2.d(getClass(), "App is not set as Default. skipping persisting parts");
                    result = false;
                }
            } catch (Exception e) {
                Log2.error(getClass(), "failed to persist attachment:", e);
                Log2.reportException("failed to persist attachment:uid=" + request.toString(), e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Does nothing and returns false unless the app is the default messaging app.
     */
    public final boolean saveHeader(SyncItem request, VMAMessage message, VMAMapping mapping) {

        Log2.d(getClass(), "saveHeaders(): item=" + request);
        boolean result = true;
        if (settings.isDefaultMessagingApp()) {

            mapper.acquireWriteLock();
            try {
                if (mapping == null) {
                    // Callers may pass null, as save does for deleted messages, to have the
                    // mapping looked up here.
                    mapping = findMapping(message);
                }
                // getAttachments() must be non-null for MMS messages here.
                if (message.isMMS() && message.getAttachments().size() > 0) {
                    Log2.d(getClass(), "saveHeaders(): Attachments found deleting thumbnails.");
                    deleteTempThumbnail(message);
                }

                if (mapping != null) {
                    // paired with existing message
                    if (pairWithExisitingMessage(mapping, message)) {
                        if (mapping.getPendingUievents() != 0) {
                            // Apply the UI flags queued while the UID was unknown
                            mapper.applyPendingUiFlags(mapping);
                        }
                        // The time is updated only for a mapping that has a local message, and not
                        // for full-sync items.
                        if (mapping.getLuid() > 0 && !request.isFullSyncItem()) {
                            mapper.updateVMATime(mapping, message);
                        }

                    }

                    // Flags are applied to every found mapping, whether paired now or earlier.
                    applyFlagsChanges(mapping, message.isFlagDeleted(), message.isFlagSeen(),
                            message.getDeliveryReports());

                } else {
                    // A new mapping gets no flags applied in this call.
                    mapping = mapper.createVMAMapping(message);
                    Log2.d(getClass(), "saveHeaders(): Mapping not found. created new mapping=" + mapping);
                }
            } catch (Exception e) {
                result = false;
                Log2.error(getClass(), "saveHeaders(): req=" + request, e);
                Log2.reportException("failed to saveHeaders():uid=" + request.toString(), e);
            } finally {
                mapper.releaseWriteLock();
            }
        } else {
            Log2.d(getClass(), "saveHeaders(): App is not default. return false");
            result = false;
        }

        return result;

    }

}
