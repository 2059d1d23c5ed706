/*
 * Wraps a native license and version check for the client. The constructor binds a native object
 * to the stack context, and checkLicense starts the check. The native side then calls
 * onLicensingResult, which stores the codes and strings under the sync lock, wakes a thread
 * blocked in waitForResult and informs the listener. The query methods only read those stored
 * fields. Until a result arrives both codes are -1, so isDisabled is true and result() returns
 * "disabled". quit drops the listener and releases the native object.
 */
package com.meldevo.ndk.client.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.client.ClientLicensing;
import com.meldevo.ndk.sal.StackContext;

class ClientLicensingImpl implements ClientLicensing
{
    /**
     * Read without the lock in onLicensingResult. Setting it to null, as quit does, stops later
     * notifications.
     */
    private ClientLicensingListener listener;

    private final static String TAG = "ClientLicensingImpl: ";

    /**
     * Monitor shared by onLicensingResult and waitForResult; the fields are written and the waiter
     * is woken while holding it.
     */
    private final Object    sync        = new Object();
    /**
     * Stays -1 until the first callback; isAllowedToSignIn accepts only 0 or 1.
     */
    private int             licenseResult     = -1;
    /**
     * result() maps 0, 1 and 2 to ok, upgrade-optional and upgrade-required, and any other value
     * to "disabled". isDisabled tests only for -1, so a value of 5 gives result() "disabled" while
     * isDisabled is false.
     */
    private int             versionResult     = -1;
    private String          reason;
    private String          newVersion;
    private String          url;
    private long            peer;

    ClientLicensingImpl(StackContext context)
    {
        Log.I(TAG, "ClientLicensingImpl()");
        nativeNew(context.getNativeObject());
    }

    @Override
    public boolean isAllowedToSignIn()
    {
        // Before any result the code is -1, so sign-in is refused.
        return (0 == licenseResult || 1 == licenseResult);
    }

    @Override
    public boolean isDisabled()
    {
        return (-1 == versionResult);
    }

    @Override
    public boolean isOk()
    {
        return (0 == versionResult);
    }
    @Override
    public boolean isUpdateAvailable()
    {
        // Needs both a non-null url from the last callback and licenseResult 1 or 2; licenseResult
        // 0 with a url still gives false.
        if( null != url && (1 == licenseResult || 2 == licenseResult) )
        {
            return true;
        }
        return false;
    }

    @Override
    public int licenseResult()
    {
        return licenseResult;
    }

    @Override
    public String newVersion()
    {
        return newVersion;
    }

    @Override
    public String reason()
    {
        return reason;
    }

    @Override
    public String result()
    {
        // Example: versionResult 2 returns "upgrade-required"; the initial -1 falls through to
        // "disabled".
        switch(versionResult)
        {
            case 0:
                return ("ok");

            case 1:
                return ("upgrade-optional");

            case 2:
                return ("upgrade-required");
        }
        return ("disabled");
    }

    @Override
    public String url()
    {
        return url;
    }

    //
    // called by JNI to propagate event
    //
    private void onLicensingResult(int licenseResult, int versionResult,String reason,String newVersion,String url)
    {
        // All five fields change in one locked block, so a thread woken from waitForResult sees a
        // complete result.
        synchronized (sync)
        {
            this.licenseResult = licenseResult;
            this.versionResult = versionResult;
            this.reason     = reason;
            this.newVersion = newVersion;
            this.url        = url;
            Log.I(TAG, "onLicensingResult(licenseResult=", licenseResult,", versionResult=",versionResult);
            sync.notify();
        }

        // Local copy, so a concurrent quit or setListener that clears the field between the null
        // check and the call cannot cause a NullPointerException.
        ClientLicensingListener listener = this.listener;
        if(null != listener)
        {
            // The listener's exceptions are logged and swallowed so they do not travel back into
            // the native caller.
            try
            {
                listener.onLicenseResult(this);
            } catch (Throwable e)
            {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public void checkLicense(String clientSoftwareId, String clientSoftwareVersion)
    {
        Log.I(TAG, "checkLicense(" + clientSoftwareId + "," + clientSoftwareVersion + ")");
        nativeStartCheck(clientSoftwareId, clientSoftwareVersion);
    }

    @Override
    public String getVersionName(Context context) throws PackageManager.NameNotFoundException
    {
        PackageManager mgr = context.getPackageManager();
        String package_name = context.getPackageName();
        Log.I(TAG,"getVersionName: package name=", package_name);
        // Throws NameNotFoundException if the package manager cannot find the package.
        String versionName = mgr.getPackageInfo(package_name,0).versionName;
        Log.I(TAG,"getVersionName: versionName=", versionName);
        return versionName;
    }

    @Override
    public void quit()
    {
        Log.I(TAG, "quit()");
        // Cleared before the native delete, so no later callback reaches the old listener.
        listener = null;
        nativeDelete();
    }

    @Override
    public void setListener(ClientLicensingListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void waitForResult() throws InterruptedException
    {
        Log.I(TAG, "waitForResult()");
        // Returns on the next notify from onLicensingResult; a result stored before this call does
        // not wake it.
        synchronized (sync) { sync.wait(); }
    }

    protected void finalize() throws Throwable
    {
        Log.I(TAG, "finalize()");
        // Only logs; the native object is released by quit, not here.
        super.finalize();
    }

    private native boolean nativeStartCheck(String clientSoftwareId, String clientSoftwareVersion);
    private native void nativeNew(long peer);
    private native void nativeDelete();
    private static native boolean nativeInit();

    //
    // static initialization: go here
    //
    static {
        // Runs once when the class loads, before any instance calls nativeNew.
        nativeInit();
    }
}
