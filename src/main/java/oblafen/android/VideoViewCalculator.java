/*
 * Computes the largest size that keeps a video's aspect ratio while fitting inside a view. The
 * constructor stores the four dimensions as floats. Each getter runs calculate lazily on first
 * use, which fills both scaled fields at once, and then truncates the result to int. isValid
 * reports whether all four dimensions are positive, which the ratio divisions in calculate rely
 * on.
 */
package oblafen.android;

import com.meldevo.utils.Log;

public class VideoViewCalculator {
public static final String TAG = "VideoViewCalculator";
private final float videoWidth;
private final float videoHeight;
private final float viewWidth;
private final float viewHeight;
private float scaledViewHeight = -1;
private float scaledViewWidth = -1;
/**
 * Parameters run height before width, the reverse of the order in the log line below.
 */
protected VideoViewCalculator (int viewHeight, int viewWidth, int videoHeight, int videoWidth) {
	this.viewHeight = viewHeight;
	this.viewWidth = viewWidth;
	this.videoHeight = videoHeight;
	this.videoWidth = videoWidth;
	Log.add(TAG, "ViewSizeCalculator: view: ", viewWidth, "x" , viewHeight, ", video: " ,videoWidth, "x", videoHeight);
}
/**
 * When the video is relatively wider than the view, the width fills the view; otherwise the height
 * does. Example: a 1000x1000 view and a 1600x900 video give ratio 1.778 > 1.0, so the width is
 * 1000 and the height is 562.5.
 */
private void calculate(){
	float ratio = videoWidth / videoHeight;
	float screenRatio = viewWidth / viewHeight;
	// Exact float equality. A view of 720x1280 and a video of 1280x720 give 0.5625 == 1/1.778, and
	// the video is still fitted inside the view.
	boolean bothScreenAndVideoSizeSettingsAreFlipped = ratio == 1/screenRatio;
	float viewHeight_adj, viewWidth_adj;
	if (bothScreenAndVideoSizeSettingsAreFlipped) {
		viewHeight_adj = ratio > screenRatio ? this.viewWidth / ratio : this.viewHeight;
		viewWidth_adj = ratio > screenRatio ? this.viewWidth : this.viewHeight * ratio;
	} else {
		if (ratio == screenRatio) {
			viewHeight_adj = this.viewHeight;
			viewWidth_adj = this.viewWidth;
		} else if (ratio > screenRatio) {
			viewWidth_adj = this.viewWidth;
			viewHeight_adj = viewWidth_adj / ratio;
		} else {
			viewHeight_adj = this.viewHeight;
			viewWidth_adj = this.viewHeight * ratio;
		}
	}
	Log.add(TAG, ": ViewSizeCalculator : calculate : ratio :", ratio, ", screenRatio :", screenRatio,
			", viewHeight=", viewHeight, " scaledViewHeight=", viewHeight_adj, " isFlipped="
			, bothScreenAndVideoSizeSettingsAreFlipped);
	scaledViewHeight = viewHeight_adj;
	scaledViewWidth = viewWidth_adj;
}
public int getScaledViewHeight() {
	// Both scaled fields start at -1, so the first call computes them; a computed value of 0 or
	// less is recomputed on every call.
	if (scaledViewHeight <= 0){
		calculate();
	}
	return (int) scaledViewHeight;
}
public int getScaledViewWidth() {
	if (scaledViewWidth <= 0){
		calculate();
	}
	return (int) scaledViewWidth;
}
public boolean isValid(){
	boolean ret = false;
	if (viewHeight > 0 && viewWidth > 0 && videoHeight > 0 &&videoWidth > 0 ){
		ret = true;
	}
	Log.add(TAG, ": isValid : ", viewHeight,  " : ", ret);
	return ret;
}
}
