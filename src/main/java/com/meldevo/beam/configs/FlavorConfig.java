package com.meldevo.beam.configs;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.settings.Network;
import oblafen.settings.PreferencesController;
import oblafen.settings.Product;

/**
 * Build-flavor switches held as mutable statics. Derived flags such as isVerizonBusinessClient and
 * isVerizonVice are computed once at class initialization, so changing a base flag later does not
 * update them.
 */
public class FlavorConfig
{
    private static String TAG = "FlavorConfig";


    public static final String ONE_TALK_PROD = "oneTalkProd";
    public static final String ONE_TALK_TEST = "oneTalkTest";
    public static final String BD_PROD = "bdProd";
    public static final String BD_TEST = "bdTest";
    public static final String V4B_SDK_PROD = "v4bSdkProd";
    public static final String V4B_SDK_TEST = "v4bSdkTest";
    public static final String VICE_PROD = "viceProd";
    public static final String VICE_TEST = "viceTest";
    public static final String VICE_SDK_PROD = "viceSdkProd";
    public static final String VICE_SDK_TEST = "viceSdkTest";

    /** Set the feature - One Talk Prod. */
    public static boolean isVerizonOneTalk = true;
    public static boolean isVerizonOneTalkProd = true;
    public static boolean isVerizonOneTalkTest;

    /** Set the feature - Business Dialer. */
    public static boolean isVerizonBD;
    public static boolean isVerizonBDProd;
    public static boolean isVerizonBDTest;

    /** Set the feature - V4B SDK. */
    public static boolean isVerizonV4BSdk;
    public static boolean isVerizonV4BSdkProd;
    public static boolean isVerizonV4BSdkTest;

    public static boolean isNokiaConfig = false;
    public static boolean isTasConfig = false;
    public static boolean isMavenirConfig = false;

    public static boolean isMultiMdnEnabled = false;
    /**
     * With the defaults shown, isVerizonOneTalk is true, so this is true. Non-short-circuit | is
     * used, and on booleans it gives the same result as ||.
     */
    public static boolean isVerizonBusinessClient = isVerizonOneTalk | isVerizonBD | isVerizonV4BSdk;

    public static boolean isVerizonViceRef = false;
    public static boolean isVerizonViceRefTest = false;
    public static boolean isVerizonViceRefProd = false;

    public static boolean isVerizonViceSdk = false;
    public static boolean isVerizonViceSdkTest = false;
    public static boolean isVerizonViceSdkProd = false;

    /** Set Vice Ref generation feature. */
    public static boolean isVerizonVice = isVerizonViceRef | isVerizonViceSdk;

    public static boolean isSupportingUP23()
    {
        return true;
    }

    public static Network getDefaultNetwork()
    {
        // Nokia takes precedence over every Verizon flavor. With no flavor set, the fallback is
        // SOUTHLAKE.
        return (isNokiaConfig) ? Network.NOKIA_ALU_01 :
            (isVerizonV4BSdk ||  isVerizonOneTalk || isVerizonBD) ? Network.PRODUCTION : Network.SOUTHLAKE;
    }

    public static Network getNetwork(final Context context)
    {
        /*
         * Network stored as a preference
         */
        String networkPreference = PreferencesController.getPreference(context,
                "SETTING_NETWORK_CONFIG",
                getDefaultNetwork().name);
        // The stored preference holds the network name. The default is the name of the flavor
        // default, so a missing preference yields getDefaultNetwork().
        return Network.create(networkPreference);
    }

    public static Product getProduct()
    {
        // Order sets precedence when several flags are true, for example a build with both
        // isVerizonBD and isVerizonOneTalk reports BUSINESS_DIALER.
        if (isNokiaConfig)
            return Product.NOKIA;
        if (isTasConfig)
            return Product.TAS;
        if (isMavenirConfig)
            return Product.MAVENIR;
        if (isVerizonViceSdk)
            return Product.VICE_SDK;
        if (isVerizonViceRef)
            return Product.VICE_REF_CLIENT;
        if (isVerizonBD)
            return Product.BUSINESS_DIALER;
        if (isVerizonV4BSdk)
            return Product.V4B_SDK;
        if (isVerizonOneTalk)
            return Product.ONE_TALK;

        return Product.SUMMIT;
    }

