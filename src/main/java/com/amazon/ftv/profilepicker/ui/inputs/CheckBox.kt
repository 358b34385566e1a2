/*
 * A fixed-size, button-styled TextView that works as a check box. onSelected shows or removes a
 * tinted check icon at the end, sets the matching end padding and sets the accessibility
 * description. onFocusChanged then retints the icon by focus while selected, and dims the view
 * when it is disabled and unfocused. init loads every size, color, font and alpha from resources,
 * and each constructor calls it, so selectedIcon is set before onSelected or any focus change uses
 * it.
 */
package com.amazon.ftv.profilepicker.ui.inputs

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.utils.setTextSizeFromResource

class CheckBox : TextView {
    private lateinit var selectedIcon: Drawable
    @ColorInt
    private var selectedIconTint: Int = 0
    @ColorInt
    private var defaultIconTint: Int = 0
    private var paddingWithDrawable: Int = 0

    private var disabledAlpha: Float = 0.5f
    private var defaultAlpha: Float = 1f

    /**
     * Only affects alpha in onFocusChanged; it does not block selection, and a change shows only
     * at the next focus change.
     */
    var isDisabled: Boolean = false

    constructor(context: Context): super(context) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        init(context)
    }


    private fun init(context: Context) {
        // The !! throws during construction if the drawable cannot be loaded.
        selectedIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_done, null)!!

        val height = context.resources.getDimensionPixelSize(R.dimen.button_height)
        val width = context.resources.getDimensionPixelSize(R.dimen.long_button_width)
        val layoutParams = ViewGroup.LayoutParams(width, height)
        setLayoutParams(layoutParams)
        setGravity(Gravity.CENTER)
        typeface = Typeface.create(context.resources.getString(R.string.amazon_ember_display_regular), Typeface.NORMAL)

        background = ResourcesCompat.getDrawable(resources, R.drawable.button, null)
        setTextColor(ResourcesCompat.getColorStateList(resources, R.color.button_text, null))
        setTextSizeFromResource(R.dimen.name_field_text_size)

        defaultIconTint = ResourcesCompat.getColor(resources, R.color.lightest_gray, null)
        selectedIconTint = ResourcesCompat.getColor(resources, R.color.gray_500, null)
        compoundDrawablePadding = resources.getDimension(R.dimen.check_box_drawable_padding).toInt()
        paddingWithDrawable = resources.getDimension(R.dimen.check_box_padding_end_with_drawable).toInt()

        disabledAlpha = ResourcesCompat.getFloat(resources, R.dimen.checkbox_disabled_alpha)
        defaultAlpha = ResourcesCompat.getFloat(resources, R.dimen.default_alpha)
    }

    /**
     * Selecting always applies the focused tint whatever the current focus. All padding is reset,
     * so any padding set in XML is replaced, and end padding is kept only while the icon is shown.
     */
    fun onSelected(isSelected: Boolean) {
        this.isSelected = isSelected

        if (this.isSelected) {
            selectedIcon.setTint(selectedIconTint)
            setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null)
            setPadding(0, 0, paddingWithDrawable, 0)
            contentDescription = context.resources.getString(R.string.kid_checkbox_checked)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            setPadding(0, 0, 0, 0)
            contentDescription = context.resources.getString(R.string.kid_checkbox_unchecked)
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // An unselected view has no icon, so its tint is left alone.
        if (focused && isSelected) {
            selectedIcon.setTint(selectedIconTint)
        } else if (!focused && isSelected) {
            selectedIcon.setTint(defaultIconTint)
        }
        // A disabled, unfocused view uses disabledAlpha. A focused one uses defaultAlpha even when
        // disabled, so the item under focus stays fully visible.
        alpha = if (isDisabled && !focused) disabledAlpha else defaultAlpha
    }
}
