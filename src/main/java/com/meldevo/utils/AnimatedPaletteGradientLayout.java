/*
 * Draws a linear gradient built from an image's palette and scrolls it sideways. generatePalette
 * fills colorList and converts it to colorArray, sets a LinearGradient shader on fillPaint, and
 * sets up a TimeAnimator that advances gradientOffset in 25 ms ticks. onDraw shifts the shader by
 * that offset while keeping the filled rectangle over the view. setViewSize must run before
 * generatePalette and before the first draw, since width, height and shapePath feed the gradient,
 * scroll distance and path. The ready listener must be set before generatePalette, and
 * startGradientAnimation restarts scrolling from -4·width.
 */
package com.meldevo.utils;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;

import com.meldevo.nexosui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extention of the frame layout that generates linear gradient based on the given color palette
 * and animates it with scrolling.
 */
public class AnimatedPaletteGradientLayout extends FrameLayout {
    private static final String TAG = "AnimatedPaletteGradientLayout";

    /**
     * Scroll cycle length in ms; the offset resets once the animator's total time exceeds the
     * current lifetime.
     */
    public static final int LIFETIME_DEFAULT = 4500;

    private AnimatedBackgroundReadyListener animatedBackgroundReadyListener;

    /**
     * Carries the gradient shader, which supplies the fill colors; only the paint's alpha still
     * applies once a shader is set.
     */
    private Paint fillPaint;
    private TimeAnimator gradientAnimation;

    /**
     * Rectangle over 0..width by 0..height, built in setViewSize; each frame writes its shifted
     * copy into tempPath, so onDraw allocates no new path.
     */
    private Path shapePath;
    private Path tempPath = new Path();

    /**
     * Gradient colors in order; entries are only ever added, then converted into colorArray for
     * the shader.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * LinearGradient needs at least two colors, which is why onInitialize seeds this with two
     * copies of the error color.
     */
    private int[] colorArray = new int[]{};

    /**
     * Resolved from resources in onInitialize and used as the default for each named palette
     * color.
     */
    private int errorBackgroundColor;

    /**
     * Set only by setViewSize; onSizeChanged does not update these.
     */
    private int height = 0;
    private int width = 0;
    private long lifetime = LIFETIME_DEFAULT;

    /**
     * Fixed step: gradientOffset moves only by whole ticks, and leftover milliseconds carry over
     * in accumulatorMs.
     */
    private long updateTickMs = 25; // 25ms ticks
    private long accumulatorMs = 0;

    /**
     * Horizontal canvas translation in pixels applied in onDraw.
     */
    private float gradientOffset = 0;

    private boolean isReady;

    /**
     * Method isColorFarEnough
     * @param swatch1
     * @param swatch2
     * @return
     */
    public static boolean isColorFarEnough (Palette.Swatch swatch1, Palette.Swatch swatch2) {
        // Returns true when the RGB distance, with channels scaled to 0..1 and alpha ignored,
        // exceeds 0.4. For example, white against 0x808080 differs by about 0.498 per channel,
        // which gives sqrt(3·0.248), about 0.86, and passes.
        Log.addLog(TAG, ": isColorFarEnough: swatch1=", swatch1, " swatch2=", swatch2);

        final int colorInteger1 = swatch1.getRgb();
        final int colorInteger2 = swatch2.getRgb();

        Log.addLog(TAG, ": isColorFarEnough: colorInteger1=", colorInteger1, " colorInteger2=", colorInteger2);

        final float r1 = ((colorInteger1 >> 16) & 0xFF) / 255.0f;
        final float g1 = ((colorInteger1 >> 8) & 0xFF) / 255.0f;
        final float b1 = (colorInteger1 & 0xFF) / 255.0f;
        final float a1 = ((colorInteger1 >> 24) & 0xFF) / 255.0f;

        Log.addLog(TAG, ": isColorFarEnough: color1: r=", r1, " g=", g1, " b=", b1, " a=", a1);

        final float r2 = ((colorInteger2 >> 16) & 0xFF) / 255.0f;
        final float g2 = ((colorInteger2 >> 8) & 0xFF) / 255.0f;
        final float b2 = (colorInteger2 & 0xFF) / 255.0f;
        final float a2 = ((colorInteger2 >> 24) & 0xFF) / 255.0f;

        Log.addLog(TAG, ": isColorFarEnough: color2: r=", r2, " g=", g2, " b=", b2, " a=", a2);

        final double distance = Math.sqrt(Math.pow(r2 - r1, 2.0) + Math.pow(g2 - g1, 2.0) + Math.pow(b2 - b1, 2.0));

        Log.addLog(TAG, ": isColorFarEnough: distance=", distance);

        return (distance > 0.4);
    }

