/*
 * Stand-in for Glide's RequestBuilder (com.bumptech.glide:glide, not served). into() shows the
 * placeholder, reads and decodes the picture on a background thread (http(s) addresses, content,
 * file and resource Uris, plain file paths), applies the transformation and sets the result on
 * the ImageView on the main thread, telling the listener first.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<T> {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private final Context context;
    private final boolean asBitmap;
    private Object model;
    private Drawable placeholder;
    private com.bumptech.glide.load.Transformation<Bitmap> transformation;
    private RequestListener<T> listener;

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        if (options.getPlaceholder() != null) {
            placeholder = options.getPlaceholder();
        }
        transformation = options.getTransformation();
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> transition(TransitionOptions options) {
        return this;
    }

    /**
     * Unlike Glide, an earlier load into the same view is not cancelled, so whichever load
     * finishes last is shown; nothing is cached, and the picture is decoded at full size rather
     * than fitted to the view.
     */
    public Target<T> into(final ImageView view) {
        final Target<T> target = () -> view;
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Object loading = model;
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            boolean remote = false;
            try (InputStream in = open(loading)) {
                remote = isRemote(loading);
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                failure = e;
            }
            if (bitmap != null && transformation != null) {
                bitmap = transformation.transform(bitmap);
            }
            final Bitmap loaded = bitmap;
            final Exception error = failure;
            final DataSource source = remote ? DataSource.REMOTE : DataSource.LOCAL;
            main.post(() -> deliver(view, target, loaded, error, source));
        });
        return target;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, Target<T> target, Bitmap bitmap, Exception error, DataSource source) {
        if (bitmap == null) {
            GlideException e = new GlideException("Failed to load " + model, error);
            if (listener != null) {
                listener.onLoadFailed(e, model, target, true);
            }
            return;
        }
        T resource = (T) (asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap));
        if (listener == null || !listener.onResourceReady(resource, model, target, source, true)) {
            view.setImageBitmap(bitmap);
        }
    }

    private static boolean isRemote(Object model) {
        String text = model instanceof GlideUrl ? ((GlideUrl) model).toStringUrl() : String.valueOf(model);
        return text.startsWith("http://") || text.startsWith("https://");
    }

    private InputStream open(Object model) throws Exception {
        if (model == null) {
            throw new IllegalArgumentException("nothing to load");
        }
        if (isRemote(model)) {
            String url = model instanceof GlideUrl ? ((GlideUrl) model).toStringUrl() : model.toString();
            return new URL(url).openStream();
        }
        if (model instanceof Uri) {
            return context.getContentResolver().openInputStream((Uri) model);
        }
        String path = model.toString();
        if (path.contains("://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }
}
