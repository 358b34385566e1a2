/*
 * An image view that shows the far field border, forwards its clicks to the parent and passes
 * focus changes to the parent's focus listener while moving its selection level between 0 and 1.
 * Only the two-argument constructor sets up the border style, helper and click forwarding; the
 * other constructors only call super.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A BorderedImageView that uses the far field border style.
 */
public class FarFieldBorderedImageView extends BorderedImageView {
    private static final float SELECTION_LEVEL_UNFOCUS = 0f;
    private static final float SELECTION_LEVEL_FOCUS = 1f;

    public FarFieldBorderedImageView(Context context) {
        super(context);
    }

    public FarFieldBorderedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FarFieldBorderedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Construct an ImageView showing an image with the far field border.
     */
    public FarFieldBorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBorder();
        setupOnClickedListener();
    }

    /**
     * Sets the far field border style and gets the matching IBorderHelper.
     */
    private void setupBorder() {
        // The same value goes to setBorderStyle and to the provider, so the view's style and its
        // helper match.
        final int borderStyle = 2;
        setBorderStyle(borderStyle);
        mBorderHelper = BorderHelperProvider.getInstance().get(
                borderStyle,
                (Application)getContext().getApplicationContext());
    }

    /**
     * Delegates clicks to the parent view's performClick.
     */
    private void setupOnClickedListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent must be a View for this cast to succeed.
                View parent = (View)v.getParent();
                parent.performClick();
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        View parent = (View)getParent();
        // Requires the parent to have a focus change listener set, since its result is used
        // without a null check.
        parent.getOnFocusChangeListener().onFocusChange(this, gainFocus);

        if (gainFocus) {
            setSelectionLevel(SELECTION_LEVEL_FOCUS);
        } else {
            setSelectionLevel(SELECTION_LEVEL_UNFOCUS);
            // Clipping to the outline is turned on when focus is lost and is not turned off when
            // focus returns.
            setClipToOutline(true);
        }
    }
}
