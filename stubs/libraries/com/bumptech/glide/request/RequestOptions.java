/*
 * Stand-in for Glide's RequestOptions (com.bumptech.glide:glide, not served): a placeholder shown
 * while loading and a transformation of the loaded picture.
 */
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;

public class RequestOptions {

    Drawable placeholder;
    Transformation<Bitmap> transformation;

    public static RequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        RequestOptions options = new RequestOptions();
        options.transformation = transformation;
        return options;
    }

    public RequestOptions dontTransform() {
        transformation = null;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }
}
