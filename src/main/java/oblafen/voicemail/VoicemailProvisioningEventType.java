/*
 * Two account states sent by ordinal, so PROVISIONED is 0 and DEPROVISIONED is 1.
 */
package oblafen.voicemail;

/**
 * Provisioning state of the visual voicemail account. It crosses the AIDL layer as its ordinal,
 * so the order of the constants must stay as it is.
 */
public enum VoicemailProvisioningEventType {
    PROVISIONED,
    DEPROVISIONED
}
