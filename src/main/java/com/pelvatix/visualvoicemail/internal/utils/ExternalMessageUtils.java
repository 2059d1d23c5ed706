package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.internal.message.ExternalMessage;
import com.pelvatix.visualvoicemail.internal.message.StatusMessage;
import com.pelvatix.visualvoicemail.internal.message.SyncMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ExternalMessageUtils class is a singleton utility class for managing the external client (SMS, etc.) communications with Visual Voicemail.
 */
public class ExternalMessageUtils {
    /** Represents the default fully qualified domain name (FQDN) data index.  **/
    private static final int FQDN_INDEX = 0;
    /** Represents fully qualified domain name (FQDN) data index for site 1.  **/
    private static final int FQDN_SITE1_INDEX = 1;
    /** Represents fully qualified domain name (FQDN) data index for site 2.  **/
    private static final int FQDN_SITE2_INDEX = 2;
    /** Represents message payload start text. */
    private static final String MESSAGE_PAYLOAD_START = "//VZWVVM:";
    /** Represents status message payload text. */
    private static final String MESSAGE_PAYLOAD_STATUS = "STATUS";
    /** Represents full status message payload text. */
    private static final String MESSAGE_PAYLOAD_STATUS_FULL = MESSAGE_PAYLOAD_STATUS + ":";
    /** Represents sync message payload text. */
    private static final String MESSAGE_PAYLOAD_SYNC = "SYNC";
    /** Represents full sync message payload text. */
    private static final String MESSAGE_PAYLOAD_SYNC_FULL = MESSAGE_PAYLOAD_SYNC + ":";
    /** Represents number of fully qualified domain name (FQDN) data values for the test site.  **/
    private static final int NUM_FQDN_REAL_TEST = 1;
    /** Represents fully qualified domain name (FQDN) data for the test site.  **/
    private static final String FQDN_REAL_TEST = "vvm-test.example";
    /** Represents number of fully qualified domain name (FQDN) data values for the production site.  **/
    private static final int NUM_FQDN_REAL_PRODUCTION = 3;
    /** Represents fully qualified domain name (FQDN) data for the production site 1.  **/
    private static final String FQDN_REAL_PRODUCTION_SITE1 = "vvm-site1.example";
    /** Represents fully qualified domain name (FQDN) data for the production site 2.  **/
    private static final String FQDN_REAL_PRODUCTION_SITE2 = "vvm-site2.example";
    /** Represents test site fully qualified domain name (FQDN) data.  **/
    private static final String FQDN_TEST_TEST = "test";
    /** Represents production site fully qualified domain name (FQDN) data.  **/
    private static final String FQDN_TEST_PRODUCTION = "test";
    /** Represents the singleton instance of this utility class. */
    private static ExternalMessageUtils instance = null;
    /** Represents all real test site FQDNs.  **/
    private static ArrayList<String> FqdnRealTest = new ArrayList<String>(NUM_FQDN_REAL_TEST);
    /** Represents all real production site FQDNs  **/
    private static ArrayList<String> FqdnRealProduction = new ArrayList<String>(NUM_FQDN_REAL_PRODUCTION);

    // Initialization.
    static {
        // Fill the array lists for fast indexing.
        FqdnRealTest.add(FQDN_REAL_TEST);
        // List positions match the FQDN_*_INDEX constants: index 0 (default) and index 1 (site 1)
        // both hold the site 1 name, and index 2 holds site 2. Adding the site 1 name twice is
        // what makes this mapping hold.
        FqdnRealProduction.add(FQDN_REAL_PRODUCTION_SITE1);
        FqdnRealProduction.add(FQDN_REAL_PRODUCTION_SITE1);
        FqdnRealProduction.add(FQDN_REAL_PRODUCTION_SITE2);
    }

    /**
     * Create a constructor for the utility object.
     */
    private ExternalMessageUtils() {
    }