    /**
     * Returns true if MMTel is available, false otherwise.
     * It is not available if either of the following holds:
     * -the MMTel setting has been disabled.
     * -the DualReg setting has been enabled.
     *
     */
    public static boolean isMMTelAvailable(final Context context)
    {
        boolean mmtelDisabled = PreferencesController.getBooleanPreference(context,
            "USER_PREF_MMTEL_DISABLED", false);
        boolean isDualRegisterAvailable = PreferencesController.isDualRegEnabled(context);

        Log.add(TAG, ": isMMTelAvailable: isMMTelDisabled=", mmtelDisabled
            , ", isDualRegistrationAvailable=", isDualRegisterAvailable
        );
        // Dual registration alone disables MMTel even when the user has not turned MMTel off.
        return !mmtelDisabled && !isDualRegisterAvailable;
    }

    /**
     * Returns true if broadworks is available, false otherwise.
     * It is available for One Talk builds.
     *
     */
    public static boolean isBroadworksAvailable()
    {
        return isVerizonOneTalk;
    }

    /**
     * Returns true if only one call at a time is allowed, false otherwise.
     * It is allowed only for the v4b sdk.
     *
     */
    public static boolean isOnlyOneCallAvailable()
    {

        return isVerizonV4BSdk;
    }

    /**
     * Returns true if only one connected MDN is supported, false otherwise.
     * This is the case for the v4b sdk.
     *
     */
    public static boolean isSupportingOnlyOneConnectedMdn()
    {

        return isVerizonV4BSdk;
    }

    /**
     * Returns TLS Keep Alive is enabled or not based in the network configuration.
     * Will be enabled if network configuration is Waltham, if the keep alive preference is set,
     * or if there is no FCM token.
     */
    public static boolean isTLSKeepAliveEnabled(final Context context,  Network networkName)
    {
        // Only the four Waltham networks enable keep-alive on their own. The preference and the
        // token check below can only add to it, never turn it off.
        boolean isNWConfiguredForKeepAlive = ((networkName == Network.WALTHAM_DNS)
             || (networkName == Network.WALTHAM_IPV4)
             || (networkName == Network.WALTHAM_2_DNS)
             || (networkName == Network.WALTHAM_2_IPV4)) ? true : false;

        isNWConfiguredForKeepAlive |=  PreferencesController.getBooleanPreference(context,
            "USER_PREF_TLS_KEEP_ALIVE", false);

        String fcmToken = PreferencesController.getPreference(context, "USER_PREF_FCM_TOKEN", null);
        // No FCM token, whether null or empty, forces keep-alive on regardless of network or
        // preference.
        if (TextUtils.isEmpty(fcmToken)) isNWConfiguredForKeepAlive = true;
        Log.add(TAG, ": isTLSKeepAliveEnabled: isTLSKeepAliveEnabled=" + isNWConfiguredForKeepAlive
            + ", networkName=" + networkName
        );

        return isNWConfiguredForKeepAlive;
    }

    /**
     * Returns true if RCS is available, false otherwise.
     * It is available if it is a Vice build, the network is not Nokia and the API version is at least 3.
     *
     * @param networkName is used to get the network name.
     * @param context is used to get the local variables and check if any respective flag is enabled.
     */
    public static boolean isRCSAvailable(final Context context, Network networkName)
    {
        // A missing API version defaults to 2, which fails the check against 3, so RCS stays
        // unavailable until a version is stored.
        final int apiVersion =
            PreferencesController.getIntPreference(context, "USER_PREF_API_VERSION", 2);

        Log.add(TAG, ": isRCSAvailable: isVerizonViceRef=" + isVerizonViceRef + ", isVerizonViceSdk="
            , isVerizonViceSdk + ", networkName=" + networkName
            , ", apiVersion=", apiVersion

        );
        return ((isVerizonViceRef)|| isVerizonViceSdk)
               && !networkName.isNokia() && apiVersion >= 3;
    }


