/*
 * Shows alerts and toasts from any thread by posting the UI work to the main looper through a
 * Handler. The alert overloads build an AlertDialog with one OK button whose label comes from a
 * string resource. When finishOnClick is true, back or an outside touch cannot cancel the dialog,
 * and pressing OK also finishes the activity. The variant without an icon matches the icon variant
 * except for setIcon, and the shortest overload delegates with finishOnClick false. Toasts reach
 * the main thread as a ShowToastTask holding the text and display options.
 */
package com.meldevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.nexosutils.R;

public class DialogUtils {

    /**
     * Simple dialog with OK button
     *
     * @param activity
     * @param title
     * @param msg
     */
    public static void showSimpleAlert(final Activity activity, final String title, final String msg, int iconId) {
        showSimpleAlert(activity, title, msg, false, iconId);
    }

    public static void showSimpleToast(Context context, String text, boolean durationLong, boolean center) {
        ShowToastTask task = new ShowToastTask();
        task.context = context;
        task.text = text;
        task.longDuration = durationLong;
        task.center = center;
        // The main looper of the context runs the task, so a call from a background thread still
        // shows the toast on the UI thread. It runs after the current message rather than at once.
        Handler anHandler = new Handler(context.getMainLooper());
        anHandler.post(task);
    }

    /**
     * Simple dialog with OK button and icon support
     *
     * @param activity
     * @param title
     * @param msg
     * @param finishOnClick
     */
    public static void showSimpleAlert(final Activity activity, final String title, final String msg, final boolean finishOnClick, final int iconId) {
        // A null or finishing activity gets no dialog. The check happens at call time, not when
        // the posted Runnable runs.
        if (activity != null && !activity.isFinishing()) {
            final Handler handler = new Handler(activity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                    dialogBuilder.setTitle(title);

                    // set message to the dialog
                    dialogBuilder.setMessage(msg);

                    // set action to close a dialog
                    dialogBuilder.setCancelable(!finishOnClick);
                    // iconId is a drawable resource id shown beside the title.
                    dialogBuilder.setIcon(iconId);

                    dialogBuilder.setPositiveButton(activity.getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // In the non-cancellable mode OK is the only way out, and it
                                    // closes the activity right after the dialog.
                                    if (finishOnClick) {
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                    dialogBuilder.create().show();
                }
            });
        }
    }

    /**
     * Simple dialog with OK button
     *
     * @param activity
     * @param title
     * @param msg
     * @param finishOnClick
     */
    public static void showSimpleAlert(final Activity activity, final String title, final String msg, final boolean finishOnClick) {
        // Same gate as the icon variant: nothing is shown for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            final Handler handler = new Handler(activity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                    dialogBuilder.setTitle(title);

                    // set message to the dialog
                    dialogBuilder.setMessage(msg);

                    // set action to close a dialog
                    dialogBuilder.setCancelable(!finishOnClick);
                    dialogBuilder.setPositiveButton(activity.getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    if (finishOnClick) {
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                    dialogBuilder.create().show();
                }
            });
        }
    }

    private static final class ShowToastTask implements Runnable {
        Context context;
        String text;
        boolean longDuration;
        boolean center = false;

        @Override
        public void run() {
            // Runs on the main thread through the posted Handler. center moves the toast to the
            // middle with zero offsets; otherwise the default toast position is kept.
            Toast t = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (center) {
                t.setGravity(Gravity.CENTER, 0, 0);
            }
            t.show();
        }
    }
}
