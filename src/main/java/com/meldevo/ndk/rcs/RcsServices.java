package com.meldevo.ndk.rcs;

/**
 * Entry point to the individual RCS services built over one native client.
 */
public interface RcsServices
{
	public void quit();

    public ChatService getChatService();

    public ChatService getCpmSessionChat();
    public ChatService getCpmStandaloneChat();

    public ChatService getRcsOneToOneChat();
	public GroupChatService getGroupChat();

    public BlockedListService getBlockList();

    public FileTransferService getFileTransfer();

    public LocationService getLocationService();

    /** Check if any services or filters have been set.
	 * @return bit mask indicating RCS services/filters enabled.
	 */
	public long getRcsServices();

	/** Get end user confirmation requirements.
	 * @return An object implementing the {@link EndUserConfirmationManager} interface
	 */
	public EndUserConfirmationManager getEucr();
}
