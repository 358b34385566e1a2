/*
 * Builds a fixed-size, centered text field with no cursor, and switches its look among three
 * styles. The focused style uses a gradient fill and darker text. The error style colors the
 * stroke and text with the critical color. The default style uses a gray stroke and lighter text.
 * init loads colors and dimensions, builds two backgrounds once, and ends by applying the default
 * style. focusChange picks a style from the focus flag and the stored error flag, while
 * setErrorState records the flag and restyles at once. The error and default styles share one
 * unfocused drawable and only recolor its stroke.
 */
package com.amazon.ftv.profilepicker.ui.inputs

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.core.content.res.ResourcesCompat
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.utils.setTextSizeFromResource

/**
 * A class that represents the input form's text field. Responsible for styling the form fields.
 */
class FormFieldTextView : TextView {

    /**
     * Kept so that losing focus brings back the error style instead of the default one.
     */
    private var isErrorState: Boolean = false
    @ColorInt private var errorStateColor: Int = 0
    @ColorInt private var focusedTextColor: Int = 0
    @ColorInt private var defaultStrokeColor: Int = 0
    @ColorInt private var unfocusedTextColor: Int = 0

    @Dimension private var strokeWidth: Int = 0
    private lateinit var focusedBackground: GradientDrawable
    private lateinit var unFocusedBackground: GradientDrawable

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

    /**
     * Called by every constructor after super. A parent that supplies its own layout params when
     * adding this view replaces the size set here.
     */
    private fun init(context: Context) {
        val height = context.resources.getDimensionPixelSize(R.dimen.name_field_height)
        val width = context.resources.getDimensionPixelSize(R.dimen.name_field_width)
        val layoutParams = ViewGroup.LayoutParams(width, height)
        setLayoutParams(layoutParams)
        gravity = Gravity.CENTER
        typeface =
                Typeface.create(
                        context.resources.getString(R.string.amazon_ember_display_regular),
                        Typeface.NORMAL
                )

        errorStateColor = ResourcesCompat.getColor(
            context.getResources(), R.color.critical, null);
        focusedTextColor = ResourcesCompat.getColor(
                context.getResources(), R.color.gray_500, null);
        unfocusedTextColor = ResourcesCompat.getColor(
            context.getResources(), R.color.gray_200, null);
        defaultStrokeColor = ResourcesCompat.getColor(
                context.getResources(), R.color.gray_200, null)

        setTextSizeFromResource(R.dimen.name_field_text_size)

        // Stored in a field because setErrorStyle and setDefaultStyle reapply the stroke at this
        // width each time they recolor it.
        strokeWidth = resources.getDimensionPixelSize(R.dimen.stroke_width)
        val cornerRadiusPX = resources.getDimensionPixelSize(R.dimen.name_field_corner).toFloat()

        // Initialize focused color
        focusedBackground = GradientDrawable()
        // Runs a two-color gradient from gray_100 to lightest_gray in the drawable's default
        // top-to-bottom orientation. No stroke is set, so the focused style has no border.
        focusedBackground.gradientType = GradientDrawable.LINEAR_GRADIENT
        focusedBackground.cornerRadius = cornerRadiusPX
        focusedBackground.colors = intArrayOf(
                ResourcesCompat.getColor(context.resources, R.color.gray_100, null),
                ResourcesCompat.getColor(context.resources, R.color.lightest_gray, null))

        // Initialize default color
        unFocusedBackground = GradientDrawable()
        unFocusedBackground.cornerRadius = cornerRadiusPX
        unFocusedBackground.setStroke(strokeWidth, defaultStrokeColor)
        // A transparent fill means only the stroke shows while unfocused.
        unFocusedBackground.setColor(Color.TRANSPARENT)

        val paddingLeftRight =
                resources.getDimensionPixelSize(R.dimen.name_field_padding_left_right)
        val paddingTopBottom =
                resources.getDimensionPixelSize(R.dimen.name_field_padding_top_bottom)
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom)

        setCursorVisible(false)

        // Initialize the default style
        setDefaultStyle()
    }

    /**
     * Change the style based on the focus state
     */
    fun focusChange(focused: Boolean) {
        // Focus takes priority over error: a focused field shows the focused look even when
        // isErrorState is true, and the error look returns when focus is lost.
        if (focused) {
            background = focusedBackground
            setTextColor(focusedTextColor)
            setHintTextColor(focusedTextColor)
        } else if (!focused && isErrorState) {
            setErrorStyle()
        } else {
            setDefaultStyle()
        }
    }

    /**
     * Enable / disable the error state on this text field
     */
    fun setErrorState(isError: Boolean) {
        // Restyles without checking focus, so a focused field switches to the error or default
        // look until the next focusChange call.
        isErrorState = isError

        if (isError) {
            setErrorStyle()
        } else {
            setDefaultStyle()
        }
    }

    private fun setErrorStyle() {
        // Changes the shared drawable in place, so the default style's stroke color is lost until
        // setDefaultStyle sets it again.
        unFocusedBackground.setStroke(strokeWidth, errorStateColor)
        background = unFocusedBackground

        setTextColor(errorStateColor)
        setHintTextColor(errorStateColor)
    }

    private fun setDefaultStyle() {
        // Resets the stroke because setErrorStyle may have left it in the critical color.
        unFocusedBackground.setStroke(strokeWidth, defaultStrokeColor)
        background = unFocusedBackground

        setTextColor(unfocusedTextColor)
        setHintTextColor(unfocusedTextColor)
    }
}
