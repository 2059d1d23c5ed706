/*
 * Shows an editable list of service settings that are read from and written to a bound remote
 * monitoring service, then restarts that service (and sometimes the whole application) so the new
 * values take effect. onStart binds to the service, and once the binding arrives loadSettings
 * reads each key over the Monitoring interface and hands the rows to the adapter. Tapping a row
 * opens a dialog chosen by the row's key, current value or value type. Confirming a choice writes
 * it back at once for rows with persistent 0 and sets flags that the close and back handlers
 * check. Those flags decide whether leaving just finishes, restarts the service, or first
 * deprovisions the client and waits for its callback before restarting.
 */
package com.dravivik;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.nexosapi.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.PridResponseListener;
import oblafen.monitoring.Monitoring;
import oblafen.settings.Network;
import oblafen.settings.PreferencesController;
import oblafen.settings.Product;

/**
 * Registers itself as a PRID-response and client-state listener on the current client in onCreate
 * and removes both in onDestroy; of those callbacks, only onRemovePridResponse and
 * onClientStateChanged do any work.
 */
public class ServiceSettingsActivity extends Activity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener, PridResponseListener, AdapterView.OnItemClickListener, ClientStateListener {

	/**
	 * Replaced by a new adapter on every loadSettings, so the position passed to showEditDialog
	 * refers to whichever adapter was current when the row was tapped.
	 */
	private SettingsAdapter2 adapter;

	/**
	 * Set by any confirmed edit or selection; while true, the close button and back key show the
	 * restart dialog instead of finishing.
	 */
	private boolean settingsChanged = false;
	/**
	 * True only while the last network picked differs from initialNetworkConfig, so picking the
	 * original network again resets it to false.
	 */
	private boolean networkChanged = false;
	/**
	 * Recomputed against initialDualRegSetting on each dual-reg choice; it selects the ACS
	 * deprovision path and the full application restart.
	 */
	private boolean acsDualRegChanged = false;

	/**
	 * Rebuilt from scratch on each loadSettings; entry 0 is the "Network Config" placeholder,
	 * whose shown value comes from currentNetworkConfig rather than its own value field.
	 */
	private List<SettingRow> settingRows;
	private String currentNetworkConfig;
	private List<String> networkConfigNames;
	/**
	 * Baselines captured once in onCreate; later selections are compared against them to tell a
	 * real change from a round trip back to the start.
	 */
	private String initialNetworkConfig;
	private String initialDualRegSetting;
	private ListView listView;
	private Button closeButton;

	/* Settings choice values */
	public static final String[] ipLabels = { "Default", "203.0.113.1 - BB-A", "203.0.113.2 - BB-B",
			"203.0.113.3 - BB-C", "203.0.113.4 - SL-A", "203.0.113.5 - SL-B", "203.0.113.6 - SL-C (FOA)",
			"203.0.113.7 - CS-A", "203.0.113.8 - CS-B", "203.0.113.9 - CS-C", "203.0.113.10 - RK-A",
			"203.0.113.11 - RK-B", "203.0.113.12 - RK-C", };
	/**
	 * Parallel to ipLabels by index: showIpDialog stores ipAddresses[which] for the label tapped,
	 * so both arrays must keep the same length and order.
	 */
	public static final String[] ipAddresses = { "", "203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4",
			"203.0.113.5", "203.0.113.6", "203.0.113.7", "203.0.113.8", "203.0.113.9", "203.0.113.10", "203.0.113.11",
			"203.0.113.12" };
	/**
	 * Shown and stored verbatim; the label and the saved value are the same string.
	 */
	public static final String[] siteNames = { "Prod", "Beta1", "Beta2" };
	/**
	 * Value and label arrays are passed in pairs to showChoiceDialog, which stores values[which]
	 * for the tapped label, so "No" saves "0" and "Yes" saves "1".
	 */
	private static final String[] trueFalseValues = { "true", "false" };
	private static final String[] zeroOneValues = { "0", "1" };
	private static final String[] noYesLabels = { "No", "Yes" };
	private static final String[] codecModes = { "abr", "crf" };
	private static final String[] codecModeLabels = { "Adaptive Bitrate (abr)", "Constant Rate (crf)" };

