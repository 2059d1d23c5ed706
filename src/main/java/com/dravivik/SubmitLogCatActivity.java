package com.dravivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.RequiresPermission;

import com.oblafen.service.report.SubmitReportTask;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.nexosapi.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.LogTraceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import oblafen.report.Report;
import oblafen.settings.PreferencesController;

public class SubmitLogCatActivity
	extends Activity
	implements View.OnClickListener, SubmitReportTask.SubmitCallback
{
	// member variables
	private EditText			mTitleField;
	private EditText			mDescriptionField;
	private Spinner				mSeveritySpinner;
	private CheckBox			mAttachLogsCheckBox;
	private Report				mReport;
	private ProgressDialog		mProgressDialog;
	
	/**
	 * Indexed by spinner position, so the severity spinner must offer exactly as many entries as
	 * this array, in the same order; position 4 maps to 50.
	 */
	private static final int	severityLevels[] = { 10, 20, 30, 40, 50, 60, 70, 80 };
	
	// sorts files by modified date
	private Comparator<File> fileModifiedComparator = (f1, f2) -> {
		
		// descending order
		try {
			// Newer files sort first; for example a file modified at 2000 ms comes before one
			// modified at 1000 ms.
			if (f1.lastModified() > f2.lastModified()) {
				return -1;
			}
			else if (f1.lastModified() == f2.lastModified()) {
				return 0;
			}
		}
		catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		// Also reached when lastModified throws, which places f1 after f2 regardless of the
		// reverse call and can make the ordering inconsistent.
		return 1;
	};

	/**
	 * Helper method for failure after submitting a log/report
	 */
	private void showErrorDialog() {
		// show error dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage("Failed to submit report");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Helper method for success after submitting a log/report
	 */
	private void showSuccessDialog() {
		// show success dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Success");
		alertDialogBuilder.setMessage("The report has been submitted successfully");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// if this button is clicked, close
			// current activity
				dialog.cancel();
				SubmitLogCatActivity.this.finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Helper method to search the logs folder for log files,
	 * sorted by the last modified time, most recent first.
	 */
	private String[] findMostRecentLogFiles() {
		String[] filePaths = null;
		try {
			String filepath = null;
			File logsTraceFolder = LogTraceController.getAppLogTraceFolder(getApplicationContext());
			// listFiles returns null when the folder is missing or unreadable; the sort then
			// throws, and the catch turns that into an empty result.
			File[] files = logsTraceFolder.listFiles();

			// Sort files in the folder based on the last modified time for the files
			Arrays.sort(files, fileModifiedComparator);
			Log.addLog("SubmitLogCatActivity: findMostRecentLogFile: logsTraceFolder=", logsTraceFolder, " files.length=", files.length);

			// add log files
			ArrayList<String> listFiles = new ArrayList(files.length);
			for (File file : files) {

				// is a log file ?
				String fileName = file.getName();
				// Only files with this prefix are attached; other files in the shared folder, such
				// as trace files, are skipped here.
				if (fileName.startsWith("summit_log_")) {
					filepath = file.getAbsolutePath();
					long lastModified = file.lastModified();
					Log.addLog("SubmitLogCatActivity: findMostRecentLogFile: filepath=", filepath, ", lastModified=", lastModified);
					listFiles.add(filepath);
				}
			}
			// Order follows the earlier sort, so index 0 is the most recently modified log file.
			filePaths = listFiles.toArray(new String[] {});
		}
		catch (Exception ex) {
			Log.printStackTrace(ex);
			filePaths = new String[] {};
		}
		return filePaths;
	}

	/**
	 * Helper method to search the logs folder for non-empty trace files,
	 * sorted by the last modified time, most recent first.
	 */
	private String[] findMostRecentTraceFiles() {
		String[] filePaths = null;
		try {
			File logsTraceFolder = LogTraceController.getAppLogTraceFolder(getApplicationContext());
			File[] files = logsTraceFolder.listFiles();

			// Sort files in the folder based on the last modified time for the files
			Arrays.sort(files, fileModifiedComparator);
			Log.addLog("SubmitLogCatActivity: findMostRecentTraceFile: logsTraceFolder=", logsTraceFolder, " files.length=", files.length);

			// add trace files
			ArrayList<String> listFiles = new ArrayList(files.length);
			for (File file : files) {

				// is a trace file ?
				String fileName = file.getName();
				// Trace files share the folder with log files and are told apart only by this
				// prefix.
				if (fileName.startsWith("summit_trace_")) {
					String filepath = file.getAbsolutePath();
					file = new File(filepath);
					// Zero-length trace files are left out so that empty attachments are not sent.
					if (file.exists() && (file.length() > 0)) {
						Log.addLog("SubmitLogCatActivity: findMostRecentTraceFile: filepath=", filepath);
						listFiles.add(filepath);
					}
				}
			}
			filePaths = listFiles.toArray(new String[] {});
		}
		catch (Exception ex) {
			Log.printStackTrace(ex);
			filePaths = new String[] {};
		}
		return filePaths;
	}

	/**
	 * Helper method to launch this activity
	 */
	@RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
	public static void launch(Context context) {
		Intent i = new Intent(context, SubmitLogCatActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Helper method to create report and send it
	 */
	private void sendReport() {
		// save report data
		mReport.title = mTitleField.getText().toString();
		mReport.description = mDescriptionField.getText().toString();
		mReport.attachLogTraceFile = mAttachLogsCheckBox.isChecked();
		
		// save severity
		int severity = severityLevels[mSeveritySpinner.getSelectedItemPosition()];
		mReport.severity = String.valueOf(severity);
		
		// show progress dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Sending report");
		// Cancelling only hides the dialog; the background submission keeps running and its
		// callback still fires.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		// submit the report on a background thread
		Thread thread = new Thread(new SubmitReportTask(this, this, mReport));
		thread.start();
	}
	
	@Override
	public void onSuccess() {
		// The callback may arrive after the activity is gone, and showing a dialog on a destroyed
		// activity would fail.
		if (!isDestroyed()) {
			// Called from the submit thread, so dialog work must be moved back to the UI thread.
			runOnUiThread(() -> {
				// dismiss progress dialog
				mProgressDialog.dismiss();

				// show success dialog
				showSuccessDialog();
			});
		}
	}
	
	@Override
	public void onFailure() {
		if (!isDestroyed()) {
			// Same guard as onSuccess; the dialog is not shown if the activity has already been
			// destroyed.
			runOnUiThread(() -> {
				// dismiss progress dialog
				mProgressDialog.dismiss();
	
				// show error dialog
				showErrorDialog();
			});
		}
	}

	@Override
	public void onClick(View v) {
		// determine what kind of item was clicked
		if (v.getId() == R.id.submit_button) {
			// send the report
			sendReport();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate view
		setContentView(R.layout.aa_submit);

		// create report object
		String version = "0.0.0";
		try {
			version = ApplicationUtils.getVersionName(this);
		}
		catch (Exception ex) {
			Log.printStackTrace(ex);
		}

		// populate report information
		mReport = new Report();
		// Both version fields read the same preference key, so they always hold the same value.
		mReport.versionEab = PreferencesController.getPreference(this, "USER_PREF_APPLICATION_VERSION", version);
		mReport.versionService = PreferencesController.getPreference(this, "USER_PREF_APPLICATION_VERSION", version);
		mReport.versionNative = FlavorConfig.getBuildRevision(this);
		// Log and trace lists are captured once at creation; files written later are not included
		// in this report.
		mReport.logFiles = this.findMostRecentLogFiles();
		mReport.traceFiles = this.findMostRecentTraceFiles();
		// The current client can be absent, in which case myselfUri keeps the Report default.
		if (OblafenController.getInstance().getCurrentOblafenClient() != null) {
			mReport.myselfUri = OblafenController.getInstance().getCurrentOblafenClient().getLocalUserUri();
		}

		// get references to buttons so we can
		// set click listeners
		View submitButton = findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);

		// get reference to input fields
		mTitleField = (EditText)findViewById(R.id.submit_title);
		mDescriptionField = (EditText)findViewById(R.id.submit_description);
		mAttachLogsCheckBox = (CheckBox)findViewById(R.id.submit_attach_logs);

		// get reference to severity spinner
		mSeveritySpinner = (Spinner)findViewById(R.id.submit_severity);
		mSeveritySpinner.setPrompt("Severity");
		// Default severity is position 4, which is severity 50 in severityLevels.
		mSeveritySpinner.setSelection(4);
	}
}
