/*
 * Manages on-device logcat captures written to files: a main capture in a logs folder and a
 * separate customer-care capture in the app cache directory, each run by a child logcat process. A
 * caller takes the single instance and calls init to fix the context, folder and customer-care
 * path. It then calls initCapture to prune old log files and pick a timestamped file name, and
 * only then does startCapture launch logcat on that file. The process references double as state:
 * null reads as STOPPED, an exited process as PAUSED and a live one as RUNNING, so pauseCapture
 * and stopCapture differ only in whether the reference is cleared.
 */
package com.meldevo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.meldevo.nexosutils.R;

import java.io.File;
import java.io.IOException;

public class LogTraceController {

	/**
	 * Never stored; the status getters derive it each time from the process fields.
	 */
	public enum LOGCAT_PROCESS_STATUS { RUNNING, PAUSED, STOPPED }

	public static final String BUG_REPORT_FILENAME = "summit_bug_report_";
	private static final String CUSTOMER_CARE_LOGFILE_NAME = "customer_care.log";
	public static final String CUSTOMER_CARE_PCAP_FILENAME = "customer_care";
	private static final String LOGFILE_EXTENSION = ".log";
	public static final String LOGFILE_NAME_PREFIX = "summit_log_";
	private static final String LOG_TAG = "LogTraceController";
	public static final String REGULAR_PCAP_FILENAME = "summit_trace_";
	public static final String SDUMP_FILE_EXTENSION = ".sdump";
	public static final String STARTUP_PCAP_FILENAME = "startup";
	public static final String ZIP_FILENAME = "summit_log.zip";

	/**
	 * Created lazily by getInstance and shared afterwards; init must run before the capture
	 * methods, which read mContext and logsTraceFolder.
	 */
	private static LogTraceController instance = null;

	private Context mContext;
	private File logsTraceFolder;

	/**
	 * Null until initCapture names the capture; startCapture rewrites it when a paused capture
	 * resumes on versions before Android O.
	 */
	private String mLogFile = null;
	private String mCustomerCareLogFile = null;

	/**
	 * Null before any start and after stopCapture; pauseCapture leaves it set but exited, which is
	 * how the status getters tell PAUSED from STOPPED.
	 */
	private Process mLogcatProc;
	private Process mCustomerCareLogcatProc;

	protected String pcapFilename;

