/*
 * Stores messages synced from the VMA server on a tablet and tracks them with mappings.
 * findMapping looks up an existing mapping by uid, message id and sent or received direction, and
 * shouldPersist lets only unmapped messages be stored. createMessage sends SMS and MMS to separate
 * pduDao calls. saveMms holds the mapper write lock while it stores an MMS, creates its mapping
 * and queues attachment downloads. Delivery cancellation and the telephony fallback do nothing
 * here, and saveSms reports false.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.tablet;

import app.platform.common.util.logging.Log2;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

public class TabletPersister extends AbstractVMAMessagePersister
{
    public TabletPersister( AppSettings settings, IMAPConnectionListener listener )
    {
        super(settings, listener);
    }
    
    @Override
    protected long createMessage(final SyncItem itm, final VMAMessage message, boolean isRestoreOperation )
    {
        long luid;
        if( message.isSMS() ) {
            // SMS storage gets no MDN, while MMS storage also receives settings.getMDN(); either
            // call returns the luid of the new local row.
            luid = pduDao.createNewSms(message, isRestoreOperation );
            Log2.d( TabletPersister.class, "Added New SMS luid=." + luid + ",showNotification=" +isRestoreOperation );

        } else {
            luid = pduDao.createNewMms( message, settings.getMDN(), isRestoreOperation );
            Log2.d( TabletPersister.class, "Added New MMS luid=." + luid + ",showNotification=" +isRestoreOperation );
            
        }
        
        return luid;
    }
    
    @Override
    public VMAMapping findMapping(final VMAMessage message )
    {
        long uid = message.getUid();
        String messageId = message.getMessageId();
        // 1 for sent messages, 2 for received ones
        int msgType = message.isFlagSent() ? 1 : 2;
        final VMAMapping mapping = mapper.findBy(uid, messageId, msgType);
        
        Log2.d( TabletPersister.class, "VMAMapping: SEARCHED BY UID OR MESSAGE ID. mappign=" + mapping );
        return mapping;
    }

    @Override
    protected boolean shouldPersist(final SyncItem itm, final VMAMapping mapping, final VMAMessage message)
    {
        // A found mapping means the message is already stored locally, so a message is persisted
        // only when findMapping returned null.
        return (mapping == null);
    }

    @Override
    protected boolean cancelMessageDelivery( final SyncItem itm, VMAMessage message )
    {
        // Returning false leaves delivery untouched for every message.
        return false;
    }
    
    @Override 
    public void moveFailedItemtoTelephony(VMAMessage message, SyncItem request)
    {
        return ;
    }
    
    public boolean saveSms( final SyncItem req, final VMAMessage message )
    {
        return false;
    }
    
    public boolean saveMms(final SyncItem req, final VMAMessage message )
    {
        Log2.d( TabletPersister.class, "saveMms() request=" + req );
        try
        {
            // The lock covers storing and mapping together, and the finally block releases it on
            // every path, including the early return and exceptions.
            mapper.acquireWriteLock();
            // A restored message already flagged deleted is not stored; only its temporary
            // downloaded attachment parts are removed, and true marks the item as handled.
            if( req.isRestore() && message.isFlagDeleted() )
            {
                Log2.d( getClass(), " FULLSYNC DELETED ITEMS.request=" + req );
                //Just handle deleted attachments now and delete all the files if found
                for( VMAAttachment attachment : message.getAttachments())
                {
                    Log2.d( getClass(), " Attachement Found deleting temp downloaded attachements" );
                    pduDao.deletePart( attachment.getTempPartUri() );
                }
                return true;
            }

            //Dont SHOW NOTIFICATION OF FULL SYNC ITEMS
            final boolean showNotification = (!req.isFullSyncOrRestoreItem() && !SyncItem.ItemPriority.isRestorePriority( req.priority ));

            // For example, a full sync item or one with restore priority makes showNotification
            // false, so the new MMS raises no notification.
            long luid = pduDao.createNewMms( message, settings.getMDN(), showNotification );
            VMAMapping mapping = mapper.createMMSMapping(message);
            
            // Attachment data is not fetched here; a FETCH_ATTACHMENT event is queued at the
            // priority derived from the item's priority for later download.
            if( message.getAttachments() != null && message.getAttachments().size() > 0 )
            {
                final long fetchId =  syncItemDao.addFetchAttachmentEvent(req.itemId, req.priority.getPriorityForAttachment(), req.convId, true, SyncItem.ItemAction.FETCH_ATTACHMENT);
                mapping.setLuid(luid);

                Log2.d( getClass(), "Attachements found queued for download. id=" + fetchId );
            }
            
            mapping.setLuid(luid);
            Log2.d( getClass(), "Added New MMS mapping=" + mapping );

            checkSendReadEvent(req, message);
            return true;
        }
        catch(Exception e)
        {
            // Any failure is logged with the request and reported as false, leaving the caller to
            // handle the item.
            Log2.error(getClass(), " req=" + req, e );
            return false;
        }
        finally
        {
            mapper.releaseWriteLock();
        }
    }
}
