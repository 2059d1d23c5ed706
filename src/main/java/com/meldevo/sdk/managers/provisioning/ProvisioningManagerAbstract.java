package com.meldevo.sdk.managers.provisioning;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.IllegalPhoneFormat;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneUtils;

import java.util.UUID;

import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.PreferencesController;

/**
 * Routes provisioning requests to the Oblafen client and service binder; most entry points catch and
 * log exceptions and report failure as false or STATE_UNKNOWN.
 */
class ProvisioningManagerAbstract {

    private static final String TAG = "ProvisioningManager";

    private final Context context;

    ProvisioningManagerAbstract(final Context context) {
        this.context = context;
    }

    private ClientManager getClientManager() {
        return (ClientManager)
                OblafenController.getInstance().getInternalSDKManagers()
                               .getManager(InternalSDKManagers.Manager.CLIENT);
    }

    private void resetPreferences(final Context context) {
        Log.addLog(TAG, ": resetPreferences");
        // Clears the first-sync flags so a fresh provisioning triggers the initial syncs again;
        // only applies to the two Verizon flavors.
        if (FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonV4BSdk) {
            PreferencesController.setPreference(context, "USER_PREF_FIRST_VMA_SYNC_COMPLETED", false);
            PreferencesController.setPreference(context, "USER_PREF_FIRST_VVM_SYNC_COMPLETED", false);
        }
    }


