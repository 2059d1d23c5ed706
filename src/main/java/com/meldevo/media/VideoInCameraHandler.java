/*
 * Callbacks letting the app supply resolutions and learn negotiated sizes.
 */
package com.meldevo.media;

public interface VideoInCameraHandler
{

	String getAvailableVideoResolutions();

	int[] getPreferredVideoResolution();

	void onLocalVideoResolutionNegociated( int width, int height );
}
