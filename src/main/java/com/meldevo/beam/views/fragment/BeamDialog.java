/*
 * Shows centered, long-lasting toast messages for call failures and sign-in timeouts, with text
 * taken from the given context's string resources. Each static method builds its own toast, moves
 * it to the screen center and shows it at once, with no shared state. The two video-call methods
 * fill the same error format with an error text and the terminal's full name.
 */
package com.meldevo.beam.views.fragment;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.beam.R;

public class BeamDialog {

    protected static final String tag = "BeamDialog";

    /**
     * Joins the numeric reason and its text with a newline: reason 486 with text "Busy" gives
     * "486\nBusy". That text is the first format argument and the terminal name is the second.
     */
    public static void showCallFailReason(Context context, int reason, String stringReason) {
        String videoTerminalFullNameResource = context.getString(R.string.hd_video_call_term_full_name);
        String errorStr = String.valueOf(reason) + "\n" + stringReason;
        Toast errorMsg = Toast.makeText(context,
                String.format(context.getString(R.string.beamdialog_video_call_codec_error), errorStr, videoTerminalFullNameResource),
                Toast.LENGTH_LONG);
        errorMsg.setGravity(Gravity.CENTER, 0, 0);
        errorMsg.show();

    }

    /**
     * Gives the same message as showCallFailReason, but the error text is only the code, with no
     * reason string.
     */
    public static void showVideoCallErrorToast(Context context, int errorCode) {
        String videoTerminalFullNameResource = context.getString(R.string.hd_video_call_term_full_name);
                Toast errorMsg = Toast.makeText(context,
                String.format(context.getString(R.string.beamdialog_video_call_codec_error), String.valueOf(errorCode), videoTerminalFullNameResource),
                Toast.LENGTH_LONG);
                errorMsg.setGravity(Gravity.CENTER, 0, 0);

        errorMsg.show();
    }

    public static void showSignInTimeoutTimeToast(Context context) {
        Toast errorMsg = Toast.makeText(context,
                context.getString(R.string.service_signin_timeout),
                Toast.LENGTH_LONG);
        errorMsg.setGravity(Gravity.CENTER, 0, 0);
        errorMsg.show();
    }

    public static void showSignInTimeoutConnectivityToast(Context context) {
        Toast errorMsg = Toast.makeText(context,
                context.getString(R.string.signin_timeout_delay),
                Toast.LENGTH_LONG);
        errorMsg.setGravity(Gravity.CENTER, 0, 0);
        errorMsg.show();
    }
}
