/*
 * A LinearLayout row that inflates a title, a description and an ImageSwitcher toggle, then flips
 * the switcher with a short fade whenever its checked state changes. Title and description come
 * from XML attributes or the setters, and a key string comes only from XML. A click on the row
 * inverts the state and then passes the new value to the optional listener. setChecked changes the
 * state without notifying anyone, and the image only advances when the requested state differs
 * from the stored one.
 */
package com.meldevo.ims.module.corecommon.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.LinearLayout
import android.widget.TextView

import com.meldevo.ims.module.corecommon.R

class CustomSwitchPreference : LinearLayout, View.OnClickListener {
    /**
     * Starts false and has to stay in step with the switcher's shown child, because toggle
     * advances the image only when this value changes.
     */
    private var isChecked = false
    /**
     * Set only from the corecommon_setting_key attribute, so it stays null when attrs is null or
     * the attribute is absent.
     */
    private var preferenceKey: String? = null
    var preferenceListener: Listener? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        inflate(context, R.layout.corecommon_custom_switch_preference_view, this)
        val fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fadein)
        val fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fadeout)

        // The platform short animation time is applied to both fades so the outgoing and incoming
        // images cross-fade over the same span.
        val imageSwitcherAnimDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        fadeInAnim.duration = imageSwitcherAnimDuration
        fadeOutAnim.duration = imageSwitcherAnimDuration
        val imageSwitcher: ImageSwitcher = findViewById(R.id.corecommon_custom_switch_preference_view_toggle)
        imageSwitcher.setInAnimation(fadeInAnim)
        val imageSwitcher1: ImageSwitcher = findViewById(R.id.corecommon_custom_switch_preference_view_toggle)
        imageSwitcher1.setOutAnimation(fadeOutAnim)

        // The one-argument constructor passes null attrs, so the title and description keep their
        // layout text and no key is read.
        attrs?.let {
            with(context.obtainStyledAttributes(it, R.styleable.CustomSwitchPreference, defStyle, 0)) {
                if (hasValue(R.styleable.CustomSwitchPreference_corecommon_setting_title))
                    findViewById<TextView>(R.id.corecommon_custom_switch_preference_view_title).text =
                            getString(R.styleable.CustomSwitchPreference_corecommon_setting_title)

                if (hasValue(R.styleable.CustomSwitchPreference_corecommon_setting_desc))
                    findViewById<TextView>(R.id.corecommon_custom_switch_preference_view_desc).text =
                            getString(R.styleable.CustomSwitchPreference_corecommon_setting_desc)

                if (hasValue(R.styleable.CustomSwitchPreference_corecommon_setting_key))
                    preferenceKey = getString(R.styleable.CustomSwitchPreference_corecommon_setting_key)!!

                // The TypedArray is recycled only after all three reads, since reading from it
                // afterwards is not allowed.
                recycle()
            }
        }
        // The whole row is the click target, so the switcher itself needs no listener of its own.
        setOnClickListener(this)
    }

    /**
     * Comparing before flipping keeps the image consistent: with isChecked false, toggle(true)
     * shows the next image, and a second toggle(true) changes nothing.
     */
    private fun toggle(checked: Boolean) {
        if (isChecked != checked)
            findViewById<ImageSwitcher>(R.id.corecommon_custom_switch_preference_view_toggle).showNext()
        isChecked = checked
    }

    override fun onClick(v: View) {
        // The state flips before the callback, so the listener receives the new value: a row that
        // was false reports true.
        toggle(!isChecked)
        preferenceListener?.onPreferenceChanged(isChecked)
    }

    /**
     * Unlike a click, this never calls preferenceListener, which lets callers restore a saved
     * value without triggering a change event.
     */
    fun setChecked(checked: Boolean) {
        toggle(checked)
    }

    fun setDescription(description: String) {
        findViewById<TextView>(R.id.corecommon_custom_switch_preference_view_desc).text = description
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.corecommon_custom_switch_preference_view_title).text = title
    }

    interface Listener {
        fun onPreferenceChanged(value: Boolean)
    }

    companion object {
        private const val TAG = "CustomSwitchPreference"
    }
}
