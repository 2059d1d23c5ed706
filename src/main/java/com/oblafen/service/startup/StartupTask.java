package com.oblafen.service.startup;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.text.TextUtils;

import com.oblafen.service.OblafenServiceController;
import com.oblafen.service.ServiceEventBroadcaster;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.ndk.sal.opensl.OpenSLWaveAudio;
import com.meldevo.nexosapi.R;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import oblafen.ServiceFault;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.AppMode;
import oblafen.settings.ConfigLoader;
import oblafen.settings.Network;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;
import oblafen.settings.Product;
import oblafen.startup.StartupException;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

/**
 * Task for the startup of the Oblafen Service and stack.
 *
 */
public class StartupTask extends StartupParentTask {
	/** Class log tag */
	private static String logTag = "StartupTask";

	/** Startup listener used for inform about startup process results */
	private final StartupListener listener;

	/** Application context */
	private final Context context;

	/** reference to service */
	private final ServiceEventBroadcaster service;

	/** network configuration if it was successfully selected */
	private NetworkConfig networkConfig;

	/** list of loaded network configurations */
	private HashMap<Network, NetworkConfig> networkConfigs;

	/** indicates the startup sequence should be stopped */
	private boolean aborted;

	/** To receive startup sequence events */
	public interface StartupListener {
		/** On the startup complete */
		void onStartupComplete();

		/**
		 * On the startup failed
		 * 
		 * @param faultId
		 *            - detail fault id
		 * @param faultInfo
		 *            - short console description
		 */
		void onStartupFailed(ServiceFault faultId, String faultInfo);
	}

	public StartupTask(Context context, ServiceEventBroadcaster service,
			StartupListener listener) {
		super(TaskType.STARTUP);
		this.context = context;
		this.service = service;
		this.listener = listener;
	}

	/**
	 * Fails if the device is not supported.
	 * 
	 * @throws StartupException
	 */
	private void checkDevice() throws StartupException {
		Log.add(logTag, ": checkDevice");

		if (DeviceType.isDeviceUnsupported()) {
			throw new StartupException(ServiceFault.FAULT_DEVICE_NOT_SUPPORTED,
					"Device is not supported");
		}
	}

	/**
	 * Runs the license check and then the version check. When the preference is off, which is its
	 * default, the license check is only marked as ignored and startup continues.
	 */
	private void checkVersion() throws StartupException {
		try {
			Log.add(logTag, ": checkVersion");

			final Product product = FlavorConfig.getProduct();
			Log.add(logTag, ": checkVersion: product=", product);

			final ClientLicensingAbstract licensing = OblafenController
					.getOblafenManager().getClientLicensing();

			final boolean isVersionCheckEnabled = PreferencesController
					.getBooleanPreference(context,
							"USER_PREF_VERSION_CHECK_ENABLED",
							false);

			if (!isVersionCheckEnabled) {
				Log.add(logTag, ": checkVersion: no version server check");

				// mark this check as ignored
				licensing.ignoreLicenseCheck();
				return;
			}

			Log.add(logTag, ": checkVersion: product=", product);

			final String versionName = PreferencesController.getPreference(
					context,
					"USER_PREF_APPLICATION_VERSION",
					ApplicationUtils.getVersionName(context));
			Log.add(logTag, ": checkVersion: versionName=", versionName);

			Log.add(logTag, ": checkVersion: Check license + version");

			Log.add(logTag, ": checkVersion: start license check");
			licensing.checkLicense(product.name, versionName);
			// Blocks the startup thread until the licensing result arrives. An interrupt is turned
			// into FAULT_ERROR_CHECKING_VERSION.
			licensing.waitForResult();

			// A result of 0 is treated as success. Any other result goes through IOException and
			// is reported with the server-unreachable message.
			if (licensing.licenseResult() == 0) {
				Log.add(logTag, ": checkVersion: license check success");

				Log.add(logTag, ": checkVersion: start version check");
				final ClientVersion clientVersion = licensing
						.getClientVersion();
				Log.add(logTag, ": checkVersion: result=", clientVersion.result);

				final boolean isAllowedToSignIn = clientVersion
						.isAllowedToSignIn();
				Log.add(logTag, ": checkVersion: isAllowedToSignIn=",
						isAllowedToSignIn);

				// The license is valid but this version may not sign in. This is reported as
				// FAULT_INVALID_VERSION, not as a checking error.
				if (!isAllowedToSignIn) {
					throw new StartupException(
							ServiceFault.FAULT_INVALID_VERSION,
							context.getString(R.string.startup_fault_info_version));
				}
			} else {
				Log.add(logTag, ": checkVersion: license check fail");

				throw new IOException("Failed to reach licensing server");
			}
		} catch (InterruptedException e) {
			Log.add(logTag, ": checkVersion: interrupted");
			throw new StartupException(ServiceFault.FAULT_ERROR_CHECKING_VERSION,
					context.getString(R.string.startup_fault_info_version));
		} catch (IOException e) {
			Log.add(logTag, ": checkVersion: io exception");
			throw new StartupException(ServiceFault.FAULT_ERROR_CHECKING_VERSION,
					context.getString(R.string.startup_fault_info_version_server));
		}
	}

