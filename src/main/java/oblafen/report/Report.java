/*
 * Carries a report's title, description, severity, device and version fields, plus trace and log
 * file lists, and implements Serializable. createDescription returns the description with a footer
 * of the version fields and of device details read from android.os.Build. It leaves the
 * description field unchanged.
 */
package oblafen.report;

import android.content.Context;
import android.os.Build;

import java.io.Serializable;

public class Report implements Serializable {

	public String title;
	public String description;
	public String severity;
	public String device;
	public String versionEab;
	public String versionService;
	public String versionNative;

	public String myselfUri;
	
	public String[] traceFiles;
	public String[] logFiles;
	public boolean attachLogTraceFile;

	/**
	 * Builds the report description with some extra device and platform info
	 * @param context Context
	 * @return Extended description
	 */
	public String createDescription( Context context ) {
		final String androidSDK = Build.VERSION.SDK;
		final int androidSDKInt = Build.VERSION.SDK_INT;
		final String deviceMfg = Build.MANUFACTURER;
		final String deviceModel = Build.MODEL;
		final String deviceName = Build.DEVICE;
		final String deviceProduct = Build.PRODUCT;
		
		// Starts from description as it is. If description is null, Java string concatenation
		// begins the result with the text "null". Each footer line is prefixed with CRLF.
		String reportDescription = description;
		reportDescription += "\r\n\r\n##### posted from mobile #####";
		reportDescription += "\r\n## EAB version: " + versionEab;
		reportDescription += "\r\n## IMS Service version: " + versionService;
		reportDescription += "\r\n## Git revision: " + versionNative;
		// Prints both the string and the integer form of the SDK level, e.g. "## Android SDK: 30 -
		// 30".
		reportDescription += "\r\n## Android SDK: " + androidSDK + " - " + androidSDKInt;
		reportDescription += "\r\n## Manufacturer: " + deviceMfg;
		reportDescription += "\r\n## Model: " + deviceModel;
		reportDescription += "\r\n## Device: " + deviceName;
		reportDescription += "\r\n## Product: " + deviceProduct;
				
		return reportDescription;
	}

}
