package oblafen.telephony;

public interface BroadworksAnywhereListener {

	/**
	 * This method is called when the broadworks anywhere state changes.
	 *
	 * @param number The BroadWorks Anywhere destination phone number
	 * @param state A BroadworksAnywhereState value
	 */
	public void onBroadworksAnywhereStateChanged(String number, BroadworksAnywhereState state);

	/**
	 * This method is called whenever service failed to perform some activation request.
	 *
	 * @param number The BroadWorks Anywhere destination phone number
	 * @param state current BroadworksAnywhereState
	 * @param code A BroadWorks Anywhere error code{@link XsiErrorCode}
	 * @param info  An instance of {@link ErrorInfo}
	 *
	 */
	public void onBroadworksAnywhereFailure(String number, BroadworksAnywhereState state, XsiErrorCode code, ErrorInfo info);

};
