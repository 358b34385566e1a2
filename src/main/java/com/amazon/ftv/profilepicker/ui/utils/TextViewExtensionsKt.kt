/*
 * Sets a TextView's text size from a dimension resource.
 */
package com.amazon.ftv.profilepicker.ui.utils

import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.DimenRes

/**
 * Uses pixel units because getDimension already returns pixels, so there is no second scaling.
 */
fun TextView.setTextSizeFromResource(@DimenRes resourceId: Int) =
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resourceId))