    /**
     * Adds a provisioning listener
     *
     * @param listener listener to be added
     */
    void addListener(final ProvisioningListener listener) {
        // Listener registration failures are logged and swallowed, so callers get no signal that
        // the listener was not added.
        try {
            OblafenController.getInstance().getListenerManager().addListener(listener);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Gets provisioning step
     *
     * @return step of provisioning for current provisioning id
     */
    ProvisioningStep getProvisioningStep() {
        // Falls back to STATE_UNKNOWN when there is no current client id rather than passing null
        // down.
        String oblafenClientId = getClientManager().getCurrentOblafenClientId();
        if (oblafenClientId != null) {
            return getProvisioningStep(oblafenClientId);
        }
        return ProvisioningStep.STATE_UNKNOWN;
    }

    /**
     * Gets provisioning step for specified provisioning id
     *
     * @return provisioning step
     */
    ProvisioningStep getProvisioningStep(final String oblafenClientId) {
        Log.add(TAG, ": getProvisioningStep: oblafenClientId=" + oblafenClientId);
        if (oblafenClientId != null) {
            OblafenClient oblafenClient = OblafenController.getInstance().getOblafenClientById(oblafenClientId);

            if (oblafenClient != null) {
                ProvisioningStep step = oblafenClient.getProvisioningStep();
                Log.addLog(TAG, ": getProvisioningStep: step=", step);
                return step;
            }
        }
        // Also returned when the id is unknown to OblafenController, so STATE_UNKNOWN does not
        // distinguish missing id from missing client.
        return ProvisioningStep.STATE_UNKNOWN;
    }

    /**
     * Provision using client credentials
     *
     * @param phoneNumber phone number
     * @param secret      client credentials associated with the phone number
     * @return true if successful
     */
    boolean provUsingCredentials(final String phoneNumber, final String secret) {
        String oblafenClientId = getClientManager().getCurrentOblafenClientId();
        if (oblafenClientId != null) {
            return provUsingCredentials(oblafenClientId, phoneNumber, secret);
        }
        return false;
    }

    /**
     * Provision using client credentials
     *
     * @param oblafenClientID provisioning id
     * @param phoneNumber   phone number
     * @param secret        client credentials associated with the phone number
     * @return true if successful
     */
    boolean provUsingCredentials(final String oblafenClientID, final String phoneNumber, final String secret) {
        try {
            // Preferences are reset before the binder check, so they are cleared even when the
            // method then returns false.
            resetPreferences(context);

            String normalizedNumber = NumberUtils.normalizeNumber(phoneNumber);
            Log.addLog(TAG, ": provUsingCredentials: oblafenClientId=", oblafenClientID, " oblafenServiceBinder=", OblafenController.getInstance().getOblafenServiceBinder());
            // Without a bound service nothing is sent and false is returned.
            if (oblafenClientID != null && OblafenController.getInstance().getOblafenServiceBinder() != null) {
                Log.addLog(TAG, ": provUsingCredentials: oblafenClientID=", oblafenClientID);
                Log.addLog(TAG, ": provUsingCredentials: normalizedNumber=", normalizedNumber);
                // Both the raw and the normalized number are passed; the raw one is not replaced
                // by the normalized form.
                OblafenController.getInstance().getOblafenServiceBinder().retryProvisioningWithCredentials(oblafenClientID, phoneNumber, secret, normalizedNumber);
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * Provision using phone number
     *
     * @param phone phone number to use for provisioning
     * @return true if successful
     * @throws IllegalPhoneFormat invalid phone number format
     */
    boolean provUsingPhoneNumber(final String phone) throws IllegalPhoneFormat {
        Log.addLog(TAG, ": provUsingPhoneNumber: phone=", phone);
        String oblafenClientId = getClientManager().getCurrentOblafenClientId();
        if (oblafenClientId != null) {
            return provUsingPhoneNumber(oblafenClientId, phone);
        }
        return false;
    }

    /**
     * Provision using phone number
     *
     * @param oblafenClientID assigned provisioning id
     * @param phone         phone number to use for provisioning
     * @return true if the number was supplied with Verizon SPC provisioning enabled
     * @throws IllegalPhoneFormat invalid phone number format
     */
    boolean provUsingPhoneNumber(final String oblafenClientID, final String phone) throws IllegalPhoneFormat {
        Log.addLog(TAG, ": provUsingPhoneNumber: phone=", phone, ", oblafenClientId=", oblafenClientID);
        if (oblafenClientID != null) {
            Log.addLog(TAG, ": provUsingPhoneNumber: oblafenClientID=", oblafenClientID);
            OblafenClient client = OblafenController.getInstance().getOblafenClientById(oblafenClientID);

            if (client != null) {
                // Normalized before branching; both branches strip the plus prefix from this
                // value, so it is expected to carry an international prefix.
                String MSISDN = NumberUtils.normalizeNumber(phone);

                Log.addLog(TAG, ": provUsingPhoneNumber: normalizedNumber=", MSISDN);

                String setting = OblafenController.getInstance().getSetting("VerizonSPC.Provisioning");
                // SPC mode expects a bare 10-digit national number; any other or missing setting
                // value takes the plain branch.
                if (setting != null && setting.equalsIgnoreCase("1")) {
                    // Removes every "+1" occurrence, not only a leading one.
                    String cleanMsisdn = MSISDN.replace("+1", "");

                    Log.addLog(TAG, ": provUsingPhoneNumber: sanitizedNumber=", cleanMsisdn);
                    // Keeps the last 10 digits, e.g. "011234567890" becomes "1234567890".
                    if (cleanMsisdn.length() > 10) {
                        cleanMsisdn = cleanMsisdn.substring(cleanMsisdn.length() - 10);
                    }

                    if (FlavorConfig.isVerizonV4BSdk || FlavorConfig.isVerizonOneTalk) {
                        // Reject the provisioning number if it matches the device's SIM card number.
                        final String phoneNumber = PhoneUtils.getMsisdn(context);
                        final String normalizedDeviceNumber = phoneNumber != null ? NumberUtils.normalizeNumber(phoneNumber) : null;
                        // Compared against the full normalized number, not the trimmed one;
                        // TextUtils.equals treats two nulls as equal.
                        if (TextUtils.equals(normalizedDeviceNumber, MSISDN)) {
                            // Thrown before the length check, so a SIM match is reported even for
                            // a short number.
                            throw new IllegalPhoneFormat(IllegalPhoneFormat.ILLEGAL_PHONE_FORMAT_TYPE.SIM, "Phone number can't be the same as SIM Card");
                        }
                    }

                    // Fewer than 10 digits left after stripping the prefix is rejected; longer
                    // input was already trimmed above.
                    if (cleanMsisdn.length() < 10) {
                        throw new IllegalPhoneFormat(IllegalPhoneFormat.ILLEGAL_PHONE_FORMAT_TYPE.NUMBER, "Phone number needs at least 10 digits.");
                    }
                    Log.addLog(TAG, ": provUsingPhoneNumber");
                    client.supplyProvisioningNumber(cleanMsisdn);

                    return true;
                } else {
                    String cleanMsisdn = MSISDN.replace("+", "");

                    Log.addLog(TAG, ": provUsingPhoneNumber");
                    // In this branch the number is supplied but the method still falls through to
                    // return false.
                    client.supplyProvisioningNumber(cleanMsisdn);
                }
            }
        }
        return false;
    }

    /**
     * Checks if received pin is correct and provision using it
     *
     * @param pin the pin given by customer
     * @return true if successful, otherwise false
     */
    boolean provUsingPin(final String pin) {
        String oblafenClientId = getClientManager().getCurrentOblafenClientId();
        if (oblafenClientId != null) {
            return provUsingPin(oblafenClientId, pin);
        }
        return false;
    }

    /**
     * Checks if received pin is correct and provision using it
     *
     * @param oblafenClientID Oblafen client Id
     * @param pin           the pin given by customer
     * @return true if successful, otherwise false
     */
    boolean provUsingPin(final String oblafenClientID, final String pin) {
        // The pin is masked in the log.
        Log.addLog(TAG, ": provUsingPin oblafenClientId=", oblafenClientID, " pin=", "***");
        try {
            resetPreferences(context);
            if (oblafenClientID != null) {
                Log.addLog(TAG, ": provUsingPhoneNumber: oblafenClientID=", oblafenClientID);
                OblafenClient client = OblafenController.getInstance().getOblafenClientById(oblafenClientID);

                if (client != null) {
                    // Success only when supplyProvisioningOTP returns 0; any other code yields
                    // false.
                    return (client.supplyProvisioningOTP(pin) == 0);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * Registers the given provisioning id and provisions an existing phone number
     *
     * @param msisdn     phone number to be provisioned
     * @param oblafenClientID the predetermined oblafenClientID to use for provisioning
     * @return the provisioning id
     */
    String provisionExistingNumber(@NonNull final String oblafenClientID, final String msisdn) {
        Log.addLog(TAG, ": provisionExistingNumber: oblafenClientId=", oblafenClientID);
        String normalizedNumber = NumberUtils.normalizeNumber(msisdn);

        OblafenController.getInstance().addOblafenClient(oblafenClientID, normalizedNumber);

        Log.addLog(TAG, ": provisionExistingNumber: oblafenServiceBinder=", OblafenController.getInstance().getOblafenServiceBinder());
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            OblafenController.getInstance().getOblafenServiceBinder().retryProvisioning(oblafenClientID);
        }
        return oblafenClientID;
    }

    /**
     * Creates new Provisioning ID and provisions it without a phone number.
     *
     * @return new provisioning id
     */
    String provisionNewNumber() {
        Log.addLog(TAG, ": provisionNewNumber:");
        // A random UUID serves as the new client id; the null number is passed to normalizeNumber
        // unchanged.
        String oblafenClientId = UUID.randomUUID().toString();
        return provisionExistingNumber(oblafenClientId, null);
    }

    /**
     * Removes a provisioning listener
     *
     * @param listener listener to be removed
     */
    void removeListener(final ProvisioningListener listener) {
        try {
            OblafenController.getInstance().getListenerManager().removeListener(listener);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Retries provisioning for current provisioning id
     */
    void retryProvisioning() {
        try {
            OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
            if (client != null && OblafenController.getInstance().getOblafenServiceBinder() != null) {
                // Client state is reset before the service is asked to retry, and only when both
                // client and binder exist.
                client.reProvisioning();
                OblafenController.getInstance().getOblafenServiceBinder().retryProvisioning(client.getOblafenClientId());
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Retries provisioning for specified provisioning id
     *
     * @param oblafenClientId assigned provisioning id
     */
    void retryProvisioning(final String oblafenClientId) {
        try {
            OblafenClient client = OblafenController.getInstance().getOblafenClientById(oblafenClientId);

            if (client != null && OblafenController.getInstance().getOblafenServiceBinder() != null) {
                client.reProvisioning();
                OblafenController.getInstance().getOblafenServiceBinder().retryProvisioning(client.getOblafenClientId());
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Silently does nothing when the service is not bound.
     */
    void retryProvisioningWithPinForgotten(@NonNull final String oblafenClientId) {
        Log.addLog(TAG, ": provisionWithPinForgotten: oblafenClientId=", oblafenClientId);
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            OblafenController.getInstance().getOblafenServiceBinder().retryProvisioningWithPinForgotten(oblafenClientId);
        }
    }
}
