/*
 * Represents a SIP dialog that sends messages and passes received ones to a Listener; no method
 * keeps state, and setListener stores nothing.
 */
package verizon.net.sip;

import java.net.InetAddress;
import java.util.HashMap;

public class SipDialog {
    public void setupMediaPath(String[]args) {
        
    }

    public void setListener(HashMap<String, String[]> sipGeneralHeaders, Listener listener) {
        
    }

    /**
     * Returns the given response text unchanged without sending anything.
     */
    public String sendSIP(InetAddress inetAddress, int workingPort, String sipResponse) {
        return sipResponse;
    }

    public String sendSIP(String remoteUser, InetAddress inetAddress, SipRequest requestLine,
                          String sipGeneralHeaders,
                          String messageBody) {
        return null;
    }
    public static class Listener {

        public void onSipReceived(String data) {
            
        }
    }

}
