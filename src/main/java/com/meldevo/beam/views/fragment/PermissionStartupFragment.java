/*
 * Runs the startup permission screen: it lists every mandatory permission, fades the list in, asks
 * for all of them in one batch, and enables the continue button only once every mandatory startup
 * permission is granted. onCreateView must call initViews before initContent, because initContent
 * puts the adapter on the RecyclerView that initViews found. Permission results feed
 * deniedRationalPermissions, which is kept across requests, so that a permission denied again
 * after being recorded can send the user to the app's system settings page. The continue button
 * retries the SDK startup and then hands control back to StartupActivity.
 */
package com.meldevo.beam.views.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.PermissionsListAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionStartupFragment extends OblafenFragment implements View.OnClickListener {
	private static final String TAG = "PermissionStartupFragment";
	/**
	 * 201 tags the batch request from requestNeededPermissions, 202 selects the branch that can
	 * redirect to settings, and 203 is the only code onActivityResult acts on.
	 */
	public static final int REQUEST_CODE_FIRST_STARTUP_PERMISSIONS = 201;
	public static final int REQUEST_CODE_CLICK_STARTUP_PERMISSIONS = 202;
	public static final int REQUEST_CODE_DRAW_OVER_PERMISSIONS = 203;

	private View continueBtn;
	private RecyclerView permissionsRv;
	private PermissionsListAdapter permissionsListAdapter;
	/**
	 * Holds permissions that were denied while no rationale would be shown. Entries are added but
	 * never removed, so the list lasts for the life of this instance.
	 */
	private List<String> deniedRationalPermissions = new ArrayList<>();


	public PermissionStartupFragment() {
	}

	private void initContent(Bundle savedInstanceState) {
		Log.add(TAG, ": initContent: savedInstanceState=", savedInstanceState);

		List<PermissionHelper.PermissionItem> permissions = PermissionHelper.getAllMandatoryPermissions(this.getContext());

		this.permissionsListAdapter = new PermissionsListAdapter(this.getContext(), this, permissions);
		this.permissionsRv.setAdapter(this.permissionsListAdapter);
		// A restored fragment shows the list at once; a fresh one keeps it hidden so that
		// fadeInPermissionList can reveal it.
		if(savedInstanceState != null) {
			this.permissionsRv.setVisibility(View.VISIBLE);
		} else {
			this.permissionsRv.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews(View rootView) {
		Log.add(TAG, ": initViews");
		this.permissionsRv = rootView.findViewById(R.id.permission_list_recycler);
		this.permissionsRv.setLayoutManager(new LinearLayoutManager(this.getActivity()));


		this.continueBtn = rootView.findViewById(R.id.permission_startup_continue_btn);
		this.continueBtn.setOnClickListener(this);

	}

	public static PermissionStartupFragment newInstance(Bundle args) {
		PermissionStartupFragment instance = new PermissionStartupFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Called from onStart, onResume and after every permission result, so grants made in system
	 * settings are picked up on return.
	 */
	private void refreshContinueBtn() {
		Log.add(TAG, ": refreshContinueBtn: isEnabled=", PermissionHelper.hasAllMandatoryStartupPermissions(this.getContext()));

		this.continueBtn.setEnabled(PermissionHelper.hasAllMandatoryStartupPermissions(this.getContext()));
	}

	private void requestNeededPermissions() {
		Log.add(TAG, ": requestNeededPermissions");

		// Every mandatory permission is requested, including ones already granted; the list is not
		// filtered first.
		List<String> permissions = new ArrayList<>();
		List<PermissionHelper.PermissionItem> items = PermissionHelper.getAllMandatoryPermissions(this.getContext());
		for (PermissionHelper.PermissionItem item : items) {
			permissions.add(item.getPermissionName());
		}
		PermissionHelper.requestPermissions(this, permissions, REQUEST_CODE_FIRST_STARTUP_PERMISSIONS);
	}

	/**
	 * Fades the list in over 400 ms. The view becomes visible when the animation starts, since it
	 * was INVISIBLE and the fade would not show otherwise. The permission request waits for the
	 * animation to end, so one call reveals the list and then prompts.
	 */
	public void fadeInPermissionList() {
		Log.add(TAG, ": fadeInPermissionList");
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(400);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				permissionsRv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				requestNeededPermissions();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		this.permissionsRv.startAnimation(anim);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The overlay permission is checked and logged, but the floating bubble window manager is
		// re-initialised whether or not it was granted.
		if(requestCode == REQUEST_CODE_DRAW_OVER_PERMISSIONS) {
			Log.add(TAG, ": onActivityResult: SHOW_CALL_BUG_PERMISSION");
			boolean result = ApplicationUtils.isSystemAlertPermissionGranted(this.getContext());
			Log.add(TAG, ": onActivityResult: result=", result);
			OneTalkApp.getInstance().getFloatingBubbleManager().initFloatingBubbleWindowManager();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.permission_startup_continue_btn: {
				// The instanceof test also rejects a null activity. The SDK startup is retried
				// before the activity is told to continue.
				if(this.getActivity() != null && this.getActivity() instanceof StartupActivity) {
					this.retryStartUp();
					((StartupActivity) this.getActivity()).onPermissionContinueActionClicked();
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.add(TAG, ": onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.add(TAG, ": onCreateView");

		View rootView = inflater.inflate(R.layout.aa_permission_startup_screen, container, false);

		initViews(rootView);

		initContent(savedInstanceState);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.add(TAG, ": onPause");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.addLog(TAG, ": onRequestPermissionsResult: requestCode=", requestCode);

		// The adapter is refreshed on every result so that the rows show the new grant states. The
		// rest of the handling runs only while some mandatory permission is still missing.
		List<PermissionHelper.PermissionItem> remainingPermissions = PermissionHelper.getRemainingMandatoryStartupPermissions(this.getContext());
		this.permissionsListAdapter.notifyDataSetChanged();
		if(remainingPermissions != null && remainingPermissions.size() > 0) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			if (requestCode == REQUEST_CODE_CLICK_STARTUP_PERMISSIONS) {
				boolean shouldRedirectToSettings = false;
				// For each denial, a permission not yet recorded is added when no rationale would
				// be shown. Any denial of an already recorded permission requests a redirect.
				// Example: CAMERA is denied with "don't ask again" and gets recorded; when the
				// next 202 result denies CAMERA again, the settings page opens.
				for (int i = 0, len = permissions.length; i < len; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if(result == PackageManager.PERMISSION_DENIED) {
						if(!this.shouldShowRequestPermissionRationale(permission) && !this.deniedRationalPermissions.contains(permission)) {
							this.deniedRationalPermissions.add(permission);
						} else if(this.deniedRationalPermissions.contains(permission)) {
							shouldRedirectToSettings = true;
						}
					}
				}
				if(shouldRedirectToSettings) {
					// The package URI opens the details page for this app, where the user can
					// grant permissions the dialog can no longer ask for.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.getActivity().getPackageName(), null));
					this.startActivity(intent);
				}
			} else if (requestCode == REQUEST_CODE_FIRST_STARTUP_PERMISSIONS) {
				// The first-startup path only records permissions that will not show a rationale
				// and never redirects; a later 202 request can then send those to settings.
				for (int i = 0, len = permissions.length; i < len; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if(result == PackageManager.PERMISSION_DENIED) {
						if(!this.shouldShowRequestPermissionRationale(permission)){
							if (!this.deniedRationalPermissions.contains(permission)) {
								this.deniedRationalPermissions.add(permission);
							}
						}
					}
				}
			}
		}

		// Runs even when nothing remains, so the button is enabled as soon as the last permission
		// is granted.
		this.refreshContinueBtn();

	}

	@Override
	public void onResume() {
		// The adapter exists only after onCreateView, so the null check covers a call that arrives
		// before the view is built.
		if(this.permissionsListAdapter != null) {
			this.permissionsListAdapter.notifyDataSetChanged();
		}

		this.refreshContinueBtn();

		super.onResume();
		Log.add(TAG, ": onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		if(this.permissionsListAdapter != null) {
			this.permissionsListAdapter.notifyDataSetChanged();
		}

		this.refreshContinueBtn();

		super.onStart();
		Log.add(TAG, ": onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.add(TAG, ": onStop");
	}

	/**
	 * Any exception from the SDK retry is logged and ends the app through OneTalkApp.exitApp;
	 * startup does not go on after a failed retry.
	 */
	public void retryStartUp() {
		Log.add(TAG, ": retryStartUp");
		try {
			VerizonSDK.getInstance().retryStartup();
		} catch (Exception e) {
			Log.printStackTrace(e);
			OneTalkApp.exitApp(this.getActivity());
		}
	}

}
