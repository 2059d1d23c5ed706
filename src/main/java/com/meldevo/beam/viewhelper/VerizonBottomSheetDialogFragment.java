/*
 * Shows a bottom-sheet dialog offering remove, camera and gallery choices for a picture, and
 * passes the chosen action to a VerizonDialogController. onCreateDialog builds a sheet that opens
 * fully expanded and may be narrowed to a fixed width. onCreateView then inflates the layout for
 * the dialog type, wires the buttons, creates the controller and fills content from the arguments.
 * Each accepted click calls the controller with isSplashScreen and then dismisses the sheet.
 */
package com.meldevo.beam.viewhelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.VerizonDialogController;
import com.meldevo.utils.Log;

public class VerizonBottomSheetDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private String TAG = "VerizonBottomSheetDialogFragment";
    /**
     * Returned by the isCancelable() override in place of the base class value.
     */
    private boolean isCancelable = true;
    private int dialogType;
    private VerizonDialogController verizonDialogController;
    private View removeButton;
    private View cameraButton;
    private View galleryButton;
    private boolean isAnimating = false;
    /**
     * Read from the arguments in initContent and passed to every controller click call.
     */
    private boolean isSplashScreen = false;

    // region overrides

    @Override
    public boolean isCancelable() {
        return this.isCancelable;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        // Arguments must be set before showing, because initLayout reads the type from this bundle
        // without a null check.
        Bundle bundle = getArguments();
        // initLayout sets dialogType, which the later steps read; initContent also needs
        // removeButton, which initViews assigns, so this order must hold.
        View view = initLayout(inflater, container, bundle);
        initViews(view);
        initController(bundle);
        initContent(bundle);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new CustomWidthBottomSheetDialog(getContext(), getTheme());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                // Moves the sheet straight to the expanded state on show, rather than leaving it
                // at its collapsed peek height.
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while isAnimating is set or once the controller reports it is
        // finishing.
        if (!isAnimating && !this.verizonDialogController.isFinishing()) {
            int id = v.getId();
            if (id == R.id.dialog_remove) {
                this.verizonDialogController.onRemoveClicked(isSplashScreen);
            } else if (id == R.id.dialog_camera) {
                this.verizonDialogController.onCameraClicked(isSplashScreen);
            } else if (id == R.id.dialog_gallery) {
                this.verizonDialogController.onGalleryClicked(isSplashScreen);
            }
            // Dismisses after any click that passes the guard, including one whose id matches none
            // of the three buttons.
            this.dismiss();
        }
    }

    // endregion

    // region private

    private View initLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Bundle.getInt returns 0 when the key is absent.
        dialogType = bundle.getInt("DIALOG_EXTRA_TYPE");
        View view = null;
        // type 4 is the picture source selector
        if (dialogType == VerizonDialogFragment.DIALOG_TYPE_UPLOAD_PICTURE) {
            view = inflater.inflate(R.layout.aa_upload_picture_dialog, container, false);
        }
        // Null for any type other than upload picture, and onCreateView returns it unchanged.
        return view;
    }

    private void initViews(View view) {
        // For other types the button fields stay null, and no click listeners are attached.
        if (dialogType == VerizonDialogFragment.DIALOG_TYPE_UPLOAD_PICTURE) {
            removeButton = view.findViewById(R.id.dialog_remove);
            cameraButton = view.findViewById(R.id.dialog_camera);
            galleryButton = view.findViewById(R.id.dialog_gallery);
            removeButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);
        }

    }

    private void initController(Bundle bundle) {
        verizonDialogController = new VerizonDialogController();
        verizonDialogController.setActivity(getActivity());
        verizonDialogController.setDialogType(dialogType);
        verizonDialogController.setBundle(bundle);
    }

    private void initContent(Bundle bundle) {
        if (dialogType == VerizonDialogFragment.DIALOG_TYPE_UPLOAD_PICTURE) {
            isSplashScreen = bundle.getBoolean("DIALOG_EXTRA_IS_SPLASH_SCREEN");
            // A missing flag reads as false, so the remove button is hidden. For example, a bundle
            // with only the type and splash extras shows just camera and gallery.
            boolean hasProfilePicture = bundle.getBoolean("DIALOG_EXTRA_FLAG", false);
            if (hasProfilePicture) {
                removeButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.GONE);
            }
        }
    }

    static class CustomWidthBottomSheetDialog extends BottomSheetDialog {

        public CustomWidthBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A value of zero or less takes the else branch and the sheet fills the window width.
            int bottomSheetWidthPx = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
            if (bottomSheetWidthPx > 0) {
                getWindow().setLayout(bottomSheetWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
                // The narrower sheet is anchored to the bottom, on the start side of the window.
                getWindow().getAttributes().gravity = Gravity.START | Gravity.BOTTOM;
            } else {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }


    // endregion

}
