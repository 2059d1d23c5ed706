/*
 * View callbacks the carousel presenter invokes for card presses and image or video taps, passing
 * media URLs as Uri.
 */
package com.meldevo.ims.module.rcschatbots.presenter;

import android.net.Uri;

public interface GeneralPurposeCardCarouselViewable {
    void onCardClicked();
    void onCardLongClicked();
    void onImageClicked(Uri uri);
    void onImageLongClicked(Uri uri);
    void onVideoClicked(Uri uri);
    void onVideoLongClicked(Uri uri);
}
