package oblafen.telephony;

import oblafen.mmtel.MMtelSession;

public interface BroadworksSca {

    public void addListener(BroadworksScaListener listener);
    public void removeListener(BroadworksScaListener listener);
    public boolean isScaNotifyEnabled();
    public ISharedCallAppearance getCurrentAppearance();

    /**Get the current index of the sca line (valid if positive)*/
    public int getScaLineIndex(String scaTrackingId);

    /** Retrieve a call or barge a call*/
    public MMtelSession bargeOrRetrieveCall(String scaTrackingId, int scaIndex);   
    
}
