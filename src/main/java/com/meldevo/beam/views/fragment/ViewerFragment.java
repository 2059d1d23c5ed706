/*
 * Shows one image or video full screen, chosen by the mode in the argument bundle that the static
 * bundle builders produce. onCreateView wires the views, creates a ViewerController bound to the
 * activity and the fragment, and hands it the views and the URI to load. On a first creation the
 * load is posted 200 ms later. On recreation it runs at once, and a video resumes from the
 * position stored in onSaveInstanceState. Save and share go to the messaging screen's content
 * controller when that fragment exists, forwarding goes through MessagingController, and the close
 * button hides the viewer by its fragment tag.
 */
package com.meldevo.beam.views.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingController;
import com.meldevo.beam.controllers.ViewerController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.TouchImageView;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import oblafen.messaging.model.MediaType;

import pl.droidsonroids.gif.GifImageView;

public class ViewerFragment extends OblafenFragment implements View.OnClickListener{

    private static final String TAG = "ViewerFragment";

    /** The viewer displays the given image */
    public static final int MODE_IMAGE = 0;
    /** The viewer displays the given video */
    public static final int MODE_VIDEO = 1;

    /** Bundle param: (int) displaying mode (MODE_IMAGE or MODE_VIDEO) */
    public static final String BUNDLE_EXTRA_MODE = "BUNDLE_EXTRA_MODE";
    /** The URI of the image/video to display */
    public static final String BUNDLE_EXTRA_URI = "BUNDLE_EXTRA_URI";
    /** The name of the image/video to display */
    public static final String BUNDLE_EXTRA_FILE_NAME = "BUNDLE_EXTRA_FILE_NAME";
    /** (Optional) Set to true to start playing the video when it has been loaded */
    public static final String BUNDLE_EXTRA_AUTO_PLAY = "BUNDLE_EXTRA_AUTO_PLAY";
    /** (Optional) Set to true to hide the bottom bar */
    public static final String BUNDLE_EXTRA_HIDE_BOTTOM_BAR = "BUNDLE_EXTRA_HIDE_BOTTOM_BAR";

    /**
     * Saved-state key for the video playback position in milliseconds. It is written in
     * onSaveInstanceState and read back in initContent.
     */
    private static final String EXTRA_SAVED_INSTANCE_VIDEO_POSITION = "EXTRA_SAVED_INSTANCE_VIDEO_POSITION";

    private TouchImageView imageView;
    private GifImageView imageGifView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private ImageView playButton;
    private VideoView videoView;
    private ViewGroup buttonBar;

    /**
     * Holds MODE_IMAGE or MODE_VIDEO, read from the arguments in initContent. Bundle.getInt
     * defaults to 0, so a missing mode is treated as MODE_IMAGE.
     */
    private int mode;
    private Uri uri;
    private String filename;

    private ViewerController viewerController;

    // --- CONSTRUCTOR/INSTANCE FUNCTIONS ---

