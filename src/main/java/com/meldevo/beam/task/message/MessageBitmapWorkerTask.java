/*
 * Loads a message's media preview off the UI thread and shows it in one of two views: a
 * GifImageView for GIF images, and a plain ImageView for still images and video bitmaps.
 * doInBackground picks the loader from the media type and MIME type and produces either a
 * GifDrawable or a rotated Bitmap. onPostExecute first checks that the views still exist and are
 * still tagged with this task. It then sizes the view through MessagingContentController, picks a
 * scale type, switches visibility and fades the result in. The constructor sets the ImageView tag
 * and the end of onPostExecute clears it, so results from a task whose row was claimed by a newer
 * task are dropped.
 */
package com.meldevo.beam.task.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.beam.adapters.MessageContentAdapter;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import oblafen.messaging.model.MediaType;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class MessageBitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "MessageBitmapWorkerTask";

    /**
     * {@link Context}.
     */
    private Context context;

    /**
     * WeakReference {@link ImageView}.
     */
    private WeakReference<ImageView> messageImageView;

    /**
     * WeakReference {@link GifImageView}.
     */
    private WeakReference<GifImageView> messageImageGifView;

    /**
     * {@link MessagingContentController}.
     */
    private MessagingContentController messagingContentController;

    /**
     * {@link MessageContentAdapter.ImageVideoMessageViewHolder}.
     */
    private MessageContentAdapter.ImageVideoMessageViewHolder holder;

    /**
     * Media {@link Uri}.
     */
    private Uri uri;

    /**
     * {@link MessageListItem}.
     */
    private MessageListItem listItem;

    /**
     * {@link MediaType}.
     */
    private MediaType type;

    /**
     * {@link Bitmap}.
     */
    private Bitmap bitmap;

    /**
     * {@link GifDrawable}.
     */
    private GifDrawable gifDrawable;

    /**
     * {@link Animation}.
     */
    private Animation fadeInAnim;

    /**
     * Must run on the UI thread because it touches the image view. Clearing the image at once
     * keeps a reused view from showing old content while loading.
     */
    public MessageBitmapWorkerTask(Context context,
                                   MessagingContentController messagingContentController,
                                   MessageListItem listItem,
                                   ImageView messageImageView,
                                   GifImageView messageImageGifView,
                                   MessageContentAdapter.ImageVideoMessageViewHolder holder,
                                   Uri uri,
                                   MediaType type) {
        this.context = context;
        this.messageImageView = new WeakReference<>(messageImageView);
        this.messageImageGifView = new WeakReference<>(messageImageGifView);
        this.listItem = listItem;
        this.messagingContentController = messagingContentController;
        this.holder = holder;
        this.type = type;
        this.uri = uri;
        messageImageView.setImageBitmap(null);
        fadeInAnim = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);
        messageImageView.setTag(this);
    }

    // Run on background thread.
    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The MIME type only matters for images, where it decides between the GIF and
            // still-bitmap paths.
            String mimeType = FileUtils.getMimeType(context, uri);
            Log.add(TAG, ": doInBackground: uri=", uri, ", mimeType=", mimeType);
            if (type == MediaType.IMAGE) {
                if (TextUtils.equals(mimeType, "image/gif")) {
                    try {
                        // An IOException here leaves gifDrawable null, so the still-bitmap loader
                        // below is used instead.
                        gifDrawable = new GifDrawable(context.getContentResolver(), uri);
                    } catch (IOException e) {
                        Log.printStackTrace(e);
                    }
                }
                if (gifDrawable == null) {
                    bitmap = VmaMessagingHelper.getImageBitmap(context, uri);
                }
            } else if (type == MediaType.VIDEO) {
                // Any media type other than IMAGE or VIDEO leaves both results null, which leads
                // to the empty-view branch in onPostExecute.
                bitmap = VmaMessagingHelper.getVideoBitmap(context, uri);
            }

            if (bitmap != null) {
                // Rotation replaces the bitmap; GIF drawables are never rotated.
                bitmap = UICommons.rotateImage(context, bitmap, uri);
            }

            Log.add(TAG, ": doInBackground: bitmap=", bitmap, ", MediaType=", type, ", uri=", uri);

        } catch (Exception e) {
            Log.printStackTrace(e);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
        return null;
    }


    // Safe place to modify user interface.
    @Override
    protected void onPostExecute(Void arg) {
        try {
            // The result is discarded if either view was collected, or if neither view is still
            // tagged with this task, because a newer task has claimed them.
            if (messageImageView.get() == null
                    || messageImageGifView.get() == null
                    || (this != messageImageView.get().getTag() && this != messageImageGifView.get().getTag())) {
                return;
            }

            Log.add(TAG, ": onPostExecute: ");
            if (gifDrawable != null) {
                // With no list item, sizing is skipped and the GIF view keeps its current scale
                // type.
                if (listItem != null) {
                    int width = gifDrawable.getIntrinsicWidth();
                    int height = gifDrawable.getIntrinsicHeight();
                    messagingContentController.setMessageImageDimens(context,
                            width,
                            height,
                            listItem,
                            holder,
                            messageImageGifView.get());
                    // A 120x90 GIF gets FIT_CENTER and is shown whole; a 151x100 one gets
                    // CENTER_CROP because its width exceeds 150.
                    if (gifDrawable.getIntrinsicWidth() <= 150 &&
                            gifDrawable.getIntrinsicHeight() <= 150) {
                        messageImageGifView.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        messageImageGifView.get().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                messageImageGifView.get().setImageDrawable(gifDrawable);
                // A loop count of 0 makes the GIF repeat without end.
                gifDrawable.setLoopCount(0);
                gifDrawable.start();

                // INVISIBLE hides the still view while keeping its layout space, unlike the GONE
                // used elsewhere.
                messageImageView.get().setVisibility(View.INVISIBLE);
                messageImageGifView.get().setVisibility(View.VISIBLE);
                messageImageGifView.get().startAnimation(fadeInAnim);
            } else if (bitmap != null) {

                // Sizing and scale choice for still images happen only when the item asks for a
                // thumbnail; the same 150-pixel threshold applies.
                if (listItem != null && listItem.showThumbnail) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    messagingContentController.setMessageImageDimens(context,
                            width,
                            height,
                            listItem,
                            holder,
                            messageImageView.get());

                    if (bitmap.getWidth() <= 150 &&
                            bitmap.getHeight() <= 150) {
                        messageImageView.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        messageImageView.get().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                messageImageView.get().setImageBitmap(bitmap);
                // Only still bitmaps are cached, after display, under the Uri path; GIFs are not
                // cached.
                MessagingCache.getInstance().storeImage(uri.getPath(), bitmap);

                messageImageGifView.get().setVisibility(View.GONE);
                messageImageView.get().setVisibility(View.VISIBLE);
                messageImageView.get().startAnimation(fadeInAnim);
            } else if (bitmap != null) {
                messageImageGifView.get().setVisibility(View.GONE);
                messageImageView.get().setVisibility(View.GONE);
            } else {// nothing could be loaded
                messageImageGifView.get().setVisibility(View.GONE);

                messageImageView.get().setImageBitmap(null);
                messageImageView.get().setVisibility(View.VISIBLE);
                messageImageView.get().startAnimation(fadeInAnim);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            // Runs even after the early return, but clears the tag only if it still points to this
            // task, so a newer task's claim is kept.
            if (messageImageView.get() != null && messageImageView.get().getTag() == this) {
                messageImageView.get().setTag(null);
            }
        }
    }
}
