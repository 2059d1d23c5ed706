package com.meldevo.ndk.client;

import android.content.Context;
import android.content.pm.PackageManager;

/** Interface to handle the client licensing process. */
public interface ClientLicensing
{
	/** License OK. */
	int LICENSE_OK = 0;
	/** Failed to reach license server. */
	int LICENSE_FAILED_TO_REACH_SERVER = -1;
	/** License certificate error. */
	int LICENSE_CERTIFICATE_ERROR = -2;
	/** License request failed. */
	int LICENSE_REQUEST_FAILED = -3;
	
	/** Version OK. */
	int VERSION_OK = 0;
	/** Upgrade available, optional. */
	int VERSION_UPGRADE_OPTIONAL = 1;
	/** Upgrade available, mandatory. */
	int VERSION_UPGRADE_MANDATORY = 2;
	/** Version is disabled. */
	int VERSION_DISABLED = -1;
	
	/** Listener for license check results. */
	interface ClientLicensingListener
	{
		/**
		 * Handle client licensing result.
		 *
		 * @param cl ClientLicensing object
		 */
		void onLicenseResult(ClientLicensing cl);
	}

	/**
	 * Asynchronously check licenses by calling RequestToken server and waiting for result.
	 *
	 * @param url token server's url
	 * @param token token string to check license
	 */
	void checkLicense(String url, String token);

	/**
	 * Return false if server hasn't returned all license requests. It doesn't guarantee that licenses are OK.
	 * To get license acquisition results, you can either setup event listener or use waitForResult().
	 *
	 * @return false if server hasn't returned all license requests
	 */
	boolean isOk();

	/**
	 * Return false if client isn't allowed to sign in to network. It doesn't guarantee that licenses are OK.
	 * To get license acquisition results, you can either setup event listener or use waitForResult().
	 *
	 * @return false if client isn't allowed to sign in to network
	 */
	boolean isAllowedToSignIn();

	/**
	 * Return true if version has been disabled.
	 *
	 * @return true if version has been disabled
	 */
	boolean isDisabled();

	/**
	 * Return true if updated version is available for upgrade.
	 *
	 * @return true if updated version is available for upgrade
	 */
	boolean isUpdateAvailable();

	/**
	 * Get new version
	 *
	 * @return new version
	 */
	String newVersion();

	/**
	 * Get url of version
	 *
	 * @return version url
	 */
	String url();

	/**
	 * Get reason of version status
	 *
	 * @return version status reason
	 */
	String reason();
	
	/**
	 * Get result of version
	 *
	 * @return version result
	 */
	String result();

	/**
	 * Get Android activity's version name
	 * @return version name
	 */
	String getVersionName(Context context) throws PackageManager.NameNotFoundException;

	/**
	 * Get result of calling RequestToken server to check client's license.
	 *
	 * @return ClientLicensing.LICENSE_OK(0) when OK
	 */
	int licenseResult();

	/**
	 * Wait for all licenses to be acquired.
	 * This call is synchronous and will wait until all licenses are acquired.
	 */
	void waitForResult() throws InterruptedException;

	/**
	 * Quit any on-going licensing processes.
	 */
	void quit();

	/**
	 * Setup listener for receiving result of license check.
	 */
	void setListener(ClientLicensingListener listener);
}