    public static ViewerFragment newInstance(Bundle bundle) {
        ViewerFragment fragment = new ViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getImageBundle(Uri uri, String fileName, boolean showBottomBar) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_MODE, MODE_IMAGE);
        bundle.putParcelable(BUNDLE_EXTRA_URI, uri);
        bundle.putString(BUNDLE_EXTRA_FILE_NAME, fileName);
        // The hide flag is written only when the bar should be hidden. initViews reads it with a
        // false default, so an absent key means the bar is shown.
        if(!showBottomBar) {
            bundle.putBoolean(BUNDLE_EXTRA_HIDE_BOTTOM_BAR , true);
        }
        Log.add(TAG, ": getImageBundle: bundle=", bundle);
        return bundle;
    }

    /**
     * Args for viewing a video with the bottom bar hidden.
     * @param uri - the video uri
     * @param fileName - the filename of the video
     * @param autoPlay - true to start playing when the video is loaded
     * @return - the argument bundle
     */
    public static Bundle getVideoBundle(Uri uri, String fileName, boolean autoPlay) {
        return getVideoBundle(uri, fileName, false, autoPlay);
    }

    /**
     *
     * Args for viewing a video.
     * @param uri - the video uri
     * @param fileName - the filename of the video
     * @param showBottomBar - true to show the bottom bar
     * @param autoPlay - true to start playing when the video is loaded
     * @return - the argument bundle
     */
    public static Bundle getVideoBundle(Uri uri, String fileName, boolean showBottomBar, boolean autoPlay) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_MODE, MODE_VIDEO);
        bundle.putParcelable(BUNDLE_EXTRA_URI, uri);
        bundle.putString(BUNDLE_EXTRA_FILE_NAME, fileName);
        // Auto-play is always stored for videos. Image bundles never set it, and initContent reads
        // it with a false default.
        bundle.putBoolean(BUNDLE_EXTRA_AUTO_PLAY, autoPlay);
        if(!showBottomBar) {
            bundle.putBoolean(BUNDLE_EXTRA_HIDE_BOTTOM_BAR , true);
        }
        Log.add(TAG, ": getVideoBundle: bundle=", bundle);
        return bundle;
    }

    // --- FUNCTIONS ---

    /**
     * Forwards the displayed image/video.
     */
    private void forwardMedia() {
        Log.add(TAG, ": forwardMedia");

        // Any mode other than MODE_IMAGE is forwarded as a video.
        MediaType mediaType = (mode == MODE_IMAGE) ? MediaType.IMAGE : MediaType.VIDEO;
        ForwardableMessage forwardableMsg = ForwardableMessage.generateForwardableMessage(uri, mediaType);

        MessagingController.forwardMessage(forwardableMsg);
    }

    private void initContent(Bundle bundle, Bundle savedInstanceState) {
        mode = bundle.getInt(BUNDLE_EXTRA_MODE);
        uri = bundle.getParcelable(BUNDLE_EXTRA_URI);
        filename = bundle.getString(BUNDLE_EXTRA_FILE_NAME);
        // A non-null saved state means the fragment is being recreated. The content then loads
        // immediately, and a video resumes from its saved position instead of 0.
        if(savedInstanceState != null) {
            if(mode == MODE_IMAGE) {
                progressBar.setVisibility(View.GONE);
                viewerController.setImage(imageView, imageGifView, progressBar, uri);
            } else if (mode == MODE_VIDEO) {
                // Yields 0 when the key is absent, for example when the state was saved while in
                // image mode.
                int videoPosition = savedInstanceState.getInt(EXTRA_SAVED_INSTANCE_VIDEO_POSITION);
                viewerController.setVideo(videoView, progressBar, playButton, uri, videoPosition, bundle.getBoolean(BUNDLE_EXTRA_AUTO_PLAY, false));
            }
        } else {
            // On a first creation the load is deferred by 200 ms on a Handler tied to the calling
            // thread's looper. The runnable reads mode and uri from the fields set just above and
            // captures the effectively final arguments bundle.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mode == MODE_IMAGE) {
                        viewerController.setImage(imageView, imageGifView, progressBar, uri);
                    } else if (mode == MODE_VIDEO) {
                        // A freshly opened video always starts at position 0.
                        viewerController.setVideo(videoView, progressBar, playButton, uri, 0, bundle.getBoolean(BUNDLE_EXTRA_AUTO_PLAY, false));
                    }
                }
            }, 200);
        }
    }

    private void initController() {
        // Must exist before initContent, which uses it both directly and inside the delayed
        // runnable.
        viewerController = new ViewerController();
        viewerController.setActivity(getActivity());
        viewerController.setFragment(this);
    }

    private void initViews(View rootView, Bundle bundle) {
        imageView = rootView.findViewById(R.id.viewer_image_view);
        imageGifView = rootView.findViewById(R.id.viewer_image_gif_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        videoView = rootView.findViewById(R.id.viewer_video_view);
        closeButton = rootView.findViewById(R.id.viewer_close_button);
        playButton = rootView.findViewById(R.id.viewer_play_button);
        progressBar = rootView.findViewById(R.id.viewer_progress_bar);
        buttonBar = rootView.findViewById(R.id.bottom_bar);
        if(bundle.getBoolean(BUNDLE_EXTRA_HIDE_BOTTOM_BAR, false)){
            buttonBar.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The save, forward and share buttons are not kept in fields, because onClick dispatches
        // on the view id alone.
        rootView.findViewById(R.id.save_media_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forward_btn).setOnClickListener(this);
        rootView.findViewById(R.id.share_btn).setOnClickListener(this);
    }

    /**
     * Saves the image/video locally.
     */
    private void saveMedia() {
        Log.add(TAG, ": saveMedia");

        // The cast assumes the fragment under the MESSAGING tag is a MessagingFragment. If that
        // fragment or its content view is absent, saving does nothing.
        MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
        if(messagingFragment!=null && messagingFragment.getMessagingContentView() != null){
                messagingFragment.getMessagingContentView().getMessagingContentController().saveMediaLocally(uri, filename);
        }
    }

    /**
     * Shares the image/video with other app.
     */
    private void shareMedia() {
        Log.add(TAG, ": shareMedia");

        // The MIME type is picked from the mode alone, not from the file: images are shared as
        // JPEG and any other mode as MP4.
        String mediaMimeType = "image/jpeg";
        if (mode != MODE_IMAGE) {
            mediaMimeType = "video/mp4";
        }

        MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
        if(messagingFragment!=null && messagingFragment.getMessagingContentView() != null){
            messagingFragment.getMessagingContentView().getMessagingContentController().shareMedia(uri, mediaMimeType);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.viewer_close_button) {
            // Closing hides the viewer by its VIEWER tag through the views controller rather than
            // through the back-key path.
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(), true);

        } else if(id == R.id.viewer_play_button) {
            // Playback starts on the VideoView directly, not through the controller, and the play
            // button is hidden at once.
            videoView.start();
            playButton.setVisibility(View.GONE);

        } else if(id == R.id.save_media_btn){
            saveMedia();

        }else if(id == R.id.forward_btn){
            forwardMedia();

        }else if(id == R.id.share_btn){
            shareMedia();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View rootView = inflater.inflate(R.layout.aa_viewer_fragment, container, false);

        Bundle bundle = getArguments();

        // Order matters here. initViews fills the view fields, initController creates the
        // controller, and initContent then needs both.
        initViews(rootView, bundle);
        initController();
        initContent(bundle, savedInstanceState);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        super.onSaveInstanceState(outState);
        if(mode == MODE_IMAGE) {
            outState.putParcelable(BUNDLE_EXTRA_URI, uri);
        } else if (mode == MODE_VIDEO) {
            // For video, the current position is saved so initContent can resume from it after
            // recreation, and playback is paused.
            outState.putInt(EXTRA_SAVED_INSTANCE_VIDEO_POSITION, videoView.getCurrentPosition());
            videoView.pause();
        }
    }
}
