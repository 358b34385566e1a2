/*
 * Draws a circular, focusable edit icon. init fixes its size and padding from dimensions, loads
 * two background colors and two icon tints, and starts in the unfocused look. Focus changes swap
 * the circle's paint color and the image's color filter together. onDraw paints the circle first
 * and then lets ImageView draw the icon on top of it.
 */
package com.amazon.ftv.profilepicker.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.ColorInt
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.amazon.ftv.profilepicker.R

class EditIcon : ImageView {
    @ColorInt
    private var unselectedBackgroundColor: Int = 0

    @ColorInt
    private var selectedBackgroundColor: Int = 0

    @ColorInt
    private var unselectedIconTint: Int = 0

    @ColorInt
    private var selectedIconTint: Int = 0

    private lateinit var backgroundPaint: Paint

    constructor(context: Context) : super(context) {
        init(context)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val height: Int = context.resources.getDimensionPixelSize(R.dimen.profile_edit_icon_bg_height)
        val width: Int = context.resources.getDimensionPixelSize(R.dimen.profile_edit_icon_bg_width)
        layoutParams = ViewGroup.LayoutParams(width, height)
        context.resources.getDimensionPixelSize(R.dimen.edit_icon_padding).apply {
            setPadding(this, this, this, this)
        }
        isFocusable = true

        unselectedBackgroundColor = ResourcesCompat.getColor(context.resources, R.color.gray_300, null)
        selectedBackgroundColor = ResourcesCompat.getColor(context.resources, R.color.gray_100, null)

        unselectedIconTint = ResourcesCompat.getColor(context.resources, R.color.gray_200, null)
        selectedIconTint = ResourcesCompat.getColor(context.resources, R.color.gray_500, null)

        // Anti-aliasing smooths the circle's edge. The paint color is the only state that
        // setFocused and setUnfocused change on it.
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = unselectedBackgroundColor
        }

        // Applies the unfocused colors at creation, so the icon is styled before any focus event.
        setUnfocused()
    }


    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        if (gainFocus) {
            //set new style
            setFocused()
        } else {
            //go back to unfocused
            setUnfocused()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Centers the circle in the measured box with a radius of half the height; a 48x48 view
        // gives center (24,24) and radius 24. A view wider than it is tall leaves gaps at the
        // sides. Drawing before super.onDraw keeps the icon above the circle.
        canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, measuredHeight / 2f, backgroundPaint)
        super.onDraw(canvas)
    }

    private fun setFocused() {
        backgroundPaint.color = selectedBackgroundColor
        // The color filter tints the icon image, and the new circle color shows at the next draw.
        setColorFilter(selectedIconTint)
    }

    private fun setUnfocused() {
        backgroundPaint.color = unselectedBackgroundColor
        setColorFilter(unselectedIconTint)
    }

}