	/**
	 * Returns an absolute path that always ends in "/". mkdirs failures are not checked, so the
	 * directory may not exist.
	 */
	private static String createMediaDirectory(Context context) {
		final File mediaDirectory;
		if (FlavorConfig.isVerizonViceSdk) {
			mediaDirectory = new File(context.getFilesDir(), "verizon_media");
		} else {
			mediaDirectory = new File(context.getFilesDir(), "summit_media");
		}
		mediaDirectory.mkdirs();
		return mediaDirectory.getAbsolutePath() + "/";
	}

	/**
	 * Select a network config to load. Returns default network config if required network config is
	 * missing. Returns required network config otherwise
	 * 
	 * @return Network
	 */
	private Network selectNetwork() {
		// Falls back to the default network when no configuration was loaded for the flavor's
		// network.
		final Network network = FlavorConfig.getNetwork(context);

		// check required network config is present
		if (networkConfigs.get(network) == null) {
			return FlavorConfig.getDefaultNetwork();
		}
		return network;
	}

	/**
	 * Checks application has all necessary permissions to continue working {@throws
	 * StartupException }
	 */
	private void checkPermissions() throws StartupException {
		final boolean hasAllMandatoryStartupPermissions = PermissionHelper
				.hasAllMandatoryStartupPermissions(context);
		Log.addLog(logTag, ": hasAllStartupPermissions=",
				hasAllMandatoryStartupPermissions);

		if (!hasAllMandatoryStartupPermissions) {
			throw new StartupException(
					ServiceFault.FAULT_STARTUP_PERMISSION_MISSING,
					context.getString(R.string.startup_fault_info_permission));
		}
	}

	private void initStack() throws StartupException {
		Log.add(logTag, ": initStack");

		// Audio is initialized before the controller, and the listeners are registered only after
		// the controller initializes with the selected networkConfig. Any Throwable, native errors
		// included, becomes FAULT_FAILED_TO_INIT_STACK.
		try {
			OpenSLWaveAudio.initialize(context);
			OblafenController.getInstance().init(networkConfig, context);
			service.registerListeners();
			// done initializing beam
		} catch (Throwable e) {
			Log.printStackTrace(e);
			throw new StartupException(ServiceFault.FAULT_FAILED_TO_INIT_STACK,
					context.getString(R.string.startup_fault_info_init_stack));
		}
	}