	/**
	 * Null until the service connects and again after it disconnects; the edit and choice handlers
	 * check it before writing.
	 */
	private Monitoring monitoring;
	private SettingsServiceConnection serviceConnection;
	/**
	 * Set by any successful save or network selection; restartServices triggers provisioning only
	 * when it is true, and a successful PRID removal clears it first.
	 */
	private boolean needsProvisioning;
	private ProgressDialog progressDialog;
	private OblafenClient oblafenClient;

	/**
	 * Bound in onStart; the binder is wrapped through the generated AIDL stub and the settings are
	 * loaded only then, so the list shows its empty view until the connection arrives.
	 */
	private class SettingsServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			monitoring = Monitoring.Stub.asInterface(service);
			loadSettings();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			monitoring = null;
			// Clearing the connection keeps onStop and restartServices from unbinding a connection
			// the system has already dropped.
			serviceConnection = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.add("ServiceSettingsActivity", ": onCreate: savedInstanceState=" + savedInstanceState);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.aa_service_settings);

		listView = (ListView) findViewById(R.id.list);
		// Starts with an empty list so the empty view is shown until the service binding completes
		// and loadSettings swaps in the real rows.
		adapter = new SettingsAdapter2(this, R.layout.aa_service_settings_row, new ArrayList<SettingRow>(0));

		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);

		// Recorded before any edits so that the network and dual-reg selections can later be
		// compared against what was active when the screen opened.
		initialNetworkConfig = FlavorConfig.getNetwork(this).name;
		initialDualRegSetting = PreferencesController.getPreference(this, "IMS_SERVICE_APP_ACS_DUAL_REG",
				"0");

		OblafenController.getInstance().initController(getApplicationContext());
		oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
		// With no current client no listeners are registered, so neither deprovisioning callback
		// can ever reach this activity.
		if (oblafenClient != null) {
			oblafenClient.addPridResponseListener(this);
			oblafenClient.addClientStateListener(this);
		}

		setupCloseButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (oblafenClient != null) {
			oblafenClient.removePridResponseListener(this);
			oblafenClient.removeClientStateListener(this);
		}
	}

	@Override
	public void onClientStateChanged(String oblafenClientId, ClientState newState) {
		Log.add("ServiceSettingsActivity", ": onClientStateChanged: oblafenClientId=" + oblafenClientId + ", newState="
				+ newState);
		if (newState.isProvisioning() && acsDualRegChanged) {
			restartServiceAndApplication();
		}
	}

	/**
	 * Rows are added in display order, and each value is fetched over the binder as it is added. A
	 * RemoteException at any point aborts the whole build, leaves the previous adapter in place
	 * and shows a toast, because the new adapter is only installed at the end.
	 */
	private void loadSettings() {

		try {

			settingRows = new ArrayList<SettingRow>();
			SettingRow row;

			row = new SettingRow();
			row.key = "Network Config";
			// Inserted first so the network picker always heads the list; getView and onItemClick
			// recognise it by this key.
			settingRows.add(0, row);

			Network network = FlavorConfig.getNetwork(this);

			if (FlavorConfig.getProduct() == Product.MAVENIR) {
				addSettingRow("Override WebGw IP (List)", "VZW_WEBGW_IP_ADDRESS_LIST", 0);
			} else {
				addSettingRow("Transport type", "SETTINGS_TRANSPORT_TYPE", 0);

				if (network.isNokia()) {
					addSettingRow("IMS Username", "IMS_USERNAME", 0);
					addSettingRow("IMS Password", "IMS_PASSWORD", 0);
					addSettingRow("IMS Auth User", "IMS_AUTH_USER", 0);
				}

				// For these flavor flags the gateway override rows depend on the network: all
				// three are shown off the isNokia networks, only the manual one on NOKIA_ALU_05,
				// and on other isNokia networks the manual override is cleared on the service.
				if (FlavorConfig.isVerizonViceRef || FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonViceSdk) {
					boolean isViceAlu = network.isNokia();
					Log.add("ServiceSettingsActivity: loadSettings: configName=", network, ", isViceAlu=", isViceAlu);
					if (!isViceAlu) {
						addSettingRow("Override WebGw IP (List)", "VZW_WEBGW_IP_ADDRESS_LIST");
						addSettingRow("Override WebGw IP (Manual)", "VZW_WEBGW_IP_ADDRESS_MANUAL");
						addSettingRow("Override SPC IP/PORT", "VZW_SPC_IP_ADDRESS", 0, SettingRow.TEXT_NUMBER);
					} else if (network == Network.NOKIA_ALU_05) {
						addSettingRow("Override WebGw IP (Manual)", "VZW_WEBGW_IP_ADDRESS_MANUAL");
					} else {
						monitoring.set("VZW_WEBGW_IP_ADDRESS_MANUAL", null);
					}
				}

				if (FlavorConfig.isVerizonOneTalkTest) {
					// Built by hand so that a defaultValue is attached; getView shows "Default: 0"
					// while the service has no value for the key.
					row = new SettingRow();
					row.key = "Client.ForceVMAPinProv";
					row.title = "VMA PIN PROV";
					row.valueType = SettingRow.BOOLEAN;
					row.defaultValue = "Default: 0";
					row.value = monitoring.getSetting(row.key);
					settingRows.add(row);
				}

				if (FlavorConfig.isVerizonOneTalk) {
					addSettingRow("Override VVM FQDN", "VZW_VVM_FQDN_SITE");
					addSettingRow("Override Register Expire (in hours)", "VZW_OVERRIDE_REGISTER_EXPIRE", 0,
							SettingRow.TEXT_NUMBER);
					addSettingRow("Override Subscriptions Expire (in hours)", "VZW_OVERRIDE_SUBSCRIPTION_EXPIRE", 0,
							SettingRow.TEXT_NUMBER);
				}

				addSettingRow("TLS Keep Alive", "USER_PREF_TLS_KEEP_ALIVE", 0, SettingRow.BOOLEAN);

				if (FlavorConfig.isRCSAvailable(this, network)) {
					addSettingRow("Force Pager mode", "USER_PREF_FORCE_CPM_STANDALONE", 0, SettingRow.BOOLEAN);
					addSettingRow("Enable ACS Dual Reg", "IMS_SERVICE_APP_ACS_DUAL_REG", 0,
							SettingRow.BOOLEAN);
					addSettingRow("Use Binary SMS (Dual Reg)", "IMS_SERVICE_APP_ACS_DUAL_REG_SMS_PORT_ENABLED", 0,
							SettingRow.BOOLEAN);
					addSettingRow("Disable SSL Fingerprint Matching Validation",
							"USER_PREF_SSL_VERIFY_FINGERPRINT", 0, SettingRow.BOOLEAN);
					addSettingRow("Disable RCS", "USER_PREF_RCS_DISABLED", 0, SettingRow.BOOLEAN);
				}
			}

			if (FlavorConfig.isVerizonViceRef || FlavorConfig.isVerizonViceSdk) {
				addSettingRow("Disable MMTel", "USER_PREF_MMTEL_DISABLED", 0, SettingRow.BOOLEAN);
			}

			if (FlavorConfig.isMMTelAvailable(this)) {
				row = new SettingRow();
				row.key = "USER_PREF_VIDEO_BITRATE";
				row.title = "Video bitrate (300-1000kb)";
				// An empty stored value falls back to the encoder config, read in bits per second
				// and shown in kilobits, so 800000 shows as "800"; a negative config result leaves
				// the value empty. The 300-1000 range in the title is not checked here.
				String value = monitoring.getSetting(row.key);
				if (TextUtils.isEmpty(value)) {
					int intValue = monitoring.getIntConfig("Codec.H264.AndroidEncoder.Bitrate");
					if (intValue > -1) {
						value = String.valueOf(intValue / 1000);
					}
				}
				row.value = value;
				row.valueType = SettingRow.TEXT_NUMBER;
				settingRows.add(row);

				row = new SettingRow();
				row.key = "USER_PREF_VIDEO_KEYFRAME_INT";
				row.title = "Video key frame interval (30-210 frames)";
				value = monitoring.getSetting(row.key);
				if (TextUtils.isEmpty(value)) {
					// Same fallback as the bitrate, but the keyframe interval is shown without
					// conversion.
					int intValue = monitoring.getIntConfig("Codec.H264.keyint");
					if (intValue > -1) {
						value = String.valueOf(intValue);
					}
				}
				row.value = value;
				row.valueType = SettingRow.TEXT_NUMBER;
				settingRows.add(row);

				addSettingRow("Use camera 2 API", "USER_PREF_VIDEO_FORCE_CAMERA_2_API", 0, SettingRow.BOOLEAN);
				addSettingRow("Use video software codec", "USER_PREF_VIDEO_FORCE_SW_VIDEO_CODEC", 0, SettingRow.BOOLEAN);
				addSettingRow("Use audio software codec", "USER_PREF_VIDEO_FORCE_SW_AUDIO_CODEC", 0, SettingRow.BOOLEAN);
			}

			/* SSL pinning */
			addSettingRow("SPC SSL PINNING", "USER_PREF_SPC_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");
			// Each pinning row carries "Default: 1", which getView shows while the service returns
			// no value for that key.
			addSettingRow("SPG SSL PINNING", "USER_PREF_SPG_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");
			addSettingRow("WGW SSL PINNING", "USER_PREF_WGW_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");
			addSettingRow("ACS SSL PINNING", "USER_PREF_ACS_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");
			addSettingRow("FTHTTP SSL PINNING", "USER_PREF_FTHTTP_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");
			addSettingRow("MSTORE SSL PINNING", "USER_PREF_MSTORE_PINNING", 0, SettingRow.BOOLEAN, "Default: 1");

			// Read after the rows are built; a null default network is shown as the production
			// network's name.
			networkConfigNames = monitoring.getNetworkConfigNames();
			currentNetworkConfig = monitoring.getDefaultNetworkConfig();
			if (currentNetworkConfig == null) {
				currentNetworkConfig = Network.PRODUCTION.name;
			}

			// A fresh adapter replaces the old one wholesale, which is also how the reloads from
			// refreshRcsSettings and the network picker refresh the list.
			adapter = new SettingsAdapter2(this, R.layout.aa_service_settings_row, settingRows);
			listView.setAdapter(adapter);
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			Toast.makeText(this, getString(R.string.service_settings_conn_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * These overloads default persistent to 0 and defaultValue to null; the two-argument form also
	 * leaves valueType 0, so onItemClick opens a text editor unless the value reads as true or
	 * false.
	 */
	private void addSettingRow(String displayedName, String key) throws RemoteException {
		addSettingRow(displayedName, key, 0, 0, null);
	}

	private void addSettingRow(String displayedName, String key, int valueType) throws RemoteException {
		addSettingRow(displayedName, key, 0, valueType, null);
	}

	private void addSettingRow(String displayedName, String key, int persistent, int valueType)
			throws RemoteException {
		addSettingRow(displayedName, key, persistent, valueType, null);
	}

	/**
	 * Each call makes one remote read of the key's current value, so a single failing key throws
	 * out to loadSettings and aborts the whole list.
	 */
	private void addSettingRow(String displayedName, String key, int persistent, int valueType, String defaultValue)
			throws RemoteException {
		SettingRow row = new SettingRow();
		row.title = displayedName;
		row.key = key;
		row.value = monitoring.getSetting(key);
		row.defaultValue = defaultValue;
		row.valueType = valueType;

		/*
		 * 0 = the value is sent to the service as soon as it is edited
		 */
		row.persistent = persistent;

		settingRows.add(row);
	}

	/**
	 * Keeps related switches consistent: turning dual reg on enables RCS and disables MMTel, and
	 * turning MMTel back on disables dual reg. These writes go to local preferences rather than
	 * monitoring.set, and loadSettings is called so the rows are reread.
	 */
	private void refreshRcsSettings(SettingRow settingRow) {
		Log.add("ServiceSettingsActivity", ": refreshRCSSettings: ");
		if (TextUtils.equals(settingRow.key, "IMS_SERVICE_APP_ACS_DUAL_REG")) {
			// For example, with a baseline of "0", choosing "1" sets the flag and choosing "0"
			// again clears it.
			acsDualRegChanged = !initialDualRegSetting.equals(settingRow.value);
			if ("1".equals(settingRow.value)) {
				PreferencesController.setPreference(this, "USER_PREF_RCS_DISABLED", false);
				PreferencesController.setPreference(this, "USER_PREF_MMTEL_DISABLED", true);
				loadSettings();
			}
		} else if (TextUtils.equals(settingRow.key, "USER_PREF_RCS_DISABLED")) {
			if ("1".equals(settingRow.value)) {
				loadSettings();
			}
		} else if (TextUtils.equals(settingRow.key, "USER_PREF_MMTEL_DISABLED")) {
			if ("0".equals(settingRow.value)) {
				PreferencesController.setPreference(this, "IMS_SERVICE_APP_ACS_DUAL_REG", false);
				loadSettings();
			}
		}
	}

	/**
	 * setPackage limits the broadcast to receivers inside this application's own package.
	 */
	private void restartApplication(String intentAction) {
		Log.add("ServiceSettingsActivity", ": restartApplication");
		Intent intent = new Intent();

		Context context = getApplicationContext();

		intent.setPackage(context.getPackageName());
		intent.setAction(intentAction);
		context.sendBroadcast(intent);
	}

	/**
	 * restartServices finishes this activity before the broadcast is sent, so whatever handles the
	 * restart action runs after this screen has already been closed.
	 */
	private void restartServiceAndApplication() {
		Log.add("ServiceSettingsActivity", ": restartServiceAndApplication");
		restartServices();
		restartApplication("com.oblafen.sdk.ACTION_RESTART_APPLICATION_AND_SERVICE");
	}

	/**
	 * Triggers provisioning if settings were saved, drops the binding, kills the service process
	 * and starts the service again with an explicit action. It then returns a result asking the
	 * caller to reopen this screen and finishes. The unbind is guarded with a catch because the
	 * connection may already be stale.
	 */
	private void restartServices() {

		Log.addLog("ServiceSettingsActivity: restartServices: ");

		if (needsProvisioning) {
			try {
				monitoring.triggerProvisioning();
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}

		if (serviceConnection != null) {
			try {
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Throwable t) {
				Log.printStackTrace(t);
			}
		}

		Intent intent = new Intent(getApplicationContext(), OblafenService.class);

		// Process.killProcess only succeeds for processes running under this app's own uid, so
		// only the app's own service process can be stopped here.
		killServiceProcess(ApplicationUtils.getServiceProcessName(this));

		intent.setAction("com.oblafen.service.ACTION_START_SERVICE");
		startService(intent);

		Intent resultIntent = new Intent();
		// The extra tells the calling activity to relaunch this screen once the service is back.
		resultIntent.putExtra("com.dravivik.RESULT_EXTRA_RESTART_ACTIVITY", true);
		setResult(RESULT_OK, resultIntent);

		finish();
	}

	/**
	 * The positive button has three outcomes. It deprovisions and waits for a callback when the
	 * network or dual reg changed on a provisioned client; otherwise it does a full restart if
	 * dual reg changed, or a service-only restart.
	 */
	private void showSaveDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.service_settings_restart_serv));
		builder.setMessage(getString(R.string.service_settings_need_restart));

		builder.setPositiveButton(getString(R.string.service_settings_restart),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
						// A network change takes precedence: it removes the client's own PRID and
						// waits for onRemovePridResponse, while a dual-reg-only change
						// deprovisions ACS and waits for onClientStateChanged. The progress dialog
						// cannot be cancelled, so the screen stays blocked until one of those
						// callbacks restarts it.
						if ((networkChanged || acsDualRegChanged) && oblafenClient != null
								&& oblafenClient.isProvisioned()) {
							Log.add("ServiceSettingsActivity", ": saveDialog: network has changed, deprovisioning the client");
							progressDialog = new ProgressDialog(ServiceSettingsActivity.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage("Deprovisioning client");
							progressDialog.setCancelable(false);
							progressDialog.show();
							if (networkChanged) {
								oblafenClient.removePridRequest(oblafenClient.getOwnPrid(), false);
							} else if (acsDualRegChanged) {
								oblafenClient.deprovisionACS();
							}
						} else {
							if (acsDualRegChanged) {
								restartServiceAndApplication();
							} else {
								restartServices();
							}
						}
					}
				});

		builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();

	}

	/**
	 * Also writes the value into the adapter item at position and notifies the adapter so the
	 * visible row updates at once. A failure to fetch the key's description from the service only
	 * drops the dialog message.
	 */
	private void showEditDialog(final int position, final SettingRow row, final boolean numeric) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(row.key);
		final EditText input = new EditText(this);
		// Numeric rows get the number keypad; every other row gets a text field with the URI
		// variation.
		input.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		input.setText(row.value);
		builder.setView(input);
		try {

			String description = monitoring.getSettingDescription(row.key);
			if (description != null) {
				builder.setMessage(description);
			}
		} catch (Throwable t) {
			Log.printStackTrace(t);
		}

		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					if (monitoring == null) {
						Toast.makeText(ServiceSettingsActivity.this, getString(R.string.service_settings_no_conn),
								Toast.LENGTH_LONG).show();
					} else {
						// Trimmed input is stored even when empty, and since an empty string is
						// not null, getView then shows a blank value rather than the row's
						// default.
						String value = input.getText().toString().trim();
						row.value = value;
						settingsChanged = true;
						if (row.persistent == 0) {
							saveSetting(row);
						}
						SettingRow arrayRow = adapter.getItem(position);
						arrayRow.value = value;
						adapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		});

		builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}

	/**
	 * needsProvisioning is set only when the remote write succeeds; on failure the row still keeps
	 * its new local value and settingsChanged stays set.
	 */
	private void saveSetting(SettingRow row) {
		try {
			monitoring.set(row.key, row.value);
			needsProvisioning = true;
		} catch (RemoteException e) {
			Log.printStackTrace(e);
			Toast.makeText(this, getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The chosen network is written to local preferences rather than to the service; the list
	 * shows it through currentNetworkConfig.
	 */
	private void showNetworkConfigDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.service_settings_sel_network));
		builder.setItems(networkConfigNames.toArray(new String[networkConfigNames.size()]),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.addLog("ServiceSettingsActivity", ": displayNetworkConfigDialog: onClick currentSelection="
								+ currentNetworkConfig + " newSelection=" + networkConfigNames.get(which));

						PreferencesController.setPreference(ServiceSettingsActivity.this, "SETTING_NETWORK_CONFIG",
								networkConfigNames.get(which));
						networkChanged = !initialNetworkConfig.equals(networkConfigNames.get(which));
						currentNetworkConfig = networkConfigNames.get(which);
						settingsChanged = true;
						adapter.notifyDataSetChanged();
						needsProvisioning = true;

						// Under this flavor flag the rows depend on the network, so they are
						// rebuilt for the newly chosen one.
						if (FlavorConfig.isNokiaConfig) {
							loadSettings();
						}
					}

				});

		AlertDialog networkDialog = builder.create();
		networkDialog.show();
	}

	private void showChoiceDialog(final SettingRow row, final String[] values, final String[] labels) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The option description from the settings controller is used as the title when available;
		// otherwise the row's title, or its key when that is absent.
		String title = SettingsController2.getOptionDescription(row.key);
		builder.setTitle(title != null ? title : row.getTitle());
		builder.setItems(labels, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				settingsChanged = true;
				needsProvisioning = true;

				if (monitoring == null) {
					Toast.makeText(ServiceSettingsActivity.this, getString(R.string.service_settings_no_conn),
							Toast.LENGTH_LONG).show();
				} else {
					// Values and labels are parallel arrays, so the tapped index selects the value
					// to store.
					row.value = values[which];
					settingsChanged = true;
					if (row.persistent == 0) {
						saveSetting(row);
					}
					// Runs after the save so that dual-reg and RCS/MMTel coupling sees the value
					// just chosen.
					refreshRcsSettings(row);
					adapter.notifyDataSetChanged();
				}
			}
		});

		AlertDialog networkDialog = builder.create();
		networkDialog.show();
	}

	private void showSiteDialog(final SettingRow settingRow) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.service_settings_sel_site));
		builder.setItems(siteNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Site names are stored as shown; rows with persistent 0 are written to the
				// service at once.
				String value = siteNames[which];
				settingRow.value = value;
				settingsChanged = true;
				if (settingRow.persistent == 0) {
					saveSetting(settingRow);
				}
				adapter.notifyDataSetChanged();
			}
		});

		AlertDialog networkDialog = builder.create();
		networkDialog.show();
	}

	private void showIpDialog(final SettingRow settingRow) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.service_settings_sel_network));
		builder.setItems(ipLabels, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The tapped label's index selects the matching entry in ipAddresses, which is
				// what gets stored.
				String value = ipAddresses[which];
				settingRow.value = value;
				settingsChanged = true;
				if (settingRow.persistent == 0) {
					saveSetting(settingRow);
				}
				adapter.notifyDataSetChanged();
			}
		});

		AlertDialog networkDialog = builder.create();
		networkDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setupCloseButton() {
		closeButton = (Button) findViewById(R.id.bottom_bar_close_button);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Overrides getPosition to match rows by key, ignoring case, instead of by object identity; it
	 * returns the first match, or -1 for a null or absent row.
	 */
	private class SettingsAdapter2 extends ArrayAdapter<SettingRow> {

		public SettingsAdapter2(Context context, int textViewResourceId, List<SettingRow> values) {
			super(context, textViewResourceId, values);
		}

		@Override
		public int getPosition(SettingRow srcRow) {
			int position = -1;
			if (srcRow != null) {
				boolean found = false;
				for (int i = 0; i < getCount() && !found; i++) {
					SettingRow row = getItem(i);
					if (row != null && row.isSameKey(srcRow)) {
						found = true;
						position = i;
					}
				}
			}
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ServiceSettingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.aa_service_settings_row, null);
			}
			SettingRow row = getItem(position);
			TextView keyTextView = (TextView) view.findViewById(R.id.settings_row_key);
			keyTextView.setText(row.getTitle());
			String value;
			if ("Network Config".equals(row.key)) {
				value = currentNetworkConfig;
			} else {
				value = row.value;
			}
			if (value == null) {
				value = row.defaultValue;
			}
			if (value == null) {
				value = "";
			}
			TextView valueTextView = (TextView) view.findViewById(R.id.settings_row_value);
			valueTextView.setText(value);
			return view;
		}

	}

	/**
	 * valueType 0 means plain text; BOOLEAN rows store "0" or "1" through the No/Yes dialog, and
	 * TEXT_NUMBER rows get the number keypad.
	 */
	private static class SettingRow {

		public static final int BOOLEAN = 1;
		public static final int TEXT_NUMBER = 2;

		public String title;
		public String key;
		public String value;
		public String defaultValue;
		public int valueType;
		public int persistent;

		public boolean isSameKey(SettingRow targetRow) {
			// Compares keys ignoring case; both rows must have a non-null key.
			return targetRow.key.toLowerCase().equals(this.key.toLowerCase());
		}

		public String getTitle() {
			return title != null ? title : key;
		}
	}

	/**
	 * The close button follows the same rule as the back key: the restart dialog if anything
	 * changed, otherwise just finish.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.bottom_bar_close_button) {

			if (settingsChanged) {
				showSaveDialog();
			} else {
				finish();
			}
		}
	}

	/**
	 * Unbinding here ties the binding to the visible period; onStart binds again and therefore
	 * reloads every setting each time the screen returns.
	 */
	@Override
	public void onStop() {

		Log.add("ServiceSettingsActivity", ": onStop");
		super.onStop();

		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	/**
	 * A new connection object is made on each start; BIND_AUTO_CREATE creates the service if it is
	 * not already running.
	 */
	@Override
	public void onStart() {
		Log.add("ServiceSettingsActivity", ": onStart");
		super.onStart();

		Intent intent = new Intent(getApplicationContext(), OblafenService.class);
		intent.setAction("com.oblafen.service.ACTION_BIND_SETTINGS_OBLAFEN_SERVICE");
		serviceConnection = new SettingsServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return true;
	}

	/**
	 * Back is always consumed here, so leaving with unsaved changes goes through the restart
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingsChanged) {
				showSaveDialog();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in order: specific keys first, then any value that reads as true or false
	 * regardless of type, then transport type, then valueType. A BOOLEAN row whose stored value is
	 * "true" therefore gets true/false choices rather than No/Yes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final SettingRow row = adapter.getItem(position);
		if ("Network Config".equals(row.key)) {
			showNetworkConfigDialog();
		} else if ("VZW_WEBGW_IP_ADDRESS_LIST".equals(row.key)) {
			showIpDialog(row);
		} else if ("VZW_VVM_FQDN_SITE".equals(row.key)) {
			showSiteDialog(row);
		} else if (row.key.equals("IMS_USERNAME")) {
			showEditDialog(position, row, false);
		} else if ("codec.h264.rc".equals(row.key)) {
			showChoiceDialog(row, codecModes, codecModeLabels);
		} else if (row.value != null && (row.value.equalsIgnoreCase("true") || row.value.equalsIgnoreCase("false"))) {
			showChoiceDialog(row, trueFalseValues, trueFalseValues);
		} else if (row.key.equals("SETTINGS_TRANSPORT_TYPE")) {
			showChoiceDialog(row, SettingsController2.TRANSPORT_TYPES, SettingsController2.TRANSPORT_TYPES);
		} else if (row.valueType == SettingRow.BOOLEAN) {
			showChoiceDialog(row, zeroOneValues, noYesLabels);
		} else if (row.valueType == SettingRow.TEXT_NUMBER) {
			showEditDialog(position, row, true);
		} else {
			showEditDialog(position, row, false);
		}
	}

	/**
	 * Scans up to 500 running services and kills each one whose process name matches; several
	 * services in the same process lead to repeated kill calls on the same pid.
	 */
	private void killServiceProcess(String serviceProcessName) {
		ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(500);
		for (ActivityManager.RunningServiceInfo info : list) {
			Log.addLog("Running service: pid=", info.pid, ", name=", info.process);
			if (info.process.equals(serviceProcessName)) {
				android.os.Process.killProcess(info.pid);
			}
		}
	}

	@Override
	public void onPridResponse(String prid, PridDevice[] devices) {
	}

	@Override
	public void onPridResponseFail(String prid, int responseCode, int errorSubCode, String pidfURI, String pidfName) {
	}

	/**
	 * On success, provisioning is skipped because the client was just deprovisioned, the progress
	 * dialog is closed and everything restarts; a failed response does nothing here.
	 */
	@Override
	public void onRemovePridResponse(String responseCode, boolean responseSuccess) {
		if (responseSuccess) {
			needsProvisioning = false;
			progressDialog.cancel();
			restartServiceAndApplication();
		}
	}

}
