/*
 * Defines a Button whose width comes from the long_button_width dimension and whose height comes
 * from button_height, both read from the view's own context in every constructor. Each constructor
 * first runs the base constructor, which already calls init and applies the styling, and only then
 * assigns these two fields.
 */
package com.amazon.ftv.profilepicker.ui.buttons

import android.content.Context
import android.util.AttributeSet

import com.amazon.ftv.profilepicker.R

class LongButton : Button {

    override val buttonHeight: Int
    override val buttonWidth: Int
    constructor(context: Context) : super(context) {
        buttonHeight = getContext().resources.getDimensionPixelSize(R.dimen.button_height)
        buttonWidth = getContext().resources.getDimensionPixelSize(R.dimen.long_button_width)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        buttonHeight = getContext().resources.getDimensionPixelSize(R.dimen.button_height)
        buttonWidth = getContext().resources.getDimensionPixelSize(R.dimen.long_button_width)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        buttonHeight = getContext().resources.getDimensionPixelSize(R.dimen.button_height)
        buttonWidth = getContext().resources.getDimensionPixelSize(R.dimen.long_button_width)
    }

}
