package com.meldevo.oblafen.utils;

import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;

import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

/**
 * JNI wrapper for the native ClientLicensing component. Allows apps to programmatically check for software upgrades.
 */
public class ClientLicensing extends ClientLicensingAbstract {
    private static native boolean nativeInit();
    private static native void nativeAttach(Object clientLicensing, Object oblafenManagerImpl);
    private static native void nativeDetach(Object clientLicensing);
    private native void nativeStartCheck(String appId, String version);
    private native void nativeIgnoreLicenseCheck();
    
    private static final String TAG = "ClientLicensing";
    private final Object sync = new Object();
    private ClientLicensingListener listener;
    private long peer;
    /**
     * -1 marks "no result yet" for both codes until the native callback arrives.
     */
    private int licenseResult = -1;
    private int versionResult = -1;
    private String reason;
    private String newVersion;
    private String url;
    
    /**
     * Helper method to convert a ClientLicensing object into a ClientVersion object.
     */
    public static ClientVersion createFrom(ClientLicensing clientLicensing) {
        ClientVersion clientVersion = new ClientVersion();
        clientVersion.result = clientLicensing.result();
        clientVersion.reason = clientLicensing.reason();
        clientVersion.newVersion = clientLicensing.newVersion();
        clientVersion.url = clientLicensing.url();
        return clientVersion;
    }
    
    /**
     * Creates a new instance of ClientLicensing attached to the given manager.
     */
    public ClientLicensing(OblafenManagerImpl manager) {
        // nativeInit runs before nativeAttach on every construction; its boolean result is not
        // checked.
        nativeInit();
        nativeAttach(this, manager);
    }
    
    /* ClientLicensingAbstract */

    @Override
    public void checkLicense(String productID, String version) {
        Log.add(TAG, ": checkLicense: productName=", productID, ", versionName=", version);
        nativeStartCheck(productID, version); // asynchronously get the info; result will be given through callback
    }
    
    @Override
    public ClientVersion getClientVersion() {
        return ClientLicensing.createFrom(this); // turns this into a ClientVersion object
    }

    /**
     * Call this if and only if you don't want to check for licensing.
     */
    @Override
    public void ignoreLicenseCheck() {
        Log.add(TAG, ": ignoreLicenseCheck");
        nativeIgnoreLicenseCheck();
    }

    @Override
    public int licenseResult() {
        return licenseResult;
    }

    @Override
    public String newVersion() {
        return newVersion;
    }
    
    @Override
    public String reason() {
        return reason;
    }
    
    /**
     * Clears the listener before detaching so no further listener callbacks are delivered through
     * this object after release.
     */
    public void release() {
        Log.add(TAG, ": release");
        listener = null;
        nativeDetach(this);
    }
    
    @Override
    public String result() {
        switch(versionResult) {
            case 0: return "ok";
            case 1: return "upgrade-optional";
            case 2: return "upgrade-required";
        }
        return "disabled";
    }
    
    @Override
    public void setListener(ClientLicensingListener listener) {
        this.listener = listener;
    }
    
    @Override
    public String url() {
        return url;
    }
    
    @Override
    public void waitForResult() throws InterruptedException {
        // Blocks until the next onLicensingResult notify; a result delivered before this call is
        // missed and the wait does not end on it.
        synchronized(sync) {
            sync.wait();
        }
    }
    
    /**
     * Callback from the native side to report the result.
     * @param licenseResult The license check result
     * @param versionResult The version check result: 0 = ok, 1 = upgrade optional, 2 = upgrade required
     * @param reason The reason given for the result
     * @param newVersion The latest available version
     * @param url Where to find the new version
     */
    private void onLicensingResult(int licenseResult, int versionResult, String reason, String newVersion, String url) {
        // Fields are written and the waiter woken under one lock, so waitForResult returns with
        // all five values set together.
        synchronized(sync) {
            this.licenseResult = licenseResult;
            this.versionResult = versionResult;
            this.reason = reason;
            this.newVersion = newVersion;
            this.url = url;
            sync.notify();
        }
        // Read the listener once into a local so release() clearing it between the null check and
        // the call cannot cause a null dereference.
        ClientLicensingListener listener = this.listener;
        if(listener != null) {
            // A failing listener is logged and swallowed so the exception never propagates back
            // into the native callback thread.
            try {
                listener.onLicenseResult(this);
            } catch(Throwable ignore) {
            	Log.printStackTrace(ignore);
            }
        }
    }
}
