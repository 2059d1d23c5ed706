package com.meldevo.ndk.rcs;

/**
 * Receives the location share events of the {@link LocationService}.
 */
public interface LocationListener
{
    /** A location shared over an MSRP file transfer changed state. */
    void onMsrpLocationShareEvent(Constants.RcsLocationShareEvent event, FileTransfer fileTransfer, Location location);

    /** A location shared in a chat message changed state. */
    void onChatLocationShareEvent(Constants.RcsLocationShareEvent event, Location location);
}
