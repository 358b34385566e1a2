package com.amazon.ftv.profilepicker.ui.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacingPx] between neighbouring items of a list or a grid: each item gets half of it on
 * every side.
 */
class SpacingDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val before = spacingPx / 2
        val after = spacingPx - before
        outRect.set(before, before, after, after)
    }
}
