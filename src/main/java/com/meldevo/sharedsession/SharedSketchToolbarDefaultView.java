/*
 * A drawing toolbar view that inflates its layout and makes this view the click listener for the
 * undo button, the draw-colour and background swatches and the preset background images. Each
 * choice is stored in a SketchToolbarSettings object, and the interface getters read it back from
 * there. The constructor must add the inflated layout to this view before calling initialize(),
 * which creates the settings and wires the swatches. The brush-size preview is drawn once layout
 * gives it a size, and again on every seek bar change. Preset images are scaled on a worker thread
 * and applied on the UI thread.
 */
package com.meldevo.sharedsession;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.sharedsession.model.SharedSketchToolbar;
import com.meldevo.sharedsession.model.SharedSketchToolbarListener;
import com.meldevo.sharedsession.ui.R;
import com.meldevo.sharedsession.util.ColorPickerDialog;
import com.meldevo.sharedsession.util.SketchToolbarSettings;
import com.meldevo.utils.MediaTools;

public class SharedSketchToolbarDefaultView extends RelativeLayout implements View.OnClickListener, SharedSketchToolbar {
    private static final String TAG = "SharedSketchToolbarDefaultView";

    /**
     * Nine colour resources, read by index together with the first nine entries of COLOR_ARRAY_ID
     * and with entries 1 to 8 of COLOR_BG_ARRAY_ID; entry 0 (red) is only used by the draw
     * swatches.
     */
    private static int[] COLOR_ARRAY_VALUE = { 
        R.color.draw_color_red,
        R.color.draw_color_pink,
        R.color.draw_color_purple,
        R.color.draw_color_blue,
        R.color.draw_color_blue_green, 
        R.color.draw_color_green,
        R.color.draw_color_yellow, 
        R.color.draw_color_orange, 
        R.color.draw_color_red_orange };
    /**
     * Ten button ids, one more than COLOR_ARRAY_VALUE; the last one opens the custom picker and
     * has no colour value, so both initialize() and onClick treat the last index separately.
     */
    private static int[] COLOR_ARRAY_ID = { 
        R.id.WB_RED_COLOR, R.id.WB_PINK_COLOR,
        R.id.WB_PURPLE_COLOR, 
        R.id.WB_BLUE_COLOR, R.id.WB_BLUE_GREEN_COLOR,
        R.id.WB_GREEN_COLOR, R.id.WB_YELLOW_COLOR,
        R.id.WB_ORANGE_COLOR, R.id.WB_RED_ORANGE_COLOR,
        R.id.WB_PICK_COLOR };

    /**
     * Index 0 requests a new background image and the last index opens the custom picker; indexes
     * 1 to 8 take the colour at the same index of COLOR_ARRAY_VALUE, so index 1 gives
     * draw_color_pink.
     */
    private static int[] COLOR_BG_ARRAY_ID = { 
        R.id.WB_CHANGE_BG_IMAGE,
        R.id.WB_PINK_COLOR_BG,
        R.id.WB_PURPLE_COLOR_BG,
        R.id.WB_BLUE_COLOR_BG,
        R.id.WB_BLUE_GREEN_COLOR_BG,
        R.id.WB_GREEN_COLOR_BG,
        R.id.WB_YELLOW_COLOR_BG,
        R.id.WB_ORANGE_COLOR_BG,
        R.id.WB_RED_ORANGE_COLOR_BG,
        R.id.WB_PICK_COLOR_BG };

    /**
     * onClick maps these in order to bg_preset1 to bg_preset5.
     */
    private static int[] PRESET_BG_ARRAY = new int[] {
            R.id.WB_PRESET_BLUEPRINT,
            R.id.WB_PRESET_BLACKBOARD,
            R.id.WB_PRESET_WHITEBOARD_GRID,
            R.id.WB_PRESET_ART_CANVAS,
            R.id.WB_PRESET_YELLO_PAGE };

    private final TextView mExtendBtn;
    private final SeekBar mBrushSizeSeekBar;
    private final View mBrushSizePreview;

    /**
     * Stays null until the first global layout scales the brush background to the preview's size;
     * drawPoint() draws nothing while it is null.
     */
    private Bitmap mBrushSizePreviewBmp;

    private final Button mUndoBtn;

    private final TextView mToolTitle;

    private SketchToolbarSettings mSketchToolbarSettings;

    private SharedSketchToolbarListener listener;

    /**
     * Only onMenuCollapse() and onMenuExpanded() change this; clicks on the extend button do not.
     */
    private boolean isCollapse = true;

    /**
     * Drawable id of the most recently tapped preset, compared against by the worker threads so
     * that an earlier, slower scale cannot overwrite a later choice.
     */
    private int mPresetBackground;

