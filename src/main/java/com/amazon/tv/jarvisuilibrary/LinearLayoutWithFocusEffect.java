/*
 * A focusable LinearLayout with rounded corners that scales up with elevation on focus and draws a
 * border over its children through an IBorderHelper. The helper is chosen from the jvBorderStyle
 * attribute. Focus changes set a selection level of 1 or 0. dispatchDraw reads that level and the
 * click level to decide whether to draw the border and whether to clip to the rounded outline. A
 * delayed runnable on a main-thread Handler starts the helper's border animation while focus is
 * held, and stopBorderAnimation cancels both.
 */
package com.amazon.tv.jarvisuilibrary;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.tv.jarvisuilibrary.cards.BorderHelperProvider;
import com.amazon.tv.jarvisuilibrary.cards.IBorderHelper;
import com.amazon.tv.jarvisuilibrary.cards.IBorderedView;

public class LinearLayoutWithFocusEffect extends LinearLayout implements IBorderedView {
    private static final float SELECTION_LEVEL_SELECTED = 1.f;
    private static final float SELECTION_LEVEL_UNSELECTED = 0.f;
    /**
     * Level changes smaller than this trigger no redraw, and levels at or below it count as
     * unselected.
     */
    private static final float EPSILON = 0.01f;

    /**
     * Level at which the border was last actually drawn, compared in dispatchDraw.
     */
    private float mLastRenderedSelectionLevel = SELECTION_LEVEL_UNSELECTED;
    /**
     * Selection level seen on the previous dispatchDraw, used to tell a rising level from a
     * falling one.
     */
    private float mPreSelectionLevel = SELECTION_LEVEL_UNSELECTED;
    private float mSelectionLevel = SELECTION_LEVEL_UNSELECTED;
    private float mClickLevel = SELECTION_LEVEL_UNSELECTED;

    private IBorderHelper mBorderHelper;
    private int mBorderStyle;
    protected Runnable mBorderAnimationRunnable;
    /**
     * Bound to the main Looper, so the border runnable runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int NO_DEFINED_STYLE = 0;


    public LinearLayoutWithFocusEffect(Context context) {
        super(context);
        init(null, NO_DEFINED_STYLE, context);
    }

    public LinearLayoutWithFocusEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, NO_DEFINED_STYLE, context);
    }

    public LinearLayoutWithFocusEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    public LinearLayoutWithFocusEffect(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyleRes, context);
    }

    /**
     * Initialize the attributes for this layout
     *
     * @param attrs   Read-only access to the attributes that are specified in the XML file
     * @param defStyle Resource ID of the default style. A distinction over which to use the default
     *                style or the XML defined style
     */
    private void init(@Nullable AttributeSet attrs, int defStyle, @NonNull Context context) {
        // Style 1 is used when there are no attributes or the attribute is absent.
        int borderStyle = 1;
        if (attrs != null) {
            final TypedArray typeArray = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.lbBorderedImageView,
                    defStyle, 0);
            if (typeArray.hasValue(R.styleable.lbBorderedImageView_jvBorderStyle)) {
                borderStyle = typeArray.getInt(R.styleable.lbBorderedImageView_jvBorderStyle, 1);
            }

            // Returns the TypedArray to its pool; it must not be read after this.
            typeArray.recycle();
        }
        setBorderStyle(borderStyle);
        setFocusable(true);

        ViewUtil.roundViewCorner(getContext(), this);

        // The helper is picked once here from the resolved style; a later setBorderStyle only
        // changes what getBorderStyle returns.
        mBorderHelper = BorderHelperProvider.getInstance().get(borderStyle, (Application) context.getApplicationContext());
    }

    /**
     * Set the border style for this view
     *
     * @param value The border style
     */
    @Override
    public void setBorderStyle(int value) {
        mBorderStyle = value;
    }

    protected void startBorderAnimation() {
        if (hasFocus()) {
            // Created once and reused, so removeCallbacks in stopBorderAnimation matches the same
            // instance that was posted.
            if (mBorderAnimationRunnable == null) {
                mBorderAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Focus is checked again when the delay ends, since it may have moved away
                        // in the meantime.
                        if (mBorderHelper != null && hasFocus()) {
                            mBorderHelper.startBorderAnimation(LinearLayoutWithFocusEffect.this);
                        }
                    }
                };
            }
            mHandler.postDelayed(mBorderAnimationRunnable, DEFAULT_ANIMATION_IDLE_DURATION);
        }
    }

    protected void stopBorderAnimation() {
        if (mBorderHelper != null) {
            mBorderHelper.stopBorderAnimation(this);
        }
        if (mBorderAnimationRunnable != null) {
            mHandler.removeCallbacks(mBorderAnimationRunnable);
        }
    }

    /**
     * Get the border style for this view
     *
     * @return The border style
     */
    @Override
    public int getBorderStyle() {
        return mBorderStyle;
    }


    @Override
    public void setSelectionLevel(@FloatRange(from = 0.0, to = 1.0) float selectionLevel) {
        // Only a change above EPSILON schedules a redraw for the next animation frame; the new
        // value is stored either way.
        if (Math.abs(mSelectionLevel - selectionLevel) > EPSILON) {
            postInvalidateOnAnimation();
        }
        mSelectionLevel = selectionLevel;
    }

    @Override
    public void setClickLevel(@FloatRange(from = 0.0, to = 1.0) float clickLevel) {
        // Unlike the selection level, a click level change redraws with invalidate rather than
        // waiting for the next animation frame.
        if (Math.abs(mClickLevel - clickLevel) > EPSILON) {
            invalidate();
        }
        mClickLevel = clickLevel;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        ViewUtil.scaleViewWithElevation(gainFocus, getWidth(), getHeight(), this);
        if (gainFocus) {
            setSelectionLevel(SELECTION_LEVEL_SELECTED);
        } else {
            setSelectionLevel(SELECTION_LEVEL_UNSELECTED);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas); // draw the content first so the overlay is on top
        if (mSelectionLevel > EPSILON) {
            // Outline clipping is off while selected so the rounded outline does not cut the
            // border; it returns once the level drops to EPSILON or below.
            setClipToOutline(false);
            // cheating here. Ideally we shouldn't rely on diff with last rendered level
            if (mSelectionLevel >= mPreSelectionLevel ||
                    Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) < EPSILON) {
                // Drawn when the level is rising or steady against the previous frame, or within
                // EPSILON of the last drawn level; a drop from 1 to 0.6 fails both tests, so that
                // frame shows no border.
                mBorderHelper.drawBorder(mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }
        } else {
            if (!this.getClipToOutline()) {
                setClipToOutline(true);
            }
        }
        // Recorded on every draw, selected or not, so the next frame compares against this one.
        mPreSelectionLevel = mSelectionLevel;

    }

}
