package com.pelvatix.qos;

/**
 * QoS APIs to create, modify and revoke QoS flow.
 */

public class QoS {

    /**
     * Create a QoS flow
     * @param flowId QoSFlow ID associated with the QoS object
     * @param filter QoSFilter
     */
    public static void createQoSFlow(int flowId, QoSFilter[] filter) {
    }

    /**
     * Modify a QoS flow
     * @param flowId QoS flow ID to be modified
     * @param filter QoSFilter
     * @param newFlowId the QoS flow ID to be assigned to the modified flow after operation is complete. 
     */
    public static void modifyQosFlow(int flowId, QoSFilter[] filter, int newFlowId){
    }

    /**
     * Revoke a QoS flow
     * @param flowId QoSFlow ID of the QoS object to be revoked
     */
    public static void revokeQoSFlow(int flowId){
    }
}
