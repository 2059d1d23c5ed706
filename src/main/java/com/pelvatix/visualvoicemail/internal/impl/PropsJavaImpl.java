/*
 * Loads a properties file into a Properties object, from a given directory or, when none is given,
 * from the context class loader's root resource path. Any read failure is logged as a warning and
 * yields null.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.props.IVzVisualVoicemailProps;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropsJavaImpl implements IVzVisualVoicemailProps {

	@Override
	public Properties init(String propertiesPathName, String propertiesName) {
		String path = null;
		if (propertiesPathName == null || propertiesPathName.equals("")) {
			path = Thread.currentThread().getContextClassLoader().getResource("")
					.getPath() + propertiesName;
		} else {
			// With directory conf and name vvm.properties this gives conf/vvm.properties on a
			// system that uses / as its separator.
			path = propertiesPathName + File.separator + propertiesName;
		}

		Properties prop = null;
		try {
			prop = new Properties();
			try (FileInputStream in = new FileInputStream(path)) {
				prop.load(in);
			}
		} catch (IOException e) {
			Logger.getInstance().logStartup(LogLevel.WARN,
					"PropsJavaImpl::init: Exception initializing properties file: " + propertiesPathName + " " + propertiesName,
					System.currentTimeMillis(), e);
			prop = null;
		}
		return prop;
	}
}
