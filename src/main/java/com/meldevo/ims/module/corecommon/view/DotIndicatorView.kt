/*
 * A FrameLayout that holds a horizontal container of circular DotView children, sized, faded and
 * tinted from styled attributes read once at construction. populateDots rebuilds the dots and
 * hides the container when there are zero or one. selectDot then enables the dot at the given
 * index and disables every other one, and any index with no dot, such as -1, disables them all.
 * Each DotView reserves a square the size of the larger diameter and shows the smaller one by
 * animating equal padding on every side, while its alpha animates between the two alpha values.
 * The attributes must be set before dots are created, because each DotView reads them in its init
 * block.
 */
package com.meldevo.ims.module.corecommon.view

import a.q.a.a.b.Logger

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.meldevo.ims.module.corecommon.R

import kotlin.math.max

/*
 * A view component for displaying a row of dots and indicating the currently selected one.
 */
class DotIndicatorView : FrameLayout {
    /**
     * Zero means no tint is applied, so the circle drawable keeps its own color.
     */
    private var color: Int = 0
    private var disabledDiameter: Int = 0
    private var enabledDiameter: Int = 0
    /**
     * List order matches the children's order in the container, so a list index is the on-screen
     * position used by selectDot.
     */
    private val dots: MutableList<DotView> = mutableListOf()
    private var disabledAlpha: Float = 0.5f
    private var enabledAlpha: Float = 1.0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.corecommon_dot_indicator_view, this)

        // The finally block recycles the TypedArray even if a read throws, and any attribute left
        // unset keeps the field's default or the shared default diameter.
        context.theme.obtainStyledAttributes(attrs, R.styleable.CoreCommonDotIndicatorView, 0, 0).apply {
            try {
                color = getColor(R.styleable.CoreCommonDotIndicatorView_corecommon_dots_color, color)
                disabledAlpha = getFloat(R.styleable.CoreCommonDotIndicatorView_corecommon_dots_disabled_alpha, disabledAlpha)
                enabledAlpha = getFloat(R.styleable.CoreCommonDotIndicatorView_corecommon_dots_enabled_alpha, enabledAlpha)
                disabledDiameter = getDimensionPixelSize(R.styleable.CoreCommonDotIndicatorView_corecommon_dots_disabled_diameter, this@DotIndicatorView.resources.getDimensionPixelSize(R.dimen.corecommon_dot_indicator_dot_diameter_default))
                enabledDiameter = getDimensionPixelSize(R.styleable.CoreCommonDotIndicatorView_corecommon_dots_enabled_diameter, this@DotIndicatorView.resources.getDimensionPixelSize(R.dimen.corecommon_dot_indicator_dot_diameter_default))
            } finally {
                recycle()
            }
        }
    }

    /*
     * Clear the selection state.
     */
    fun clearSelection() {
        selectDot(-1)
    }

    /*
     * Populate dots based on dotCount
     */
    fun populateDots(dotCount: Int) {
        Logger.debug("DotIndicatorView populateDots: dotCount=$dotCount")
        // Both the list and the container are emptied so that repeated calls replace the dots
        // instead of adding to them.
        dots.clear()
        findViewById<LinearLayout>(R.id.corecommon_dot_indicator_view_container).removeAllViews()

        // The range is empty for zero or a negative count, which leaves no dots.
        for (i in 1..dotCount) {
            val dot = DotView(context)
            dots.add(dot)

            findViewById<LinearLayout>(R.id.corecommon_dot_indicator_view_container).addView(dot)
        }

        // With one dot there is nothing to choose between, so a count of 0 or 1 gives GONE and a
        // count of 3 gives VISIBLE.
        findViewById<LinearLayout>(R.id.corecommon_dot_indicator_view_container).visibility =
                if (dotCount <= 1)
                    View.GONE
                else View.VISIBLE
    }

    /*
     * Based on the position, update the dot indicator visual state. position = -1 means that all dots should be disabled.
     */
    fun selectDot(position: Int) {
        Logger.debug("DotIndicatorView selectDot: position=$position")

        // At most one dot can match the position, so -1 or an index past the end disables every
        // dot.
        dots.forEachIndexed { i, dot ->
            if (i == position)
                dot.enable()
            else
                dot.disable()
        }
    }

    /*
     * Inner class that represents a visual dot, and handles its state change.
     */
    inner class DotView(context: Context) : ImageView(context) {
        private var isDotEnabled: Boolean = false
        /**
         * The animator is kept so a later state change can cancel a padding animation that is
         * still running.
         */
        private var valueAnimator: ValueAnimator? = null

        init {
            // Every dot gets the same square box at the larger diameter, so the row's layout does
            // not shift when the selection moves.
            val maxDiameter = max(disabledDiameter, enabledDiameter)
            val dotSpacing = resources.getDimensionPixelSize(R.dimen.corecommon_spacing_small)
            layoutParams = LinearLayout.LayoutParams(maxDiameter, maxDiameter)
                    .apply {
                        marginStart = dotSpacing
                        marginEnd = dotSpacing
                    }

            alpha = disabledAlpha
            // mutate() gives this dot its own drawable state, so the tint does not change other
            // drawables made from the same resource.
            context.getDrawable(R.drawable.corecommon_shape_circle)!!.constantState!!.newDrawable().mutate().apply {
                if (color != 0)
                    setTint(color)

                setImageDrawable(this)
            }
        }

        /*
         * Show the dot as disabled.
         */
        fun disable() {
            // The dot shrinks through padding inside its fixed box: with an enabled diameter of 12
            // and a disabled one of 8, the padding is (12 - 8) / 2 = 2 per side, which leaves an
            // 8-pixel circle.
            val padding = if (disabledDiameter >= enabledDiameter) 0 else (enabledDiameter - disabledDiameter) / 2
            valueAnimator?.cancel()
            // Starting from the current paddingTop lets an interrupted animation continue from the
            // size already on screen instead of jumping.
            valueAnimator = ValueAnimator.ofInt(paddingTop, padding).also {
                it.addUpdateListener {
                    (it.animatedValue as Int).run {
                        setPadding(this, this, this, this)
                    }
                }
            }
            valueAnimator!!.start()

            // The alpha fade runs through the view's own property animator, at the same time as
            // the padding animator.
            animate()
                    .alpha(disabledAlpha)
                    .start()
            isDotEnabled = false
        }

        /*
         * Show the dot as enabled.
         */
        fun enable() {
            // This mirrors disable: padding is zero when the enabled diameter is the larger one,
            // and the circle shrinks only when the enabled diameter is smaller.
            val padding = if (enabledDiameter >= disabledDiameter) 0 else (disabledDiameter - enabledDiameter) / 2
            valueAnimator?.cancel()
            valueAnimator = ValueAnimator.ofInt(paddingTop, padding).also {
                it.addUpdateListener {
                    (it.animatedValue as Int).run {
                        setPadding(this, this, this, this)
                    }
                }
            }
            valueAnimator!!.start()

            animate()
                    .alpha(enabledAlpha)
                    .start()
            isDotEnabled = true
        }
    }

    /*
     * Constants.
     */
    companion object {
        private const val TAG = "DotIndicatorView"
    }
}
