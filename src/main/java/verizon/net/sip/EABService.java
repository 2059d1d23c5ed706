/*
 * Offers static calls that publish or query capability and availability for SIP URIs, with a
 * Listener for the results. As shown, each boolean call returns false, setFeatureTags does nothing
 * and no listener is ever invoked.
 */
package verizon.net.sip;

import java.util.Hashtable;

public class EABService {
    public static boolean advertiseCapabilitiesAndAvailability(Listener listener, String uri, String availability, Hashtable<String, Boolean> args) {
        return false;
    }

    public static boolean getCapabilities(String[]recipient_MDN_URI_list, String opt_navigation_and_vendor_defined_string, Listener listener) {
        return false;
    }

    public static boolean getAvailability(String[]recipient_MDN_URI_list, String opt_navigation_and_vendor_defined_string, Listener availability_query_listener) {
        return false;
    }

    public static void setFeatureTags(String sip_profile_name, String[] feature_tag_array) {

    }

    /**
     * Subclasses override these callbacks; the base methods do nothing.
     */
    public static class Listener {

        public void onCapabilityAndAvailabilityPublished(int status_code) {

        }

        public void onServiceCapabilityAndAvailabilityReceived(int status_code, String opt_navigation_and_vendor_defined_string, SipProfile[] response_sip_profile_list, String[] FeatureTagArray) {

        }
    }

}
