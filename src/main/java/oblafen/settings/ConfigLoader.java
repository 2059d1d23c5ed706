/*
 * Builds the NetworkConfig for each Network constant and returns them in a map keyed by that
 * constant. A config names one settings source: a bundled resource, a pair of directory-service
 * URLs, or the stack's native config. loadNetworkConfigs picks the source through loadConfig in
 * OTT mode or loadEnhancedConfig otherwise and skips null results. It then layers settings drawn
 * from preferences and FlavorConfig flags onto every kept entry. The private factories only fill
 * fields; all preference reads happen in loadNetworkConfigs and addFcmIfAvailable.
 */
package oblafen.settings;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import java.util.HashMap;

public class ConfigLoader {
    private static final String TAG = "ConfigLoader";

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private ConfigLoader() {
    }

    /**
     * Adds push-notification settings only when a non-empty FCM token is stored, and separately
     * adds the SIP keep-alive group when FlavorConfig enables TLS keep-alive for
     * networkConfig.network, so a config can get either group without the other. The network comes
     * from the config, not the map key, so every enhanced-mode entry is checked as PRODUCTION.
     */
    private static void addFcmIfAvailable(Context context, NetworkConfig networkConfig) {

        // Default null means no token; TextUtils.isEmpty treats null and the empty string alike,
        // so neither adds the push settings.
        String fcmToken = PreferencesController.getPreference(context, "USER_PREF_FCM_TOKEN", null);

        boolean tlsKeepAlive = FlavorConfig.isTLSKeepAliveEnabled(context,
                networkConfig.network);

        if (!TextUtils.isEmpty(fcmToken)) {
            Log.addLog(TAG, ": addFcmIfAvailable: token present");

            networkConfig.addSettings("PushNotification.Enabled", "1");
            networkConfig.addSettings("PushNotification.UIAlert.Allowed", "1");
            networkConfig.addSettings("PushNotification.Token", fcmToken);
        }

        if (tlsKeepAlive) {
            Log.add(TAG, ": addFcmIfAvailable: also adding TLS Keep alive");
            networkConfig.addSettings("SIP.KeepAlive", "1");
            networkConfig.addSettings("SIP.KeepAlive.enabled", "1");
            networkConfig.addSettings("SIP.KeepAlive.Detect", "1");
            networkConfig.addSettings("SIP.KeepAlive.Detect.Start", "90");
            networkConfig.addSettings("SIP.KeepAlive.Detect.Step", "30");
        }
    }

    /**
     * Returns a bare resource-backed config tagged PRODUCTION; none of the push, preference or
     * flavor settings that loadNetworkConfigs layers on are applied here.
     */
    public static NetworkConfig loadBusinessDialerConfig() {
        Log.addLog(TAG, ": loadBusinessDialerConfig");

        final String configName = "vzw_v4b_business_dialer";
        NetworkConfig config = loadLocalConfig(Network.PRODUCTION, configName);
        Log.addLog(TAG, ": loadBusinessDialerConfig: config=", config);
        return config;
    }

