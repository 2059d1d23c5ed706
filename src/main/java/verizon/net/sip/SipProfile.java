/*
 * Describes a SIP profile with fixed values; its private constructor allows creation only from
 * inside this class.
 */
package verizon.net.sip;

import android.os.Bundle;

public class SipProfile {
    private SipProfile() {

    }

    public String getUriString() {
        return "test";
    }

    public int getAvailability() {
        return 0;
    }

    /**
     * Builds a new Bundle on each call with hdaudio and voicecall set to full.
     */
    public Bundle getCapabilities() {
        Bundle args = new Bundle();
        args.putCharSequence("hdaudio","full");
        args.putCharSequence("voicecall","full");
        return args;
    }

    public String getMDN() {
        return "2345";
    }
}
