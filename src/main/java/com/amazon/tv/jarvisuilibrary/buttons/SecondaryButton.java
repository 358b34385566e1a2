/*
 * Single-line text button that restyles itself on focus. onFocusChanged calls setHighlight when
 * focus is gained and clearHighlight when it is lost. Each call swaps between two prebuilt rounded
 * backgrounds and two text colors. init builds both drawables once, sets the typeface, text size,
 * padding and a fixed-height layout, and then starts in the cleared state. All state lives in the
 * current background and text color, so no flag or custom drawing is needed.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
public class SecondaryButton extends TextView {


    /**
     * Both backgrounds are built once in init, share one corner radius and are reused on every
     * focus change instead of being recreated.
     */
    private GradientDrawable mUnfocusedBackground;
    private GradientDrawable mFocusedBackground;

    public SecondaryButton(Context context) {
        super(context);
        init(context);
    }

    public SecondaryButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecondaryButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SecondaryButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        int cornerRadiusPX = getResources().getDimensionPixelSize(R.dimen.secondary_button_corner_radius);
        // Focused fill is a two-stop vertical gradient, with the first color at the top blending
        // into the second at the bottom.
        mFocusedBackground = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {
                getResources().getColor(R.color.secondary_button_start_color),
                getResources().getColor(R.color.gray_100)
            });
        // Rounds all four corners by the same radius read from resources above.
        mFocusedBackground.setCornerRadius(cornerRadiusPX);

        // Unfocused fill is a solid color made with the no-argument constructor and then setColor,
        // with no gradient.
        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius(cornerRadiusPX);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create(getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        // Uses COMPLEX_UNIT_PX because getDimension already returns pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.secondary_button_text_size));
        // With a fixed line height the text must not wrap, so it is kept to one line.
        setSingleLine(true);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.secondary_button_line_height));
        // Height comes from the line-height dimension and width follows the text. A parent that
        // passes its own layout params when adding the view replaces these.
        setLayoutParams(layoutParams);

        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_left_right);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_top_bottom);
        setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        // Applies the unfocused background and text color so a newly created button looks
        // unfocused before any focus event.
        clearHighlight();
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Lets TextView finish its own focus handling before the background and color are swapped.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setHighlight();
        } else {
            clearHighlight();
        }
    }

    /**
     * Public, so callers can force the focused look without focus; the next focus change overrides
     * it either way.
     */
    public void setHighlight() {
        setBackground(mFocusedBackground);
        // The text color is looked up from resources on each call, unlike the backgrounds, which
        // are cached.
        setTextColor(getResources().getColor(R.color.gray_500));
    }

    public void clearHighlight() {
        setBackground(mUnfocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_200));
    }


    @Override
    public View focusSearch(int direction) {
        View v =  super.focusSearch(direction);
        // The superclass candidate goes to FocusHelper with this view and the direction, and its
        // return value decides where focus moves.
        return FocusHelper.focusSearchHonoringOverrides(this, direction, v);
    }

}