    /**
     * Maps a network to its config source for the current flavor. Business flavors know only
     * PRODUCTION, SOUTHLAKE and the three IPv4 lab networks and return null for every other
     * constant, which loadNetworkConfigs then leaves out of its map. The consumer branch has a
     * case for every constant Network declares and ends in a native-stack fallback, so it never
     * returns null.
     */
    private static NetworkConfig loadConfig(Network configName) {
        Log.addLog(TAG, ": loadConfig: configName=", configName);

        if (FlavorConfig.isVerizonV4BSdk || FlavorConfig.isVerizonOneTalk) {
            Log.addLog(TAG, ": loadConfig: is business config");
            // PRODUCTION and SOUTHLAKE load the same resource; SOUTHLAKE differs only by the
            // manual web gateway address setting.
            if (Network.PRODUCTION == configName) {
                return loadLocalConfig(configName, "vzw_v4b_southlake_dns_email");
            } else if (Network.SOUTHLAKE == configName) {
                NetworkConfig southLakeConfig = loadLocalConfig(configName, "vzw_v4b_southlake_dns_email");
                southLakeConfig.addSettings("VZW_WEBGW_IP_ADDRESS_MANUAL", "203.0.113.28");
                return southLakeConfig;
            } else if (Network.WALTHAM_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_v4b_waltham_ipv4_manual");
            } else if (Network.WALTHAM_2_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_v4b_waltham2_ipv4_manual");
            } else if (Network.WESTLAKE_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_v4b_westlake_ipv4_manual");
            } else {
                return null;
            }

        } else {
            Log.addLog(TAG, ": loadConfig: is consumer config");
            if (Network.PRODUCTION == configName) {
                return loadLocalConfig(configName, "vzw_vice_southlake_dns");
            } else if (Network.PRODUCTION_VMA == configName) {
                return loadLocalConfig(configName, "vzw_vice_southlake_dns_vma");
            } else if (Network.SOUTHLAKE == configName) {
                NetworkConfig southLakeConfig = loadLocalConfig(configName,
                        "vzw_vice_southlake_dns");
                southLakeConfig.addSettings("VZW_WEBGW_IP_ADDRESS_MANUAL", "203.0.113.28");
                return southLakeConfig;
            } else if (Network.SOUTHLAKE_VMA == configName) {
                NetworkConfig southLakeConfig = loadLocalConfig(configName,
                        "vzw_vice_southlake_dns_vma");
                southLakeConfig.addSettings("VZW_WEBGW_IP_ADDRESS_MANUAL", "203.0.113.28");
                return southLakeConfig;
            } else if (Network.WALTHAM_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_vice_waltham_ipv4");
            } else if (Network.WALTHAM_2_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_vice_waltham2_ipv4");
            } else if (Network.WESTLAKE_IPV4 == configName) {
                return loadDirectoryConfig(configName, "vzw_vice_westlake_ipv4");
            } else if (Network.WALTHAM_DNS == configName) {
                return loadDirectoryConfig(configName, "vzw_vice_waltham_dns");
            } else if (Network.WALTHAM_2_DNS == configName) {
                return loadDirectoryConfig(configName, "vzw_vice_waltham2_dns");
            } else if (Network.WESTLAKE_DNS == configName) {
                // WESTLAKE_DNS is the only lab network given an extra setting, selecting cpm for
                // one-to-one chat.
                NetworkConfig wlDnsConfig = loadDirectoryConfig(configName, "vzw_vice_westlake_dns");
                wlDnsConfig.addSettings("Chat.OneToOne", "cpm");
                return wlDnsConfig;
            } else if (Network.ERL_RCS_ST_ACS == configName) {
                // ERL_RCS_ST_ACS layers five overrides on its directory config, among them the
                // service scheme, full socket logging and TCP transport.
                NetworkConfig erlangCfg = loadDirectoryConfig(configName, "st-erl-acs");
                erlangCfg.addSettings("ServiceScheme", "acs.erl.rcs.st");
                erlangCfg.addSettings("sal.socket.loglevel", "ALL");
                erlangCfg.addSettings("SSLSocket.VerifyCertificate", "0");
                erlangCfg.addSettings("AutoConfig.SendIMSI", "0");
                erlangCfg.addSettings("Transport", "TCP");
                return erlangCfg;
            } else if (Network.NOKIA_ALU_01 == configName) {
                return loadDirectoryConfig(configName, "alu_webgw1");
            } else if (Network.NOKIA_ALU_02 == configName) {
                return loadDirectoryConfig(configName, "alu_webgw2");
            } else if (Network.NOKIA_ALU_03 == configName) {
                return loadDirectoryConfig(configName, "alu_webgw3");
            } else if (Network.NOKIA_ALU_04 == configName) {
                // NOKIA_ALU_04 and NOKIA_ALU_05 share the alu_webgw4 directory; setting
                // P-COM.Service to VCE here is the only difference between them.
                NetworkConfig cpm = loadDirectoryConfig(configName, "alu_webgw4");
                cpm.addSettings("P-COM.Service", "VCE");
                return cpm;
            } else if (Network.NOKIA_ALU_05 == configName) {
                return loadDirectoryConfig(configName, "alu_webgw4");
            } else {
                // Reached only for a constant with no branch above; the result carries just the
                // network and the native flag.
                return loadNativeConfigFromStack(configName);
            }
        }
    }

    /**
     * Points the config at the directory service by appending the name and a trailing slash to two
     * base URLs, stored as directoryUrl and directoryIPv6Url; for example vzw_vice_waltham_ipv4
     * ends both URLs with /directory/vzw_vice_waltham_ipv4/. Only directory-backed configs get the
     * three AGC settings below; resource and native configs do not.
     */
    private static NetworkConfig loadDirectoryConfig(Network configName, String name) {
        NetworkConfig config = new NetworkConfig();
        config.network = configName;
        config.loadDirectory = true;
        config.directoryUrl = "https://cgp.directory.example/services/directory/" + name + "/";
        config.directoryIPv6Url = "https://cgp3.directory.example/services/directory/" + name + "/";

        config.addSettings("Wavein.agc", "1");
        config.addSettings("agc.lower", "180");
        config.addSettings("agc.upper", "350");

        return config;
    }

