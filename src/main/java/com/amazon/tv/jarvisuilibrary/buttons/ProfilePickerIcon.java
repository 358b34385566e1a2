/*
 * Image view that grows and lifts itself when highlighted and settles back when cleared. init
 * reads the focused and unfocused sizes once. setHighlight raises elevation and turns the size
 * ratios into scale factors for a 333 ms decelerating view-property animation. clearHighlight
 * drops elevation to zero and animates both scales back to 1. Focus search results pass through
 * FocusHelper like the other buttons in this package.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

public class ProfilePickerIcon extends ImageView {

    private static final float ORIGINAL_SCALE = 1.0f;
    private static final int BUTTON_SCALE_DURATION_MS = 333;
    private static final int TRANSLATION_Z_ZERO = 0;

    private int mFocusedZ;
    private float mFocusedHeight;
    private float mFocusedWidth;
    private float mUnfocusedHeight;
    private float mUnfocusedWidth;

    public ProfilePickerIcon(Context context) {
        super(context);
        init(context);
    }

    public ProfilePickerIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfilePickerIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public View focusSearch(int direction) {
        View v =  super.focusSearch(direction);
        // The superclass candidate goes to FocusHelper with this view and the direction, and its
        // return value is used as the focus target.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, v);
    }

    private void init(Context context) {
        // All sizes are read as whole pixels, and the heights and widths are stored as floats so
        // the ratios in setHighlight use float division.
        mFocusedZ = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);
        mFocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_focused_height);
        mFocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_focused_width);
        mUnfocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_unfocused_height);
        mUnfocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_unfocused_width);
    }

    public void setHighlight() {
        // Elevation jumps at once rather than animating, so the shadow changes before the scale-up
        // begins.
        setTranslationZ(mFocusedZ);
        // Scale is focused size over unfocused size. For example, a focused width of 120 and an
        // unfocused width of 100 give scaleX 1.2, applied around the view's pivot.
        animate()
            .scaleX(mFocusedWidth / mUnfocusedWidth)
            .scaleY(mFocusedHeight / mUnfocusedHeight)
            .setDuration(BUTTON_SCALE_DURATION_MS)
            .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE));
    }

    public void clearHighlight() {
        // Elevation drops to zero immediately, while the size returns through the animation below.
        setTranslationZ(TRANSLATION_Z_ZERO);
        animate()
            .scaleX(ORIGINAL_SCALE)
            .scaleY(ORIGINAL_SCALE)
            .start();
    }
}
