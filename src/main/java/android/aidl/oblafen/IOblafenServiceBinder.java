/*
 * Exposes the Oblafen service over AIDL by forwarding each query or command to the wrapped
 * oblafen.IOblafenService and answering with a fixed fallback when that reference is null. Enum
 * results such as service state and fault are sent as their int codes. The class is also
 * registered locally as an OblafenServiceListener and ServiceStateListener, and it relays fault
 * and state-change events to the one remote IOblafenServiceListener set through setListener. The
 * manager binder handed out by getOblafenManager is built lazily and cached in the two manager
 * fields.
 */
package android.aidl.oblafen;

import android.app.Notification;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.aidl.nexos.IOblafenManager;
import android.aidl.nexos.IOblafenManagerBinder;

import com.meldevo.utils.Log;

import oblafen.OblafenManager;
import oblafen.OblafenServiceListener;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.ServiceStateListener;
import oblafen.service.StartupStatus;
import oblafen.service.controllers.OblafenController;
import oblafen.utils.ClientVersion;

/**
 * AIDL Interface to provide access to Oblafen Service.
 */
public class IOblafenServiceBinder extends IOblafenService.Stub implements OblafenServiceListener, ServiceStateListener
{
	private static String TAG = "IOblafenServiceBinder";
	private final Context context;
	/**
	 * Final and possibly null, so every use below checks it before forwarding.
	 */
	private final oblafen.IOblafenService iOblafenService;
	/**
	 * Single remote callback target; while null, relayed events are dropped.
	 */
	private IOblafenServiceListener listener;

	/**
	 * Cache filled from OblafenController on the first successful getOblafenManager call and
	 * cleared by the death recipient.
	 */
	private OblafenManager oblafenManager;
	private IOblafenManagerBinder oblafenBinder;

	/**
	 * iOblafenService may be null. Every method then returns a fallback (null, false,
	 * STATE_NOT_READY or FAULT_NONE) or does nothing, rather than throwing.
	 */
	public IOblafenServiceBinder(Context context, oblafen.IOblafenService iOblafenService)
	{
		Log.add(TAG, ": create: iOblafenService=", iOblafenService);
		this.context = context;
		this.iOblafenService = iOblafenService;
	}

	@Override
	public ClientVersion getClientVersion()
	{
		// Unlike getOblafenManager, this reads the controller on every call and ignores the cached
		// field, so it returns null whenever the controller has no manager at that moment.
		OblafenManager oblafenManager = OblafenController.getOblafenManager();

		return oblafenManager != null ? oblafenManager.getClientVersion() : null;
	}

	@Override
	public IOblafenManager getOblafenManager() throws RemoteException
	{
		// the binder is created once and reused afterwards
		if (oblafenBinder == null)
		{
			// If the controller still has no manager, no binder is built and null is returned, so
			// a later call tries again.
			if (oblafenManager == null)
			{
				oblafenManager = OblafenController.getOblafenManager();
			}

			if (oblafenManager != null)
			{
				oblafenBinder = new IOblafenManagerBinder(oblafenManager, context);
				// The death recipient is linked to the IBinder of the newly built binder object.
				final IBinder iBinder = oblafenBinder.asBinder();
				// drop the cached manager once the binder dies
				iBinder.linkToDeath(new IBinder.DeathRecipient()
				{
					@Override
					public void binderDied()
					{
						Log.add(TAG, ": getOblafenManager: binderDied");

						oblafenManager = null;
						// The recipient removes itself after firing so the binder no longer holds
						// it; flags 0 match those used in linkToDeath.
						iBinder.unlinkToDeath(this, 0);
					}
				}, 0);
			}
		}

		return oblafenBinder;
	}

	@Override
	public ProvisioningStatus getProvisioningStatus(String tokenGroupId)
	{
		return (iOblafenService != null
				? iOblafenService.getProvisioningStatus(tokenGroupId)
				: null);
	}

	@Override
	public RegistrationStatus getRegistrationStatus(String tokenGroupId)
	{
		return (iOblafenService != null
				? iOblafenService.getRegistrationStatus(tokenGroupId)
				: null);
	}

	@Override
	public int getServiceFault(String tokenGroupId)
	{
		// A missing service and a null fault are both reported as FAULT_NONE's code; otherwise the
		// fault is fetched a second time to read its code.
		return (iOblafenService == null || iOblafenService.getServiceFault(tokenGroupId) == null
				? ServiceFault.FAULT_NONE.code
				: iOblafenService.getServiceFault(tokenGroupId).code);
	}

	@Override
	public String getServiceFaultInfo(String tokenGroupId)
	{
		return (iOblafenService != null
				? iOblafenService.getServiceFaultInfo(tokenGroupId)
				: null);
	}

