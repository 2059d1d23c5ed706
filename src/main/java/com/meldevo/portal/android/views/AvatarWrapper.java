/*
 * Holds one avatar's bitmap, source uri, resource id, timestamp and a STATE_ code for how far
 * loading has got, with both constructors starting at STATE_INITIAL. compareTo orders wrappers by
 * timestamp, oldest first, so sorting puts the least recent avatars at the front. release drops
 * the bitmap and resets state only when a bitmap is held; a wrapper without one, such as one in
 * STATE_VALID_RESOURCE, keeps its state.
 */
package com.meldevo.portal.android.views;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class AvatarWrapper implements Comparable<AvatarWrapper>
{
    public static final int STATE_INITIAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_HAS_NO_AVATAR = 2;
    public static final int STATE_FAILED_TO_DOWNLOAD = 3;
    public static final int STATE_VALID_BITMAP = 4;
    public static final int STATE_VALID_RESOURCE = 5;
    public Bitmap bitmap;
    public String uri;
    public int resource;
    public long timestamp;
    public int state;

    public AvatarWrapper()
    {
        state = STATE_INITIAL;

    }

    public AvatarWrapper (String uri, Bitmap bitmap, long timestamp)
    {
        this.bitmap = bitmap;
        this.uri = uri;
        this.timestamp = timestamp;
        state = STATE_INITIAL;

    }

    @Override
    public int compareTo(@NonNull AvatarWrapper o)
    {
        return Long.compare(timestamp, o.timestamp);
    }



    public void release()
    {
        if(bitmap != null) // release the bitmap and set state to initial
        {
            state = STATE_INITIAL;
            bitmap = null;
        }
    }
}
