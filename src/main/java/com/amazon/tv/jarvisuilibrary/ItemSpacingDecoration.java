/*
 * Gives each grid item horizontal offsets from its column and a bottom gap of the full spacing,
 * with no top gap.
 */
package com.amazon.tv.jarvisuilibrary;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Grid item spacing decoration
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;

    public ItemSpacingDecoration(int spanCount, int spacingPx) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // With spanCount 3 and spacing 30, column 0 gets left 0 and right 10, column 1 gets left
        // 20 and right 20, and column 2 gets left 10 and right 30.
        int column = position % mSpanCount;
        int spacing = mSpacing;
        if (position % mSpanCount != 0) {
            outRect.left = spacing - column * spacing / mSpanCount;
        }
        outRect.right = (column + 1) * spacing / mSpanCount;

        outRect.bottom = spacing;
    }
}