	/**
	 * The order matters. The remote profile is fetched first, so the local values added afterwards
	 * are layered on top of the server settings. oblafen_options_enabled is copied only when the
	 * server did not set it. The other copied keys are added whenever the local value exists.
	 */
	private void initWithNetworkConfig(final Network configIndex,
			final NetworkConfig networkConfig) throws IOException {
		Log.add(logTag, ": initWithNetworkConfig: configIndex=" + configIndex
				+ ", networkConfig=" + networkConfig);

		SettingsController2 settingsControllerV2 = SettingsController2.getInstance();

		PreferencesController.setPreference(context,
				"SETTING_NETWORK_CONFIG",
				configIndex.name);

		// read remote network profile in synchronous mode
		networkConfig.fetchSettingsFromServer(context);

		// Transfer overlay specific settings from SettingsControllerV2. Add transferred
		// Option in this section
		String oblafenOptions = settingsControllerV2.getSetting("oblafen_options_enabled");
		String networkConfigOblafenOption = networkConfig.getSetting("oblafen_options_enabled");
		// If overlay specific Option is not set from remote -> set local value
		if (oblafenOptions != null) {
			if (networkConfigOblafenOption == null) {
				// The local value is used only as a fallback. A value from the server always wins
				// for this key.
				networkConfig.addSettings("oblafen_options_enabled", oblafenOptions);
				Log.add(logTag, ": initWithNetworkConfig: set OBLAFEN_OPTIONS_ENABLED value to ", oblafenOptions);
			}
		}

		final String RCS_SEND_FT_THUMBNAIL = "RCS_SEND_FT_THUMBNAIL";
		String rcsSendThumbnail = SettingsController2.getInstance().getSetting(RCS_SEND_FT_THUMBNAIL);
		if (rcsSendThumbnail != null) {
            networkConfig.addSettings(RCS_SEND_FT_THUMBNAIL, rcsSendThumbnail);
        }

		// Define directly base on hardware support
		boolean isHardwareAECSupported = AcousticEchoCanceler.isAvailable();
		boolean isHardwareAGCSupported = AutomaticGainControl.isAvailable();
		Log.addLog(logTag, ": initWithNetworkConfig: isHardwareAECSupported=",
				isHardwareAECSupported);
		Log.addLog(logTag, ": initWithNetworkConfig: isHardwareAGCSupported=", isHardwareAGCSupported);

		// Only AEC is switched off in the stack. AGC availability is logged but does not change
		// any setting.
		if (isHardwareAECSupported) {
			// Disable the stack's AEC when the hardware provides one
			networkConfig.addSettings("wave.AEC", "0");
		}

		// Transfer h264 rate control setting from SettingsControllerV2
		final String H264_RC_CODEC = "codec.h264.rc";
		String h264rc = SettingsController2.getInstance().getSetting(H264_RC_CODEC);
		if (h264rc != null ) {
			networkConfig.addSettings(H264_RC_CODEC, h264rc);
		}

		// ERL network uses a dedicated capability server
		if (networkConfig.network == Network.ERL_RCS_ST_ACS) {
			networkConfig.addSettings("Cap.BaseUrl", "https://capability-server.example");
		}

		/*
		 * Set media directory path into NetConfig
		 */
		if (networkConfig.getSetting("RCS.Chat.LargeMode.DownloadFolder") == null) {
			networkConfig.addSettings("RCS.Chat.LargeMode.DownloadFolder",
					createMediaDirectory(context));
		}

		// For device not phone app, add dummy handset model for provisioning
		if (!PhoneUtils.hasPhoneApp(context)) {
			networkConfig.addSettings("Android.Device.HandsetModel",
					"AndroidTablet");
		}
		// Only the exact string "1" enables this. A missing value or any other value skips it.
		if ("1".equals(
				networkConfig
						.getSetting("VerizonSPC.Provisioning"))) {
			String deviceType = PreferencesController.getPreference(context,
					"DATA_PROV_PRID", null);
			if (deviceType != null) {
				networkConfig
						.addSettings("VerizonSpc.DeviceType",
								deviceType);
			}
		}
        String dialog = SettingsController2.getInstance().getSetting("DialogEvent.Subscribe");
        // An empty string is treated like a missing value and is not copied.
        if (!TextUtils.isEmpty(dialog)) {
            networkConfig.addSettings("DialogEvent.Subscribe", dialog);
        }

		// Transfer overlay specific address settings from SettingsControllerV2.
		String spcIpAddress = SettingsController2.getInstance().getSetting("VZW_SPC_IP_ADDRESS");
		if (!TextUtils.isEmpty(spcIpAddress)) {
			networkConfig.addSettings("VZW_SPC_IP_ADDRESS", spcIpAddress);
		}

		String webgwIpAddressList = SettingsController2.getInstance().getSetting("VZW_WEBGW_IP_ADDRESS_LIST");
		if (!TextUtils.isEmpty(webgwIpAddressList)) {
			networkConfig.addSettings("VZW_WEBGW_IP_ADDRESS_LIST", webgwIpAddressList);
		}

		String webgwIpAddressManual = SettingsController2.getInstance().getSetting("VZW_WEBGW_IP_ADDRESS_MANUAL");
		if (!TextUtils.isEmpty(webgwIpAddressManual)) {
			networkConfig.addSettings("VZW_WEBGW_IP_ADDRESS_MANUAL", webgwIpAddressManual);
		}
	}

