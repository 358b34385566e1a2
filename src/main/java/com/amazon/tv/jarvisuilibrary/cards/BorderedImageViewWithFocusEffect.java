package com.amazon.tv.jarvisuilibrary.cards;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.tv.jarvisuilibrary.ViewUtil;

/**
 * An extension of BorderedImageView, which directly listens to focus change and accordingly
 * scales the view and sets its selection level.
 */

public class BorderedImageViewWithFocusEffect extends BorderedImageView {

    /**
     * 0 falls under the 0.01 threshold, so no border is drawn. 1 is a full border.
     */
    private static final float SELECTION_LEVEL_UNFOCUS = 0F;
    private static final float SELECTION_LEVEL_FOCUS = 1F;

    public BorderedImageViewWithFocusEffect(final Context context) {
        super(context);
    }

    public BorderedImageViewWithFocusEffect(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedImageViewWithFocusEffect(final Context context, final AttributeSet attrs,
                                            final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scales the view with elevation and shows the border when focused; hides the border and
     * re-enables outline clipping when focus is lost.
     *
     * @param gainFocus             view is focused
     * @param direction             direction of the focus move
     * @param previouslyFocusedRect rectangle of the previously focused view
     */
    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction,
                                  final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        ViewUtil.scaleViewWithElevation(gainFocus, getWidth(), getHeight(), this);

        // Focus jumps straight to 1. Since that is at least any earlier level, the border draws on
        // the next frame.
        if (gainFocus) {
            setSelectionLevel(SELECTION_LEVEL_FOCUS);
        } else {
            setSelectionLevel(SELECTION_LEVEL_UNFOCUS);
            // Needed because BorderedImageView.dispatchDraw skips all its work at level 0. Without
            // this, clipping would stay disabled after the border was last drawn.
            setClipToOutline(true);
        }
    }
}