    /**
     * Returns true if RCS is enabled, false otherwise.
     * It is enabled if it is a Vice build, the network is not Nokia, the API version is at least 3
     * and RCS has not been disabled.
     *
     * @param networkName is used to get the network name.
     * @param context is used to get the local variables and check if any respective flag is enabled.
     */
    public static boolean isRCSEnabled(final Context context, Network networkName)
    {
        final int apiVersion =
            PreferencesController.getIntPreference(context, "USER_PREF_API_VERSION", 2);

        boolean isRCSImsServiceAppDisabled =
            PreferencesController.getBooleanPreference(context, "USER_PREF_RCS_DISABLED", false);

        boolean isRCSSDKConfigurationDisabled =
            PreferencesController.getBooleanPreference(context, "SETTING_RCS_CONFIGURATION_DISABLED", false);

        Log.add(TAG, ": isRCSEnabled: isVerizonViceRef=" + isVerizonViceRef + ", isVerizonViceSdk="
            , isVerizonViceSdk + ", networkName=" + networkName
            , ", apiVersion=", apiVersion
            , ", isRCSImsServiceAppDisabled=", isRCSImsServiceAppDisabled
            , ", isRCSSDKConfigurationDisabled=", isRCSSDKConfigurationDisabled

        );
        return ((isVerizonViceRef)|| isVerizonViceSdk)
               && !networkName.isNokia() && apiVersion >= 3 && !isRCSImsServiceAppDisabled && !isRCSSDKConfigurationDisabled;
    }

    public static String getBuildRevision(final Context context)
    {
        String buildRevision = PreferencesController.getPreference(context,
"USER_PREF_GIT_REVISION",
            null);
        return buildRevision;
    }
    /**
     * Returns the multi MDN content provider authority for the current customer, or null if unknown.
     */
    public static String getMultiMdnContentProviderAuthority()
    {
        String authority;
        // The ordering matches getProduct for these five flavors, so Vice SDK wins over Vice Ref,
        // which wins over the Verizon business flavors. The same chain is repeated in every
        // authority method below and must stay in step with it.
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.multimdn.db";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.multimdn.db";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.multimdn.db";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.multimdn.db";
        else if (isVerizonOneTalk)
            authority = "com.meldevo.oblafen.multimdn.db";
        else
        {
            authority = null;
            // The logged text is a fixed flavor-name string, not the actual active flavor.
            Log.add(TAG, ": getMultiMdnContentProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;
    }

    /**
     * Returns the contacts content provider authority for the current customer, or null if unknown.
     */
    public static String getContactsContentProviderAuthority()
    {
        String authority;
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.contacts.custom.db";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.contacts.custom.db";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.contacts.custom.db";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.contacts.custom.db";
        else if (isVerizonOneTalk)
            authority = "com.meldevo.oblafen.contacts.custom.db";
        else
        {
            authority = null;
            Log.add(TAG, ": getContactsContentProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;
    }

    /**
     * Returns the quick response content provider authority for the current customer, or null if unknown.
     */
    public static String getQuickResponseContentProviderAuthority()
    {
        String authority;
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.quickresponse.db";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.quickresponse.db";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.quickresponse.db";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.quickresponse.db";
        else if (isVerizonOneTalk)
            authority = "com.meldevo.oblafen.quickresponse.db";
        else
        {
            authority = null;
            Log.add(TAG, ": getQuickResponseContentProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;
    }

    /**
     * Returns the call history content provider authority for the current customer, or null if unknown.
     */
    public static String getCallHistoryContentProviderAuthority()
    {
        String authority;
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.callhistory.custom.db";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.callhistory.custom.db";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.callhistory.custom.db";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.callhistory.custom.db";
        else if (isVerizonOneTalk)
            authority = "com.meldevo.oblafen.callhistory.custom.db";
        else
        {
            authority = null;
            Log.add(TAG, ": getCallHistoryContentProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;
    }

    /**
     * Returns the user preference content provider authority for the current customer, or null if unknown.
     */
    public static String getUserPreferenceContentProviderAuthority()
    {
        String authority;
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.preferences.content";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.preferences.content";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.preferences.content";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.preferences.content";
        else if (isVerizonOneTalk)
            authority = "oblafen.v4b.preferences.content";
        else
        {
            authority = null;
            Log.add(TAG, ": getUserPreferenceContentProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;
    }

    /**
     * Returns the file provider authority for the current customer, or null if unknown.
     */
    public static String getFileProviderAuthority()
    {
        String authority;
        if (isVerizonViceSdk)
            authority = "com.meldevo.vicesdk.fileprovider";
        else if (isVerizonViceRef)
            authority = "com.meldevo.vice.fileprovider";
        else if (isVerizonBD)
            authority = "com.meldevo.v4b.bd.fileprovider";
        else if (isVerizonV4BSdk)
            authority = "com.meldevo.v4bsdk.fileprovider";
        else if (isVerizonOneTalk)
            authority = "com.meldevo.oblafen.fileprovider";
        else
        {
            authority = null;
            Log.add(TAG, ": getFileProviderAuthority: exception: unknown customer: "
                    , "oneTalkProd");
        }
        return authority;

    }
}
