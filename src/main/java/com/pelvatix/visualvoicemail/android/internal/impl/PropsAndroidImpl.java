/*
 * Loads a Properties object for the library. It first looks for a file named fileName inside
 * fileFolder on disk and, if that file does not exist, falls back to an app asset with the same
 * name. It returns null when no Context was given or when opening or reading fails, and logs a
 * warning in both cases.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.Context;

import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.props.IVzVisualVoicemailProps;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *   PropsAndroidImpl
 *
 *  This class loads a properties file from a folder or, failing that, from the app assets
 */
public class PropsAndroidImpl implements IVzVisualVoicemailProps {

    //********** Private Attributes ***********
    private Context context = null;

    //********** Public Methods ****************

    public PropsAndroidImpl(Object contextObj) {
        // With no Context, init always returns null.
        if (contextObj instanceof Context) {
            context = (Context) contextObj;
        }
    }

    @Override
    public Properties init(String fileFolder, String fileName) {
        Properties props = null;
        InputStream inputStream = null;
        if (context != null) {
            try {
                props = new Properties();

                // With a null fileFolder, File uses fileName alone, relative to the process
                // working directory.
                File folderPath = new File(fileFolder, fileName);
                if (folderPath.exists()) {
                    inputStream = new FileInputStream(folderPath.getAbsoluteFile());
                } else {
                    // The asset lookup uses fileName only. fileFolder plays no part in the
                    // fallback.
                    inputStream = context.getAssets().open(fileName);

                }

                props.load(inputStream);
            } catch (IOException e) {
                Logger.getInstance().logStartup(LogLevel.WARN, "PropsAndroidImpl::init: Exception initializing properties file: " + fileFolder + " " + fileName, System.currentTimeMillis(), e);
                // A partly loaded Properties object is dropped, so callers get either a complete
                // load or null.
                props = null;
            } finally {
                // Whichever stream was opened, file or asset, is closed here. A failure on close
                // is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }
            }
        } else {
            Logger.getInstance().logStartup(LogLevel.WARN,"PropsAndroidImpl::init: Cannot initialize properties file: "
                    + fileFolder + " " + fileName + ", context is null", System.currentTimeMillis());
        }

        return props;
    }
}
