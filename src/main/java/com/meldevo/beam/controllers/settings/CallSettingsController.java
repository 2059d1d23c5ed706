package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;

import java.util.Stack;

import oblafen.settings.PreferencesController;

/**
 * Controller for the call settings list; only the DIAL_PAD_TONE and VIBRATE_ALL_CALLS switches and
 * the RINGTONE and MUSIC_ON_HOLD rows are acted on, every other row id is ignored.
 */
public class CallSettingsController extends SettingsListParentController
{
	/**
	 * Row ids matched against SettingsRowItem.id; they are non-final statics, so reassigning one
	 * changes which row each branch handles.
	 */
	public static int RINGTONE = 0;
	public static int DIAL_PAD_TONE = 1;
	public static int MUSIC_ON_HOLD = 2;
	public static int VIBRATE_ALL_CALLS = 3;
	
	private static final String TAG = "CallSettingsController";
	
	public CallSettingsController(ProfileSettingsController settingsController, Activity callActivity, ProfileSettingsFragment settingsFragment,
			ViewGroup owner, Stack<ProfileSettingsFragment.ViewHolder> viewStack, RelativeLayout rel)
	{
		super( settingsController, callActivity, settingsFragment, owner, viewStack, rel );
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// get current view and its listView:
		ListView listView = settingViewStack.peek().listView;
		if ( listView == null )
			return;
		// get current settings item for the clicked switch:
		SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
		// The switch's tag holds its row position in the adapter, so a switch without an Integer
		// tag makes this cast fail.
		Object item = adapter.getItem( (Integer) buttonView.getTag() );
		// make sure this is a listed row item:
		if ( !( item instanceof SettingsRowItem ) )
			return;
		// toggle its preference:
		SettingsRowItem rowItem = (SettingsRowItem)item;
		// Stays true for any row other than the two toggled below, and nothing reads it after this
		// method returns.
		boolean isOn = true; // default
		if ( rowItem.id == DIAL_PAD_TONE )
		{
			// The stored value is flipped rather than set from isChecked, so the default here (on
			// for dial pad tone) must match what the row shows before the first toggle.
			isOn = PreferencesController.getBooleanPreference( activity, rowItem.switcher, true );
			PreferencesController.setPreference( activity, rowItem.switcher, !isOn );
		}
		else if ( rowItem.id == VIBRATE_ALL_CALLS )
		{
			// Vibrate defaults to off; flipping the stored value assumes each change event means
			// one user toggle.
			isOn = PreferencesController.getBooleanPreference( activity, rowItem.switcher, false );
			PreferencesController.setPreference( activity, rowItem.switcher, !isOn );
		}
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		// The parent handles the click first, so the current controller may already have changed;
		// the check below stops this one from acting on another screen's list.
		super.onItemClick( parent, view, position, id );
		// make sure this is current screen:
		if ( ! ( profileSettingsController.getCurrentSettingsController() instanceof CallSettingsController ) )
			return;
		
		SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
		Object item = adapter.getItem( position );
		// make sure this is a listed row item:
		if ( !( item instanceof SettingsRowItem ) )
			return;
		SettingsListParentController childController = null;
		
		SettingsRowItem rowItem = (SettingsRowItem) item;
		String settings = rowItem.subSettings;
		
		if( rowItem.id == RINGTONE )
		{
			if ( settings == null )
				return; // no sub-settings to show for this item
			SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem( settings );
			// Opening a sub-screen while a transition runs would push onto the view stack
			// mid-animation, so the click is dropped.
			if ( fragment.isAnimating() ) // ignore while animating
				return;
			// Equal to the top of the stack means this screen is already showing, so a repeat tap
			// does not push a duplicate.
			if ( hierarchyItem == null || hierarchyItem.equals( settingViewStack.peek().settingsHierarchyItem ) )
				return; // not intended to go here or already at these settings
			// The sub-controller is fetched by fixed position in subControllerList; the cast fails
			// if that slot holds a different controller type.
			childController = (RingtoneSettingsController) subControllerList.get( SettingsHelper.RINGTONE_CONTROLLER_SUB_POS );
		}
		else if( rowItem.id == MUSIC_ON_HOLD )
		{
			if ( settings == null )
				return; // no sub-settings to show for this item
			SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem( settings );
			if ( fragment.isAnimating() ) // ignore while animating
				return;
			if ( hierarchyItem == null || hierarchyItem.equals( settingViewStack.peek().settingsHierarchyItem ) )
				return; // not intended to go here or already at these settings
			childController = (MusicHoldSettingsController) subControllerList.get( SettingsHelper.MUSIC_HOLD_CONTROLLER_SUB_POS );
		}
		else
		{
			return;
		}
		
		// let controller handle it:
		childController.loadSettings( settings, true, null );
	}
}