    /**
     * Unboxes each Integer into a new array, the form LinearGradient takes; an empty list gives an
     * empty array.
     */
    public static int[] ToInts(List<Integer> input)
    {
        int[] ret = new int[input.size()];
        for (int i = 0; i < input.size(); i++)
        {
            ret[i] = input.get(i);
        }
        return ret;
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public AnimatedPaletteGradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Creates the animator, paint and error color so that setViewSize and generatePalette can
        // use them.
        onInitialize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AnimatedPaletteGradientLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        onInitialize();
    }

    /**
     * Method createColorsWithPalette
     * @param palette
     * @param backgroundColorNoAvatar
     * @param gradientColorNoAvatar
     */
    private void createColorsWithPalette(Palette palette, int backgroundColorNoAvatar, int gradientColorNoAvatar) {
        // Appends three colors: the most populous swatch, then the most populous other swatch
        // passing isColorFarEnough against it (or the fallback), then the first again. The
        // gradient therefore begins and ends on the background color.
        Log.addLog(TAG, ": createColorsWithPalette: palette=", palette, " defaultBackgroundColor=", backgroundColorNoAvatar,
                " defaultGradientColor=", gradientColorNoAvatar);

        // The named palette colors below are computed only for logging, each defaulting to
        // errorBackgroundColor when absent.
        final int defaultColorInteger = errorBackgroundColor;

        final int dominantColor = palette.getDominantColor(defaultColorInteger);
        final int vibrantColor = palette.getVibrantColor(defaultColorInteger);
        final int lightVibrantColor = palette.getLightVibrantColor(defaultColorInteger);
        final int darkVibrantColor = palette.getDarkVibrantColor(defaultColorInteger);
        final int lightMutedColor = palette.getLightMutedColor(defaultColorInteger);
        final int mutedColor = palette.getMutedColor(defaultColorInteger);
        final int darkMutedColor = palette.getDarkMutedColor(defaultColorInteger);

        Log.addLog(TAG, ": createColorsWithPalette: errorBackgroundColor=", errorBackgroundColor);
        Log.addLog(TAG, ": createColorsWithPalette: dominantColor=", dominantColor);

        Log.addLog(TAG, ": createColorsWithPalette: vibrantColor=", vibrantColor,
                " lightVibrantColor", lightVibrantColor, " lightMutedColor=", lightMutedColor, " mutedColor=",
                mutedColor, " darkVibrantColor=", darkVibrantColor, " darkMutedColor=", darkMutedColor);

        final List<Palette.Swatch> swatches = palette.getSwatches();

        Log.addLog(TAG, ": createColorsWithPalette: swatches size=", swatches.size());

        int backgroundSwatchPopulation = -1;
        int gradientSwatchPopulation = -1;

        Palette.Swatch backgroundSwatch = null;
        Palette.Swatch gradientSwatch = null;

        // Keeps the most populous swatch, the earliest one on ties; starting at -1 lets any swatch
        // win the first comparison.
        for (int i = 0; i < swatches.size(); i++) {
            final int swatchPopulation = swatches.get(i).getPopulation();

            Log.addLog(TAG, ": createColorsWithPalette: swatchPopulation=", swatchPopulation);

            //noinspection ConstantConditions
            if (swatchPopulation > backgroundSwatchPopulation) {
                backgroundSwatch = swatches.get(i);

                Log.addLog(TAG, ": createColorsWithPalette: new backgroundSwatchPopulation=", swatchPopulation);

                backgroundSwatchPopulation = swatchPopulation;
            }
        }

        // Needs the final backgroundSwatch, which is non-null whenever this loop body runs because
        // the list is then non-empty.
        for (int i = 0; i < swatches.size(); i++) {
            final int swatchPopulation = swatches.get(i).getPopulation();

            if (swatches.get(i) != backgroundSwatch && swatchPopulation > gradientSwatchPopulation
                    && isColorFarEnough(swatches.get(i), backgroundSwatch)) {
                gradientSwatch = swatches.get(i);

                Log.addLog(TAG, ": createColorsWithPalette: new gradientSwatchPopulation=", swatchPopulation);

                gradientSwatchPopulation = swatchPopulation;
            }
        }

        Log.addLog(TAG, ": createColorsWithPalette: backgroundSwatch=", backgroundSwatch);

        Log.addLog(TAG, ": createColorsWithPalette: gradientSwatch=", gradientSwatch);

        // An empty swatch list leaves both swatches null, so both colors come from the fallbacks,
        // which generatePalette fills with its error colors.
        final int backgroundColor = backgroundSwatch != null ? backgroundSwatch.getRgb() : backgroundColorNoAvatar;

        final int gradientColor = gradientSwatch != null ? gradientSwatch.getRgb() : gradientColorNoAvatar;

        colorList.add(backgroundColor);

        // A white gradient colour is replaced by the no-avatar default.
        if (gradientColor == Color.WHITE) {
            colorList.add(gradientColorNoAvatar);
        }

        else {
            colorList.add(gradientColor);
        }

        colorList.add(backgroundColor);
    }

