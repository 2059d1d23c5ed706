/*
 * Runs a conversation restore from a backup file on an AsyncTask, hands the work to a
 * BackupManagerImpl and relays its callbacks to the caller's listener. The manager reports through
 * a private listener whose callbacks become progress arrays led by a type code, and
 * onProgressUpdate unpacks them on the UI thread. doInBackground returns the manager's restore
 * status, and onPostExecute passes it to the listener's onError.
 */
package com.pelvatix.bvolte.vzmsgs.saverestore;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RestoreFromFileTask extends
		AsyncTask<Void, Integer, Integer> {
	private BackupManagerImpl _backupManager;

	private Context _context;
	private ArrayList<String> _objects;
	private String _filePath = null;
	private BackUpStatusListener _backupListener;

	/**
	 * Called during the background restore; publishProgress moves each event to the UI thread.
	 */
	private BackUpStatusListener _localBackupListener = new BackUpStatusListener() {

		@Override
		public void onError(int errorCode) {
			publishProgress(RESTORE_ON_ERROR, errorCode);

		}

		@Override
		public void progressUpdate(int threadID,
				int percentageCompletion) {
			publishProgress(RESTORE_PROGRESS_UPDATE, threadID,
					percentageCompletion);

		}

		@Override
		public void taskCancelled() {
			publishProgress(RESTORE_CANCELED);
		}

	};

	/**
	 * Type codes in the first slot of a progress array: a progress update carries three values, an
	 * error two and a cancel one.
	 */
	private final static int RESTORE_PROGRESS_UPDATE = 0;

	private final static int RESTORE_ON_ERROR = 1;

	private final static int RESTORE_CANCELED = 2;

	public RestoreFromFileTask(Context context,
			ArrayList<String> recepientType, String filePath,
			BackUpStatusListener backupListener) {
		this._context = context;
		this._backupListener = backupListener;
		this._objects = recepientType;
		this._filePath = filePath;
		_backupManager = new BackupManagerImpl(_context);
		Log2.d(RestoreFromFileTask.class,
				"RestoreFromFileTask created");
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Reports thread 0 at 0 percent before the restore begins.
		publishProgress(RESTORE_PROGRESS_UPDATE, 0, 0);
		try {

			Log2.d(RestoreFromFileTask.class,
					"RestoreFromFileTask doInBackground");

			// Every throwable caught below becomes a status instead of escaping: SAXException sets
			// 0, and each other case sets 1.
			_backupManager.restoreConversation(this._objects,
					_localBackupListener, _filePath);

		} catch (OutOfMemoryError e) {

			Log2.d(RestoreFromFileTask.class, "OutOfMemoryError"
					+ e);
			_backupManager
					.setRestoreStatus(1);

		} catch (ParserConfigurationException e) {
			Log2.d(RestoreFromFileTask.class,
					"ParserConfigurationException" + e);
			_backupManager
					.setRestoreStatus(1);
		} catch (SAXException e) {
			Log2.d(RestoreFromFileTask.class, "SAXException" + e);
			_backupManager
					.setRestoreStatus(0);
		} catch (IOException e) {
			Log2.d(RestoreFromFileTask.class, "IOException" + e);
			_backupManager
					.setRestoreStatus(1);
		} catch (Exception e) {
			Log2.d(RestoreFromFileTask.class, "Exception" + e);
			_backupManager
					.setRestoreStatus(1);
		}

		return _backupManager.getRestoreStatus();
	}

	/**
	 * AsyncTask runs this on the UI thread instead of onPostExecute after cancellation; it sets
	 * status 4 and notifies the listener.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		_backupManager
				.setRestoreStatus(4);
		Log2.d(RestoreFromFileTask.class, "onCancelled");
		if (_backupListener != null)
			_backupListener.taskCancelled();
	}

	protected void onPostExecute(Integer result) {

		Log2.d(RestoreFromFileTask.class,
				"onPostExecute result " + result);
		// The final status goes to onError even after a success, so the listener tells outcomes
		// apart by the code.
		if (_backupListener != null)
			_backupListener.onError(result);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		 if(_backupListener == null) {
	            return;
	        }
		// a cancel update carries only its type, so there may be no second value
		Log2.d(RestoreFromFileTask.class,
				"RestoreFromFileTask Progress " + progress[0] + " : "
						+ (progress.length > 1 ? progress[1] : null));
		super.onProgressUpdate(progress);
		switch (progress[0]) {
		case RESTORE_PROGRESS_UPDATE:
			_backupListener.progressUpdate(progress[1], progress[2]);
			break;
		case RESTORE_ON_ERROR:
			_backupListener.onError(progress[1]);
			break;
		case RESTORE_CANCELED:
			_backupListener.taskCancelled();
			break;
		}
	}

}