	/**
	 * Removes every file in the logs folder whose name starts with the pcap, log or bug-report
	 * prefix, whatever its age; cache-directory files such as the customer-care log are not in
	 * this folder. Failures are logged, not thrown.
	 */
	public static void deleteLogTraceReportFiles(Context context) {
		try {
			File logsTraceFolder = LogTraceController.getAppLogTraceFolder(context);
			Log.add(LOG_TAG, ": deleteLogTraceReportFiles: logsTraceFolder=", logsTraceFolder);
			if (logsTraceFolder.exists()) {
				File[] files = logsTraceFolder.listFiles();
				if (files != null) {
					Log.add(LOG_TAG, ": deleteLogTraceReportFiles: files.length=", files.length);
					for (int i=0; i<files.length; i++) {
						File f = files[i];
						Log.add(LOG_TAG, ": deleteLogTraceReportFiles: file name=", f.getAbsolutePath());
						if (f.getName().startsWith(REGULAR_PCAP_FILENAME) || f.getName().startsWith(LOGFILE_NAME_PREFIX)
								|| f.getName().startsWith(BUG_REPORT_FILENAME)) {
							f.delete();

							Log.add(LOG_TAG, ": deleteLogTraceReportFiles: file deleted");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/** @return the newest remaining file between the 2, or null */
	private File deleteOlderFile(boolean cleanAll, File file1, File file2) {
		// With cleanAll, file1 is deleted and null returned. Otherwise, with no newest yet, file1
		// becomes the newest. If file1 shares file2's base name, it is kept and the newest is
		// unchanged. Else the older of the two by modification time is deleted, and file1 is
		// returned only if it was the newer.
		Log.add(LOG_TAG, ": deleteOlderFile: currentFile=", file1, " currentNewestFile=", file2);
		File fileToDelete = null;
		if (cleanAll) {
			file1.delete();
			file1 = null;
			Log.add(LOG_TAG, ": deleteOlderFile: file deleted");
		} else {
			if (file2 != null) {
				String prefix = file2.getName().replace(LOGFILE_EXTENSION, "").replace(SDUMP_FILE_EXTENSION, "");
				if (prefix.contains("@")) {
					prefix = prefix.substring(0, prefix.indexOf("@"));
				}
				if (file1.getName().startsWith(prefix)) {
					Log.add(LOG_TAG, ": deleteOlderFile: same timestamp logfile (paused/resumed)");
					file1 = null;
				} else {
					try {
						if (file1.lastModified() < file2.lastModified()) {
							fileToDelete = file1;
							file1 = null;
							Log.add(LOG_TAG, ": deleteOlderFile: currentFile to delete");
						} else {
							fileToDelete = file2;
							Log.add(LOG_TAG, ": deleteOlderFile: file2 to delete");
						}
					} catch (Exception e) {
						Log.printStackTrace(e);
						// If a timestamp can't be read, nothing is deleted and the newest stays as
						// it was.
						file1 = null;
					}
				}
			}
			if (fileToDelete != null) {
				Log.add(LOG_TAG, ": deleteOlderFile: fileToDelete=", fileToDelete);
				fileToDelete.delete();
				Log.add(LOG_TAG, ": deleteOlderFile: file deleted");
			}
		}
		Log.add(LOG_TAG, ": deleteOlderFile: newNewestFile=", file1);
		return file1;
	}

	/**
	 * Resolves the logs folder under the root path, using a subfolder name from resources, and
	 * creates it with mkdirs when absent; the result of mkdirs is only logged.
	 */
	public static File getAppLogTraceFolder(Context context) {
		String rootPath = null;
		if (TextUtils.equals("oneTalkProd", "bdTest") || TextUtils.equals("oneTalkProd", "bdProd")) {
			rootPath = FileUtils.getInternalCacheFolderPath(context);
		} else {
			rootPath = FileUtils.getExternalFolderPath(context);
		}
		Log.add(LOG_TAG, ": getAppLogTraceFolder: rootPath=", rootPath);
		File f = new File(rootPath, context.getResources().getString(R.string.logs_folder_path));
		if (!f.exists()) { Log.add(LOG_TAG, ": getAppLogTraceFolder: success creating folder=", f.mkdirs()); }
		return f;
	}

	/**
	 * Customer-care and startup files sit in the app cache directory, outside the logs folder, so
	 * the prefix-based cleanups here never reach them.
	 */
	public static String getCustomerCareLogfilePath(Context context) {
		return new File(context.getCacheDir(),CUSTOMER_CARE_LOGFILE_NAME).getAbsolutePath();
	}

	public static String getCustomerCarePcapFilepath(Context context) {
		return new File(context.getCacheDir(),CUSTOMER_CARE_PCAP_FILENAME + getExtension()).getAbsolutePath();
	}

	private static String getExtension() {
		return SDUMP_FILE_EXTENSION;
	}

	public static LogTraceController getInstance() {
		if (instance == null) {
			instance = new LogTraceController();
		}
		return instance;
	}

	/**
	 * Each call yields a new name from the current time in milliseconds, e.g.
	 * folder/summit_trace_123.sdump; the file itself is not created.
	 */
	public static String getRegularPcapFilepath(Context context) {
		return getAppLogTraceFolder(context).getAbsolutePath() + "/" + REGULAR_PCAP_FILENAME + System.currentTimeMillis()
				+ LogTraceController.getExtension();
	}

	public static String getStartupPcapFilepath(Context context) {
		return new File(context.getCacheDir(),STARTUP_PCAP_FILENAME + getExtension()).getAbsolutePath();
	}

	/**
	 * Must run before initCapture and the start methods: it sets the context that
	 * cleanLogTraceFiles uses and the path that startCustomerCareCapture writes to.
	 */
	public void init(Context context) {
		Log.add(LOG_TAG, ": init");
		mContext = context;
		logsTraceFolder = getAppLogTraceFolder(mContext);
		mCustomerCareLogFile = getCustomerCareLogfilePath(mContext);
		Log.add(LOG_TAG, ": init: logsTraceFolder=", logsTraceFolder);
		Log.add(LOG_TAG, ": init: mCustomerCareLogFile=", mCustomerCareLogFile);
	}

	/**
	 * Prunes old log files before naming the new one, so the new name is not yet on disk during
	 * cleanup. It then names the next capture by the current time, e.g. summit_log_123.log. No
	 * process is started here.
	 */
	public void initCapture(boolean cleanAll) {
		Log.add(LOG_TAG, ": initCapture: cleanAll=", cleanAll);
		cleanLogTraceFiles(cleanAll, true);
		long currentTime = System.currentTimeMillis();
		mLogFile = logsTraceFolder +"/"+LOGFILE_NAME_PREFIX+ currentTime + LOGFILE_EXTENSION;
		Log.add(LOG_TAG, ": initCapture: mLogFile=", mLogFile);
	}

	public void initCustomerCareCapture() {
		Log.add(LOG_TAG, ": initCustomerCareCapture");
		Log.add(LOG_TAG, ": initCustomerCareCapture: mLogFile=", mCustomerCareLogFile);
	}

	/**
	 * Passes each file with the chosen prefix (log files when isLog, pcap files otherwise) through
	 * deleteOlderFile, carrying the newest survivor forward, so older captures are removed
	 * pairwise against the newest so far. With cleanAll, every matching file is deleted.
	 * Exceptions are logged and swallowed.
	 */
	public void cleanLogTraceFiles(boolean cleanAll, boolean isLog) {
		try {
			File logsTraceFolder = getAppLogTraceFolder(mContext);
			Log.add(LOG_TAG, ": cleanLogTraceFiles: cleanAll=", cleanAll, " isLog=", isLog);
			if (logsTraceFolder.exists()) {
				File currentNewestFile = null;
				File[] files = logsTraceFolder.listFiles();
				Log.add(LOG_TAG, ": cleanLogTraceFiles: files.length=", files.length);
				for (int i=0; i<files.length; i++) {
					File f = files[i];
					Log.add(LOG_TAG, ": cleanLogTraceFiles: files name=", f.getAbsolutePath());
					if ((!isLog && f.getName().startsWith(REGULAR_PCAP_FILENAME)) || (isLog && f.getName().startsWith(LOGFILE_NAME_PREFIX))) {
						File newestFile = deleteOlderFile(cleanAll, f, currentNewestFile);
						if (newestFile != null) { currentNewestFile = newestFile; }
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Opens the system developer options screen; nothing is written here, and a failure to start
	 * the activity is only logged.
	 */
	public void generateBugReport(Context context) {
		Log.add(LOG_TAG, ": generateBugReport");
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.printStackTrace(e);
			Log.add(LOG_TAG, ": generateBugReport: exception, cant open developer option");
		}
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is alive, which gives
	 * RUNNING. A returned value means it has exited, read as PAUSED, and a null reference means
	 * STOPPED.
	 */
	public LOGCAT_PROCESS_STATUS getCustomerCareLogcatProcessStatus() {
		if (mCustomerCareLogcatProc != null) {
			try {
				mCustomerCareLogcatProc.exitValue();
				Log.add(LOG_TAG, ": getCustomerCareLogcatProcessStatus: PAUSED");
				return LOGCAT_PROCESS_STATUS.PAUSED;
			} catch (IllegalThreadStateException e) {
				// still running
			}
			Log.add(LOG_TAG, ": getCustomerCareLogcatProcessStatus: RUNNING");
			return LOGCAT_PROCESS_STATUS.RUNNING;
		}
		Log.add(LOG_TAG, ": getCustomerCareLogcatProcessStatus: STOPPED (mCustomerCareLogcatProc=null)");
		return LOGCAT_PROCESS_STATUS.STOPPED;
	}

	/**
	 * Same mapping as the customer-care getter, applied to the main logcat process.
	 */
	public LOGCAT_PROCESS_STATUS getLogcatProcessStatus() {
		if (mLogcatProc != null) {
			try {
				mLogcatProc.exitValue();
				Log.add(LOG_TAG, ": getLogcatProcessStatus: PAUSED");
				return LOGCAT_PROCESS_STATUS.PAUSED;
			} catch (IllegalThreadStateException e) {
				// still running
			}
			Log.add(LOG_TAG, ": getLogcatProcessStatus: RUNNING");
			return LOGCAT_PROCESS_STATUS.RUNNING;
		}
		Log.add(LOG_TAG, ": getLogcatProcessStatus: STOPPED (mLogcatProc=null)");
		return LOGCAT_PROCESS_STATUS.STOPPED;
	}

	public String getLogfilePath() {
		return mLogFile;
	}

	public String getTraceFileName() {
		return pcapFilename;
	}

	/**
	 * Kills logcat but keeps the reference, so the next startCapture sees PAUSED and keeps the
	 * existing file instead of deleting it.
	 */
	public void pauseCapture() {
		Log.add(LOG_TAG, ": pauseCapture");
		if (mLogcatProc != null) {
			mLogcatProc.destroy();
		}
		Log.add(LOG_TAG, ": pauseCapture: paused");
	}

	public void setTraceFileName(String traceFileName) {
		pcapFilename = traceFileName;
	}

	/**
	 * Does nothing while logcat runs or while initCapture has not set a file name. From STOPPED it
	 * deletes any old file at the path. From PAUSED before Android O it moves to a new @-versioned
	 * file, and on later versions it reuses the same path.
	 */
	public void startCapture() throws IOException {
		Log.add(LOG_TAG, ": startCapture");
			LOGCAT_PROCESS_STATUS mLogcatProcessStatus = getLogcatProcessStatus();
			Log.add(LOG_TAG, ": startCapture: mLogcatProcessStatus=", mLogcatProcessStatus);
			if (mLogcatProcessStatus == LOGCAT_PROCESS_STATUS.RUNNING) {
				Log.add(LOG_TAG, ": startCapture: not starting because already started");
			} else {
				Log.add(LOG_TAG, ": startCapture: mLogFile=" + mLogFile);
				if (!TextUtils.isEmpty(mLogFile)) {
					FileUtils.checkFilePath(mLogFile);
					if (mLogcatProcessStatus == LOGCAT_PROCESS_STATUS.STOPPED) {
						File logFile = new File(mLogFile);
						if (logFile.exists()) {
							logFile.delete();
							Log.add(LOG_TAG, ": startCapture: deleting previous file");
						}
					} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O && mLogcatProcessStatus == LOGCAT_PROCESS_STATUS.PAUSED) {
						if (mLogFile.contains("@")) {
							int logVersion = Character.getNumericValue(mLogFile.charAt(mLogFile.indexOf("@") + 1)) + 1;
							Log.add(LOG_TAG, ": startCapture: version of the file=", logVersion);
							mLogFile = mLogFile.substring(0, mLogFile.indexOf("@")) + "@" + logVersion + LOGFILE_EXTENSION;
							Log.add(LOG_TAG, ": startCapture: mLogFile=", mLogFile);
						} else {
							mLogFile = mLogFile.substring(0, mLogFile.indexOf(LOGFILE_EXTENSION)) + "@1" + LOGFILE_EXTENSION;
							Log.add(LOG_TAG, ": startCapture: version of the file=", 1);
							Log.add(LOG_TAG, ": startCapture: mLogFile=", mLogFile);
						}
					}
					if (!logsTraceFolder.exists()) {
						Log.add(LOG_TAG, ": startCapture: logsTraceFolder does not exist, created=", logsTraceFolder.mkdirs());
					} else {
						Log.add(LOG_TAG, ": startCapture: logsTraceFolder already exists");
					}
					File logFile = new File(mLogFile);
					Log.add(LOG_TAG, ": startCapture: logFile=", logFile);
					// The command string is split on whitespace, so the file path becomes the
					// argument of -f.
					mLogcatProc = Runtime.getRuntime().exec("logcat -f " + logFile);
					Log.add(LOG_TAG, ": startCapture: started: status=" + getLogcatProcessStatus());
				} else {
					Log.add(LOG_TAG, ": startCapture: mLogFile is empty");
				}
			}
	}

	/**
	 * Reads the status through the singleton rather than this object, so it tracks this object's
	 * process only when called on the shared instance. A STOPPED start deletes the old cache log
	 * first.
	 */
	public void startCustomerCareCapture() throws IOException {
		Log.add(LOG_TAG, ": startCustomerCareCapture");
		LOGCAT_PROCESS_STATUS mCustomerCareLogcatProcessStatus = LogTraceController.getInstance().getCustomerCareLogcatProcessStatus();
		Log.add(LOG_TAG, ": startCustomerCareCapture: mCustomerCareLogcatProcessStatus=", mCustomerCareLogcatProcessStatus);
		if (mCustomerCareLogcatProcessStatus == LOGCAT_PROCESS_STATUS.RUNNING) {
			Log.add(LOG_TAG, ": startCustomerCareCapture: not starting because already started");
		} else {
			FileUtils.checkFilePath(mCustomerCareLogFile);
			if (mCustomerCareLogcatProcessStatus == LOGCAT_PROCESS_STATUS.STOPPED) {
				File logFile = new File(mCustomerCareLogFile);
				logFile.delete();
				Log.add(LOG_TAG, ": startCustomerCareCapture: deleting previous file");
			}
			// The -r and -n options make logcat rotate the file at 10240 kilobytes and keep one
			// rotated copy.
			mCustomerCareLogcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-f", mCustomerCareLogFile,"-r","10240","-n","1"});
			Log.add(LOG_TAG, ": startCustomerCareCapture: started");
		}
	}

	/**
	 * Clearing the reference after destroy marks the capture STOPPED, so the next start deletes
	 * the existing file.
	 */
	public void stopCapture() {
		Log.add(LOG_TAG, ": stopCapture");
		if (mLogcatProc != null) {
			mLogcatProc.destroy();
			mLogcatProc = null;
		}
		Log.add(LOG_TAG, ": stopCapture: stopped");
	}

	/**
	 * Same as stopCapture, for the customer-care process.
	 */
	public void stopCustomerCareCapture() {
		Log.add(LOG_TAG, ": stopCustomerCareCapture");
		if (mCustomerCareLogcatProc != null) {
			mCustomerCareLogcatProc.destroy();
			mCustomerCareLogcatProc = null;
		}
		Log.add(LOG_TAG, ": stopCustomerCareCapture: stopped");
	}

}
