/*
 * Exposes the service's Monitoring AIDL interface and passes each remote call on to process-wide
 * singletons: SettingsController2 for settings and preferences, OblafenServiceController for
 * state, status, fault and trigger calls, and OblafenController for the native manager and per-id
 * clients. The constructor makes sure SettingsController2 exists, because the methods below call
 * its getInstance() without a null check. When the service controller singleton is absent, its
 * methods fall back to null, false, STATE_NOT_READY or FAULT_NONE. Several methods catch failures
 * and return -1, null or false instead of throwing across the binder.
 */
package com.oblafen.service.monitoring;

import android.content.Context;
import android.os.Process;

import com.oblafen.service.OblafenService;
import com.oblafen.service.OblafenServiceController;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.monitoring.Monitoring;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.Network;
import oblafen.settings.PreferencesController;

public class MonitoringBinder extends Monitoring.Stub
{
	private final OblafenService service;
	/**
	 * The only keys getSettings reports; other settings can be read one at a time through
	 * getSetting.
	 */
	private final String[] settingKeys = {
		"SETTINGS_TRANSPORT_TYPE"
	};

//	----------------------------------------------------------------------------------------------
//	Constructor
//	----------------------------------------------------------------------------------------------

	public MonitoringBinder(final Context context, final OblafenService service)
	{
		this.service = service;
		// Creates the settings singleton only on first construction, so later binders reuse the
		// existing instance and its context.
		if (SettingsController2.getInstance() == null)
		{
			SettingsController2.init(context);
		}
	}

	/**
	 * Reads a stored boolean that defaults to false when it was never set; getNetworkConfigNames
	 * uses it to decide whether ERL_RCS_ST_ACS is listed.
	 */
	private boolean isErlangCoreEnabled()
	{
		return PreferencesController.getBooleanPreference(
			SettingsController2.getInstance().getContext(),
			"SETTING_ERLANG_CORE_ENABLED", false);
	}

	// ----------------------------------------------------------------------------------------------
	// AIDL interface
	// ----------------------------------------------------------------------------------------------

	@Override
	public void set(String key, String value)
	{
		Log.addLog("MonitoringBinder: set: ", key, "=", value);
		// The value is stored for every key, before the special case below, so it is kept even if
		// the native update fails or no manager exists.
		SettingsController2.getInstance().setSetting(key, value);

		// One frame-rate value is copied to the Android key and every per-resolution key, so a
		// value of "15" sets all six configs to "15"; other keys only change the stored setting.
		if ("VideoMediaSession.MaxFPS".equals(key))
		{
			try
			{
				OblafenManager manager = OblafenController.getOblafenManager();
				if (manager != null)
				{
					manager.setConfig("Android.MaxFrameRate", value);
					manager.setConfig("VideoMediaSession.MaxFPS", value);
					manager.setConfig("VideoMediaSession.MaxFPS.QCIF", value);
					manager.setConfig("VideoMediaSession.MaxFPS.QVGA", value);
					manager.setConfig("VideoMediaSession.MaxFPS.CIF", value);
					manager.setConfig("VideoMediaSession.MaxFPS.VGA", value);
				}
			}
			catch (Throwable t)
			{
				// The error is logged and not rethrown, so the remote caller never learns that the
				// native update failed.
				Log.printStackTrace(t);
			}
		}
	}

	@Override
	public String getSetting(String key)
	{
		return SettingsController2.getInstance().getSetting(key);
	}

	@Override
	public Map getSettings()
	{
		HashMap hashMap = new HashMap(settingKeys.length);

		SettingsController2 settingsController = SettingsController2.getInstance();

		for (String key : settingKeys)
		{
			hashMap.put(key, settingsController.getSetting(key));
		}

		return hashMap;
	}

	@Override
	public String getSettingDescription(String key)
	{
		return SettingsController2.getOptionDescription(key);
	}

