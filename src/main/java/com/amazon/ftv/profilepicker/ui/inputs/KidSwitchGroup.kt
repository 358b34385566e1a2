/*
 * Compound view that inflates kid_switch_group into itself and restyles the inner Switch and its
 * label as focus and selection change. onFocusChanged tints the thumb, track and label for the new
 * focus state, then sets the whole group's alpha from focus and the disabled flag. gainSelect and
 * loseSelect set the checked state along with a matching label and content description.
 * setDisabled only stores the flag, so the new alpha shows on the next focus change.
 */
package com.amazon.ftv.profilepicker.ui.inputs

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.amazon.ftv.profilepicker.R

class KidSwitchGroup : ConstraintLayout {
    private lateinit var view: View
    private lateinit var kidSwitch: Switch
    private lateinit var kidSwitchText: TextView
    @ColorInt private var focusedThumbColor: Int = 0
    @ColorInt private var unfocusedThumbColor: Int = 0
    @ColorInt private var focusedTrackColor: Int = 0
    @ColorInt private var unfocusedTrackColor: Int = 0
    /**
     * These defaults are replaced in init by float values from dimension resources.
     */
    private var unfocusedDisabledAlpha = 0.5f;
    private var focusedDisabledAlpha = 0.75f;
    private var defaultAlpha = 1.0f;
    private var isDisabled: Boolean = false

    fun isDisabled() = isDisabled

    /**
     * Does not redraw or change alpha itself. The dimming is applied in onFocusChanged.
     */
    fun setDisabled(disabled: Boolean) {
        isDisabled = disabled
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // With this view passed as the root, the layout is attached as children of this
        // ConstraintLayout, and the returned view is this group.
        view = inflater.inflate(R.layout.kid_switch_group, this);
        kidSwitchText = view.findViewById(R.id.kid_switch_text)
        kidSwitch = view.findViewById(R.id.kid_switch)
        unfocusedThumbColor =
                ResourcesCompat.getColor(context.getResources(), R.color.gray_200, null)
        unfocusedTrackColor =
                ResourcesCompat.getColor(context.getResources(), R.color.gray_300, null)
        focusedThumbColor = ResourcesCompat.getColor(context.getResources(), R.color.gray_500, null)
        focusedTrackColor = ResourcesCompat.getColor(context.getResources(), R.color.lightest_gray, null)
        unfocusedDisabledAlpha = ResourcesCompat.getFloat(resources, R.dimen.switch_unfocused_disabled_alpha)
        focusedDisabledAlpha = ResourcesCompat.getFloat(resources, R.dimen.switch_focused_disabled_alpha)
        defaultAlpha = ResourcesCompat.getFloat(resources, R.dimen.default_alpha)
    }

    private fun gainFocus() {
        // The label uses the track color while focused but the thumb color while unfocused.
        kidSwitchText.setTextColor(focusedTrackColor)

        kidSwitch.thumbDrawable.setTint(focusedThumbColor)
        kidSwitch.trackDrawable.setTint(focusedTrackColor)

        // Focus sets the title as the description, but a later gainSelect or loseSelect overwrites
        // it with the checked or unchecked text, so whichever call ran last wins.
        setContentDescription(getContext().getResources().getString(R.string.kid_switch_title_text))
    }

    private fun loseFocus() {
        kidSwitchText.setTextColor(unfocusedThumbColor)

        kidSwitch.thumbDrawable.setTint(unfocusedThumbColor)
        kidSwitch.trackDrawable.setTint(unfocusedTrackColor)
    }

    fun gainSelect() {
        kidSwitch.setChecked(true)
        kidSwitchText.setText(getContext().getResources().getString(R.string.kid_switch_checked))
        setContentDescription(getContext().getResources().getString(R.string.kid_switch_checked))
    }

    fun loseSelect() {
        kidSwitch.setChecked(false)
        kidSwitchText.setText(getContext().getResources().getString(R.string.kid_switch_unchecked))
        setContentDescription(getContext().getResources().getString(R.string.kid_switch_unchecked))
    }

    protected override fun onFocusChanged(
            gainFocus: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Reads the focus state after the super call so the colors match the view's current state.
        if (isFocused()) {
            gainFocus()
        } else {
            loseFocus()
        }
        // For example, when disabled and focused the alpha is focusedDisabledAlpha (0.75 unless
        // the resource differs). When disabled and unfocused it is unfocusedDisabledAlpha (0.5),
        // and when enabled it is defaultAlpha whatever the focus.
        setAlpha(if (isDisabled && isFocused()) {
            focusedDisabledAlpha
        } else if (isDisabled && !isFocused()) {
            unfocusedDisabledAlpha
        } else {
            defaultAlpha
        })
    }
}
