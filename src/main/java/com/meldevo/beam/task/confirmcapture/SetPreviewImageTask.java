/*
 * Decodes a captured photo file off the UI thread, rotates it with UICommons.rotateImage and shows
 * it in a preview view with a fade-in. The constructor shows the progress bar and loads the
 * animation. doInBackground decodes the file and records whether the image is wider than tall.
 * onPostExecute hides the progress bar and either displays the image or, when decoding failed,
 * shows an error toast and closes the confirm-capture fragment.
 */
package com.meldevo.beam.task.confirmcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ConfirmCaptureAttachmentController;
import com.meldevo.beam.utils.UICommons;

import java.io.File;
import java.lang.ref.WeakReference;

public class SetPreviewImageTask extends AsyncTask<Void, Void, Void> {
	private boolean isLandscape = false;
	private Bitmap myBitmap;
	private File photoFile;
	private ProgressBar progressBar;
	private WeakReference<Context> context;
	private ImageView previewImageView;
	private Animation fadeInAnim;

	public SetPreviewImageTask(Context context, ImageView previewImageView,
			ProgressBar progressBar, File photoFile) {
		this.context = new WeakReference<Context>(context);
		this.previewImageView = previewImageView;
		this.progressBar = progressBar;
		this.photoFile = photoFile;

		progressBar.setVisibility(View.VISIBLE);

		fadeInAnim = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);

	}

	@Override
	protected Void doInBackground(Void... params) {
		myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
		// decodeFile returns null for a missing or unreadable file, which leads to the error path
		// in onPostExecute.
		if(myBitmap != null){
			myBitmap = UICommons.rotateImage(context.get(), myBitmap, Uri.fromFile(photoFile));
		}

		if(myBitmap!=null) {
			isLandscape = myBitmap.getWidth() > myBitmap.getHeight();
		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {

		this.progressBar.setVisibility(View.GONE);
		if (myBitmap != null) {
			// A landscape image is shown whole with CENTER_INSIDE; a portrait or square image
			// (width not greater than height) fills the view with CENTER_CROP.
			if(isLandscape) {
				previewImageView.setScaleType(ScaleType.CENTER_INSIDE);
			}else{
				previewImageView.setScaleType(ScaleType.CENTER_CROP);
			}
			previewImageView.setVisibility(View.VISIBLE);
			previewImageView.setImageBitmap(myBitmap);
			previewImageView.startAnimation(fadeInAnim);
		} else {
			
			Toast.makeText(context.get(), R.string.messaging_call_result_error_photo, Toast.LENGTH_LONG).show();
			// With no image to preview, the confirm-capture fragment is closed instead of being
			// left empty.
			ConfirmCaptureAttachmentController.closeFragment(true);
		}
	}




}
