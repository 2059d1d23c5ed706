/*
 * Holds the sketch toolbar's draw size, draw colour, background colour and background image with
 * its mime type. Each value is loaded from PreferencesController in the constructor and written
 * back by its setter, keyed by the name of its Settings constant. The image is stored as Base64
 * text in preferences but kept as raw bytes in memory. Each setter persists first, then updates
 * the field, then calls notify, so a listener reading the getters in its callback sees the new
 * value.
 */
package com.meldevo.sharedsession.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.meldevo.sharedsession.model.SharedSketchToolbarListener;

import oblafen.settings.PreferencesController;

import java.lang.ref.WeakReference;

public class SketchToolbarSettings {

    private static final String TAG = "SketchToolbarSettings";
    /**
     * Used for every preference read and write for the lifetime of the instance.
     */
    private final Context mContext;
    private int mDrawSize;
    private int mDrawColor;
    private int mBackgroundColor;
    private byte[] mBackgroundImage;
    private String mBackgroundImageMimeType;
    /**
     * Held weakly so these settings do not keep the listener alive; once it has been collected,
     * notify does nothing.
     */
    private WeakReference<SharedSketchToolbarListener> mListener;

    public SketchToolbarSettings(Context context) {
        Log.i(TAG, " <constructor>");
        mContext = context;

        // Each field falls back to its Default value when nothing has been stored under the
        // constant's name.
        mDrawSize = PreferencesController.getIntPreference(getContext(), SketchToolbarSettings.Settings.DRAW_SIZE.name(), Default.DRAW_SIZE);
        mBackgroundColor = PreferencesController.getIntPreference(getContext(), SketchToolbarSettings.Settings.BACKGROUND_COLOR.name(), Default.BACKGROUND_COLOR);
        mDrawColor = PreferencesController.getIntPreference(getContext(), SketchToolbarSettings.Settings.DRAW_COLOR.name(), Default.DRAW_COLOR);
        // The stored string is the Base64 text written by setBackgroundImage, turned back into
        // bytes here.
        mBackgroundImage = Base64.decode(PreferencesController.getPreference(getContext(), Settings.BACKGROUND_IMAGE.name(), Default.BACKGROUND_IMAGE), Base64.DEFAULT);
        mBackgroundImageMimeType =  PreferencesController.getPreference(getContext(), Settings.BACKGROUND_IMAGE_MIME_TYPE.name(), Default.BACKGROUND_IMAGE_MIME_TYPE);

    }

    private Context getContext(){
        return mContext;
    }
    
    /**
     * Only background colour and background image changes reach the listener; the other Settings
     * values pass through without a callback.
     */
    private void notify(Settings settings){
        // get() is checked for null because the weak reference may already have been cleared.
        if(mListener!=null && mListener.get()!=null){
            if(settings == Settings.BACKGROUND_COLOR){
                mListener.get().onNewBackgroundColor();
            }else if(settings == Settings.BACKGROUND_IMAGE){
                mListener.get().onNewBackgroundImage();
            }
        }
    }
    
    public int getBackgroundColor(){
        return mBackgroundColor;
    }
    
    public byte[] getBackgroundImage(){
        Log.i(TAG, " getBackgroundImage: mBackgroundImage = " + (mBackgroundImage==null?0:mBackgroundImage.length));
        return mBackgroundImage;
    }

    public String getBackgroundMimeType(){
        return mBackgroundImageMimeType;
    }

    public int getDrawColor(){
        return mDrawColor;
    }

    public int getDrawSize(){
        return mDrawSize;
    }

    public void setBackgroundColor(int color){
        PreferencesController.setPreference(getContext(), Settings.BACKGROUND_COLOR.name(), color);
        mBackgroundColor = color;
        notify(Settings.BACKGROUND_COLOR);
    }

    /**
     * The mime type is persisted and its field is updated together with the image, so
     * getBackgroundMimeType returns the new value straight away.
     */
    public void setBackgroundImage(byte[] image, String mimeType){
        Log.i(TAG, " setBackgroundImage: image = " + (image==null?0:image.length) + ", mimeType=" + mimeType);
        // Base64 lets the bytes be stored as a string preference; the constructor decodes with the
        // same DEFAULT flag.
        PreferencesController.setPreference(getContext(), Settings.BACKGROUND_IMAGE.name(), Base64.encodeToString(image, Base64.DEFAULT));
        PreferencesController.setPreference(getContext(), Settings.BACKGROUND_IMAGE_MIME_TYPE.name(), mimeType);
        mBackgroundImage = image;
        mBackgroundImageMimeType = mimeType;
        notify(Settings.BACKGROUND_IMAGE);
    }

    public void setDrawColor(int color){
        PreferencesController.setPreference(getContext(), Settings.DRAW_COLOR.name(), color);
        mDrawColor = color;
        notify(Settings.DRAW_COLOR);
    }

    public void setDrawSize(int size){
        PreferencesController.setPreference(getContext(), Settings.DRAW_SIZE.name(), size);
        mDrawSize = size;
        notify(Settings.DRAW_SIZE);
    }

    /**
     * Replaces any earlier listener, so only one is notified at a time.
     */
    public void setListener(SharedSketchToolbarListener listener){
        mListener = new WeakReference<>(listener);
    }

    /**
     * Constant names double as preference keys, so renaming one stops the code from reading values
     * saved under the old name.
     */
    public enum  Settings{
        DRAW_SIZE,
        DRAW_COLOR,
        BACKGROUND_COLOR,
        BACKGROUND_IMAGE,
        BACKGROUND_IMAGE_MIME_TYPE,
        LOCAL_MARKER,
        REMOTE_MARKER,
        LOCAL_ADD_MARKER,
        REMOTE_ADD_MARKER
    }


    /**
     * Fallbacks used by the constructor for keys that have not been stored.
     */
    private static class Default{
        private static final int DRAW_SIZE = 20;
        private static final int DRAW_COLOR = Color.parseColor("#FF00FF");
        private static final int BACKGROUND_COLOR = Color.parseColor("#DDDDDD");
        private static final String BACKGROUND_IMAGE = "";
        private static final String BACKGROUND_IMAGE_MIME_TYPE = "";
    }
    
}
