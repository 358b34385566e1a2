/*
 * Draws a centered, padded text button with two looks. setHighlight gives light text over a filled
 * rounded rectangle, and clearHighlight gives gray text with no fill. Every constructor ends in
 * init, which reads sizes and colors from resources, sets fixed-height layout params and starts
 * the view unhighlighted. onDraw reads the one flag that the two state methods toggle, so each of
 * them calls invalidate to get a redraw. Nothing in the class reacts to focus on its own, so
 * callers decide when to switch the look.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

/**
 * Button shown when requesting action from the user.
 * Style displayed depends on the highlight state.
 * Derived from TextView to appropriately display localized text.
 */
public class PrimaryButton extends TextView {

    private static final int FULLY_VIS_ALPHA = 255;
    private static final int INVIS_ALPHA = 0;

    // Styling fields
    private int mCornerRadiusPX;
    /**
     * Copied into mBackgroundPaint once in init, so assigning this field later would not recolor
     * the fill.
     */
    @ColorInt
    private int mFocusedBackgroundColor;
    @ColorInt
    private int mFocusedTextColor;
    @ColorInt
    private int mUnfocusedTextColor;

    // Drawing fields
    private boolean mShouldDrawBackground = false;
    /**
     * Anti-aliased so the curved corners of the fill render without jagged edges.
     */
    private Paint mBackgroundPaint;


    public PrimaryButton(@NonNull Context context) {
        super(context);
        init();
    }

    public PrimaryButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrimaryButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PrimaryButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Whole-pixel radius, used as both the x and y corner radius in onDraw.
        mCornerRadiusPX = getResources().getDimensionPixelSize(R.dimen.primary_button_corner_radius);
        mFocusedBackgroundColor = getResources().getColor(R.color.darkest_gray);
        mUnfocusedTextColor = getResources().getColor(R.color.gray_200);
        mFocusedTextColor = getResources().getColor(R.color.lightest_gray);

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create(getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        // Uses COMPLEX_UNIT_PX because getDimension already returns pixels; the default scaled
        // unit would convert the value a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.primary_button_text_size));

        // Width follows the text while height is pinned to the line-height dimension. A parent
        // that supplies its own layout params when adding the view replaces these.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            getResources().getDimensionPixelSize(R.dimen.primary_button_line_height)
        );
        setLayoutParams(layoutParams);

        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.primary_button_padding_left_right);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.primary_button_padding_top_bottom);
        // The same inset is used on both sides horizontally and on both top and bottom, so the
        // text stays centered inside the fill.
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(mFocusedBackgroundColor);
        // Leaves the view in the plain state; this call is also the only place in init that
        // applies the unfocused text color.
        clearHighlight();
    }

    public void setHighlight() {
        setTextColor(mFocusedTextColor);
        mShouldDrawBackground = true;
        // The text color change alone does not guarantee a redraw here, and onDraw must run again
        // to add the rounded fill.
        invalidate();
    }

    public void clearHighlight() {
        setTextColor(mUnfocusedTextColor);
        mShouldDrawBackground = false;
        // Requests a redraw so onDraw runs with the flag false and skips the fill.
        invalidate();
    }

    @Override
    public View focusSearch(int direction) {
        View v = super.focusSearch(direction);
        // The default candidate from the superclass goes to FocusHelper together with this view
        // and the direction, and whatever it returns is used as the next focus target.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShouldDrawBackground) {
            // Painted before super.onDraw so the text lands on top. It spans the full measured
            // size, padding included. For example, a 200 by 60 button with an 8 px radius gets a
            // fill from (0,0) to (200,60) with 8 px round corners.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mCornerRadiusPX, mCornerRadiusPX, mBackgroundPaint);
        }
        super.onDraw(canvas);
    }
}
