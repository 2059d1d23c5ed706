/*
 * Callback that receives an ISharedCallAppearance through onScaChanged.
 */
package oblafen.telephony;

public interface BroadworksScaListener {
    void onScaChanged(ISharedCallAppearance sca);
}
