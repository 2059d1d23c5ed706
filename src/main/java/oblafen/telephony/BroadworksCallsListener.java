package oblafen.telephony;

public interface BroadworksCallsListener {

    /** Triggered when a routing number has been allocated for a DID number */
    public void onRoutingNumberAllocated(String number);

    /** Triggered when routing number allocation fails */
    public void onRoutingNumberFailed(XsiErrorCode reason, ErrorInfo info);

}
