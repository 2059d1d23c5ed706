package oblafen.telephony;

/**
 * Interface for classes that require use callback from call service
 */
public interface TelephonyStateListener {
    /**
     * Telephony state has changed
     *
     * @param state The new telephony state
     */
    public void onTelephonyStateChanged(TelephonyState state);

    /**
     * Local calls count has changed
     *
     * @param count The new local calls count
     */
    public void onLocalCallCountChanged(int count);
}
