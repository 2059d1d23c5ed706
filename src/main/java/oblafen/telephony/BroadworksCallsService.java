package oblafen.telephony;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * Routing number results arrive asynchronously through BroadworksCallsListener;
 * requestRoutingNumber only reports whether the request was made.
 */
public interface BroadworksCallsService extends OblafenClientListener {

    public static final String SERVICE_NAME = "broadworks_calls";

    /** Adds a listener */
    public void addListener(BroadworksCallsListener listener);

    /** Removes listener */
    public void removeListener(BroadworksCallsListener listener);

    /**
     * Requests a routing number linked to a specific DID number
     * @param number - the DID number
     * @return true if request has succeeded
     * */
    public boolean requestRoutingNumber(String number);



    // OblafenClientListener

    @Override
    public String getName();

    @Override
    public void onProvisioned();

    @Override
    public void onSignIn();

    @Override
    public void onSignOut();

    @Override
    public void onClientStateChanged(ClientState state);

    @Override
    public void onInit(OblafenClient client);

    public int getState();

    @Override
    public void release();
}
