/*
 * Base for Oblafen managers that keeps the context and network configuration for subclasses.
 * getSettings() reads from the configuration and returns null when there is none. The
 * mobile-technology listener methods and release() do nothing, and the log-path and packet-trace
 * calls only report that they are not implemented.
 */
package com.meldevo.android.verizon.ims.api;

import android.content.Context;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.android.verizon.ims.api.utils.MethodUtils;
import com.meldevo.utils.Log;

import oblafen.OblafenManagerPrivate;
import oblafen.settings.NetworkConfig;

public abstract class OblafenManagerAbstractEnhanced implements OblafenManagerPrivate {

    protected Context context;
    protected NetworkConfig networkConfig;

    /**
     * The configuration may be null; getSettings() checks for that on each call.
     */
    protected OblafenManagerAbstractEnhanced(Context ctx, NetworkConfig config){
        context = ctx;
        networkConfig = config;
    }

    @Override
    public void addMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyListener) {

    }

    @Override
    public String getClientLogsFilepath() {
        MethodUtils.redirectToNotImplementedMethod("OblafenManagerAbstractEnhanced", "getClientLogsFilepath");
        return null;
    }

    @Override
    public String getSettings(String key) {
        // With no configuration, every key lookup logs and returns null, so callers cannot tell a
        // missing configuration from a missing key.
        if(networkConfig == null) {
            Log.addLog("OblafenManagerAbstractEnhanced: getSettings: no settings available");
            return null;
        }
        return networkConfig.getSetting(key);
    }

    @Override
    public String getTraceLogsFilepath() {
        MethodUtils.redirectToNotImplementedMethod("OblafenManagerAbstractEnhanced", "getTraceLogsFilepath");
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public void removeMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyListener) {
    }

    @Override
    public void startPcapTrace(boolean b) {
        MethodUtils.redirectToNotImplementedMethod("OblafenManagerAbstractEnhanced", "startPcapTrace");
    }

    @Override
    public void stopPcapTrace() {
        MethodUtils.redirectToNotImplementedMethod("OblafenManagerAbstractEnhanced", "stopPcapTrace");
    }
}
