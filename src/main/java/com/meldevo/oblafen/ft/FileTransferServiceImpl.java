/*
 * Registers under the name "filetransfer" as a client-side service and meets the
 * FileTransferService contract without doing any work. Every lifecycle hook and void operation has
 * an empty body. Listeners passed in are not stored. Each query returns a fixed value: false for
 * the disk-space, download and retry checks, null for both send methods, and 0.0 for progress.
 */
package com.meldevo.oblafen.ft;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.ft.FileTransferListener;
import oblafen.ft.FileTransferService;
import oblafen.messaging.MessagingListener;

public class FileTransferServiceImpl extends ClientBaseService implements FileTransferService {
	private static final String TAG = "FileTransferServiceImpl";

	public FileTransferServiceImpl(OblafenManager oblafen, OblafenClientImpl oblafenClient) {
		super(oblafen, oblafenClient);
	}

	/**
	 * Narrows the inherited client field to the concrete client type; the cast throws
	 * ClassCastException if a different client type is stored there.
	 */
	private OblafenClientImpl getOblafenClient() {
		return ((OblafenClientImpl)oblafenClient);
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
	}

	@Override
	public void onClientStateChanged(ClientState clientState) {
	}
	
	@Override
	public void onSignIn() {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void release() {
	}

	@Override
	public String getName() {
		return "filetransfer";
	}









	// Implementation of FileTransferService (see description of APIs in the interface)

	@Override
	public boolean checkDiskSpace(String path, String requestedSpace) {
		return false;
	}

	@Override
	public void handleSmsFallbackUrl(long messageId, String fallbackUrl) {
	}

	@Override
	public void addListener(FileTransferListener fileTransferListener) {
	}

	@Override
	public void removeListener(FileTransferListener fileTransferListener) {
	}

	@Override
	public void addMessagingListener(MessagingListener messagingListener) {
	}

	@Override
	public void removeMessagingListener(MessagingListener messagingListener) {
	}

	@Override
	public boolean canDownloadFile(String originalUri) {
		return false;
	}

	/**
	 * Returns null where a transfer id is expected, so callers get no id for any file.
	 */
	@Override
	public String sendFile(long messageId, String filePath, String description) {
		return null;
	}

	@Override
	public String sendFileToGroupChat(long messageId, String filePath, String description, String groupChatObjId) {
		return null;
	}

	@Override
	public void cancelFileTransfer(String fileId) {
	}

	@Override
	public boolean downloadFile(String originalUri) {
		return false;
	}

	@Override
	public void rejectIncoming(String mediaFileId) {
	}

	/**
	 * Gives 0.0 for every fileId, unknown ids included.
	 */
	@Override
	public double getProgress(String fileId) {
		return 0.0;
	}

	@Override
	public boolean retrySending(String fileId) {
		return false;
	}

	@Override
	public void resumeFileTransfer(String messageId) {
	}
}
