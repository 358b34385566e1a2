/*
 * Draws a focus-aware text button for the profile screens. Every constructor runs init, which sets
 * size, centering, typeface, text size and padding, builds a gradient background for the focused
 * state and a flat one for the unfocused state, and loads an optional lock icon. Focus changes go
 * through updateUIbyFocusState to setFocused or setUnfocused, which swap the background, text
 * color and lock tint together so the three match. setLock only adds or removes the lock as the
 * left compound drawable, and the icon keeps whatever tint the last focus change gave it.
 * Subclasses supply buttonWidth and buttonHeight.
 */
package com.amazon.ftv.profilepicker.ui.buttons

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.utils.setTextSizeFromResource

/**
 * Styled Button component to be used in Profiles App
 * Invoke for the UI updates [updateUIbyFocusState]
 */
abstract class Button : TextView {
    /**
     * Loaded once in init and kept even while hidden, so a later setLock(true) shows it again with
     * the tint from the latest focus change.
     */
    private var lockDrawable: Drawable? = null
    private var shouldShowLock: Boolean = false

    /**
     * Built in init and swapped onto the view by setFocused and setUnfocused; being lateinit,
     * nothing may read these before init has run.
     */
    private lateinit var focusedBackground: GradientDrawable
    private lateinit var unFocusedBackground: GradientDrawable

    /**
     * Used for both the text and the lock icon in the focused state, so the two change color at
     * the same moment.
     */
    @ColorInt
    private var focusedTextColor: Int = 0

    @ColorInt
    private var unfocusedTextColor: Int = 0

    /**
     * Read by init for the layout params while the base constructor is still running.
     */
    abstract val buttonHeight: Int

    abstract val buttonWidth: Int

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Runs from every constructor. The backgrounds and colors must be created before
     * updateUIbyFocusState, which reads them.
     */
    private fun init(context: Context) {

        val height = buttonHeight
        val width = buttonWidth

        val layoutParams = ViewGroup.LayoutParams(width, height)
        setLayoutParams(layoutParams)

        setGravity(Gravity.CENTER)
        typeface = Typeface.create(context.resources.getString(R.string.amazon_ember_display_regular), Typeface.NORMAL)

        focusedTextColor = ResourcesCompat.getColor(context.resources, R.color.gray_500, null)
        unfocusedTextColor = ResourcesCompat.getColor(context.resources, R.color.gray_200, null)
        setTextSizeFromResource(R.dimen.button_text_size)

        //load lock drawable if available, otherwise set nothing; mutated, so its tint is this
        //button's own and not shared with the other users of the resource
        lockDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_lock_setting, null)?.mutate()

        // load corners
        val cornerRadiusPX = resources.getDimensionPixelSize(R.dimen.name_field_corner).toFloat()

        // create focused background
        focusedBackground = GradientDrawable().apply {
            // Shades between the two colors below in array order, top to bottom by
            // GradientDrawable's default orientation.
            gradientType = GradientDrawable.LINEAR_GRADIENT
            cornerRadius = cornerRadiusPX
            colors = intArrayOf(
                    ResourcesCompat.getColor(context.resources, R.color.gray_100, null),
                    ResourcesCompat.getColor(context.resources, R.color.lightest_gray, null)
            )
        }

        // create unfocused background
        unFocusedBackground = GradientDrawable().apply {
            cornerRadius = cornerRadiusPX
            setColor(ResourcesCompat.getColor(context.resources, R.color.gray_300, null))
        }
        //set button text padding
        val paddingLeftRight = resources.getDimensionPixelSize(R.dimen.long_button_padding_left_right)
        val paddingTopBottom = resources.getDimensionPixelSize(R.dimen.long_button_padding_top_bottom)

        // The negative padding pulls the lock icon toward the text by the side padding width
        // instead of adding a gap; a 20px side padding gives -20px.
        compoundDrawablePadding = -resources.getDimensionPixelSize(R.dimen.long_button_padding_left_right)
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom)

        //initialize button to its current focus state
        updateUIbyFocusState(isFocused)

        //set button with or without lock depending on shouldShowLock
        setLock(shouldShowLock)
    }


    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateUIbyFocusState(focused)
    }

    /**
     * The parameter shadows View.isFocused; callers pass the state to apply rather than the view's
     * own.
     */
    private fun updateUIbyFocusState(isFocused: Boolean) {
        if (isFocused) {
            setFocused()
        } else {
            setUnfocused()
        }
    }

    /**
     * Shows the icon at its intrinsic size to the left of the text. Passing false clears all four
     * compound drawable slots, not only the left one.
     */
    fun setLock(shouldDrawLock: Boolean) {
        shouldShowLock = shouldDrawLock
        if (shouldDrawLock) {
            this.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    private fun setFocused() {
        background = focusedBackground
        setTextColor(focusedTextColor)
        // Tints the mutated drawable, so the color also holds if setLock shows the icon later.
        lockDrawable?.let { DrawableCompat.setTint(it, focusedTextColor) }
    }

    private fun setUnfocused() {
        background = unFocusedBackground
        setTextColor(unfocusedTextColor)
        lockDrawable?.let { DrawableCompat.setTint(it, unfocusedTextColor) }
    }
}