    public SharedSketchToolbarDefaultView(Context context) {
        this(context, null, 0);
    }

    public SharedSketchToolbarDefaultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @SuppressLint("InflateParams")
	public SharedSketchToolbarDefaultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(TAG, " <constructor>");
        // The ids below are looked up on the detached layout; views found through
        // this.findViewById only resolve after the addView call further down.
        View v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shared_sketch_default_toolbar, null);
        mExtendBtn = (TextView) v.findViewById(R.id.extend_btn);
        mExtendBtn.setOnClickListener(this);
        
        mUndoBtn = (Button) v.findViewById(R.id.undo_btn);
        mUndoBtn.setOnClickListener(this);

        mBrushSizeSeekBar = (SeekBar) v.findViewById(R.id.whiteboard_seekBar_brush_size);
        mBrushSizeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Only the presets are wired here; the swatch buttons are wired in initialize().
        for (int i : PRESET_BG_ARRAY) {
            v.findViewById(i).setOnClickListener(this);
        }
        
        mBrushSizePreview = v.findViewById(R.id.WB_size_brush_overview);
        
        mToolTitle = (TextView) v.findViewById(R.id.tool_text);
        mToolTitle.setText(R.string.shared_sketch_toolbar_open);
        
        this.addView(v,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initialize();
    }

    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // mSketchToolbarSettings is created in initialize(), at the end of the constructor,
            // before the first progress change.
            mSketchToolbarSettings.setDrawSize(progress);
            // Redraws the preview so the dot matches the new size.
            drawPoint();
        }
    };

    /**
     * Records a Picture the size of the preview view: the scaled brush background, then a white
     * dot at the centre whose round cap makes its diameter equal to the draw size. For example, a
     * 100x60 preview and size 20 give a 20 px dot at (50, 30). The Picture becomes the preview's
     * background, and the view is then left disabled and unfocusable.
     */
    private void drawPoint() {
        Log.i(TAG, " drawPoint: mBrushSizePreviewBmp="+mBrushSizePreviewBmp);
        if (mBrushSizePreviewBmp != null) {
            mBrushSizePreview.setEnabled(true);
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(mBrushSizePreview.getWidth(), mBrushSizePreview.getHeight());
            int xPos = mBrushSizePreview.getWidth() / 2;
            int yPos = mBrushSizePreview.getHeight() / 2;
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(mSketchToolbarSettings.getDrawSize());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Drawn at the origin with no scaling, because onGlobalLayout already scaled the
            // bitmap to the preview's exact width and height.
            canvas.drawBitmap(mBrushSizePreviewBmp, 0, 0, paint);
            canvas.drawPoint(xPos, yPos, paint);
            picture.endRecording();
            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            mBrushSizePreview.setBackgroundDrawable(pictureDrawable);
            mBrushSizePreview.invalidate();
            mBrushSizePreview.setFocusable(false);
            mBrushSizePreview.setEnabled(false);
            mBrushSizePreview.setFocusable(false);
        }
    }

    /**
     * Uses this.findViewById, so it has to run after the inflated layout has been added to this
     * view in the constructor.
     */
    private void initialize() {
        Log.i(TAG, " initialize:");
        mSketchToolbarSettings = new SketchToolbarSettings(getContext());
        for (int i = 0; i < COLOR_ARRAY_ID.length; i++) {
            int color_id = COLOR_ARRAY_ID[i];
            ImageButton btnColor = (ImageButton) this.findViewById(color_id);
            btnColor.setOnClickListener(this);
            // The last button is the custom picker, which has no entry in COLOR_ARRAY_VALUE, so it
            // keeps the image from its layout.
            if (i != COLOR_ARRAY_ID.length - 1) {
                int colorValue = this.getResources().getColor(
                        COLOR_ARRAY_VALUE[i]);
                Drawable d_image = getResources().getDrawable(R.drawable.color_btn);
                // Tints a copy of the shared swatch drawable with this button's colour.
                d_image.setColorFilter(colorValue, PorterDuff.Mode.SRC);
                btnColor.setImageDrawable(d_image);
            }
        }
        for (int i = 0; i < COLOR_BG_ARRAY_ID.length; i++) {
            int color_id = COLOR_BG_ARRAY_ID[i];
            ImageButton btnColor = (ImageButton) this.findViewById(color_id);
            btnColor.setOnClickListener(this);
            // Skips index 0, the image request button, and the last index, the picker, so only the
            // eight colour swatches get tinted.
            if (i > 0 && i < COLOR_BG_ARRAY_ID.length - 1) {
                int colorValue = this.getResources().getColor(
                        COLOR_ARRAY_VALUE[i]);
                Drawable d_image = getResources().getDrawable(R.drawable.color_btn);
                d_image.setColorFilter(colorValue, PorterDuff.Mode.SRC);
                btnColor.setImageDrawable(d_image);
            }
        }

        // If this differs from the current progress, it fires onProgressChanged, which writes the
        // size back and calls drawPoint(); that draws nothing yet, because the preview bitmap is
        // still null.
        mBrushSizeSeekBar.setProgress(mSketchToolbarSettings.getDrawSize());
        final ViewTreeObserver vto = mBrushSizePreview.getViewTreeObserver();
        // Decoded once here and captured by the layout listener, which scales it when the
        // preview's size is known.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wb_brush_bg);
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
                // Removed on the first call, so the scaling and first drawing happen only once,
                // after the preview has its laid-out size.
                mBrushSizePreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mBrushSizePreviewBmp = Bitmap.createScaledBitmap(bitmap, mBrushSizePreview.getWidth(), mBrushSizePreview.getHeight(), true);
                drawPoint();
            }
        };
        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Marks only the view whose id equals id and unmarks every other one in the group; passing -1,
     * which matches no entry, clears the whole group.
     */
    private void setSelected(int id, int[] array) {
        for (int element : array) {
            if (element == id) {
                findViewById(element).setSelected(true);
            } else
                findViewById(element).setSelected(false);
        }
    }

    @Override
    public int getBackgroundColor() {
        return mSketchToolbarSettings.getBackgroundColor();
    }

    @Override
    public byte[] getBackgroundImage() {
        return mSketchToolbarSettings.getBackgroundImage();
    }

    @Override
    public String getBackgroundMimeType() {
        return mSketchToolbarSettings.getBackgroundMimeType();
    }

    @Override
    public int getDrawColor() {
        return mSketchToolbarSettings.getDrawColor();
    }

    @Override
    public int getDrawSize() {
        return mSketchToolbarSettings.getDrawSize();
    }

    @Override
    public boolean isErasing() {
        // This toolbar has no eraser, so it always reports drawing mode.
        return false;
    }
    
    public boolean isCollapse(){
        return isCollapse;
    }

    /**
     * Tries the undo button, then the draw swatches, then the background swatches, then the
     * presets, and returns after the first match. Ids that appear in none of these, such as the
     * extend button, do nothing here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.i(TAG, " onClick: id="+id);
        if (id == R.id.undo_btn) {
            if (listener != null) {
                listener.onUndo();
            }
        } else {
            for (int i = 0; i < COLOR_ARRAY_ID.length; i++) {
                if (id == COLOR_ARRAY_ID[i]) {
                    // Opens the picker seeded with the current draw colour; the new colour is
                    // stored only when the dialog's OK button is pressed, but the selection mark
                    // moves at once.
                    if (i == COLOR_ARRAY_ID.length - 1) {
                        pickCustomColor(mSketchToolbarSettings.getDrawColor(), new PickerListener() {
                            @Override
                            public void onNewColor(int newColor) {
                                mSketchToolbarSettings.setDrawColor(newColor);
                            }
                        });
                    } else {
                        int colorValue = getResources().getColor(COLOR_ARRAY_VALUE[i]);
                        mSketchToolbarSettings.setDrawColor(colorValue);
                    }
                    setSelected(id, COLOR_ARRAY_ID);
                    return;
                }
            }
            for (int i = 0; i < COLOR_BG_ARRAY_ID.length; i++) {
                if (id == COLOR_BG_ARRAY_ID[i]) {
                    if (i == 0) { // This is the change image button
                        // Only asks the listener for a new image; no setting changes here,
                        // although the button is still marked as selected.
                        if (listener != null)
                            listener.onNewBackgroundImageRequest();
                    } else {
                        if (i == COLOR_BG_ARRAY_ID.length - 1) {
                            pickCustomColor(mSketchToolbarSettings.getBackgroundColor(),
                                    new PickerListener() {
                                        @Override
                                        public void onNewColor(int newColor) {
                                            mSketchToolbarSettings.setBackgroundColor(newColor);
                                        }
                                    });
                        } else {
                            // Uses the same index into COLOR_ARRAY_VALUE, so WB_PINK_COLOR_BG at
                            // index 1 sets draw_color_pink.
                            mSketchToolbarSettings.setBackgroundColor(getResources().getColor(COLOR_ARRAY_VALUE[i]));
                        }
                    }
                    setSelected(id, COLOR_BG_ARRAY_ID);
                    return;
                }
            }
            for (final int element : PRESET_BG_ARRAY) {
                if (id == element) {
                    // Every element of PRESET_BG_ARRAY matches one branch below, so temp is always
                    // replaced by a drawable id.
                    int temp = 0;

                    if (element == R.id.WB_PRESET_BLUEPRINT) {
                        temp = R.drawable.bg_preset1;
                    } else if (element == R.id.WB_PRESET_BLACKBOARD) {
                        temp = R.drawable.bg_preset2;
                    } else if (element == R.id.WB_PRESET_WHITEBOARD_GRID) {
                        temp = R.drawable.bg_preset3;
                    } else if (element == R.id.WB_PRESET_ART_CANVAS) {
                        temp = R.drawable.bg_preset4;
                    } else if (element == R.id.WB_PRESET_YELLO_PAGE) {
                        temp = R.drawable.bg_preset5;
                    }
                    final int finalTemp = temp;
                    // Recorded before the thread starts, so any result still in flight from an
                    // earlier tap already sees the newer value.
                    mPresetBackground = finalTemp;
                    // Scaling the image runs off the UI thread; the settings are updated on the UI
                    // thread once it finishes, unless a later preset was tapped meanwhile, and a
                    // failed scale leaves the previous background.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Scales the preset drawable to the device's maximum side resolution
                            // and returns encoded bytes, or null on failure.
                            final byte[] scaleImage = MediaTools.scaleImage(getResources(), finalTemp, MediaTools.getMaxSideResolution(getContext()), true);
                            if (scaleImage != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: blueprint is tapped, then blackboard; if the
                                        // blueprint scale finishes last, mPresetBackground already
                                        // holds bg_preset2, so the blueprint bytes are dropped.
                                        if (finalTemp == mPresetBackground)
                                            mSketchToolbarSettings.setBackgroundImage(scaleImage, "image/jpeg");
                                    }
                                });
                            }else
                                Log.i(TAG, " onClick: run: scaleImage=null" );
                        }
                    }).start();
                    // A preset replaces any colour choice, so both swatch groups lose their
                    // selection mark.
                    setSelected(-1, COLOR_ARRAY_ID);
                    setSelected(-1, COLOR_BG_ARRAY_ID);
                    return;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, " onFinishInflate:");
    }

    /**
     * Called from outside this view. It sets the collapsed state, the extend button text and the
     * title's icon and text; any exception is printed and swallowed, so a partial update can
     * remain.
     */
    public void onMenuCollapse() {
        try {
            Log.i(TAG, " onMenuCollapse: ");
            Context context = getContext();
            isCollapse = true;
            mExtendBtn.setText(context.getString(R.string.whiteboard_menu_options));
            mToolTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_open_sel, 0, 0, 0);
            mToolTitle.setText(R.string.shared_sketch_toolbar_open);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of onMenuCollapse(), switching the title to its close text and icon.
     */
    public void onMenuExpanded() {
        try {
            Log.i(TAG, " onMenuExpanded: ");
            Context context = getContext();
            isCollapse = false;
            mExtendBtn.setText(context.getString(R.string.whiteboard_menu_less_options));
            mToolTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file_transfer_close_sel, 0, 0, 0);
            mToolTitle.setText(R.string.shared_sketch_toolbar_close);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a colour dialog with an alpha slider, starting from defaultColor. The OK button reads
     * the dialog's colour at that moment and passes it to pickerListener. Cancel only dismisses
     * the dialog, so the settings stay unchanged.
     */
    public void pickCustomColor(int defaultColor, final PickerListener pickerListener) {
        Log.i(TAG, " pickCustomColor: defaultColor="+defaultColor);
        Context context = SharedSketchToolbarDefaultView.this.getContext();
        final ColorPickerDialog colorDialog = new ColorPickerDialog(
                SharedSketchToolbarDefaultView.this.getContext(), defaultColor);
        colorDialog.setAlphaSliderVisible(true);
        colorDialog.setTitle(context.getString(R.string.color_picker_title));
        colorDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = colorDialog.getColor();
                        pickerListener.onNewColor(color);
                    }
                });
        colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        colorDialog.show();
    }

    /**
     * Receives the colour confirmed in pickCustomColor().
     */
    private interface PickerListener {
        void onNewColor(int newColor);
    }

    @Override
    public void setCanvasBackgroundColor(int backgroudColor) {
        // No-op
    }

    @Override
    public void setBackgroundImage(byte[] backgroundImage, String mimeType) {
        // Goes through the settings, which report background changes to the listener given in
        // setListener().
        mSketchToolbarSettings.setBackgroundImage(backgroundImage, mimeType);
    }

    /**
     * Empty body: nothing is stored or reported.
     */
    @Override
    public void setBackgroundImageWithoutListener(byte[] backgroundImage,
            String mimeType) {
    }

    /**
     * Until this is called, undo and new-image clicks are ignored, because onClick checks the
     * listener for null.
     */
    @Override
    public void setListener(SharedSketchToolbarListener listener) {
        this.listener = listener;
        // The settings report background colour and image changes to the same listener.
        mSketchToolbarSettings.setListener(listener);
    }
}
