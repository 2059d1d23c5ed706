/*
 * Callback that receives an ICallParkAppearance through onCallParkNotify.
 */
package oblafen.telephony;

public interface BroadworksCallParkListener {
	public void onCallParkNotify(ICallParkAppearance appearance);
}
