/*
 * Contract for adding and removing park listeners and reading the current ICallParkAppearance.
 */
package oblafen.telephony;

public interface BroadworksCallPark {

	public void addListener(BroadworksCallParkListener listener);
	public void removeListener(BroadworksCallParkListener listener);
	public ICallParkAppearance getCurrentAppearance();
	
}