    /**
     * Method getParallelogrammPath generates a closed shape through the corners
     * m_0 (0, height), m_1 (0, 0), m_2 (width, 0), m_3 (width, height)
     * @param width
     * @param height
     * @return Path
     */
    private Path getParallelogrammPath(float width, float height) {
        // The four corners form an axis-aligned rectangle the size of the view; filling closes the
        // path at m_0.
        Path path = new Path();

        float m_0[] = {0, height};
        float m_1[] = {0, 0};
        float m_2[] = {width, 0};
        float m_3[] = {width, height};

        path.moveTo(m_0[0], m_0[1]);
        path.lineTo(m_1[0], m_1[1]);
        path.lineTo(m_2[0], m_2[1]);
        path.lineTo(m_3[0], m_3[1]);
        path.lineTo(m_0[0], m_0[1]); // back to m_0

        return path;
    }

    /**
     * Method initGradientAnimation
     */
    private void initGradientAnimation() {
        // Each tick adds gradientWidth·updateTickMs/lifetime to the offset, so one full lifetime
        // adds about gradientWidth. With width 100 and the default lifetime, gradientWidth is 2800
        // and the coefficient is 25/4500, about 0.00556. Each tick then adds about 15.6 px, and
        // 180 ticks move the offset from -400 to about 2400.
        Log.addLog(TAG, ": initGradientAnimation");

        // Computed once here; a later setLifetime call changes the reset threshold read in
        // onTimeUpdate but not this step.
        final float gradientOffsetCoef = (float)updateTickMs / (float)lifetime;
        // Uses the width at this moment, so setViewSize must come first; a width of 0 produces no
        // movement. The product is computed in int and then widened.
        final long gradientWidth = width * 4 * 7;

        Log.addLog(TAG, ": initGradientAnimation: gradientOffsetCoef=", gradientOffsetCoef);

        Log.addLog(TAG, ": initGradientAnimation: gradientWidth=", gradientWidth);

        Log.addLog(TAG, ": initGradientAnimation: setting listeners");

        gradientAnimation.setTimeListener(new TimeAnimator.TimeListener(){
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTimeMs, long deltaTimeMs) {
                // startGradientAnimation calls stopGradientAnimation, which sets the offset to
                // -4·width before the invalidated frame is drawn, so the scroll visibly restarts
                // from there.
                if (totalTimeMs > lifetime) {
                    gradientOffset = gradientWidth; // reset
                    invalidate();

                    startGradientAnimation();
                } else {
                    // Example: frame deltas of 40 then 16 ms give 40 (1 tick, 15 left) then 31 (1
                    // tick, 6 left); a following 10 ms frame reaches 16, which is 0 ticks, so no
                    // redraw.
                    accumulatorMs += deltaTimeMs;
                    long numberOfTicks = accumulatorMs / updateTickMs;
                    gradientOffset += numberOfTicks * gradientWidth * gradientOffsetCoef;
                    accumulatorMs = accumulatorMs % updateTickMs;

                    final boolean isSurfaceInvalidationNeeded = numberOfTicks > 0;
                    if (isSurfaceInvalidationNeeded) {
                        invalidate();
                    }
                }
            }
        });

