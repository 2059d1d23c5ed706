/*
 * Callbacks for file transfer events, IMDN receipts and timestamp updates, each carrying the
 * affected FileTransfer.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public interface FileTransferListener {

   public void onFileTransferEvent(Constants.FileTransferEvent event, FileTransfer info);
   public void onFtImdnReceived(FileTransfer ft, SipUri remoteUser, String contributionId, String messageId, long timestamp);
   public void onFtTimestampUpdated(FileTransfer ft, long timestamp);
}
