/*
 * Holds the views of a floating call bubble, whose layout and size depend on whether it is placed
 * at the top or elsewhere. The constructor only stores the context and position and reads the
 * pixel size; initFloatingBubble must be called afterwards, because until then every view getter
 * returns null. That method inflates the layout without a parent, looks up the avatar, initials,
 * badge and special-call layouts by id, and leaves the root view hidden for the caller to attach
 * and show. The getters just hand out these view references, so callers change the bubble's
 * appearance directly through them.
 */
package com.meldevo.beam.views.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.verizon.manager.FloatingBubbleWindowManager.FLOATING_BUBBLE_POS;

public class FloatingBubble {

    private static String TAG = "FloatingBubble";
    private Context context;
    private FLOATING_BUBBLE_POS floatingBubblePos;
    private LayoutInflater layoutInflater;
    private float floatingBubbleSize;
    private View floatingView;
    private View spinnerBack;
    private ProgressBar spinner;
    private TextView badge;
    private ImageView avatar;
    private TextView initial;
    private RelativeLayout confLayout;
    private RelativeLayout callParkLayout;
    private RelativeLayout voicemailLayout;
    private RelativeLayout emergencyLayout;

    public FloatingBubble(Context context,FLOATING_BUBBLE_POS floatingBubblePos) {
        this.context = context;
        this.floatingBubblePos = floatingBubblePos;
        // TOP takes the full-size dimension; every other position takes the small one. The pixel
        // size is kept as a float.
        floatingBubbleSize = context.getResources().getDimensionPixelSize(floatingBubblePos ==
                FLOATING_BUBBLE_POS.TOP ? R.dimen.call_bug_size : R.dimen.call_bug_size_small);
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getBadge() {
        return badge;
    }

    public float getCallBugDimen() {
        return floatingBubbleSize;
    }

    public RelativeLayout getCallParkLayout() {
        return callParkLayout;
    }

    public RelativeLayout getConfLayout() {
        return confLayout;
    }

    public RelativeLayout getEmergencyLayout() {
        return emergencyLayout;
    }

    public View getFloatingView() {
        return floatingView;
    }

    public TextView getInitial() {
        return initial;
    }

    public ProgressBar getSpinner() {
        return spinner;
    }

    public View getSpinnerBack() {
        return spinnerBack;
    }

    public RelativeLayout getVoicemailLayout() {
        return voicemailLayout;
    }

    public void initFloatingBubble() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(floatingBubblePos ==
                FLOATING_BUBBLE_POS.TOP) {
            // The progress bar is only looked up in the top layout, so getSpinner returns null for
            // other positions.
            floatingView = layoutInflater.inflate(R.layout.aa_call_bug_view, null);
            spinner = floatingView.findViewById(R.id.progressBar);
        } else {
            floatingView = layoutInflater.inflate(R.layout.aa_call_bug_view_small, null);
        }

        // Looked up in both layouts, unlike the spinner above.
        spinnerBack = floatingView.findViewById(R.id.progressBarBack);

        badge = floatingView.findViewById(R.id.call_bug_line_status);
        avatar = floatingView.findViewById(R.id.contact_avatar);
        initial = floatingView.findViewById(R.id.contact_initials);
        confLayout = floatingView.findViewById(R.id.conf_avatar);
        voicemailLayout = floatingView.findViewById(R.id.voicemail_avatar);
        emergencyLayout = floatingView.findViewById(R.id.emergency_avatar);
        callParkLayout = floatingView.findViewById(R.id.call_park_avatar);

        // Starts hidden; showing it is left to the caller.
        floatingView.setVisibility(View.GONE);
    }
}
