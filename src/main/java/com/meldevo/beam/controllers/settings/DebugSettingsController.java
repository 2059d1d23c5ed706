/*
 * Drives the debug settings list by matching each SettingsRowItem id against the constants below.
 * Switch changes turn client logging or network trace logging on or off, or store the call debug
 * stats flag as a preference. Row taps send logs, delete the log and trace files once both kinds
 * of logging are off, or open dialogs that add test contacts, delete custom contacts or add test
 * call logs. Both handlers read the row from the adapter of the list on top of the shared view
 * stack.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.utils.Log;
import com.meldevo.utils.LogTraceController;

import java.util.Stack;

import oblafen.settings.PreferencesController;

public class DebugSettingsController extends SettingsListParentController
{
	public static int MAX_TESTING_CONTACTS_COUNT = 5000;
	public static int MAX_TESTING_CALLLOGS_COUNT = 5000;
	/**
	 * Row ids compared with SettingsRowItem.id; SEND_LOGS is 0 and the others run from 1 to 7.
	 */
	public static int ENABLE_LOGS = 1;
	public static int ENABLE_PCAP = 2;
	public static int CLEAN_FILES = 3;
	public static int CALL_DEBUG_STATS = 4;
	public static int DELETE_ALL_CUSTOM_CONTACTS = 5;
	public static int ADD_TESTING_CONTACTS = 6;
	public static int ADD_TESTING_CALLLOGS = 7;
	public static int SEND_LOGS = 0;
	
	private static final String TAG = "DebugSettingsController";
	
	public DebugSettingsController( ProfileSettingsController settingsController,
			Activity hostActivity, ProfileSettingsFragment profileSettingsFragment,
			ViewGroup owner, Stack<ProfileSettingsFragment.ViewHolder> viewStack, RelativeLayout rel )
	{
		super(	settingsController, hostActivity,
				profileSettingsFragment, owner, viewStack, rel );
	}

	/**
	 * Applies isChecked directly rather than flipping a stored value. An SDKException from the
	 * logging manager is logged and not rethrown, and the switch keeps its new position.
	 */
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// get current view and its listView:
		ListView listView = settingViewStack.peek().listView;
		if ( listView == null )
			return;
		// get current settings item for the clicked switch:
		SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
		// The switch's tag must hold its row position as an Integer, which is used to find the row
		// in the adapter.
		Object item = adapter.getItem( (Integer) buttonView.getTag() );
		try
		{
			// make sure this is a listed row item:
			if ( !( item instanceof SettingsRowItem ) )
				return;
			// set preference:
			SettingsRowItem rowItem = (SettingsRowItem)item;
			if ( rowItem.id == ENABLE_LOGS )
			{
				VerizonSDK.getInstance().getLoggingManager().toggleClientLogging( isChecked );
			}
			else if ( rowItem.id == ENABLE_PCAP )
			{
				VerizonSDK.getInstance().getLoggingManager().toggleNetworkTraceLogging( isChecked );
			}
			else if ( rowItem.id == CALL_DEBUG_STATS )
			{
				// The flag is stored under the row's switcher key.
				PreferencesController.setPreference( activity, rowItem.switcher, isChecked );
			}
		}
		catch ( SDKException sdke )
		{
			Log.printStackTrace( sdke );
		}
	}

	/**
	 * The base class handles the click first. The method then returns unless this controller is
	 * still the current screen, since the base handling may have switched screens.
	 */
	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		super.onItemClick( parent, view, position, id );
		// make sure this is current screen:
		if ( ! ( profileSettingsController.getCurrentSettingsController() instanceof DebugSettingsController ) )
			return;
		
		SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
		Object item = adapter.getItem( position );
		// make sure this is a listed row item:
		if ( !( item instanceof SettingsRowItem ) )
			return;
		SettingsRowItem rowItem = (SettingsRowItem) item;
		if( rowItem.id == SEND_LOGS )
		{
			VerizonSDK.getInstance().getLoggingManager().sendLogsToCap( activity );
		}
		else if( rowItem.id == CLEAN_FILES )
		{
			final boolean doLog = VerizonSDK.getInstance().getLoggingManager().isClientLoggingEnabled();
			final boolean doTrace = VerizonSDK.getInstance().getLoggingManager().isNetworkTraceLoggingEnabled();
			Log.add( TAG, ": onItemClick: doLog=", doLog, " doTrace=", doTrace );
			// Deletion needs both kinds of logging off. For example, logs on and traces off leads
			// to the toast asking the user to stop them.
			if (!doLog && !doTrace)
			{
				LogTraceController.deleteLogTraceReportFiles(this.activity);
				Toast.makeText(this.activity, "All logging/traces files have been deleted", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this.activity, "Please stop logs and/or traces before deleting files", Toast.LENGTH_LONG).show();
			}
		}
		else if ( rowItem.id == ADD_TESTING_CONTACTS )
		{
			// The dialog itself carries out the action; this only opens it.
			VerizonDialogFragmentManager.show( VerizonDialogFragment.getAddTestingContactsBundle() );
		}
		else if ( rowItem.id == DELETE_ALL_CUSTOM_CONTACTS )
		{
			VerizonDialogFragmentManager.show( VerizonDialogFragment.getDeleteAllCustomContactsBundle() );
		}
		else if ( rowItem.id == ADD_TESTING_CALLLOGS )
		{
			VerizonDialogFragmentManager.show( VerizonDialogFragment.getAddTestingCallLogsBundle() );
		}
		else
		{
			// Switch rows such as ENABLE_LOGS fall through here; they are handled in
			// onCheckedChanged.
			return;
		}
	}
}
