package oblafen.telephony;

public interface BroadworksFeatures {

    /**
     * PROP_* are property names and FORWARD_TYPE_* are cfType values for getCallForwardProperty.
     */
    public static final String PROP_FORWARD_TO = "forwardTo";
    public static final String FORWARD_TYPE_NO_ANSWER = "forwardNoAns";
    public static final String FORWARD_TYPE_BUSY = "forwardBusy";
    public static final String FORWARD_TYPE_IMMEDIATE = "forwardImmediate";

    public static final String PROP_STATUS = "forwardStatus";
    public static final String PROP_RING_COUNT = "ringCount";

    /**
     * Enables/disables the Immediate, No answer or Busy BW call forward features.
     *
     * @param number
     *            the destination number
     * @param enable
     *            - true -> enable, false -> disable
     * @param cfType
     *            - must be one of {FORWARD_TYPE_NO_ANSWER, FORWARD_TYPE_BUSY, FORWARD_TYPE_IMMEDIATE}
     * @return whenever operation was successful.
     */
    boolean setCallForward(String number, boolean enable, String cfType);

    /** Retrieves Immediate, No answer or Busy call forward feature settings */
    String getCallForwardProperty(String cfType, String property);
}
