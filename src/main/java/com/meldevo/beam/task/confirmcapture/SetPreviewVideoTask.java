/*
 * Extracts one frame from a local video file on a background thread and, back on the main thread,
 * shows it as a still preview with a play icon that opens the video in the viewer fragment. The
 * frame and its orientation are kept in fields that doInBackground writes and onPostExecute reads.
 * If no frame can be obtained, an error toast is shown and the confirm-capture screen is closed
 * instead.
 */
package com.meldevo.beam.task.confirmcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ConfirmCaptureAttachmentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ViewerFragment;
import com.meldevo.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class SetPreviewVideoTask extends AsyncTask<Void,Void,Void>{
	
	private WeakReference<Context> context;
	private File videoFile;
	private ImageView previewImageView;
	private ImageView previewVideoIcon;
	private ProgressBar progressBar;
	private Animation fadeInAnim;
	private Bitmap myBitmap;
	private boolean isLandscape = false;

	/**
	 * Shows the progress bar at once, so the task must be created on the main thread; the fade-in
	 * animation is loaded here while the context is still strongly held.
	 */
	public SetPreviewVideoTask(Context context, ImageView previewImageView, ImageView previewVideoIcon, ProgressBar progressBar, File videoFile) {
		this.context = new WeakReference<Context>(context);
		this.videoFile = videoFile;
		this.previewImageView = previewImageView;
		this.previewVideoIcon = previewVideoIcon;
		this.progressBar = progressBar;
		this.progressBar.setVisibility(View.VISIBLE);
		fadeInAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				try{
					// A failure opening the file through its Uri falls back to opening it by
					// absolute path; an error from that retry is caught by the enclosing try, and
					// the finally block still releases the retriever.
					media.setDataSource(context.get(), Uri.fromFile(videoFile)); 
				}catch (Exception e) {
					Log.printStackTrace(e);
					media.setDataSource(videoFile.getAbsolutePath());
				} catch (Throwable th) {
					Log.printStackTrace(th);
					media.setDataSource(videoFile.getAbsolutePath());
				}
				// A negative time lets the retriever pick a representative frame. If it returns
				// null, getWidth throws, the catch below logs it, and myBitmap stays null, so
				// onPostExecute takes the error branch.
				myBitmap = media.getFrameAtTime(-1); 
				// A 1920x1080 frame counts as landscape; 1080x1920 and square frames do not.
				if(myBitmap.getWidth() > myBitmap.getHeight()){
					isLandscape = true;
				}else{
					isLandscape = false;
				}
			} catch (Exception ex) {
				Log.printStackTrace(ex); 
			} catch (Throwable th) {
				Log.printStackTrace(th); 
			} finally {
				media.release();
			}
		}catch (Exception e) {
			Log.printStackTrace(e);
		} catch (Throwable th) {
			Log.printStackTrace(th);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressBar.setVisibility(View.GONE);
		if(myBitmap != null){
			// Landscape frames are shown whole inside the view, while portrait and square frames
			// are cropped to fill it.
			if(isLandscape){
				previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}else{
				previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			previewImageView.setVisibility(View.VISIBLE);
			previewVideoIcon.setVisibility(View.VISIBLE);
			previewImageView.setImageBitmap(myBitmap);
			previewImageView.startAnimation(fadeInAnim);

			previewVideoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Uri uri = Uri.fromFile(videoFile);
					HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(), 
							ViewerFragment.getVideoBundle(uri, videoFile.getName(), true, false), true);
				}
			});

		}else{
			Toast.makeText(context.get(), R.string.messaging_call_result_error_photo, Toast.LENGTH_LONG).show();
			ConfirmCaptureAttachmentController.closeFragment(true);
		}
	}

}