        // This listener only logs lifecycle events.
        gradientAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.addLog(TAG, ": onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.addLog(TAG, ": onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.addLog(TAG, ": onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.addLog(TAG, ": onAnimationRepeat");
            }
        });

        // Posting defers the notification to a later main-looper pass, after generatePalette
        // returns when called on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                animatedBackgroundReadyListener.onAnimatedBackgroundReady();

                isReady = true;
            }
        });
    }

    /**
     * Method onInitialize
     */
    private void onInitialize() {
        // Runs from both constructors before any size is known; the shader and path are created
        // later by generatePalette and setViewSize.
        setLifetime(LIFETIME_DEFAULT);

        // Disable padding
        setPadding(0, 0, 0, 0);

        // Enable onDraw calls for this layout
        setWillNotDraw(false);

        // Create animation
        gradientAnimation = new TimeAnimator();

        // Create paint objects
        fillPaint = new Paint();
        // Not visible once setLinearGradient installs the shader, which supplies the colors.
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // Passing a null theme resolves the color without theme attributes.
        errorBackgroundColor = ResourcesCompat.getColor(getResources(), R.color.animated_bg_gradient_error_background, null);

        colorArray = new int[] {errorBackgroundColor, errorBackgroundColor};
    }

    /**
     * Method setLinearGradient
     */
    private void setLinearGradient() {
        // The gradient axis runs from (-4·width, 4·height) to the origin, and CLAMP extends the
        // edge colors beyond both ends. With the six-color no-bitmap list, evenly spread stops at
        // 0, 0.2, … 1 give solid background, a blend, solid gradient color, a blend, and solid
        // background again.
        Log.addLog(TAG, ": setLinearGradient");

        Shader linearGradient = new LinearGradient(  -width * 4, height * 4, // (x0, y0) from bottom-left
                                                            0, 0,  // (x1, y1) to top-right
                                                     colorArray, // array to set colors, each color equal to a gradient point
                                                            null,   // no positions: colors are spread evenly
                                                     Shader.TileMode.CLAMP );
        // The shader works in canvas coordinates, so the translation in onDraw moves it.
        fillPaint.setShader(linearGradient);
    }

    /**
     * Method setShapePath
     */
    private void setShapePath() {
        Log.addLog(TAG, ": setLinearGradient");

        // Uses the width and height current at call time; this is called only from setViewSize.
        this.shapePath = getParallelogrammPath(width, height);
    }

    /**
     * Method generatePalette
     * @param avatarBitmap
     * @param backgroundForStatusBarWithoutAvatar
     * @param gradientStatusBarWithoutAvatar
     * @param backgroundErrorColor
     * @param gradientErrorColor
     */
    public void generatePalette (Bitmap avatarBitmap,
                                 int backgroundForStatusBarWithoutAvatar,
                                 int gradientStatusBarWithoutAvatar,
                                 int backgroundErrorColor,
                                 int gradientErrorColor) {
        // With a bitmap, three colors are appended through createColorsWithPalette, with the error
        // colors as fallbacks. Without one, six status-bar colors are appended in pairs so each
        // color holds a flat band. Either way colorArray gets at least three entries, enough for
        // LinearGradient.
        Log.addLog(TAG, ": generatePalette: bitmap=", avatarBitmap,
                " colorBackgroundNoAvatar=", backgroundForStatusBarWithoutAvatar,
                " colorGradientNoAvatar=", gradientStatusBarWithoutAvatar,
                " backgroundColor=", backgroundErrorColor,
                " defaultGradientColor=", gradientErrorColor);

        if (avatarBitmap != null) {
            final Palette palette = Palette.from(avatarBitmap).generate();

            createColorsWithPalette(palette, backgroundErrorColor, gradientErrorColor);
        }
        else {
            colorList.add(backgroundForStatusBarWithoutAvatar);
            colorList.add(backgroundForStatusBarWithoutAvatar);
            colorList.add(gradientStatusBarWithoutAvatar);
            colorList.add(gradientStatusBarWithoutAvatar);
            colorList.add(backgroundForStatusBarWithoutAvatar);
            colorList.add(backgroundForStatusBarWithoutAvatar);
        }

        colorArray = ToInts(colorList);

        setLinearGradient();

        // Builds the time listener from the current width and lifetime; scrolling begins only when
        // startGradientAnimation is called.
        initGradientAnimation();
    }

    /**
     * Method isReady
     * @return
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Method onDraw draws the gradient shape shifted by the current gradient offset.
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // translate canvas
        // drawPath
        canvas.save();

        // Translating the canvas by +offset and drawing the path shifted by -offset leaves the
        // rectangle over the view. The shader, which follows the canvas, moves right by
        // gradientOffset.
        canvas.translate(gradientOffset, 0); //only x

        shapePath.offset(-gradientOffset,0,tempPath);

        canvas.drawPath(tempPath, fillPaint);

        // Undoes the translation before the default drawing runs.
        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * Method onSizeChanged
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The drawing size is taken only from setViewSize; this only logs.
        Log.addLog(TAG, ": onSizeChanged");

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Method setAnimatedBackgroundColorReadyListener
     * @param listener
     */
    public void setAnimatedBackgroundColorReadyListener(AnimatedBackgroundReadyListener listener) {
        this.animatedBackgroundReadyListener = listener;
    }

    /**
     * Method setLifetime
     * @param lifetime
     */
    public void setLifetime(long lifetime) {
        // The reset check reads this on every frame, but the step size keeps the value seen when
        // generatePalette ran.
        this.lifetime = lifetime;
    }

    /**
     * Method setViewSize
     * @param w
     * @param h
     */
    public void setViewSize(int w, int h) {
        Log.addLog(TAG, ": setViewSize: width=", w, " height=", h);

        this.width = w;
        this.height = h;

        // Rebuilds the rectangle for the new size; the gradient and scroll distance keep the width
        // used when generatePalette ran.
        setShapePath(); // after size is set we can initialize data dependant methods
    }

    /**
     * Method startGradientAnimation
     */
    public void startGradientAnimation() {
        // Stopping first clears accumulatorMs and sets the offset to -4·width, so every start,
        // including the restart from the time listener, begins at the same position with the total
        // time counted from 0.
        stopGradientAnimation(); // reset

        gradientAnimation.start();
    }

    /**
     * Method stopGradientAnimation
     */
    public void stopGradientAnimation() {
        gradientAnimation.cancel();
        accumulatorMs = 0; // and reset this too
        // For example, width 100 gives -400, computed in int and stored as a float.
        gradientOffset = -width * 4;
    }

    /**
     * Interface AnimatedBackgroundReadyListener
     */
    public interface AnimatedBackgroundReadyListener {
        /**
         * Invoked on the main thread after each generatePalette; isReady() becomes true only after
         * it returns.
         */
        void onAnimatedBackgroundReady();
    }
}