	@Override
	public int getServiceState()
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		// A missing controller and a null state both map to STATE_NOT_READY, and only the numeric
		// code crosses the binder.
		ServiceState serviceState = oblafenServiceController == null || oblafenServiceController.getServiceState() == null ?
			ServiceState.STATE_NOT_READY : oblafenServiceController.getServiceState();
		return serviceState.code;
	}

	@Override
	public String getCurrentOblafenClientId()
	{
		try
		{
			// Any exception, including one caused by having no current client, makes the method
			// return null.
			OblafenClient client = OblafenController.getCurrentOblafenClient();
			return client.getOblafenClientId();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public RegistrationStatus getRegistrationStatus(String oblafenClientId)
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return null;
		}
		return oblafenServiceController.getRegistrationStatus(oblafenClientId) != null ?
			oblafenServiceController.getRegistrationStatus(oblafenClientId) : null;
	}

	@Override
	public ProvisioningStatus getProvisioningStatus(String oblafenClientId)
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return null;
		}
		return oblafenServiceController.getProvisioningStatus(oblafenClientId) != null ?
			oblafenServiceController.getProvisioningStatus(oblafenClientId) : null;
	}

	@Override
	public StartupStatus getStartupStatus()
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return null;
		}
		return oblafenServiceController.getStartupStatus() != null ?
			oblafenServiceController.getStartupStatus() : null;
	}

	@Override
	public int getServiceFault(String oblafenClientId)
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		// Falls back to FAULT_NONE both when the controller is missing and when it reports no
		// fault for this id, so a caller cannot tell those cases apart.
		ServiceFault serviceFault = oblafenServiceController == null ? ServiceFault.FAULT_NONE :
			oblafenServiceController.getServiceFault(oblafenClientId) != null ?
				oblafenServiceController.getServiceFault(oblafenClientId) : ServiceFault.FAULT_NONE;
		return serviceFault.code;
	}

	@Override
	public String getServiceFaultInfo(String oblafenClientId)
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return null;
		}
		return oblafenServiceController.getServiceFaultInfo(oblafenClientId) != null ?
			oblafenServiceController.getServiceFaultInfo(oblafenClientId) : null;
	}

	@Override
	public boolean triggerProvisioning()
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return false;
		}
		return oblafenServiceController.triggerProvisioning(null, null);
	}

	@Override
	public boolean triggerRegistration()
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return false;
		}
		return oblafenServiceController.triggerRegistration();
	}

	@Override
	public boolean triggerUnregistration()
	{
		OblafenServiceController oblafenServiceController = OblafenServiceController.getInstance();
		if (oblafenServiceController == null)
		{
			return false;
		}
		return oblafenServiceController.triggerUnregistration();
	}

	@Override
	public void shutdown()
	{
		try
		{
			// Kills the process that hosts this binder, which ends the service along with it.
			Process.killProcess(Process.myPid());
		}
		catch (Throwable t)
		{
			Log.printStackTrace(t);
		}
	}

	@Override
	public String getDefaultNetworkConfig()
	{
		// Reports the name of the network that FlavorConfig picks for the settings context.
		return FlavorConfig.getNetwork(SettingsController2.getInstance().getContext()).name;
	}

	@Override
	public void setDefaultNetworkConfig(String networkConfig)
	{
		PreferencesController.setPreference(SettingsController2.getInstance().getContext(),
			"SETTING_NETWORK_CONFIG", networkConfig);
	}

	@Override
	public int getIntConfig(String key)
	{
		try
		{
			OblafenManager manager = OblafenController.getOblafenManager();
			if (manager != null)
			{
				// -1 is used as the default for a missing key and also as the result when there is
				// no manager or the call throws, so the caller gets the same value in all three
				// cases.
				return manager.getIntConfig(key, -1);
			}
		}
		catch (Throwable t)
		{
			Log.printStackTrace(t);
		}
		return -1;
	}

	@Override
	public List<String> getNetworkConfigNames()
	{
		try
		{
			List<String> networkConfigNames = new ArrayList<>();
			// Keeps only available networks, in enum declaration order, and lists ERL_RCS_ST_ACS
			// only when the Erlang core preference is on; a failure returns null rather than an
			// empty list.
			for (Network network : Network.values())
			{
				if (network.isAvailable())
				{
					if (network == Network.ERL_RCS_ST_ACS && !isErlangCoreEnabled())
					{
						continue;
					}
					
					networkConfigNames.add(network.name);
				}
			}

			return networkConfigNames;
		}
		catch (Throwable t)
		{
			Log.printStackTrace(t);
		}
		return null;
	}

	@Override
	public boolean expireAcsData(String oblafenClientId)
	{
		try
		{
			// An unknown id or any exception from the client gives false, so true only means that
			// the expiry call returned.
			OblafenController.getOblafenClientById(oblafenClientId).expireProvisioningData();
			return true;
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
			return false;
		}
	}

	@Override
	public String getNativeBuildSignature()
	{
		return OblafenClientImpl.getBuildSignature();
	}

	@Override
	public void acceptEndUserMessage(String oblafenClientId, String requestId, String endOfServiceUrl)
	{
		// Calls for an id with no client are dropped silently, and the same holds for the reject
		// and confirmation methods below.
		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);
		if (oblafenClient != null)
		{
			oblafenClient.acceptEndUserMessage(requestId, endOfServiceUrl);
		}
	}

	@Override
	public void rejectEndUserMessage(String oblafenClientId, String requestId)
	{
		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);
		if (oblafenClient != null)
		{
			oblafenClient.rejectEndUserMessage(requestId);
		}
	}

	@Override
	public void responseEndUserConfirmation(String oblafenClientId, String requestId, int confirmation, String data)
	{
		OblafenClient oblafenClient = OblafenController.getOblafenClientById(oblafenClientId);
		if (oblafenClient != null)
		{
			oblafenClient.responseEndUserConfirmation(requestId, confirmation, data);
		}
	}
}
