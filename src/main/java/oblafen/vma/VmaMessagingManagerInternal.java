/*
 * Adds setup, sync, provisioning by token and a since-time message fetch to the public manager,
 * for use inside the SDK.
 */
package oblafen.vma;

import com.meldevo.sdk.exceptions.SDKException;

import java.util.List;

/**
 * Interface that is not exposed to consumers
 */

public interface VmaMessagingManagerInternal extends VmaMessagingManager {
    void initManager();
    void startSync();
    List<VmaMessage> getMessages(long threadId, long sinceTime) throws SDKException;
    void startProvisioningWithToken(String providerId);
}
