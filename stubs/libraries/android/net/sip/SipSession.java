/*
 * Stand-in for the platform's android.net.sip.SipSession, which the Android SDK removed at API 34
 * and which android-all 15 therefore lacks. Only what the code calls is here: the session state
 * constants and State.toString(int), with the platform's documented values.
 */
package android.net.sip;

public final class SipSession {

    public static class State {
        public static final int READY_TO_CALL = 0;
        public static final int REGISTERING = 1;
        public static final int DEREGISTERING = 2;
        public static final int INCOMING_CALL = 3;
        public static final int INCOMING_CALL_ANSWERING = 4;
        public static final int OUTGOING_CALL = 5;
        public static final int OUTGOING_CALL_RING_BACK = 6;
        public static final int OUTGOING_CALL_CANCELING = 7;
        public static final int IN_CALL = 8;
        public static final int PINGING = 9;
        public static final int ENDING_CALL = 10;
        public static final int NOT_DEFINED = 101;

        public static String toString(int state) {
            switch (state) {
                case READY_TO_CALL: return "READY_TO_CALL";
                case REGISTERING: return "REGISTERING";
                case DEREGISTERING: return "DEREGISTERING";
                case INCOMING_CALL: return "INCOMING_CALL";
                case INCOMING_CALL_ANSWERING: return "INCOMING_CALL_ANSWERING";
                case OUTGOING_CALL: return "OUTGOING_CALL";
                case OUTGOING_CALL_RING_BACK: return "OUTGOING_CALL_RING_BACK";
                case OUTGOING_CALL_CANCELING: return "OUTGOING_CALL_CANCELING";
                case IN_CALL: return "IN_CALL";
                case PINGING: return "PINGING";
                case ENDING_CALL: return "ENDING_CALL";
                default: return "NOT_DEFINED";
            }
        }

        private State() {
        }
    }

    private SipSession() {
    }
}