    /**
     * Delete the Voicemail Utils instance.
     */
    public static void deleteInstance() {
        // Only clears the static reference. The FQDN lists are static and are not rebuilt.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Get the fully qualified domain name (FQDN) for the specified client type, environment type, and FQDN index values.
     * @param clientType the Visual Voicemail client type.
     * @param environmentType the Visual Voicemail environment type.
     * @param fqdnSite the fully qualified domain name index.
     * @return the FQDN based on the client type, environment type, and FQDN index values.
     */
    private String getFqdn(ClientType clientType, EnvironmentType environmentType, int fqdnSite) {
        // TEST clients always get the placeholder value regardless of environment or site index.
        // Both TEST constants hold the same text.
        String fqdn = FQDN_TEST_TEST;

        // Determine the SMS site FQDN based on the Visual Voicemail client and environment types.
        if (clientType == ClientType.TEST) {
            if (environmentType == EnvironmentType.TEST) {
                fqdn = FQDN_TEST_TEST;
            } else {
                fqdn = FQDN_TEST_PRODUCTION;
            }
        } else {
            if (environmentType == EnvironmentType.TEST) {
                // An index past the end falls back to index 0. For the test list (size 1), site
                // indexes 1 and 2 both give the single test FQDN. A negative index is not guarded
                // and would throw.
                fqdn = (fqdnSite >= NUM_FQDN_REAL_TEST) ? FqdnRealTest.get(FQDN_INDEX) : FqdnRealTest.get(fqdnSite);
            } else {
                // For production, indexes 0 to 2 map directly and anything from 3 up falls back to
                // the default entry.
                fqdn = (fqdnSite >= NUM_FQDN_REAL_PRODUCTION) ? FqdnRealProduction.get(FQDN_INDEX) : FqdnRealProduction.get(fqdnSite);
            }
        }

        return fqdn;
    }

    /**
     * Get the static Voicemail message Utils instance.
     * @return the static Voicemail message Utils instance.
     */
    public static synchronized ExternalMessageUtils getInstance() {
        // Synchronized so that concurrent first calls share a single instance.
        if (instance == null) {
            instance = new ExternalMessageUtils();
        }
        return instance;
    }

    /**
     * Get the message status query data given the client type and the environment type.
     *
     * @param clientType the ClientType instance of the client software.
     * @param environment the EnvironmentType instance of the client software specifying production or test.
     * @return the message status query data as a hash map.
     */
    public HashMap<StatusQueryKey, String> getVoicemailStatusQueryData(ClientType clientType, EnvironmentType environment) {
        // Initialize the status query data.
        HashMap<StatusQueryKey, String> statusQueryData = new HashMap<StatusQueryKey, String>();

        // Determine the SMS site FQDN based on the Visual Voicemail client and environment types.
        statusQueryData.put(StatusQueryKey.FQDN, getFqdn(clientType, environment, FQDN_INDEX));
        // Each site key is filled through the same lookup. Under a TEST environment, all three
        // keys therefore carry the same FQDN.
        statusQueryData.put(StatusQueryKey.FQDN_SITE1, getFqdn(clientType, environment, FQDN_SITE1_INDEX));
        statusQueryData.put(StatusQueryKey.FQDN_SITE2, getFqdn(clientType, environment, FQDN_SITE2_INDEX));
        // The query payload is the bare STATUS word, without the prefix or colon used in incoming
        // messages.
        statusQueryData.put(StatusQueryKey.MESSAGE_PAYLOAD, MESSAGE_PAYLOAD_STATUS);

        // Return the status query data hash map.
        return statusQueryData;
    }

    /**
     * This method parses the incomingMessage and returns the message instance.
     *
     * @param incomingMessage this is the incoming message we wish to get the SYNC or STATUS values from.
     * @param clientType the Visual Voicemail client type.
     * @return message the ExternalMessage instance of the supplied incomingMessage.
     */
    public ExternalMessage parseMessage(String incomingMessage, ClientType clientType) {
        ExternalMessage message = null;

        // The whole incoming message is written to the debug log before any checks, including
        // null.
        Logger.getInstance().debug("ExternalMessageUtils::parseMessage: incomingMessage = " + incomingMessage + ", clientType = " + clientType);

        // Check for the Message Payload Start string.
        if ((incomingMessage != null) && incomingMessage.startsWith(MESSAGE_PAYLOAD_START)) {
            // Parse a test client status message; the prefix is matched without the trailing colon.
            if (clientType == ClientType.TEST) {
                // TEST clients accept STATUS with or without a following colon, and only STATUS.
                // SYNC messages from a TEST client give null.
                if (incomingMessage.startsWith(MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_STATUS)) {
                    // Everything after the STATUS word goes to ProvisioningState.create. For an
                    // input of the form "//VZWVVM:STATUS:X", that remainder still begins with
                    // ":X". A null state leaves the result null.
                    ProvisioningState state = ProvisioningState.create(incomingMessage.substring((MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_STATUS).length()));
                    if (state != null) {
                        message = new StatusMessage(state);
                    }
                }
            // Parse a non-test client STATUS or SYNC message.
            } else {
                // Non-test clients need the colon after the keyword. The SYNC and STATUS prefixes
                // cannot both match, so their order does not matter. The text after the colon is
                // passed on unparsed.
                if (incomingMessage.startsWith(MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_SYNC_FULL)) {
                    message = new SyncMessage(incomingMessage.substring((MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_SYNC_FULL).length()));
                } else if (incomingMessage.startsWith(MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_STATUS_FULL)) {
                    // A message with a known prefix but an unknown keyword, or a STATUS without
                    // the colon, gives null.
                    message = new StatusMessage(incomingMessage.substring((MESSAGE_PAYLOAD_START + MESSAGE_PAYLOAD_STATUS_FULL).length()));
                }
            }
        }

        // Return the parsed message.
        return message;
    }
}
