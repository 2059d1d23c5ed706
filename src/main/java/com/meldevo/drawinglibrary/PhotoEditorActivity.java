/*
 * Runs a full-screen photo editing screen that loads one picture, lets the user draw, type text or
 * add emoji on it through the PhotoEditor library, and returns the flattened result as a JPEG
 * path. Callers start it through showForResult with either a Uri or a File, and onCreate wires
 * views, then the editor, then the sticker sheet. A single editMode value drives the tool panels:
 * hideTools opens the chosen panel after its slide animation, and showTools closes it and resets
 * the mode to NONE. The color strip, the undo and redo counters and the keyboard flag all read
 * that shared mode.
 */
package com.meldevo.drawinglibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener, PhotoEditorStickersFragment.EmojiStickerListener {

    /**
     * Result extra key; on RESULT_OK it holds the absolute path of the saved JPEG in the app cache
     * directory.
     */
    public static final String EXTRA_SAVED_FILEPATH = "EXTRA_SAVED_FILEPATH";

    private static final String TAG = "PhotoEditorActivity";
    /**
     * Fixed cache file name, so each save overwrites the previous output rather than creating a
     * new file.
     */
    private static final String FILENAME = "photoedited.jpg";
    /**
     * Input extra keys; initPhotoEditor checks PICTURE_URI first, so when both are present the Uri
     * wins and the file path is ignored.
     */
    private static final String PICTURE_URI = "PICTURE_URI";
    private static final String PICTURE_FILE = "PICTURE_FILE";

    private PhotoEditorView photoView;

    private View backBtn;
    private ImageView stickersBtn;
    private ImageView brushBtn;
    private ImageView textBtn;
    private ImageView clearLayersBtn;
    private ImageView sendBtn;

    private TextView doneToolsBtn;
    private ImageView undoBtn;
    private ImageView redoBtn;

    private PhotoEditorEditText addTextEditText;

    private PhotoEditorStickersFragment photoEditorStickersFragment;
    private ProgressBar progressBar;
    private View undoRedoContainer;

    private View topToolsContainer;
    private View bottomToolsContainer;
    private View doneToolsContainer;
    private RelativeLayout rootToolsContainer;

    private RelativeLayout bottomColorsContainer;
    private PhotoEditorColorAdapter photoEditorColorAdapter;
    private RecyclerView colorsRecyclerView;

    /**
     * Palette shared by reference with the color adapter built in initViews, so selection flags
     * set through either one are seen by both.
     */
    List<PhotoEditorColor> colorList = new ArrayList<>();

    private enum EditMode {
        BRUSH,
        TEXT,
        STICKERS,
        NONE
    }

    /**
     * Current tool; NONE means the main toolbars are showing. onBackPressed, onClick, the color
     * clicks and the animation callbacks all branch on it.
     */
    private EditMode editMode = EditMode.NONE;

    private ProgressDialog mProgressDialog;

    private PhotoEditor mPhotoEditor;

    /**
     * True while the text field holds focus with the keyboard raised; onBackPressed uses it to
     * hide only the keyboard on the first back press.
     */
    private boolean isNativeKeyboardVisible = false;
    /**
     * Stays null until the text tool is first opened, which is why showTools checks it before
     * hiding the keyboard.
     */
    private InputMethodManager mInputMethodManager;

    /**
     * Counts of brush strokes that can still be undone and redone in the current brush session;
     * handleBrushSelected resets both to zero.
     */
    private int numberOfAddedBrushViews = 0;
    private int numberOfRemovedBrushViews = 0;

    /**
     * Keeps the undo and redo buttons in step with brush strokes only; every other view type and
     * callback is ignored.
     */
    private OnPhotoEditorListener listener = new OnPhotoEditorListener() {
        @Override
        public void onEditTextChangeListener(View rootView, String text, int colorCode) {

        }

        @Override
        public void onStartViewChangeListener(ViewType viewType) {

        }

        @Override
        public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
            // Example: draw one stroke, added becomes 1 and removed stays 0, so redo is disabled
            // and undo enabled; undo it, the remove callback makes added 0 and removed 1,
            // disabling undo and enabling redo.
            if (viewType == ViewType.BRUSH_DRAWING) {
                numberOfAddedBrushViews++;

                // A new stroke consumes one pending redo step, floored at zero; redo stays enabled
                // only while some removed strokes remain.
                if (numberOfRemovedBrushViews > 0) {
                    numberOfRemovedBrushViews--;
                }
                if (numberOfRemovedBrushViews == 0) {
                    setViewEnabled(redoBtn, false);
                } else {
                    setViewEnabled(redoBtn, true);
                }
                setViewEnabled(undoBtn, true);
            }
        }

        public void onRemoveViewListener(int numberOfAddedViews) {

        }

        @Override
        public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
            if (viewType == ViewType.BRUSH_DRAWING) {
                // Guarded so the count never drops below zero; undo is disabled once no added
                // strokes remain.
                if (numberOfAddedBrushViews > 0) {
                    numberOfAddedBrushViews--;
                }
                numberOfRemovedBrushViews++;
                if (numberOfAddedBrushViews == 0) {
                    setViewEnabled(undoBtn, false);
                } else {
                    setViewEnabled(undoBtn, true);
                }
                setViewEnabled(redoBtn, true);
            }
        }

        @Override
        public void onStopViewChangeListener(ViewType viewType) {

        }

        @Override
        public void onTouchSourceImage(MotionEvent event) {

        }
    };

    /**
     * Each overload starts the editor for a result; the Uri forms pass the Uri as a parcelable
     * extra and the File forms pass only its absolute path string.
     */
    public static void showForResult(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PICTURE_URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showForResult(Activity activity, File path, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PICTURE_FILE, path.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showForResult(Fragment fragment, Uri uri, int requestCode) {
        // The intent is built from the fragment's context, so the fragment must be attached when
        // this is called.
        Intent intent = new Intent(fragment.getContext(), PhotoEditorActivity.class);
        intent.putExtra(PICTURE_URI, uri);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void showForResult(Fragment fragment, File path, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PhotoEditorActivity.class);
        intent.putExtra(PICTURE_FILE, path.getAbsolutePath());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Back steps out one level: in text mode with the keyboard up it only hides the keyboard,
     * otherwise it closes the open tool; on the main toolbars it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (editMode == EditMode.TEXT) {
            if (isNativeKeyboardVisible) {
                mInputMethodManager.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
            } else {
                showTools();
            }
        } else if (editMode == EditMode.BRUSH || editMode == EditMode.STICKERS) {
            showTools();
        } else {
            showPopupWarningExit();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Mutable palette entry: an ARGB color and whether it is the highlighted choice in the color
     * strip.
     */
    public class PhotoEditorColor {
        public int color;
        public boolean selected;

        public PhotoEditorColor(int color, boolean selected) {
            this.color = color;
            this.selected = selected;
        }

        public int getColor() {
            return color;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Gives a pressed view a quick grow to 110% and back on release or cancel. Returning false
     * leaves the touch unconsumed, so the view's own click handling still runs and onClick still
     * fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addScaleAnimationOnTouch(final View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate()
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .setDuration(100)
                            .start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(100)
                            .start();
                }

                return false;
            }
        });
    }

    /**
     * initViews must run before initPhotoEditor, which uses photoView, progressBar and the buttons
     * it looks up; the sticker sheet is created last and reports back through this activity.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        initViews();
        initPhotoEditor(getIntent());
        photoEditorStickersFragment = new PhotoEditorStickersFragment();
        photoEditorStickersFragment.setEmojiStickerListener(this);
    }

    /**
     * Fills the palette in display order: index 0 is black and starts selected, index 4 is white.
     * handleBrushSelected selects index 0 and handleTextSelected selects index 4 to match the
     * default brush and text colors they set.
     */
    private void addColors() {
        PhotoEditorColor photoEditorColor1 = new PhotoEditorColor(Color.BLACK, true);
        PhotoEditorColor photoEditorColor2 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.gray1_color_picker), false);
        PhotoEditorColor photoEditorColor3 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.gray2_color_picker), false);
        PhotoEditorColor photoEditorColor4 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.gray3_color_picker), false);
        PhotoEditorColor photoEditorColor5 = new PhotoEditorColor(Color.WHITE, false);
        PhotoEditorColor photoEditorColor6 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.blue_color_picker), false);
        PhotoEditorColor photoEditorColor7 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.green_color_picker), false);
        PhotoEditorColor photoEditorColor8 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.red_color_picker), false);
        PhotoEditorColor photoEditorColor9 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.yellow_color_picker), false);
        PhotoEditorColor photoEditorColor10 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.orange_color_picker), false);
        PhotoEditorColor photoEditorColor11 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.purple_color_picker), false);
        PhotoEditorColor photoEditorColor12 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.blue_sky_color_picker), false);
        PhotoEditorColor photoEditorColor13 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.brown_color_picker), false);
        PhotoEditorColor photoEditorColor14 = new PhotoEditorColor(ContextCompat.getColor(this, R.color.purple_light_color_picker), false);
        colorList.add(photoEditorColor1);
        colorList.add(photoEditorColor2);
        colorList.add(photoEditorColor3);
        colorList.add(photoEditorColor4);
        colorList.add(photoEditorColor5);
        colorList.add(photoEditorColor6);
        colorList.add(photoEditorColor7);
        colorList.add(photoEditorColor8);
        colorList.add(photoEditorColor9);
        colorList.add(photoEditorColor10);
        colorList.add(photoEditorColor11);
        colorList.add(photoEditorColor12);
        colorList.add(photoEditorColor13);
        colorList.add(photoEditorColor14);
    }

    /**
     * Horizontal color strip whose selected entry is drawn at 155% scale; tapping another entry
     * animates it up, then moves the selection flag and applies the color to the active tool.
     */
    public class PhotoEditorColorAdapter extends RecyclerView.Adapter<PhotoEditorColorAdapter.PhotoEditorColorViewHolder> {

        private List<PhotoEditorColor> colorsList;
        /**
         * Cleared while a selection animation runs so a second tap cannot start an overlapping
         * change before the first one finishes.
         */
        private boolean canSelect = true;
        Context context;

        /**
         * Index of the selected palette entry; must stay in range of the list, since
         * setSelectedColor and the click handler index the list with it directly.
         */
        private int selectedColor = 0;

        public PhotoEditorColorAdapter(List<PhotoEditorColor> colorsList, Context context) {
            this.colorsList = colorsList;
            this.context = context;
        }

        public class PhotoEditorColorViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public PhotoEditorColorViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.color_item_circle);
            }
        }

        @NonNull
        @Override
        public PhotoEditorColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_color_photo_editor, parent, false);
            return new PhotoEditorColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoEditorColorViewHolder holder, final int position) {
            // SRC_IN tints the circle image with the entry's color while keeping its shape.
            holder.imageView.setColorFilter(colorsList.get(position).getColor(), PorterDuff.Mode.SRC_IN);

            if (colorsList.get(position).isSelected()) {
                // Binding sets scale directly without animation and only when it is wrong, so
                // recycled holders are corrected on every rebind.
                if (holder.imageView.getScaleX() == 1) {
                    scaleImage(holder.imageView, 1f, 1.55f, false, 0, null);
                }
            } else {
                if (holder.imageView.getScaleX() != 1) {
                    scaleImage(holder.imageView, 1.55f, 1f, false, 0, null);
                }
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the already selected entry, or during a running selection animation,
                    // are ignored.
                    if (colorsList.get(position).isSelected()) {
                        return;
                    }
                    if (!canSelect) {
                        return;
                    }
                    canSelect = false;

                    scaleImage(holder.imageView, 1f, 1.55f, true, 200, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Flags change only when the grow animation ends; notifyDataSetChanged
                            // then rebinds every item, shrinking the old choice to 1 and keeping
                            // the new one at 1.55.
                            colorList.get(selectedColor).setSelected(false);
                            colorsList.get(position).setSelected(true);
                            selectedColor = position;
                            notifyDataSetChanged();
                            canSelect = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });


                    // The color is applied at tap time, before the animation ends; in sticker mode
                    // or with no tool open the tap only moves the highlight.
                    if (editMode == EditMode.BRUSH) {
                        mPhotoEditor.setBrushColor(colorsList.get(position).getColor());
                    } else if (editMode == EditMode.TEXT) {
                        addTextEditText.setTextColor(colorsList.get(position).getColor());
                    }
                }
            });


        }

        /**
         * With animate set, a ValueAnimator drives both axes from startScale to endScale over
         * duration milliseconds and reports to the optional listener; otherwise the view jumps
         * straight to endScale and startScale is unused.
         */
        private void scaleImage(ImageView imageView, float startScale, float endScale, boolean animate, int duration, Animator.AnimatorListener animatorListener) {
            if (animate) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(startScale, endScale);
                valueAnimator.setDuration(duration);
                if (animatorListener != null) {
                    valueAnimator.addListener(animatorListener);
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator value) {
                                imageView.setScaleX((float) value.getAnimatedValue());
                                imageView.setScaleY((float) value.getAnimatedValue());
                                imageView.requestLayout();
                                imageView.invalidate();
                            }
                        }
                );
                valueAnimator.start();
            } else {
                imageView.setScaleX(endScale);
                imageView.setScaleY(endScale);
                imageView.requestLayout();
                imageView.invalidate();
            }
        }

        @Override
        public int getItemCount() {
            return colorsList.size();
        }

        /**
         * Returns an index into the palette, not a color value; callers look the color up in
         * colorList.
         */
        public int getSelectedColor() {
            return selectedColor;
        }

        /**
         * Example: with entry 0 selected, setSelectedColor(4) clears entry 0, flags entry 4 and
         * rebinds, so white becomes the highlighted entry without animation.
         */
        public void setSelectedColor(int selectedColor) {
            colorList.get(this.selectedColor).setSelected(false);
            colorList.get(selectedColor).setSelected(true);
            this.selectedColor = selectedColor;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up every view, sets the text field's keyboard behavior, builds the color strip and
     * leaves all tool buttons disabled until initPhotoEditor has loaded a picture.
     */
    private void initViews() {
        photoView = findViewById(R.id.photo_editor_view);
        backBtn = findViewById(R.id.photo_editor_back_button);
        stickersBtn = findViewById(R.id.photo_editor_sticker_btn);
        brushBtn = findViewById(R.id.photo_editor_brush_btn);
        textBtn = findViewById(R.id.photo_editor_text_btn);
        clearLayersBtn = findViewById(R.id.photo_editor_clear_layers_btn);
        sendBtn = findViewById(R.id.photo_editor_send_button);
        doneToolsBtn = findViewById(R.id.photo_editor_done_tools_btn);
        undoBtn = findViewById(R.id.photo_editor_undo_btn);
        redoBtn = findViewById(R.id.photo_editor_redo_btn);
        progressBar = findViewById(R.id.photo_editor_progress);

        topToolsContainer = findViewById(R.id.photo_editor_top_tools_container);
        bottomToolsContainer = findViewById(R.id.photo_editor_bottom_tools_container);
        doneToolsContainer = findViewById(R.id.photo_editor_done_tools_container);
        undoRedoContainer = findViewById(R.id.photo_editor_undo_redo_layout);
        bottomColorsContainer = findViewById(R.id.photo_editor_bottom_colors_container);
        rootToolsContainer = findViewById(R.id.root_tools_container);

        addTextEditText = findViewById(R.id.photo_editor_add_text);
        addTextEditText.setMaxLines(2);
        // Back while typing drops focus and returns the layout to its resting state: colors at the
        // bottom edge and the text field centered. It also clears the keyboard flag so the next
        // back press closes the text tool.
        addTextEditText.setKeyImeChangeListener(new PhotoEditorEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {

                    addTextEditText.clearFocus();

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomColorsContainer.getLayoutParams();
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) addTextEditText.getLayoutParams();

                    params1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    params2.removeRule(RelativeLayout.ABOVE);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                    addTextEditText.setLayoutParams(params2);
                    bottomColorsContainer.setLayoutParams(params1);

                    addTextEditText.invalidate();
                    bottomColorsContainer.invalidate();

                    isNativeKeyboardVisible = false;
                }

            }
        });

        // On gaining focus the colors move to the center and the text field sits above them, the
        // inverse of the back-key handler; handleTextSelected forces this path by clearing and
        // re-requesting focus.
        addTextEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.getId() == addTextEditText.getId() && b) {

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomColorsContainer.getLayoutParams();
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) addTextEditText.getLayoutParams();

                    params1.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);

                    params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params2.addRule(RelativeLayout.ABOVE, R.id.photo_editor_bottom_colors_container);

                    addTextEditText.setLayoutParams(params2);
                    bottomColorsContainer.setLayoutParams(params1);

                    addTextEditText.invalidate();
                    bottomColorsContainer.invalidate();

                    isNativeKeyboardVisible = true;
                }
            }
        });

        colorsRecyclerView = findViewById(R.id.photo_editor_colors_list);
        addColors();
        photoEditorColorAdapter = new PhotoEditorColorAdapter(colorList, getApplicationContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoEditorActivity.this, RecyclerView.HORIZONTAL, false);
        colorsRecyclerView.setLayoutManager(linearLayoutManager);
        colorsRecyclerView.setAdapter(photoEditorColorAdapter);

        // All tool buttons start dimmed and disabled; clear layers is only enabled later by
        // hideTools when a tool opens.
        setViewEnabled(clearLayersBtn, false);
        setViewEnabled(stickersBtn, false);
        setViewEnabled(brushBtn, false);
        setViewEnabled(textBtn, false);
        setViewEnabled(sendBtn, false);
        setViewEnabled(doneToolsBtn, false);
        setViewEnabled(undoBtn, false);
        setViewEnabled(redoBtn, false);

        backBtn.setOnClickListener(this);
        stickersBtn.setOnClickListener(this);
        brushBtn.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        clearLayersBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        doneToolsBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);

        addScaleAnimationOnTouch(backBtn);
        addScaleAnimationOnTouch(sendBtn);
        addScaleAnimationOnTouch(stickersBtn);
        addScaleAnimationOnTouch(brushBtn);
        addScaleAnimationOnTouch(textBtn);
        addScaleAnimationOnTouch(clearLayersBtn);
        addScaleAnimationOnTouch(undoBtn);
        addScaleAnimationOnTouch(redoBtn);
    }

    /**
     * Builds the editor over photoView, then resolves the picture. A Uri extra is shown as is; a
     * file is first rotated when PhotoEditorUtils reports a positive rotation; with neither extra
     * the screen shows an error and finishes cancelled.
     */
    private void initPhotoEditor(final Intent intent) {
        PhotoEditor.Builder photoEditorBuilder = new PhotoEditor.Builder(this, photoView);
        // clearAllViews() is the same call the clear-layers button makes.
        photoEditorBuilder.setPinchTextScalable(true);

        mPhotoEditor = photoEditorBuilder.build();
        mPhotoEditor.setOnPhotoEditorListener(listener);
        // Starts the editor with no overlay views before any picture is shown.
        mPhotoEditor.clearAllViews();

        final Uri pictureUri;

        if (intent.hasExtra(PICTURE_URI)) {
            pictureUri = intent.getParcelableExtra(PICTURE_URI);
        } else if (intent.hasExtra(PICTURE_FILE)) {
            final File file = new File(intent.getStringExtra(PICTURE_FILE));

            final int rotation = PhotoEditorUtils.doesFileNeedRotation(file);

            // Rotation runs off the main thread with the progress bar shown; the view update and
            // button enabling are posted back with runOnUiThread because views may only be touched
            // on the UI thread.
            if (rotation > 0) {
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        PhotoEditorUtils.rotatePicture(file, rotation);

                        final Uri photoUri = Uri.fromFile(file);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                photoView.getSource().setImageURI(photoUri);

                                setViewEnabled(stickersBtn, true);
                                setViewEnabled(brushBtn, true);
                                setViewEnabled(textBtn, true);
                                setViewEnabled(sendBtn, true);
                                setViewEnabled(doneToolsBtn, true);
                                setViewEnabled(undoBtn, true);
                                setViewEnabled(redoBtn, true);
                            }
                        });
                    }
                }).start();
                // Returns early because the background thread loads the picture and enables the
                // buttons itself once rotation ends.
                return;
            } else {
                pictureUri = Uri.fromFile(file);
            }
        } else {
            // Reached only when the intent carries neither extra; the caller receives
            // RESULT_CANCELED with no data.
            showSnackbar(R.string.photo_editor_something_went_wrong);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Buttons are enabled only after the source image is set, so no tool can open on an empty
        // editor.
        photoView.getSource().setImageURI(pictureUri);

        setViewEnabled(stickersBtn, true);
        setViewEnabled(brushBtn, true);
        setViewEnabled(textBtn, true);
        setViewEnabled(sendBtn, true);
        setViewEnabled(doneToolsBtn, true);
        setViewEnabled(undoBtn, true);
        setViewEnabled(redoBtn, true);
    }


    /**
     * Dispatches every toolbar tap by view id. The three tool buttons set editMode before
     * hideTools, because the slide animation's end callback reads it to open the right panel.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == backBtn.getId()) {
            // Finishes without setting a result, so the caller gets Android's default
            // RESULT_CANCELED; unlike the system back key, no confirmation is asked.
            finish();
        } else if (view.getId() == stickersBtn.getId()) {
            editMode = EditMode.STICKERS;
            hideTools();
        } else if (view.getId() == brushBtn.getId()) {
            editMode = EditMode.BRUSH;
            hideTools();
            mPhotoEditor.setBrushDrawingMode(true);
        } else if (view.getId() == textBtn.getId()) {
            editMode = EditMode.TEXT;
            hideTools();
        } else if (view.getId() == clearLayersBtn.getId()) {
            mPhotoEditor.clearAllViews();
        } else if (view.getId() == sendBtn.getId()) {
            saveImage();
        } else if (view.getId() == doneToolsBtn.getId()) {
            // Text is committed only in text mode with non-empty input, using the strip's selected
            // color; the field is then cleared and reset to palette entry 0 for the next use.
            if (editMode == EditMode.TEXT && !addTextEditText.getText().toString().isEmpty()) {
                mPhotoEditor.addText(addTextEditText.getText().toString(), colorList.get(photoEditorColorAdapter.getSelectedColor()).getColor());
                addTextEditText.setText("");
                addTextEditText.setTextColor(colorList.get(0).getColor());
            }
            showTools();

        } else if (view.getId() == undoBtn.getId()) {
            mPhotoEditor.undo();
        } else if (view.getId() == redoBtn.getId()) {
            mPhotoEditor.redo();
        }
    }

    /**
     * Slides both toolbars away and, when the top slide ends, opens the panel for the current
     * editMode. Visibility becomes GONE right after each animation starts; the animation still
     * plays its slide-out.
     */
    private void hideTools() {
        setViewEnabled(textBtn, false);
        setViewEnabled(brushBtn, false);
        setViewEnabled(stickersBtn, false);
        if (editMode != EditMode.NONE) {
            setViewEnabled(clearLayersBtn, true);
        }

        Animation slideBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        Animation slideTopUp = AnimationUtils.loadAnimation(this, R.anim.top_up);

        slideTopUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Brush and text keep the done button visible; stickers hide it because the
                // sticker sheet closes itself through onEmojiClick or onDismiss.
                if (editMode == EditMode.BRUSH) {
                    doneToolsContainer.setVisibility(View.VISIBLE);
                    handleBrushSelected();
                } else if (editMode == EditMode.TEXT) {
                    doneToolsContainer.setVisibility(View.VISIBLE);
                    handleTextSelected();

                } else if (editMode == EditMode.STICKERS) {
                    doneToolsContainer.setVisibility(View.GONE);
                    handleStickersSelected();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomToolsContainer.startAnimation(slideBottomDown);
        bottomToolsContainer.setVisibility(View.GONE);
        topToolsContainer.startAnimation(slideTopUp);
        topToolsContainer.setVisibility(View.GONE);
    }

    /**
     * Closes whichever tool is open and brings back the main toolbars. It still reads the previous
     * editMode to decide what to hide, so the reset to NONE has to stay as the last step.
     */
    private void showTools() {
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
            isNativeKeyboardVisible = false;
        }

        rootToolsContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

        setViewEnabled(textBtn, true);
        setViewEnabled(brushBtn, true);
        setViewEnabled(stickersBtn, true);

        if (editMode == EditMode.BRUSH) {
            // Turns off drawing so touches on the photo stop adding strokes once the brush panel
            // closes.
            mPhotoEditor.setBrushDrawingMode(false);
            bottomColorsContainer.setVisibility(View.GONE);
        } else if (editMode == EditMode.TEXT) {
            addTextEditText.setVisibility(View.GONE);
            bottomColorsContainer.setVisibility(View.GONE);
        }

        doneToolsContainer.setVisibility(View.GONE);
        Animation slideBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        Animation slideTopDown = AnimationUtils.loadAnimation(this, R.anim.top_down);

        bottomToolsContainer.startAnimation(slideBottomUp);
        bottomToolsContainer.setVisibility(View.VISIBLE);

        topToolsContainer.startAnimation(slideTopDown);
        topToolsContainer.setVisibility(View.VISIBLE);
        topToolsContainer.bringToFront();

        editMode = EditMode.NONE;
    }

    /**
     * Starts a brush session with black selected and drawing color black, and resets the stroke
     * counters, so undo and redo track only strokes made in this session and both start disabled.
     */
    private void handleBrushSelected() {
        photoEditorColorAdapter.setSelectedColor(0);
        Animation slideBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

        mPhotoEditor.setBrushColor(Color.BLACK);
        undoRedoContainer.setVisibility(View.VISIBLE);
        numberOfRemovedBrushViews = 0;
        numberOfAddedBrushViews = 0;

        setViewEnabled(undoBtn, false);
        setViewEnabled(redoBtn, false);

        // Docks the color strip to the bottom edge, reversing the centered placement
        // handleTextSelected may have left on the same layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomColorsContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomColorsContainer.setLayoutParams(layoutParams);
        bottomColorsContainer.invalidate();
        bottomColorsContainer.setBackground(getResources().getDrawable(R.drawable.photo_editor_black_gradient_bottom));

        bottomColorsContainer.startAnimation(slideBottomUp);
        bottomColorsContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the text tool: selects white (palette index 4) to match the white text color, centers
     * the color strip over a tinted backdrop, then focuses the field and asks for the keyboard.
     */
    private void handleTextSelected() {
        photoEditorColorAdapter.setSelectedColor(4);
        undoRedoContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomColorsContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        bottomColorsContainer.setLayoutParams(layoutParams);
        bottomColorsContainer.invalidate();
        bottomColorsContainer.setBackground(null);
        rootToolsContainer.setBackgroundColor(getResources().getColor(R.color.background_transparent));

        addTextEditText.setVisibility(View.VISIBLE);
        addTextEditText.setTextColor(Color.WHITE);

        bottomColorsContainer.setVisibility(View.VISIBLE);
        // Clearing focus first makes requestFocus a real focus change, so the focus listener fires
        // and moves the layout even if the field was already focused.
        addTextEditText.clearFocus();
        addTextEditText.requestFocus();

        // Stored in the field so showTools and onBackPressed can later hide the keyboard.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(addTextEditText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Shows the sticker sheet; its callbacks, onEmojiClick or onDismiss, return to the main
     * toolbars.
     */
    private void handleStickersSelected() {
        undoRedoContainer.setVisibility(View.GONE);
        photoEditorStickersFragment.show(getSupportFragmentManager(), photoEditorStickersFragment.getTag());
    }

    /**
     * Adds the chosen emoji as a new editor view and closes the sticker tool in one step.
     */
    @Override
    public void onEmojiClick(String emojiUnicode) {
        mPhotoEditor.addEmoji(emojiUnicode);
        showTools();
    }

    @Override
    public void onDismiss() {
        showTools();
    }

    /**
     * Flattens the photo and its layers into a bitmap, writes it to the cache file and returns its
     * path with RESULT_OK; a write error returns RESULT_CANCELED instead. The loading dialog is
     * not cancelable, so the user cannot act while the save is running.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        showLoading(R.string.photo_editor_saving);

        SaveSettings.Builder saveSettingsBuilder = new SaveSettings.Builder();
        // The output is an opaque bitmap; clear-views is set so the editor's overlay views are
        // cleared as part of the save.
        saveSettingsBuilder.setTransparencyEnabled(false);
        saveSettingsBuilder.setClearViewsEnabled(true);
        final SaveSettings saveSettings = saveSettingsBuilder.build();

        mPhotoEditor.saveAsBitmap(saveSettings, new OnSaveBitmap() {
            @Override
            public void onBitmapReady(Bitmap saveBitmap) {
                try {
                    File file = new File(getCacheDir(), FILENAME);
                    saveImageBitmap(saveBitmap, file);

                    hideLoading();

                    Intent result = new Intent();
                    result.putExtra(EXTRA_SAVED_FILEPATH, file.getAbsolutePath());

                    setResult(RESULT_OK, result);
                    finish();

                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            // The editor's OnSaveBitmap reports only the finished bitmap; this stays for a failed
            // save.
            public void onFailure(Exception e) {
                hideLoading();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Compresses to JPEG at quality 60 in memory, then writes the bytes in one go. If the file
     * already exists, createNewFile leaves it alone and FileOutputStream truncates it, so the old
     * contents are replaced.
     */
    private void saveImageBitmap(Bitmap image, File imageFile) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 60, os);
        imageFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(imageFile);
        fos.write(os.toByteArray());
        fos.close();
    }

    /**
     * Pairs the enabled state with a visual cue: full opacity when enabled, half opacity when
     * disabled.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setAlpha(enabled ? 1 : 0.5f);
        view.setEnabled(enabled);
    }


    /**
     * Creates a new spinner dialog on every call and keeps only the latest in mProgressDialog,
     * which hideLoading dismisses.
     */
    protected void showLoading(@NonNull int msgId) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(msgId));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Safe to call before any showLoading, since it does nothing while no dialog has been created.
     */
    protected void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void showSnackbar(@NonNull int messageId) {
        showSnackbar(getResources().getString(messageId));
    }

    /**
     * Uses a Snackbar anchored to the content view, and falls back to a Toast when that view
     * cannot be found.
     */
    protected void showSnackbar(@NonNull String message) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirms leaving the editor. Yes finishes with no result set, so the caller sees
     * RESULT_CANCELED; No only dismisses the dialog.
     */
    public void showPopupWarningExit() {
        Log.d(TAG, "method showPopupWarningExit");
        new AlertDialog.Builder(this)
                .setTitle(R.string.photo_editor_leave_title)
                .setMessage(R.string.photo_editor_leave_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .create()
                .show();
    }

}