	/**
	 * Loads network configurations and initializes the selected one
	 * 
	 * @throws StartupException
	 */
	private void loadDirectory() throws StartupException {
		// Every failure in this method, including a StartupException thrown inside it, is rethrown
		// as FAULT_LOAD_NETWORK_CONFIG with the init-config text. The more specific unavailable
		// and no-config messages are therefore replaced.
		try {
			Log.add(logTag, ": loadDirectory");

			final boolean isOtt;
			if (EnhancedDialerModeHelper.getAppMode(context) == AppMode.OTT) {
				isOtt = true;
			} else {
				isOtt = false;
			}
			Log.add(logTag, ": loadDirectory: isOtt=", isOtt);

			networkConfigs = ConfigLoader.loadNetworkConfigs(context, isOtt);

			// Must run after networkConfigs is filled, because selectNetwork reads it.
			final Network network = selectNetwork();
			Log.add(logTag, ": loadDirectory: network=", network,
					" network.isAvailable=", network.isAvailable());

			if (!network.isAvailable()) {
				throw new StartupException(
						ServiceFault.FAULT_LOAD_NETWORK_CONFIG,
						context.getString(
								R.string.startup_fault_info_load_directory_unavailable));
			}

			networkConfig = networkConfigs.get(network);
			Log.add(logTag, ": loadDirectory: networkConfig=", networkConfig);
			if (networkConfig == null) {
				throw new StartupException(
						ServiceFault.FAULT_LOAD_NETWORK_CONFIG,
						context.getString(
								R.string.startup_fault_info_load_directory_no_config));
			}

			// The controller receives the config object before initWithNetworkConfig changes it,
			// so it sees those changes only if it keeps the same reference.
			OblafenServiceController.getInstance().setNetworkConfig(networkConfig);

			Log.add(logTag, ": loadDirectory: loading configuration for ",
					networkConfig.network);
			initWithNetworkConfig(network, networkConfig);
		} catch (Exception e) {
			Log.add(e, logTag, ": loadDirectory: failed fetch settings");
			//fail if failed fetch configuration from server
			throw new StartupException(ServiceFault.FAULT_LOAD_NETWORK_CONFIG,
					context.getString(
							R.string.startup_fault_info_load_directory_init_config));
		}
	}

	private void loadStack() throws StartupException {
		try {
			Log.add(logTag, ": loadStack: loading native libraries (.so)");

			System.loadLibrary("BeamMeTo");
		} catch (Exception e) {
			throw new StartupException(ServiceFault.FAULT_FAILED_TO_INIT_STACK,
					context.getString(R.string.startup_fault_info_load_stack));
		}
	}

	/**
	 * Only called while the task is not aborted. The listener gets exactly one of
	 * onStartupComplete or onStartupFailed per run.
	 */
	private void onStartupSequenceFailed(ServiceFault faultId, String faultInfo) {
		Log.add(logTag, ": onStartupSequenceFailed: faultId=" + faultId
				+ ", faultInfo=" + faultInfo);
		listener.onStartupFailed(faultId, faultInfo);
	}

	/**
	 * Stops the main sequence on next step
	 */
	public void abort() {
		Log.add(logTag, ": abort");
		aborted = true;
	}

	/**
	 * Runs the startup steps in a fixed order, checking the abort flag before each one.
	 * Permissions and device support come first, so nothing is loaded on a device that cannot run.
	 * The native library is loaded before the configuration and stack setup that use it. The
	 * version check runs last because it needs the licensing object from the initialized
	 * controller. Once aborted, no listener callback is made, not even for a failure, but finish2
	 * still runs.
	 */
	@Override
	public void run() {
		try {
			start2();
			if (!aborted) {
				checkPermissions();
			}
			if (!aborted) {
				checkDevice();
			}
			if (!aborted) {
				loadStack();
			}
			if (!aborted) {
				loadDirectory();
			}
			if (!aborted) {
				initStack();
			}
			if (!aborted) {
				checkVersion();
			}
			if (!aborted) {
				listener.onStartupComplete();
			}
		} catch (StartupException e) {
			if (!aborted) {
				onStartupSequenceFailed(e.faultId, e.faultInfo);
			}
		} catch (Throwable t) {
			Log.printStackTrace(t);
			if (!aborted) {
				onStartupSequenceFailed(ServiceFault.FAULT_STARTUP_TASK_FAILED,
						context.getString(R.string.startup_fault_info_default));
			}
		} finally {
			finish2();
		}

		Log.add(logTag, ": terminated");
	}
}
