/*
 * Routes video surface and orientation calls for a call to that call's SipMediaCall. Each routing
 * method looks up the session id through the telephony service and acts only when it gets an
 * MMtelSessionEnhanced whose media call is non-null; otherwise the call has no effect. Camera and
 * resolution queries answer with fixed values (640 by 480 for current and preferred size, 0 for
 * remote size and camera id) and read no camera state.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.view.Surface;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.android.verizon.ims.api.OblafenManagerEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionEnhanced;
import com.meldevo.media.VideoOut;
import com.meldevo.utils.Log;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.media.CameraHandle;
import oblafen.media.FrameReceiverHandle;
import oblafen.media.VideoCameraService;
import oblafen.mmtel.MMtelSession;

import verizon.net.sip.SipMediaCall;

public class VideoCameraServiceEnhanced extends ManagerBaseService implements VideoCameraService {

    private static final String TAG = "VideoCameraServiceEnhanced";

    /**
     * Used only to look up sessions by id in the three routing methods. The constructor accepts
     * the concrete TelephonyServiceEnhanced but stores it as the abstract type.
     */
    protected TelephonyServiceAbstractEnhanced telephonyService;

    public VideoCameraServiceEnhanced(OblafenManagerEnhanced manager, TelephonyServiceEnhanced telephonyService) {
        super(manager);
        Log.add(TAG, ": <init>");
        this.telephonyService = telephonyService;
    }

    @Override
    public void onInit(OblafenClient client) {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onClientStateChanged(ClientState state) {

    }

    @Override
    public void release() {

    }

    @Override
    public int getCameraId() {
        return 0;
    }

    /**
     * Fixed size, not affected by setCameraId or setCameraHandle, whose bodies are empty.
     */
    @Override
    public int getCameraResolutionHeight() {
        return 480;
    }

    @Override
    public int getCameraResolutionWidth() {
        return 640;
    }

    @Override
    public FrameReceiverHandle getFrameReceiver() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getPreferredCameraResolutionHeight() {
        return 480;
    }

    @Override
    public int getPreferredCameraResolutionWidth() {
        return 640;
    }

    /**
     * Remote width and height are both reported as 0, independent of any surface set through
     * setVideoRemoteSurface.
     */
    @Override
    public int getRemoteResolutionHeight() {
        return 0;
    }

    @Override
    public int getRemoteResolutionWidth() {
        return 0;
    }

    @Override
    public VideoOut getVideoRemote() {
        return null;
    }

    @Override
    public void setActivityOrientation(int orientation, String id) {
        Log.add(TAG, ": setActivityOrientation: activityOrientation=" + orientation  + ", sessionId=" + id);

        // Only a session found for this id that is an MMtelSessionEnhanced is used.
        MMtelSession session = telephonyService.getSessionWithId(id);
        MMtelSessionEnhanced mmtelSession = session instanceof MMtelSessionEnhanced ? (MMtelSessionEnhanced) session : null;
        Log.addLog(TAG + ": setActivityOrientation: session " + mmtelSession);
        if (mmtelSession != null) {
            SipMediaCall mediaCall = mmtelSession.getSipMediaCall();
            Log.add(TAG, ": setActivityOrientation: mediaCall=", mediaCall);
            if (mediaCall != null) {

                int degrees = 0;

                // The argument is a Surface rotation index, not degrees. For example ROTATION_90,
                // whose value is 1, becomes 90, while an unknown value, including a raw 90, falls
                // to the default of 0.
                switch (orientation) {
                    case Surface.ROTATION_0: degrees = 0;
                        break;
                    case Surface.ROTATION_90: degrees = 90;
                        break;
                    case Surface.ROTATION_180: degrees = 180;
                        break;
                    case Surface.ROTATION_270: degrees = 270;
                        break;
                    default: degrees = 0;
                }

                Log.add(TAG, ": setActivityOrientation: orientationDegree=", degrees);
                // The media call receives the converted degree value, never the rotation index.
                mediaCall.setOrientation(degrees);
            }
        }
    }

    @Override
    public void setCameraHandle(CameraHandle cameraHandle) {
    }

    @Override
    public void setCameraId(int cameraId) {
    }

    @Override
    public void setLocalFrameFittingStyle(FrameFittingStyle frameFittingStyle) {

    }

    @Override
    public void setRemoteFrameFittingStyle(FrameFittingStyle frameFittingStyle) {

    }

    /**
     * The camera id is passed on unchecked together with the surface; validating it is left to the
     * media call.
     */
    @Override
    public void setVideoLocalSurface(Surface surface, int cameraId, String mMtelSessionId) {

        Log.add(TAG, ": setVideoLocalSurface: surface=" + surface  + ", cameraId=" + cameraId + ", sessionId=" + mMtelSessionId);

        MMtelSession mMtelSession = telephonyService.getSessionWithId(mMtelSessionId);
        Log.add(TAG, ": setVideoLocalSurface: mMtelSession=", mMtelSession);
        if (mMtelSession instanceof MMtelSessionEnhanced) {
            MMtelSessionEnhanced mMtelSessionEn = (MMtelSessionEnhanced) mMtelSession;
            SipMediaCall mediaCall = mMtelSessionEn.getSipMediaCall();
            Log.add(TAG, ": setVideoLocalSurface: mediaCall=", mediaCall);
            if (mediaCall != null) {
                mediaCall.setCamera(cameraId, surface);
            }
        }
    }

    /**
     * This two-argument form with the id first has an empty body; only the three-argument form
     * reaches a media call.
     */
    @Override
    public void setVideoLocalSurface(String s, Surface surface) {

    }

    /**
     * The remote surface goes to the media call's display. As with the local surface, an unknown
     * id or a session of another type changes nothing.
     */
    @Override
    public void setVideoRemoteSurface(Surface surface, String mMtelSessionId) {

        Log.add(TAG, ": setVideoRemoteSurface: surface=", surface, " sessionId=", mMtelSessionId);

        MMtelSession mMtelSession = telephonyService.getSessionWithId(mMtelSessionId);
        if (mMtelSession instanceof MMtelSessionEnhanced) {
            MMtelSessionEnhanced mMtelSessionEn = (MMtelSessionEnhanced) mMtelSession;
            SipMediaCall mediaCall = mMtelSessionEn.getSipMediaCall();
            if (mediaCall != null) {
                mediaCall.setDisplay(surface);
            }
        }
    }

    /**
     * Empty body; only the form taking the surface first routes anything.
     */
    @Override
    public void setVideoRemoteSurface(String s, Surface surface) {

    }
}
