/*
 * Builds and runs the screen that lists the account's registered devices and deactivates them.
 * loadDeactivateDevicesSettings inflates the view, makes this the current settings controller and
 * pushes and shows the screen. When the show animation ends, a progress dialog opens and a device
 * list request goes out through the SDK client manager. The response handlers run on the UI
 * thread. They rebuild the adapter or show the empty text, and they dismiss the dialog. The
 * adapter gets this controller as a constructor argument. progressDialog is shared state: at most
 * one dialog is held, and it is nulled on dismissal.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.DeactivateDeviceAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class DeactivateDevicesSettingsController extends SettingsParentController implements View.OnClickListener
{
	private static final String TAG = "DeactivateDevicesSettingsController";

	/**
	 * recyclerView and emptyView are assigned only in initDeActivatedDevicesView, so the response
	 * handlers rely on the screen having been loaded first.
	 */
	private RecyclerView recyclerView;
	DeactivateDeviceAdapter adapter;

	/**
	 * Replaced with a fresh list on every successful device list response.
	 */
	private List<PridDevice> deviceDetailList = new ArrayList<PridDevice>();
	View emptyView;
	/**
	 * Non-null only while a dialog is held; cancelProgressDialog resets it, so the next
	 * showProgressDialog builds a new dialog with its own cancelable flag.
	 */
	private ProgressDialog progressDialog;

	public DeactivateDevicesSettingsController(
			ProfileSettingsController settingsController, Activity callActivity,
			ProfileSettingsFragment settingsFragment, ViewGroup owner,
			Stack<ProfileSettingsFragment.ViewHolder> viewStack, RelativeLayout rel)
	{
		super( settingsController, callActivity, settingsFragment, owner, viewStack, rel );
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
	}

	public void onPridResponse( PridDevice[] devices )
	{
		Log.add( TAG, ": onPridResponse: devices=", devices );
		activity.runOnUiThread( () -> {
			// Arrays.asList is fixed-size; wrapping it in an ArrayList lets onRemovedPridResponse
			// call clear() on this list.
			deviceDetailList = new ArrayList<PridDevice>( Arrays.asList( devices ) );
			// A non-empty list shows the list and hides the empty text; an empty one only shows
			// the empty text.
			if ( deviceDetailList.size() > 0 )
			{
				emptyView.setVisibility( View.GONE );
				recyclerView.setVisibility( View.VISIBLE );
			}
			else
			{
				emptyView.setVisibility( View.VISIBLE );
			}
			// A new adapter is built per response. The observer keeps the empty text in step with
			// later notifyDataSetChanged calls: after clear() the count is 0, so the text becomes
			// visible.
			adapter = new DeactivateDeviceAdapter( activity, deviceDetailList, DeactivateDevicesSettingsController.this );
			adapter.registerAdapterDataObserver( new RecyclerView.AdapterDataObserver()
			{
				@Override
				public void onChanged()
				{
					Log.add( TAG, ": onChanged" );
					super.onChanged();
					emptyView.setVisibility( adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE );
				};
			} );
			recyclerView.setAdapter( adapter );
			cancelProgressDialog();
		} );
	};

	/**
	 * The error values are only logged; the screen falls back to the empty text and the spinner is
	 * closed.
	 */
	public void onPridResponseFail( int responseType, int errorId, String errorMessage, String details )
	{
		Log.add( TAG, ": onPridResponseFail: responseCode=", responseType, " errorCode=", errorId,
				" title=", errorMessage, " message=", details );
		activity.runOnUiThread( () -> {
			emptyView.setVisibility( View.VISIBLE );
			recyclerView.setVisibility( View.INVISIBLE );
			cancelProgressDialog();
		} );

	}

	/**
	 * isItMe true means this device itself was removed: the list is emptied, profile settings are
	 * hidden, message history is cleared and the app may go to startup. Otherwise the list is
	 * re-requested for the given client id, and the adapter stays null until the next
	 * onPridResponse builds one.
	 */
	public void onRemovedPridResponse( String clientOblafenClientId, boolean isItMe )
	{
		Log.add( TAG, ": onRemovedPridResponse: isItMe=", isItMe );
		activity.runOnUiThread( () -> {
			if ( isItMe )
			{
				deviceDetailList.clear();
				adapter.notifyDataSetChanged();
				cancelProgressDialog();
				HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible( FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false );
				MessageHistoryController.getInstance().clearMessageHistory();
				OneTalkApp.getInstance().goToStartupActivityIfNeeded();
			}
			else
			{
				adapter = null;
				VerizonSDK.getInstance().getClientManager().sendGetPridsRequest( clientOblafenClientId );
			}
		} );
	}

	/**
	 * The result arrives later through onPridResponse or onPridResponseFail.
	 */
	private void requestDeviceList()
	{
		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		VerizonSDK.getInstance().getClientManager().sendGetPridsRequest( oblafenClientId );
	}

	/**
	 * Returns the name of the device at position, prefixed when it is the current client's own
	 * device and bAddYouBadge is set. For a label L and a name N this gives "L  N", with two
	 * spaces. Any exception, such as a null adapter or a bad position, yields null.
	 */
	public String getDeviceName( int position, final boolean bAddYouBadge )
	{
		String deviceName = null;
		try
		{
			PridDevice devices = adapter.getItem( position );
			deviceName = devices.devName;
			String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
			String pridId = VerizonSDK.getInstance().getClientManager().getPridByOblafenClientId( oblafenClientId );
			// The braceless else belongs to the inner if; non-matching devices keep the devName
			// set above.
			if ( devices.prId.equals( pridId ) )
				if ( bAddYouBadge )
					deviceName = String.format( "%s  %s", activity.getString( R.string.beam_settings_end_point_management_this_device ), devices.devName );
				else
					deviceName = devices.devName;
		}
		catch ( Exception e )
		{
			Log.printStackTrace( e );
			deviceName = null;
		}
		return deviceName;
	}

	public void loadDeactivateDevicesSettings()
	{
		profileSettingsController.setCurrentSettingsController( this );
		LayoutInflater inflater = LayoutInflater.from( activity );
		subMenuView = inflater.inflate( R.layout.aa_settings_deactivated_devices_view,
				settingsViewContainer, false );
		if ( subMenuView == null )
			return;

		// The fetch waits until the show animation finishes; the spinner for this first load can
		// be cancelled.
		showAnimationListener = () -> {
			showProgressDialog( true );
			requestDeviceList();
		};

		// Must run before the view is pushed and shown, so that the list and empty views exist
		// when responses arrive.
		initDeActivatedDevicesView( subMenuView );
		SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem( "settings_deactivate_devices" );
		pushSettingsViewToStack( subMenuView, hierarchyItem, null );
		showSettingsView( subMenuView, hierarchyItem, true, false );
	}

	private void initDeActivatedDevicesView(View view)
	{
		recyclerView =  view.findViewById( R.id.deactivated_devices_list );
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( activity );
		recyclerView.setLayoutManager( layoutManager );
		view.findViewById( R.id.back_button ).setOnClickListener( this );

		emptyView = view.findViewById( R.id.empty_text );
		// Hidden until the first response decides what to show.
		emptyView.setVisibility( View.GONE );

		// show shadow for left menu:
		final boolean isShowLeftShadow = isMultiPaneMode;
		final View leftShadow = view.findViewById(R.id.left_shadow);
		leftShadow.setVisibility(isShowLeftShadow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Does nothing without a current client id, and shows an info dialog when not signed in.
	 * Otherwise a non-cancelable spinner stays up until a later response handler calls
	 * cancelProgressDialog.
	 */
	public void onDeviceDeactivated( final int position )
	{
		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		if( oblafenClientId != null )
		{
			if ( VerizonSDK.getInstance().getClientManager().isSignedIn() )
			{
				showProgressDialog( false ); 
				PridDevice devices = adapter.getItem( position );
				VerizonSDK.getInstance().getClientManager().deactivateDevice( oblafenClientId, devices.prId );
			}
			else
			{
				VerizonDialogFragmentManager.show( VerizonDialogFragment.getInfoOkBundle(
						R.string.settings_deactivate_devices_not_connected ) );
			}
		}
	}

	/**
	 * When a dialog already exists it is only re-shown, and isCancelable is ignored. Cancelling
	 * dismisses the dialog and then leaves the screen as the back key would.
	 */
	public void showProgressDialog( boolean isCancelable )
	{
		if ( progressDialog == null )
		{
			progressDialog = new ProgressDialog( activity );
			progressDialog.setMessage( activity.getString( R.string.dialog_loading ) );
			progressDialog.setCancelable( isCancelable );
			progressDialog.setOnCancelListener( ( DialogInterface dialog ) -> {
				cancelProgressDialog();
				handleBackKey();
			} );
			progressDialog.show();
		}
		else
			progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is held, so each response handler may call it unconditionally.
	 */
	public void cancelProgressDialog()
	{
		if ( progressDialog != null )
		{
			progressDialog.dismiss();
			progressDialog = null;

		}
	}

}
