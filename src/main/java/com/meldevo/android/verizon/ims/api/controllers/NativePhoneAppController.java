/*
 * Records when constructed whether the app runs as a system app and whether the native phone app
 * is enabled, both read through StubHelper; only the system-app flag is exposed.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.Context;

import com.meldevo.utils.Log;

public class NativePhoneAppController
{
    private final Context context;
    
    private final boolean isSystemApp;
    private boolean isNativePhoneAppEnabled;
    
    public NativePhoneAppController (Context context)
    {
        this.context = context;
        Log.add("NativePhoneAppController: <init>: context=", context);
        this.isSystemApp = StubHelper.isSystemApp(context);
        
        try
        {
            // If this check throws, the error is logged and the flag keeps its default of false.
            this.isNativePhoneAppEnabled = StubHelper.isNativePhoneAppEnabled(context);
        }
        catch (Exception ex)
        {
            Log.add("NativePhoneAppController: <init>: isNativePhoneAppEnabled error, so ignore");
        }
        
        Log.add("NativePhoneAppController: <init>: isSystemApp=", isSystemApp);
    }
    
    private boolean isUserV4B()
    {
        return true;
    }
    
    public boolean isSystemApp()
    {
        return this.isSystemApp;
    }
    
    /**
     * Only logs; connectivity changes do not alter any stored state.
     */
    public void onConnectivityChange()
    {
        Log.add("NativePhoneAppController: onConnectivityChange");
    }
}
