package oblafen.telephony;

public interface CallHandoverListener {

	/**
	 * onCallHandover provides updates regarding a handover procedure. A call
	 * handover can be initiated to move an ongoing call onto circuit switched
	 * domain if LTE coverage is lost. This method will give updates regarding
	 * this procedure, and it will be triggered before cellular call is actually
	 * established. The state "Complete" indicates the handover was completed
	 * successfully
	 * 
	 * @param callId the call id of the call being handovered
	 * @param state handover state
	 */
	public void onCallHandover(String callId, HandoverState state);
}