	@Override
	public int getServiceState()
	{
		Log.add(TAG, ": getServiceState: IOblafenService=", iOblafenService);
		// The .code applies to whichever state the ternary yields, so a missing service reports
		// STATE_NOT_READY.code.
		return (iOblafenService == null
				? ServiceState.STATE_NOT_READY
				: iOblafenService.getServiceState()).code;
	}

	@Override
	public StartupStatus getStartupStatus()
	{
		return (iOblafenService != null
				? iOblafenService.getStartupStatus()
				: null);
	}

	@Override
	public boolean isAnyClientProvisioned()
	{
		return (iOblafenService != null && iOblafenService.isAnyClientProvisioned());
	}

	@Override
	public boolean isAnyClientRegistered()
	{
		return (iOblafenService != null && iOblafenService.isAnyClientRegistered());
	}

	@Override
	public boolean isProvisioned(String tokenGroupId)
	{
		return (iOblafenService == null
				? false
				: iOblafenService.isProvisioned(tokenGroupId));
	}

	@Override
	public boolean isRegistered(String tokenGroupId)
	{
		return (iOblafenService == null
				? false
				: iOblafenService.isRegistered(tokenGroupId));
	}

	@Override
	public boolean isServiceBound()
	{
		return (iOblafenService == null
				? false
				: iOblafenService.isServiceBound());
	}

	@Override
	public boolean isServiceForeground()
	{
		return (iOblafenService != null
				? iOblafenService.isServiceForeground()
				: false);
	}

	@Override
	public boolean isServiceReady()
	{
		return (iOblafenService == null
				? false
				: iOblafenService.isServiceReady());
	}

	/**
	 * Connection events are not relayed; only failures and state changes reach the remote
	 * listener.
	 */
	@Override
	public void onServiceConnected()
	{
	}

	@Override
	public void onServiceDisconnected()
	{
	}

	@Override
	public void onServiceFailed(ServiceFault error, String message)
	{
		// Any exception from the remote call, including RemoteException, is logged and swallowed
		// so the local notifier is not interrupted.
		if (listener != null)
		{
			try
			{
				// The enum is reduced to its int code for the AIDL call, the same mapping
				// getServiceFault uses.
				listener.onServiceFailed(error.code, message);
			}
			catch (Exception e)
			{
				Log.printStackTrace(e);
			}
		}
	}

	@Override
	public void onServiceStateChanged(ServiceState newState)
	{
		if (listener != null)
		{
			try
			{
				listener.onServiceStateChanged(newState.code);
			}
			catch (Exception e)
			{
				Log.printStackTrace(e);
			}
		}
	}

	@Override
	public void restartProvisioningAfterDeprovision(String tokenGroupId)
	{
		if (iOblafenService != null)
		{
			iOblafenService.restartProvisioningAfterDeprovision(tokenGroupId);
		}
	}

	@Override
	public void retryProvisioning(String tokenGroupId)
	{
		if (iOblafenService != null)
		{
			iOblafenService.retryProvisioning(tokenGroupId);
		}
	}

	@Override
	public void retryProvisioningWithCredentials(String tokenGroupId, String username, String password, String pin)
	{
		if (iOblafenService != null)
		{
			// Credentials are passed through as given, without checks.
			iOblafenService.retryProvisioningWithCredentials(tokenGroupId, username, password, pin);
		}
	}

	@Override
	public void retryProvisioningWithPinForgotten(String tokenGroupId)
	{
		if (iOblafenService != null)
		{
			iOblafenService.retryProvisioningWithPinForgotten(tokenGroupId);
		}
	}

	@Override
	public void retryRegistration()
	{
		if (iOblafenService != null)
		{
			iOblafenService.retryRegistration();
		}
	}

	@Override
	public void retryStartup()
	{
		if (iOblafenService != null)
		{
			iOblafenService.retryStartup();
		}
	}

	@Override
	public synchronized void setListener(IOblafenServiceListener listener)
	{
		// Replaces any earlier listener; passing null stops relaying because both event methods
		// test for null.
		this.listener = listener;
	}

	@Override
	public void startAppForeground(int notificationId, Notification notification)
	{
		if (iOblafenService != null)
		{
			iOblafenService.startAppForeground(notificationId, notification);
		}
	}

	@Override
	public void stopAppForeground()
	{
		if (iOblafenService != null)
		{
			iOblafenService.stopAppForeground();
		}
	}

	@Override
	public boolean triggerRegistration()
	{
		// Short-circuit makes this false without calling anything when the service is missing.
		return (iOblafenService != null && iOblafenService.triggerRegistration());
	}

	@Override
	public boolean triggerUnregistration()
	{
		return (iOblafenService != null && iOblafenService.triggerUnregistration());
	}
}
