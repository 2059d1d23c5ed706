package oblafen.telephony;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * SERVICE_NAME identifies this service by name; the lifecycle callbacks come from
 * OblafenClientListener.
 */
public interface BroadworksAnywhereService extends OblafenClientListener {
	public static final String SERVICE_NAME = "broadworks_anywhere";

	/** True is returned if the BWA service is  enabled for a specific destination number */
	public boolean enable(String number);
	/** True is returned if the BWA service is  deleted */
	public boolean delete();
	/** True is returned if the BWA service is  activated */
	public boolean activate();

	/** True is returned if the BWA service is  deactivated */
	public boolean deactivate();
	/** True is returned if the BWA service is synchronizing  */
	public boolean sync();

	/** Returns a BroadworksAnywhereState value */
	public BroadworksAnywhereState getBroadworksAnywhereState();

	/** Returns a BroadWorks Anywhere registered destination number */
	public String getNumber();

	/**
	 * Returns an int, unlike getBroadworksAnywhereState, which returns the enum.
	 */
	public int getState();

	public void addListener(BroadworksAnywhereListener listener);
	public void removeListener(BroadworksAnywhereListener listener);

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

	@Override
	public void release();


}