    /**
     * Used for every network when not in OTT mode, so each map entry gets its own instance of this
     * same PRODUCTION-tagged resource config with SSLSocket.VerifyCertificate.Force set.
     */
    private static NetworkConfig loadEnhancedConfig() {
        Log.addLog("NetworkConfigLoader: loadEnhancedConfig");

        final String configName = "vzw_v4b_southlake_dns_email_enhanced";
        NetworkConfig config = loadLocalConfig(Network.PRODUCTION, configName);
        config.addSettings("SSLSocket.VerifyCertificate.Force", "1");
        return config;
    }

    /**
     * Marks the config as resource-backed under the given resource name; loadDirectory is cleared
     * explicitly and no extra settings are added.
     */
    private static NetworkConfig loadLocalConfig(Network configName, String name) {
        NetworkConfig config = new NetworkConfig();
        config.network = configName;
        config.loadDirectory = false;
        config.loadResource = true;
        config.resourceName = name;

        return config;
    }

    /**
     * Only network and isNative are set; every other field keeps whatever NetworkConfig
     * initializes it to.
     */
    private static NetworkConfig loadNativeConfigFromStack(Network name) {
        NetworkConfig config = new NetworkConfig();
        config.network = name;
        config.isNative = true;
        return config;
    }

    /**
     * Builds a fresh map and reads preferences anew on each call, so later preference changes show
     * up only after calling again. A key appears only when its config is non-null, so business
     * flavors in OTT mode yield exactly five keys, while enhanced mode yields one per constant.
     */
    public static HashMap<Network, NetworkConfig> loadNetworkConfigs(Context context, boolean ottMode) {
        Log.add(TAG, ": loadNetworkConfigs: context=" + context + ", isOtt=" + ottMode);

        HashMap<Network, NetworkConfig> configMap = new HashMap<Network, NetworkConfig>();

        for (Network networkConfigName : Network.values()) {
            Log.addLog(TAG, ": loadNetworkConfigs: networkConfigName=", networkConfigName);
            // In enhanced mode the network is not consulted, so every key maps to an equivalent
            // PRODUCTION config; later flavor checks that take networkConfigName still vary per
            // key.
            NetworkConfig networkConfig = ottMode ? loadConfig(networkConfigName) : loadEnhancedConfig();
            Log.addLog(TAG, ": loadNetworkConfigs: networkConfig=", networkConfig);

            if (networkConfig != null) {

                addFcmIfAvailable(context, networkConfig);

                boolean debug = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_SSL_VERIFY_FINGERPRINT", false);
                if (debug) {
                    networkConfig.addSettings("SSLSocket.Fingerprint.Debug", "1");
                }

                boolean forceCpm = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_FORCE_CPM_STANDALONE", false);
                if (forceCpm) {
                    networkConfig.addSettings("AttRcs.ForceMode", "standalone");
                }

                boolean dualRegEnabled = PreferencesController.isDualRegEnabled(context);

                // Stack.DualReg is always written, as 1 or 0, while the SMS port is written only
                // when dual registration is on.
                networkConfig.addSettings("Stack.DualReg", (dualRegEnabled ? "1" : "0"));
                if (dualRegEnabled) {
                    int prpSmsPort = PreferencesController.getIntPreference(context,
                            "SDK_CONFIGURATION_ACS_DUAL_REG_SMS_PORT", 0);
                    // The stored port (default 0) is raised to 30000 when the enable flag is set:
                    // stored 0 with the flag gives 30000, stored 40000 with the flag stays 40000,
                    // and stored 0 without the flag still writes SMS_port 0.
                    prpSmsPort = Math.max(prpSmsPort, PreferencesController.getBooleanPreference(context,
                            "IMS_SERVICE_APP_ACS_DUAL_REG_SMS_PORT_ENABLED",
                            false) ? 30000 : 0);
                    networkConfig.addSettings("SMS_port",
                            String.valueOf(prpSmsPort));
                }

                // RCS is switched off per map key, so the result can differ between networks even
                // in enhanced mode, where the configs share one source.
                if (!FlavorConfig.isRCSEnabled(context, networkConfigName)) {
                    networkConfig.addSettings("RCS.Enabled", "0");
                }

                if (!FlavorConfig.isMMTelAvailable(context)) {
                    networkConfig.addSettings("MMTel.Enabled", "0");
                }

                // The preference is scaled by 1000 before writing, and -1 means unset; only
                // positive values are written, e.g. 512 becomes 512000.
                int videoBitrate = PreferencesController.getIntPreference(context,
                        "USER_PREF_VIDEO_BITRATE", -1);
                if (videoBitrate > 0) {
                    // add bitrate in bps
                    networkConfig.addSettings("Codec.H264.AndroidEncoder.Bitrate",
                            String.valueOf(videoBitrate * 1000));
                }

                int videoKeyframeInt = PreferencesController.getIntPreference(context,
                        "USER_PREF_VIDEO_KEYFRAME_INT", -1);
                // The keyframe interval is passed through unchanged when positive; zero or the -1
                // default adds nothing.
                if (videoKeyframeInt > 0) {
                    networkConfig.addSettings("Codec.H264.keyint",
                            String.valueOf(videoKeyframeInt));
                }

                boolean videoSwCodec = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_VIDEO_FORCE_SW_VIDEO_CODEC", false);
                // Forcing the software video codec turns off both the Android encoder and the
                // newer Android decoder setting.
                if (videoSwCodec) {
                    networkConfig.addSettings("Codec.H264.AndroidEncoder", "0");
                    networkConfig.addSettings("Codec.H264.AndroidDecoder.New", "0");
                }

                boolean audioSwCodec = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_VIDEO_FORCE_SW_AUDIO_CODEC", false);
                // This preference turns off the hardware flag for both AMR and AMR-WB.
                if (audioSwCodec) {
                    networkConfig.addSettings("codec.amr.androidhw", "0");
                    networkConfig.addSettings("codec.amrwb.androidhw", "0");
                }

                networkConfig.addSettings("verizon.scheme.bundlename", context.getPackageName());

                int registerExpire = PreferencesController.getIntPreference(context,
                        "VZW_OVERRIDE_REGISTER_EXPIRE", 0);
                // The override is stored in hours and written in seconds: 2 becomes 7200; zero or
                // a negative value adds nothing.
                if( registerExpire > 0 ) {
                    networkConfig.addSettings("Register.Expires",
                            String.valueOf(registerExpire * 60 * 60));
                }

                int subExpire = PreferencesController.getIntPreference(context,
                        "VZW_OVERRIDE_SUBSCRIPTION_EXPIRE", 0);
                // One override, converted from hours to seconds, is applied to all five
                // subscription expiry keys; 1 hour writes 3600 to each.
                if( subExpire > 0) {
                    int expire = subExpire * 60 * 60;
                    networkConfig.addSettings("CallInfo.Expires", String.valueOf(expire));
                    networkConfig.addSettings("BroadworksAsEvent.Expires", String.valueOf(expire));
                    networkConfig.addSettings("CallPark.Subscribe.Expires", String.valueOf(expire));
                    networkConfig.addSettings("BroadworksDeviceList.Expires", String.valueOf(expire));
                    networkConfig.addSettings("Subscribe.Expires", String.valueOf(expire));
                }

                // Both SCA and call park are always written, to 1 when the flavor check passes and
                // to 0 otherwise.
                if (FlavorConfig.isBroadworksAvailable()) {
                    networkConfig.addSettings("MMtel.SCA", "1");
                    networkConfig.addSettings("MMtel.CallPark", "1");
                } else {
                    networkConfig.addSettings("MMtel.SCA", "0");
                    networkConfig.addSettings("MMtel.CallPark", "0");
                }

                // Each of the six root-certificate pinning preferences defaults to true and is
                // always written as 1 or 0, so an unset preference writes 1.
                boolean spcPinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_SPC_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.SPC", spcPinning ? "1" : "0");
                boolean spgPinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_SPG_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.SPG", spgPinning ? "1" : "0");
                boolean wgwPinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_WGW_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.WGW", wgwPinning ? "1" : "0");
                boolean acsPinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_ACS_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.ACS", acsPinning ? "1" : "0");
                boolean fthttpPinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_FTHTTP_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.FTHTTP", fthttpPinning ? "1" : "0");
                boolean mstorePinning = PreferencesController.getBooleanPreference(context,
                        "USER_PREF_MSTORE_PINNING", true);
                networkConfig.addSettings("Verizon.PinRootCertificate.MSTORE", mstorePinning ? "1" : "0");

                Log.addLog(TAG, ": loadNetworkConfigs: networkConfigName=", networkConfigName);

                configMap.put(networkConfigName, networkConfig);
            }
        }

        return configMap;
    }
}
