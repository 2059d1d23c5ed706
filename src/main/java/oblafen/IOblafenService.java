/*
 * Declares the API an application uses to bind to and query the service: binding and readiness,
 * per-client provisioning and registration status with retry entry points, fault lookup,
 * foreground control and startup status. Per-client queries such as getProvisioningStatus,
 * getRegistrationStatus, getServiceFault and isRegistered are keyed by a clientId string, while
 * retryRegistration, triggerRegistration and triggerUnregistration take no client.
 */
package oblafen;

import android.app.Notification;

import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;
import oblafen.utils.ClientVersion;

public interface IOblafenService {
    ProvisioningStatus getProvisioningStatus(String clientId);
    RegistrationStatus getRegistrationStatus(String clientId);
    void retryProvisioning(String clientId);
    void retryProvisioningWithCredentials(String clientId, String phoneNumber, String userId, String password);
    void restartProvisioningAfterDeprovision(String clientId);
    void retryProvisioningWithPinForgotten(String clientId);
    void retryRegistration();

    void bindToService();
    void unbindFromService();
    boolean isServiceReady();
    /**
     * ServiceState declares NOT_READY, INITIALIZING and READY in that order, so
     * isAtLeastInitializing on the returned value is true for both of the later two states.
     */
    ServiceState getServiceState();
    ServiceFault getServiceFault(String clientId);
    ClientVersion getClientVersion();
    String getServiceFaultInfo(String clientId);
    boolean isAnyClientProvisioned();
    boolean isAnyClientRegistered();
    OblafenManager getOblafenManager();
    void stopService();
    void startAppForeground(int id, Notification notification);
    void stopAppForeground();
    boolean isServiceForeground();
    void retryStartup();
    void unbind();
    boolean triggerUnregistration();
    boolean triggerRegistration();
    boolean isProvisioned(String clientId);
    boolean isRegistered(String clientId);
    boolean isServiceBound();
    StartupStatus getStartupStatus();
}
