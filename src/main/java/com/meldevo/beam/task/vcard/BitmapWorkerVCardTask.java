/*
 * Works out initials for a display name in the background and shows them on a text view with the
 * grey avatar background. The constructor cancels any earlier task recorded in the same view's tag
 * and stores itself there, so only the newest task updates the view. doInBackground fills the
 * initials and color fields, and onPostExecute applies them. Afterwards it clears the tag only if
 * the tag still points to this task.
 */
package com.meldevo.beam.task.vcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class BitmapWorkerVCardTask extends AsyncTask<Void, Void, Void> {

    private final String displayNameToShow;

    /**
     * Both the view and the context are held weakly, so a pending task keeps neither alive.
     */
    private final WeakReference<TextView> initialsTextView;
    private WeakReference<Context> context;
    private String initials;
    private int backgroundColor;


    public BitmapWorkerVCardTask(Context context,
                                 String displayName,
                                 TextView initials) {

        this.displayNameToShow = displayName;
        this.initialsTextView = new WeakReference<TextView>(initials);
        this.context = new WeakReference<Context>(context);

        // Stops any animation still running on the view before it is reused.
        initials.clearAnimation();

        // If another task was already scheduled for this view, cancel it.
        if (initials.getTag() != null) {

            // The tag must only ever hold a task of this class, or this cast throws
            // ClassCastException.
            BitmapWorkerVCardTask previousTask = (BitmapWorkerVCardTask)initials.getTag();
            // A cancelled task gets onCancelled instead of onPostExecute, so the older result
            // cannot overwrite this task's text.
            previousTask.cancel(true);
        }

        // Store a reference to the task in the text view itself.
        initials.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The initials are computed before the context check, and they are not applied if the task
        // cancels itself below.
        initials = AvatarUtils.getContactInitialsFromDisplayName(displayNameToShow);

        // The context is held weakly; if it has been collected the update is skipped, since
        // AsyncTask does not catch exceptions thrown here.
        Context ctx = context.get();
        if (ctx == null) {
            cancel(false);
            return null;
        }
        backgroundColor = ctx.getResources().getColor(R.color.avatar_circle_color_grey);

        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Void result) {

        try {

            // If the view has been collected, get() returns null, and the resulting exception is
            // logged by the catch.
            initialsTextView.get().setBackgroundColor(backgroundColor);
            initialsTextView.get().setText(initials);

            initialsTextView.get().setVisibility(View.VISIBLE);

        }
        catch (Exception e) {

            Log.printStackTrace(e);
        }
        finally {

            // The tag is cleared only while it still points to this task, so a newer task that
            // replaced it keeps its tag and can still be cancelled.
            if (initialsTextView.get() != null && initialsTextView.get().getTag() == this) {
                initialsTextView.get().setTag(null);
            }
        }
    }
}
