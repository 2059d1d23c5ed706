/*
 * Bridges the device camera, the call stack's video input and output, and two on-screen renderers
 * for video calls. Telephony and call-session events trigger refreshVideoStatus, which scans every
 * session, works out whether local or remote video is needed, and posts the matching open or close
 * work to the main thread. Camera frames come in through cameraStreamListener, which forwards each
 * frame to videoLocal for sending and to the local renderer for preview. Remote frames reach
 * VideoInFrameHandlerImpl and are drawn by the remote renderer. setCameraHandle must run before
 * any camera call, because getCameraHandle throws until a handle is set.
 */
package com.meldevo.oblafen.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Size;
import android.view.Surface;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraHandler;
import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.media.VideoOut;
import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.videolibrary.DefaultFrameReceiver;
import com.meldevo.videolibrary.SummitCameraLib;
import com.meldevo.videolibrary.constants.CameraAPI;
import com.meldevo.videolibrary.listener.FrameListener;
import com.meldevo.videorenderlibrary.Frame;
import com.meldevo.videorenderlibrary.VideoRenderer;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import java.nio.ByteBuffer;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.media.CameraHandle;
import oblafen.media.FrameReceiverHandle;
import oblafen.media.VideoCameraService;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class VideoCameraServiceImpl extends ManagerBaseService implements VideoCameraService, TelephonyStateListener, CallSessionListener, VideoInCameraHandler
{
    /**
     * Tag prefixed to every log line written by this service and its inner listener and handler.
     */
    private static final String TAG = "VideoCameraServiceImpl";

    /**
     * When true, frame logs in both frame paths are throttled to one burst per
     * LOG_NO_SPAM_MS_DELTA, and the per-frame LOG flags are not consulted.
     */
    private static final boolean LOG_NO_SPAM = true;
    /**
     * Minimum gap in milliseconds between two throttled frame log bursts, used separately for the
     * local and the remote path.
     */
    private static final long    LOG_NO_SPAM_MS_DELTA = 10000;
    private static final boolean LOG_REMOTE_FRAME = false;
    private static final boolean LOG_REMOTE_FRAME_TIME = false;
    private static final boolean LOG_LOCAL_ANALYZER_FRAME = false;
    private static final boolean LOG_LOCAL_ANALYZER_FRAME_TIME = false;
    private static final boolean LOG_CAMERA_CHARACTERISTICS = false;

    /**
     * Receiver created for YUV_420_888 frames; getFrameReceiver wraps it for callers and its
     * listener is cameraStreamListener.
     */
    private final DefaultFrameReceiver frameReceiver;

    /**
     * Video input toward the call stack; local camera frames are pushed into it after it is sized
     * by refreshVideoLocalParams.
     */
    private VideoIn  videoLocal;
    /**
     * Video output from the call stack; its frame handler draws remote frames into
     * videoRemoteRenderer.
     */
    private VideoOut videoRemote;

    /**
     * Guards the local renderer, the camera open and close sequence and all local frame
     * processing, so frames never reach a renderer being released.
     */
    private final Object cameraLock = new Object();
    /**
     * Guards the remote renderer against concurrent use by remote frame delivery and by the
     * renderer open and close calls.
     */
    private final Object remoteLock = new Object();

    private VideoInFrameHandlerImpl videoRemoteFrameHandler;
    private VideoRenderer videoLocalRenderer;
    private VideoRenderer videoRemoteRenderer;

    private boolean isRealtimeTimestamp;

    private Handler mainThreadHandler;

    private CameraHandle cameraHandle;

    private long lastPreviewNoSpamLogTimestamp;

    private long lastRemoteNoSpamLogTimestamp;

    /**
     * Last frame format stored by onFrameBuffer; it stays at the int default until the first
     * camera frame arrives.
     */
    private int imageFormat;

    /**
     * Size of the last camera frame, reset to the preferred size when local video stops; readers
     * copy it into a local before use.
     */
    private Size imageResolution;
    private Size preferredCameraResolution;

    /**
     * Selected camera side, read by openCamera and getCameraId and reset from the handle on
     * setCameraHandle and when telephony becomes idle.
     */
    private boolean cameraFacingFront;
    private boolean hasFrontCamera;
    /**
     * Only written here and read for logging; setActivityOrientation leaves it unchanged.
     */
    private int activityOrientation = 0;

    /**
     * Map that contain all SurfaceView that need to have the same local/remote video.
     */
    private Map<String, Surface> videoLocalSurfaces = null;
    private Map<String, Surface> videoRemoteSurfaces = null;

    /**
     * Guards only the cameraHandle reference and the initialization done in setCameraHandle.
     */
    private final Object cameraHandleLock = new Object();


    @SuppressLint("RestrictedApi")
    public VideoCameraServiceImpl(OblafenManager manager)
    {
        // The base service keeps the manager as oblafenManager, which the init methods below
        // depend on.
        super(manager);
        Log.add(TAG, ": <INIT>");

        // ArrayMap keeps one surface per id, so registering the same id again replaces the earlier
        // surface.
        videoLocalSurfaces = new ArrayMap<>();
        videoRemoteSurfaces = new ArrayMap<>();

        videoLocal = new VideoIn();

        videoRemote = new VideoOut();

        Log.add(TAG, ": <INIT>: SummitCamera: init");
        SummitCameraLib.Params params = new SummitCameraLib.Params();

        // The preference defaults to false, so the legacy camera API is used unless a user
        // explicitly forces Camera2.
        boolean isForcingCamera2Api = PreferencesController.getBooleanPreference(
                manager.getContext(), "USER_PREF_VIDEO_FORCE_CAMERA_2_API", false);
        CameraAPI cameraAPI;

        // Camera2 is chosen only when all three hold: SDK above Lollipop, the device is not
        // flagged by isCamera2Buggy, and the preference is set; any other case falls back to the
        // legacy API.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !DeviceType.isCamera2Buggy() && isForcingCamera2Api)
        {
            cameraAPI = CameraAPI.CAMERA_2;
        }
        else
        {
            cameraAPI = CameraAPI.CAMERA_LEGACY;
        }
        Log.add(TAG, ": <INIT>: isForcingCamera2Api=" + isForcingCamera2Api, ", cameraAPI=", cameraAPI);

        params.setCameraAPI(cameraAPI);
        params.setSpamFilterLevel(SummitCameraLib.SpamFilterLevel.NO_SPAM);
        params.addLogLevel(SummitCameraLib.LogLevel.LOG_NONE);
        // The camera library is deinitialized first so a fresh init always takes these params,
        // even if a previous service instance had initialized it.
        SummitCameraLib.deinit();
        SummitCameraLib.init(params);

        frameReceiver = new DefaultFrameReceiver(manager.getContext(), ImageFormat.YUV_420_888);
        // The listener field is assigned in the field initializer, which runs before this
        // constructor body, so it is already non-null here.
        frameReceiver.setFrameListener(cameraStreamListener);

        // Local setup must come after videoLocal exists because it registers this service as the
        // camera handler of videoLocal.
        initVideoLocal();
        initVideoRemote();
    }


    /**
     * Releases the local renderer only if it is not already released, then drops the reference so
     * the next initVideoLocalRenderer builds a new one; a second call just logs and returns.
     */
    private void closeVideoLocalRenderer()
    {
        Log.add(TAG, ": closeVideoLocalRenderer");
        synchronized (cameraLock)
        {
            if (videoLocalRenderer == null)
            {
                Log.add(TAG, ": closeVideoLocalRenderer: renderer already closed");
                return;
            }
            if (!videoLocalRenderer.isReleased())
            {
                videoLocalRenderer.release();
            }
            videoLocalRenderer = null;
            Log.add(TAG, ": closeVideoLocalRenderer: renderer closed");
        }
    }


    /**
     * Same close sequence as the local renderer, under remoteLock so a remote frame being drawn
     * finishes before the renderer is released.
     */
    private void closeVideoRemoteRenderer()
    {
        Log.add(TAG, ": closeVideoRemoteRenderer");
        synchronized (remoteLock)
        {
            if (videoRemoteRenderer == null)
            {
                Log.add(TAG, ": closeVideoRemoteRenderer: renderer already closed");
                return;
            }
            if (!videoRemoteRenderer.isReleased())
            {
                videoRemoteRenderer.release();
            }
            videoRemoteRenderer = null;
            Log.add(TAG, ": closeVideoRemoteRenderer: renderer closed");
        }
    }


    /**
     * Returns null when the camera system service is unavailable or the characteristics query
     * throws CameraAccessException; the exception is only logged.
     */
    private CameraCharacteristics getCameraCharacteristics(Context context, String cameraId)
    {
        CameraCharacteristics result = null;
        final CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null)
        {
            try
            {
                result = manager.getCameraCharacteristics(cameraId);
            }
            catch (CameraAccessException e)
            {
                Log.printStackTrace(e);
            }
        }

        return result;
    }


    /**
     * Every camera operation goes through here, so calling them before setCameraHandle throws
     * IllegalStateException instead of failing on a null reference.
     */
    private CameraHandle getCameraHandle()
    {
        synchronized (cameraHandleLock)
        {
            if (cameraHandle == null)
            {
                throw new IllegalStateException("Trying to access the camera handle before it has been set.");
            }
            return cameraHandle;
        }
    }


    /**
     * Walks the system camera ids in list order and returns the first whose LENS_FACING matches
     * the requested side, or null when none matches or access fails.
     */
    private String getCameraXId(Context context, boolean isFrontFacing)
    {
        final CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics;
        String cameraId = null;

        int myLensFacing = isFrontFacing ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;

        try
        {
            final String[] cameraIds = cameraManager.getCameraIdList();
            for (String tempCameraId : cameraIds)
            {
                characteristics = cameraManager.getCameraCharacteristics(tempCameraId);
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == myLensFacing)
                {
                    cameraId = tempCameraId;
                    break;
                }
            }
        }
        catch (CameraAccessException e)
        {
            Log.printStackTrace(e);
        }

        return cameraId;
    }


    /**
     * Resets the selected side to whatever the handle reports as front availability, so a
     * back-camera switch made during a call is undone.
     */
    private void initCameraLensFacing()
    {
        Log.add(TAG, ": initCameraLensFacing");
        cameraFacingFront = getCameraHandle().hasCameraFacingFront();
        Log.add(TAG, ": initCameraLensFacing: hasFrontCamera=", hasFrontCamera);
    }


    /**
     * Fixes both the preferred and the current resolution at 640x480 and publishes "640x480" as
     * the Device.MaxResolution config before any camera frame exists.
     */
    private void initVideoLocal()
    {
        Log.add(TAG, ": initVideoLocal");

        // Handler on the main looper, used by refreshVideoStatus and setCameraId so renderer and
        // camera changes run on the main thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());

        Log.add(TAG, ": initVideoLocal: setListener");
        Log.add(TAG, ": initVideoLocal: attempted preview resolution: 640x480");

        preferredCameraResolution = new Size(640, 480);
        imageResolution = new Size(640, 480);
        Log.add(TAG, ": initVideoLocal: preferredCameraResolution=" + preferredCameraResolution.getWidth() + "x" + preferredCameraResolution.getHeight());
        Log.add(TAG, ": initVideoLocal: resolution=", preferredCameraResolution.getWidth(), "x", preferredCameraResolution.getHeight());

        String resolution = preferredCameraResolution.getWidth() + "x" + preferredCameraResolution.getHeight();
        Log.add(TAG, ": initVideoLocal: setConfig=", resolution);
        oblafenManager.setConfig("Device.MaxResolution", resolution);

        videoLocal.setCameraHandler(this);
        // Registering here means refreshVideoStatus runs on every telephony or session change from
        // now on.
        oblafenManager.getTelephonyService().addTelephonyStateListener(this);
        oblafenManager.getTelephonyService().addCallSessionListener(this);
    }


    /**
     * Builds the local renderer on demand; when one already exists it only re-applies the first
     * registered surface, so repeated refreshes do not recreate it.
     */
    private void initVideoLocalRenderer(int imageFormatMode)
    {
        Log.add(TAG, ": initVideoLocalRenderer: imageFormatMode=" + imageFormatMode);

        // The check reads the stored field, not the argument: before the first camera frame the
        // field is still UNKNOWN and the renderer is created for YUV_420_888.
        if (imageFormat == ImageFormat.UNKNOWN)
        {
            Log.add(TAG, ": initVideoLocalRenderer: set default to YUV_420_888");
            imageFormatMode = ImageFormat.YUV_420_888;
            Log.add(TAG, ": initVideoLocalRenderer: DEFAULT imageFormatMode=", imageFormatMode);
        }

        synchronized (cameraLock)
        {
            if (videoLocalRenderer != null)
            {
                Log.add(TAG, ": initVideoLocalRenderer: renderer already init");
                setLocalSurfaceInRenderer();
                return;
            }

            Log.add(TAG, ": initVideoLocalRenderer: renderer initialization");

            videoLocalRenderer = new VideoRenderer(oblafenManager.getContext(),
                    imageFormatMode, "LocalRenderer");

            // FIT_XY stretches the preview to the surface; setLocalFrameFittingStyle can change it
            // later while the renderer exists.
            videoLocalRenderer.setFrameFittingStyle(FrameFittingStyle.FIT_XY);
            // Transparent clear color, so areas not covered by the frame show what lies behind the
            // surface.
            videoLocalRenderer.setClearColor(new float[]{0, 0, 0, 0});
            setLocalSurfaceInRenderer();
        }
    }


    private void initVideoRemote()
    {
        Log.add(TAG, ": initVideoRemote");
        // The handler keeps the remote frame size from its init call; getRemoteResolutionWidth and
        // getRemoteResolutionHeight read it back.
        videoRemoteFrameHandler = new VideoInFrameHandlerImpl();
        videoRemote.setVideoFrameHandler(videoRemoteFrameHandler);
    }


    /**
     * Creates the remote renderer once for YUV_420_888 frames; later calls only re-attach the
     * first registered remote surface.
     */
    private void initVideoRemoteRenderer()
    {
        Log.add(TAG, ": initVideoRemoteRenderer");
        synchronized (remoteLock)
        {
            if (videoRemoteRenderer != null)
            {
                Log.add(TAG, ": initVideoRemoteRenderer: renderer already init");
                setRemoteSurfaceInRenderer();
                return;
            }

            videoRemoteRenderer = new VideoRenderer(oblafenManager.getContext(), ImageFormat.YUV_420_888, "RemoteRenderer");
            // FIT_TO_SIDE is the initial remote style; setRemoteFrameFittingStyle may replace it.
            videoRemoteRenderer.setFrameFittingStyle(FrameFittingStyle.FIT_TO_SIDE);
            videoRemoteRenderer.setClearColor(new float[]{0, 0, 0, 0});
            setRemoteSurfaceInRenderer();
        }
    }


    /**
     * Camera frame listener: forwards local frames to the video stack and the local renderer.
     */
    private FrameListener cameraStreamListener = new FrameListener()
    {
        // Re-sizes videoLocal only when format or size differs from what was last stored. For a
        // 640x480 YUV_420_888 frame, 12 bits per pixel give 640*480*12/8 = 460800 bytes.
        private void refreshVideoLocalParams(int currentImageFormat, int currentImageWidth, int currentImageHeight)
        {
            if (imageFormat != currentImageFormat ||
                    imageResolution == null ||
                    currentImageWidth != imageResolution.getWidth() ||
                    currentImageHeight != imageResolution.getHeight())
            {
                Log.add(TAG, ": refreshVideoLocalParams: new video local init");

                String imageFormatStr = translateImageFormat(currentImageFormat);
                Log.add(TAG, ": refreshVideoLocalParams: currentImageFormat=", currentImageFormat, " imageFormatStr=" + imageFormatStr);
                Log.add(TAG, ": refreshVideoLocalParams: currentImageWidth=", currentImageWidth, " currentImageHeight=", currentImageHeight);

                int bitPerPix = ImageFormat.getBitsPerPixel(currentImageFormat);
                Log.add(TAG, ": refreshVideoLocalParams: bitPerPix=" + bitPerPix);

                int bufSize = currentImageWidth * currentImageHeight * bitPerPix / 8;
                Log.add(TAG, ": refreshVideoLocalParams: bufSize=" + bufSize);

                videoLocal.init(bufSize, currentImageWidth, currentImageHeight, imageFormatStr);
            }
        }


        // Updates the renderer's frame format only when the passed format differs from the stored
        // field.
        private void refreshVideoRendererParams(int currentImageFormat)
        {
            if (imageFormat != currentImageFormat)
            {
                Log.add(TAG, ": refreshVideoRendererParams: setting new frame format to ", currentImageFormat);
                videoLocalRenderer.setFrameFormat(currentImageFormat);
            }
        }


        // Maps the two supported formats to the names used by the video stack; any other format
        // becomes "unk" followed by its number.
        private String translateImageFormat(int imageFormat)
        {
            String imageFormatStr;

            switch (imageFormat)
            {
                case ImageFormat.YUV_420_888:
                    imageFormatStr = "I420";
                    break;
                case ImageFormat.NV21:
                    imageFormatStr = "NV21";
                    break;
                default:
                    imageFormatStr = "unk" + imageFormat;
            }

            return imageFormatStr;
        }


        @Override
        public void onFrameBuffer(ByteBuffer nv21ByteBufferFrame, int imageWidth, int imageHeight, int rotationDegree, boolean isFrontCamera, long timeStamp)
        {
            // The whole frame is handled under cameraLock so the local renderer cannot be released
            // or replaced in the middle of a frame.
            synchronized (cameraLock)
            {
                long frameStartTimeMs = System.currentTimeMillis();

                boolean writeLog;
                if (LOG_NO_SPAM)
                {
                    // Throttle check: with the last log at 1000 ms, a frame at 5000 ms gives
                    // 5000-10000 below 1000, so no log; a frame at 11000 ms gives 1000, not below
                    // 1000, so it logs and becomes the new mark.
                    if (lastPreviewNoSpamLogTimestamp != 0 && frameStartTimeMs - LOG_NO_SPAM_MS_DELTA < lastPreviewNoSpamLogTimestamp)
                    {
                        writeLog = false;
                    }
                    else
                    {
                        writeLog = true;
                        lastPreviewNoSpamLogTimestamp = frameStartTimeMs;
                    }
                }
                else
                {
                    writeLog = LOG_LOCAL_ANALYZER_FRAME;
                }

                if (writeLog)
                {
                    Log.add(TAG, ": onVideoLocalFrame: pid=" + android.os.Process.myPid() + " tid=" + Thread.currentThread().getId());
                    Log.add(TAG, ": onVideoLocalFrame: imageWidth=", imageWidth,
                            " imageHeight=", imageHeight,
                            " rotationDegree=", rotationDegree,
                            " timeStamp=", timeStamp);
                }

                // The stack expects the opposite rotation: 90 becomes 270, 270 becomes 90, and the
                // modulo turns 0 into 0 instead of 360.
                int stackRotation = (360 - rotationDegree) % 360;

                if (writeLog)
                {
                    Log.add(TAG, ": onVideoLocalFrame: imageResolution=", imageResolution.getWidth(), "x", imageResolution.getHeight());
                    Log.add(TAG, ": onVideoLocalFrame: activityOrientation=", activityOrientation,
                            " isFrontCamera=", cameraFacingFront);
                    Log.add(TAG, ": onVideoLocalFrame: stackRotation=", stackRotation,
                            " rotationRenderer=", rotationDegree);
                }

                // Rewind so both consumers below read the frame from its first byte.
                nv21ByteBufferFrame.rewind();

                // Expected YUV 4:2:0 size, one and a half bytes per pixel: 640x480 gives 460800;
                // it is only logged.
                int outLength = (int)Math.ceil(imageWidth * imageHeight * 1.5f);
                // The frame format is compared before it is stored, so the first frame always
                // triggers an init; after that the format is always YUV_420_888 and only a size
                // change triggers a re-init.
                refreshVideoLocalParams(ImageFormat.YUV_420_888, imageWidth, imageHeight);
                imageFormat = ImageFormat.YUV_420_888;

                // Stored after the refresh so the next frame compares against this size.
                imageResolution = new Size(imageWidth, imageHeight);
                if (writeLog)
                {
                    Log.add(TAG, ": onVideoLocalFrame: imageWidth=", imageWidth, " imageHeight=", imageHeight);
                    Log.add(TAG, ": onVideoLocalFrame: imageFormat=", imageFormat);
                    Log.add(TAG, ": onVideoLocalFrame: outputLength=", outLength);
                }

                if (videoLocal != null)
                {
                    // The frame goes out with the counter-rotated angle, the mirror flag fixed at
                    // 0, the camera side as 1 or 0 and a fresh wall-clock time rather than the
                    // camera timestamp.
                    videoLocal.onVideoFrame(nv21ByteBufferFrame, translateImageFormat(imageFormat),
                            imageWidth, imageHeight, stackRotation, 0 /*doFlip isMirror*/, (isFrontCamera ? 1 : 0),
                            System.currentTimeMillis());
                }

                // Called after imageFormat was stored, with that same value.
                refreshVideoRendererParams(imageFormat);

                if (videoLocalRenderer != null)
                {
                    // The preview gets the camera's own rotation, unlike the counter-rotated angle
                    // sent to the stack.
                    videoLocalRenderer.renderFrame(new Frame(nv21ByteBufferFrame, imageWidth, imageHeight, rotationDegree, isFrontCamera));
                }

                if (writeLog)
                {
                    Log.add(TAG, ": onVideoLocalFrame: analysing time=", System.currentTimeMillis() - frameStartTimeMs);
                }
            }
        }
    };


    /**
     * Opens the selected camera side and starts streaming at the current frame size, both under
     * cameraLock; without all video permissions nothing is opened.
     */
    private void openCamera()
    {
        Log.add(TAG, ": openCamera");
        synchronized (cameraLock)
        {
            if (PermissionHelper.hasAllVideoPermissions(oblafenManager.getContext()))
            {
                Log.add(TAG, ": openCamera: open");
                getCameraHandle().open(cameraFacingFront);

                Log.add(TAG, ": openCamera: startStream");
                // The stream size comes from imageResolution, which is the preferred 640x480 until
                // a frame or a close resets it.
                getCameraHandle().startStream(getCameraResolutionWidth(), getCameraResolutionHeight());
                Log.add(TAG, ": openCamera: done");
            }
            else
            {
                Log.add(TAG, ": openCamera: already bound, ignore");
            }
        }
    }


    /**
     * Decides local and remote video needs from all sessions and applies them on the main thread,
     * so callback threads never touch renderers or the camera directly.
     */
    private void refreshVideoStatus()
    {
        Log.add(TAG, ": refreshVideoStatus");

        TelephonyService telephonyService = OblafenController.getInstance().getTelephonyService();
        boolean haveVideoLocal = false;
        boolean haveVideoRemote = false;

        final String[] sessionsId = telephonyService.getAllIds();
        if (sessionsId != null)
        {
            Log.add(TAG, ": refreshVideoStatus: sessionsId.length=", sessionsId.length);
            if (sessionsId.length > 0)
            {
                // Each session with send media overwrites haveVideoLocal, so the last such session
                // in list order decides it; haveVideoRemote is only ever set to true.
                for (int i = 0; i < sessionsId.length; i++)
                {
                    MMtelSession mMtelSession = telephonyService.getSessionWithId(sessionsId[i]);
                    if (mMtelSession != null)
                    {
                        CallMediaType videoMediaType = mMtelSession.getVideoMediaType();
                        Log.add(TAG, ": refreshVideoStatus: sessionId=", sessionsId[i], " videoMediaType=" + videoMediaType);

                        CallState callState = mMtelSession.getState();
                        if (videoMediaType == CallMediaType.MEDIA_SEND_RECEIVE)
                        {
                            // Local video runs only while the call is active, sending a video
                            // offer or dialing; in any other state, such as held, the camera is
                            // turned off.
                            if (callState == CallState.STATE_ACTIVE || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT
                                    || callState == CallState.STATE_DIALING)
                            {
                                haveVideoLocal = true;
                            }
                            else
                            {
                                haveVideoLocal = false;
                            }
                            haveVideoRemote = true;
                        }
                        // Send-only follows the same state rule for local video but does not
                        // request remote rendering.
                        if (videoMediaType == CallMediaType.MEDIA_SEND_ONLY)
                        {
                            if (callState == CallState.STATE_ACTIVE || callState == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT
                                    || callState == CallState.STATE_DIALING)
                            {
                                haveVideoLocal = true;
                            }
                            else
                            {
                                haveVideoLocal = false;
                            }
                        }
                        // Receive-only needs the remote renderer but leaves the local decision
                        // untouched.
                        if (videoMediaType == CallMediaType.MEDIA_RECEIVE_ONLY)
                        {
                            haveVideoRemote = true;
                        }
                    }
                }
            }
        }

        Log.add(TAG, ": refreshVideoStatus: haveVideoLocal=", haveVideoLocal, " haveVideoRemote=", haveVideoRemote);

        // must explicitly be set as final
        final boolean currentHaveVideoLocal = haveVideoLocal;
        final boolean currentHaveVideoRemote = haveVideoRemote;
        // With no sessions or a null id list both flags stay false, so the runnable closes both
        // renderers and the camera.
        final Runnable runnable = () ->
        {
            if (currentHaveVideoLocal)
            {
                // The renderer is prepared before opening the camera so the first frames already
                // have a place to be drawn.
                initVideoLocalRenderer(imageFormat);
                openCamera();
            }
            else
            {
                closeVideoLocalRenderer();
                synchronized (cameraLock)
                {
                    // The size is reset to the preferred size so the next openCamera starts the
                    // stream at 640x480 rather than the last frame size.
                    imageResolution = new Size(getPreferredCameraResolutionWidth(), getPreferredCameraResolutionHeight());
                    Log.add(TAG, ": SummitCamera: close");
                    getCameraHandle().close();
                }
            }

            if (currentHaveVideoRemote)
            {
                initVideoRemoteRenderer();
            }
            else
            {
                closeVideoRemoteRenderer();
            }
        };

        mainThreadHandler.post(runnable);
    }


    /**
     * Only called with the renderer already non-null, from initVideoLocalRenderer; with no
     * registered surface the renderer stays without one.
     */
    private void setLocalSurfaceInRenderer()
    {
        Log.add(TAG, ": setLocalSurfaceInRenderer");
        if (!videoLocalSurfaces.isEmpty())
        {
            // only the first registered surface is used
            videoLocalRenderer.setSurface(videoLocalSurfaces.values().iterator().next());
            Log.add(TAG, ": setLocalSurfaceInRenderer: surface set");
        }
        else
        {
            Log.add(TAG, ": setLocalSurfaceInRenderer: no surface to set");
        }
    }


    /**
     * Remote counterpart of setLocalSurfaceInRenderer, reached only from initVideoRemoteRenderer.
     */
    private void setRemoteSurfaceInRenderer()
    {
        Log.add(TAG, ": setRemoteSurfaceInRenderer");
        if (!videoRemoteSurfaces.isEmpty())
        {
            // only the first registered surface is used
            videoRemoteRenderer.setSurface(videoRemoteSurfaces.values().iterator().next());
            Log.add(TAG, ": setRemoteSurfaceInRenderer: surface set");
        }
        else
        {
            Log.add(TAG, ": setRemoteSurfaceInRenderer: no surface to set");
        }
    }


    /**
     * Always returns null; no resolution list is reported.
     */
    @Override
    public String getAvailableVideoResolutions()
    {
        Log.add(TAG, ": getAvailableVideoResolutions");
        return null;
    }


    /**
     * Returns the ordinal of the FRONT or BACK constant for the selected side; setCameraId reads
     * it back the same way.
     */
    @Override
    public int getCameraId()
    {
        Log.add(TAG, ": getCameraId: cameraFacingFront=", cameraFacingFront);
        CAMERA_ID cameraId = cameraFacingFront ? CAMERA_ID.FRONT : CAMERA_ID.BACK;
        return cameraId.ordinal();
    }


    @Override
    public int getCameraResolutionHeight()
    {
        // Read once into a local so a concurrent replacement of the field cannot mix width and
        // height from two sizes; before any size exists the result is 0.
        Size resolution = imageResolution;
        return resolution != null ? resolution.getHeight() : 0;
    }


    @Override
    public int getCameraResolutionWidth()
    {
        Size resolution = imageResolution;
        return resolution != null ? resolution.getWidth() : 0;
    }


    /**
     * Each call wraps the same shared receiver in a new handle object.
     */
    @Override
    public FrameReceiverHandle getFrameReceiver()
    {
        return new FrameReceiverHandleImpl(frameReceiver);
    }


    @Override
    public String getName()
    {
        return "videocamera";
    }


    @Override
    public int getPreferredCameraResolutionHeight()
    {
        return preferredCameraResolution.getHeight();
    }


    @Override
    public int getPreferredCameraResolutionWidth()
    {
        return preferredCameraResolution.getWidth();
    }


    @Override
    public int[] getPreferredVideoResolution()
    {
        Log.add(TAG, ":getPreferredVideoResolution");
        return new int[]{
                preferredCameraResolution.getWidth(),
                preferredCameraResolution.getHeight()};
    }


    /**
     * Returns the height from the last remote init, or 0 before any init.
     */
    @Override
    public int getRemoteResolutionHeight()
    {
        return videoRemoteFrameHandler.getVideoHeight();
    }


    @Override
    public int getRemoteResolutionWidth()
    {
        return videoRemoteFrameHandler.getVideoWidth();
    }


    @Override
    public VideoOut getVideoRemote()
    {
        return videoRemote;
    }


    /**
     * Client state is logged only; it has no effect on video.
     */
    @Override
    public void onClientStateChanged(ClientState clientState)
    {
        Log.add(TAG, ": onClientStateChanged: clientState=" + clientState);
    }


    @Override
    public void onDialingCommandWaiting(String sessionId, String nextCommand)
    {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }


    @Override
    public void onInit(OblafenClient oblafenClient)
    {
        Log.add(TAG, ": onInit: oblafenClient=" + oblafenClient);
    }


    @Override
    public void onLocalCallCountChanged(int newCount)
    {
        Log.add(TAG, ": onLocalCallCountChanged: newCount=" + newCount);
    }


    @Override
    public void onLocalVideoResolutionNegociated(int width, int height)
    {
        Log.add(TAG, ": onLocalVideoResolutionNegociated: ", width, "x", height);
    }


    @Override
    public void onProvisioned()
    {
    }


    /**
     * Any change of any session re-evaluates the full video state, not only the session named
     * here.
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newCallProperties, CallProperties oldCallProperties)
    {
        Log.add(TAG, ": onSessionStateChanged: " + "sessionId=" + sessionId + ", newCallProperties=" + newCallProperties +
                ", oldCallProperties=" + oldCallProperties);
        refreshVideoStatus();
    }


    @Override
    public void onSignIn()
    {
    }


    @Override
    public void onSignOut()
    {
    }


    /**
     * Telephony changes re-run the video decision; the lens reset below runs directly on the
     * caller thread.
     */
    @Override
    public void onTelephonyStateChanged(TelephonyState newState)
    {
        Log.add(TAG, ": onTelephonyStateChanged: newState=" + newState);
        refreshVideoStatus();

        // get back the initial state after a phone call is done
        if (newState == TelephonyState.STATE_IDLE)
        {
            initCameraLensFacing();
        }
    }


    /**
     * Any failure, including an unset handle, is logged and swallowed so shutdown continues.
     */
    @Override
    public void release()
    {
        Log.add(TAG, ": release");
        try
        {
            getCameraHandle().release();
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }


    @Override
    public void setActivityOrientation(int orientation, String className)
    {
    }


    /**
     * Stores the handle, then initializes it for YUV_420_888 and reads the front-camera flag, all
     * under cameraHandleLock so getCameraHandle cannot observe a half-set handle.
     */
    @Override
    public void setCameraHandle(CameraHandle cameraHandle)
    {
        synchronized (cameraHandleLock)
        {
            this.cameraHandle = cameraHandle;

            cameraHandle.initCamera(ImageFormat.YUV_420_888, 0);
            initCameraLensFacing();
            Log.add(TAG, ": setCameraHandle: cameraFacingFront=", cameraFacingFront);
        }
    }


    /**
     * Any value other than the FRONT ordinal selects the back camera; both the field update and
     * the switch run later on the main thread.
     */
    @Override
    public void setCameraId(int cameraId)
    {
        Log.add(TAG, ": setCameraId: cameraId=", cameraId);

        mainThreadHandler.post(() ->
        {
            cameraFacingFront = (cameraId == CAMERA_ID.FRONT.ordinal());
            synchronized (cameraLock)
            {
                Log.add(TAG, ": setCameraFacing: cameraFacingFront=", cameraFacingFront);
                getCameraHandle().setCameraFacing(cameraFacingFront);
            }
        });
    }


    /**
     * Applies to the current local renderer only; a renderer created later starts again with
     * FIT_XY.
     */
    @Override
    public void setLocalFrameFittingStyle(FrameFittingStyle fittingStyle)
    {
        Log.add(TAG, ": setLocalFrameFittingStyle: fittingStyle=" + fittingStyle);
        VideoRenderer renderer = videoLocalRenderer;
        if (renderer != null)
        {
            renderer.setFrameFittingStyle(fittingStyle);
        }
    }


    @Override
    public void setRemoteFrameFittingStyle(FrameFittingStyle fittingStyle)
    {
        Log.add(TAG, ": setRemoteFrameFittingStyle: fittingStyle=" + fittingStyle);
        VideoRenderer renderer = videoRemoteRenderer;
        if (renderer != null)
        {
            renderer.setFrameFittingStyle(fittingStyle);
        }
    }


    /**
     * This overload ignores its arguments and leaves all state unchanged.
     */
    @Override
    public void setVideoLocalSurface(Surface videoSurface, int id, String surfaceName)
    {

    }


    /**
     * A null surface only removes the id from the map; otherwise the new surface is stored and, if
     * a live renderer exists, attached right away, so the newest surface wins here while re-init
     * picks the first entry in map order.
     */
    @Override
    public void setVideoLocalSurface(String surfaceId, Surface surface)
    {
        Log.add(TAG, ": setVideoLocalSurface: surfaceId=" + surfaceId + ", surface=" + surface);

        if (surface == null)
        {
            videoLocalSurfaces.remove(surfaceId);
        }
        else
        {
            videoLocalSurfaces.put(surfaceId, surface);
            VideoRenderer renderer = videoLocalRenderer;
            if (renderer != null && !renderer.isReleased())
            {
                videoLocalRenderer.setSurface(surface);
            }
        }
        Log.add(TAG, ": setVideoLocalSurface: videoLocalSurfaces.size=" + videoLocalSurfaces.size());
    }


    /**
     * This overload ignores its arguments and leaves all state unchanged.
     */
    @Override
    public void setVideoRemoteSurface(Surface videoSurface, String surfaceName)
    {

    }


    /**
     * Same rules as setVideoLocalSurface, applied to the remote map and remote renderer.
     */
    @Override
    public void setVideoRemoteSurface(String surfaceId, Surface surface)
    {
        Log.add(TAG, ": setVideoRemoteSurface: surfaceId=" + surfaceId + ", surface=" + surface);

        if (surface == null)
        {
            videoRemoteSurfaces.remove(surfaceId);
        }
        else
        {
            videoRemoteSurfaces.put(surfaceId, surface);
            VideoRenderer renderer = videoRemoteRenderer;
            if (renderer != null && !renderer.isReleased())
            {
                videoRemoteRenderer.setSurface(surface);
            }
        }
        Log.add(TAG, ": setVideoRemoteSurface: videoRemoteSurfaces.size=" + videoRemoteSurfaces.size());
    }


    /**
     * Renders the video frames received from the remote side.
     */
    private class VideoInFrameHandlerImpl implements VideoInFrameHandler
    {
        private int videoHeight;
        private int videoWidth;


        public int getVideoHeight()
        {
            return videoHeight;
        }


        public int getVideoWidth()
        {
            return videoWidth;
        }


        @Override
        public void init(int bufferLength, int width, int height, String format)
        {
            Log.add(TAG, ": init(videoRemoteFrameHandler): length=" + bufferLength + ", width=" + width + ", height=" + height);
            // Absolute values are stored, so a negative height of -480 is kept as 480.
            videoHeight = Math.abs(height);
            videoWidth = Math.abs(width);
        }


        @Override
        public boolean onVideoFrame(byte[] bytes, boolean isRotationAware, int rotation, int doFlip, int camId)
        {
            // Holds remoteLock so the renderer cannot be released while this frame is drawn.
            synchronized (remoteLock)
            {
                long frameTime = System.currentTimeMillis();

                boolean writeLog;
                if (LOG_NO_SPAM)
                {
                    if (lastRemoteNoSpamLogTimestamp != 0 && frameTime - LOG_NO_SPAM_MS_DELTA < lastRemoteNoSpamLogTimestamp)
                    {
                        writeLog = false;
                    }
                    else
                    {
                        writeLog = true;
                        lastRemoteNoSpamLogTimestamp = frameTime;
                    }
                }
                else
                {
                    writeLog = LOG_REMOTE_FRAME;
                }

                // No modulo here: rotation 90 gives 270, and rotation 0 gives 360.
                int stackRotation = 360 - rotation;

                if (writeLog)
                {
                    Log.add(TAG, ": onVideoRemoteFrame: bytes=" + bytes + ", isRotationAware=" + isRotationAware + ", frameRotation=" + stackRotation + ", isMirror=" + doFlip + ", isFrontCam=" + camId);
                }

                boolean doRender = false;
                // Empty or null data, or no remote renderer, drops the frame and returns false.
                if (bytes != null && bytes.length > 0 && videoRemoteRenderer != null)
                {
                    // Frames are drawn at the size given to init, and any camera id above 0 marks
                    // the frame as from a front camera.
                    videoRemoteRenderer.renderFrame(new Frame(ByteBuffer.wrap(bytes), videoWidth, videoHeight, stackRotation, (camId > 0) ? true : false));
                    doRender = true;
                }

                if (writeLog)
                {
                    Log.add(TAG, ": onVideoRemoteFrame: rendering time=", System.currentTimeMillis() - frameTime);
                }

                return doRender;
            }
        }


        /**
         * Only logs; the stored size is kept.
         */
        @Override
        public void release()
        {
            Log.add(TAG, ": VideoRemoteFrameHandler: release");
        }
    }
}
