package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum ProvisioningState
 */
public enum ProvisioningState
{
    /**
     * UNKNOWN is a real state that create("Unknown") returns, distinct from the null returned for
     * unrecognised text.
     */
    UNKNOWN("Unknown"),          // Initial state - when device server platform assumes nothing about the device and can't synch/send messages to server
    PROVISIONED("Provisioned"),       // Server side is running and has been given credentials to authorize with and is or has been authorized to send/receive messages as necessary
    SERVICE_DISABLED("ServiceDisabled"),    // No calls to the server are permitted - it won't provide content for messages either
    SUBSCRIBER_UNKNOWN("SubscriberUnknown"),   // Server doesn't see the user as being present or subscribed to the service - caller service layer should attempt a provision action and advance state
    SUBSCRIBER_BLOCKED("SubscriberBlocked"),   // Server side doesn't see the user as being allowed (not on the provisioning list)
    SUBSCRIBER_NEW("SubscriberNew"),       // Server side is running and has been given credentials to authorize with and has no failures to authorize but it is not active - caller should initiate activation when next convenient
    /**
     * ERROR is only a reported state; returning it does not itself trigger the reset or
     * reprovision the caller must perform.
     */
    ERROR("Error");              // Server or other problem occurred and caller has to attempt to reset/reprovision to cleanup or contact support to reconcile

    //
    // ctor
    //
    private ProvisioningState(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public ProvisioningState create(String val)
    {
        ProvisioningState ret = null;
        if (val != null)
        {
            // Each branch mirrors one constant above in the same order; a constant added without a
            // matching branch can never be parsed from its serialized text.
            if (val.equals(ProvisioningState.UNKNOWN.value))
            {
                ret = ProvisioningState.UNKNOWN;
            }
            else if (val.equals(ProvisioningState.PROVISIONED.value))
            {
                ret = ProvisioningState.PROVISIONED;
            }
            else if (val.equals(ProvisioningState.SERVICE_DISABLED.value))
            {
                ret = ProvisioningState.SERVICE_DISABLED;
            }
            else if (val.equals(ProvisioningState.SUBSCRIBER_UNKNOWN.value))
            {
                ret = ProvisioningState.SUBSCRIBER_UNKNOWN;
            }
            else if (val.equals(ProvisioningState.SUBSCRIBER_BLOCKED.value))
            {
                ret = ProvisioningState.SUBSCRIBER_BLOCKED;
            }
            else if (val.equals(ProvisioningState.SUBSCRIBER_NEW.value))
            {
                ret = ProvisioningState.SUBSCRIBER_NEW;
            }
            else if (val.equals(ProvisioningState.ERROR.value))
            {
                ret = ProvisioningState.ERROR;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returns the serialized value, so logged states can be parsed back with create().
     */
    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
}
