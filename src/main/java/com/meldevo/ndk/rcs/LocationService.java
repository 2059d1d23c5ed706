package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

/**
 * Pushing, pulling and sharing locations; requests are identified by contribution ID.
 */
public interface LocationService
{
    /** Request the location of a remote user.
     * @param remoteUri the remote user
     */
    public FileTransfer pullLocation(SipUri remoteUri);

    /**
     * Push a location to a remote user.
     */
    public FileTransfer pushLocation(SipUri remoteUri, Location location);

    public boolean acceptLocationPull(String contributionId, Location location);
    public boolean acceptLocationPush(String contributionId);
    public void rejectLocationRequest(String contributionId );

    /**
     * Create a location.
     *
     * @param lat center latitude in degrees
     * @param lon center longitude in degrees
     * @param radius if 0 this is a point
     * @param transferredTime offest of location in time
     */
    public Location createLocation(String displayLabel, double lat, double lon, double radius, int transferredTime);

    /**
     * @return Can the location be shared.
     */
    public boolean canShareToChat(SipUri remoteUri);

    public Constants.SendChatMessageResult shareToChat(SipUri toUser, Location loc, String msgId );

    public Constants.ChatMessageState shareToGroupChat(String grChContribId, Location loc, String msgId);

    /**
     * add a LocationListener
     */
    public void addListener(LocationListener l);

    /**
     * remove a given LocationListener
     */
        public void removeListener(LocationListener l);
    public void quit();

}
