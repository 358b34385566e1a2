/*
 * Frame layout that draws a selection border over its children, with the painting delegated to an
 * IBorderHelper chosen by border style. setSelectionLevel and setClickLevel store levels from 0 to
 * 1 and request a redraw only when the change exceeds EPSILON. dispatchDraw then draws the border
 * after the children and turns outline clipping off or on around it. startBorderAnimation posts a
 * delayed start on the main-thread Handler, and stopBorderAnimation stops the helper and cancels
 * any pending post.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;

public class BorderedFrameLayout extends FrameLayout implements IBorderedView {

    /**
     * Level changes of 0.01 or less count as no change. For example, 0.50 to 0.505 stores the new
     * value without redrawing.
     */
    private static final float EPSILON = 0.01f;

    private IBorderHelper mBorderHelper;
    private int mBorderStyle;
    /**
     * Selection level at the last actual border draw, used to let a falling level still be drawn
     * once it settles.
     */
    private float mLastRenderedSelectionLevel = 0;
    /**
     * Selection level seen by the previous dispatchDraw, used to tell a rising level from a
     * falling one.
     */
    private float mPreSelectionLevel = 0;
    private float mSelectionLevel = 0;
    private Runnable mBorderAnimationRunnable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private float mClickLevel = 0;

    public BorderedFrameLayout(@NonNull final Context context) {
        super(context);
        init(null, 0, context);
    }

    public BorderedFrameLayout(@NonNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public BorderedFrameLayout(@NonNull final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(@Nullable final AttributeSet attrs, final int defStyle, @NonNull final Context context) {

        // Style 1 applies when there are no attributes or jvBorderStyle is absent.
        int borderStyle = 1;

        if (attrs != null) {
            TypedArray typeArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.lbBorderedImageView, defStyle, 0);
            if (typeArray.hasValue(R.styleable.lbBorderedImageView_jvBorderStyle)) {
                borderStyle = typeArray.getInt(R.styleable.lbBorderedImageView_jvBorderStyle,
                    1);
            }
            typeArray.recycle();
        }

        // Must run before the helper lookup below, which reads mBorderStyle. A later
        // setBorderStyle call does not change the helper chosen here.
        setBorderStyle(borderStyle);

        // ViewGroups are flagged not to draw by default. Clearing the flag lets invalidations
        // repaint this view so the border drawn in dispatchDraw shows.
        setWillNotDraw(false);
        setFocusable(true);

        ViewUtil.roundViewCorner(getContext(), this);

        mBorderHelper = BorderHelperProvider.getInstance().get(mBorderStyle, ((Application) context.getApplicationContext()));
    }

    @Override
    public void setBorderStyle(int value) {
        mBorderStyle = value;
    }

    @Override
    public int getBorderStyle() {
        return mBorderStyle;
    }

    @Override
    public void setSelectionLevel(@FloatRange(from = 0.0f, to = 1.0f) float selectionLevel) {
        // Re-render only when it is necessary.
        if (Math.abs(mSelectionLevel - selectionLevel) > EPSILON) {
            // Only the first level set in a frame needs to schedule the redraw; the draw reads
            // whatever level is stored by then.
            postInvalidateOnAnimation();
        }

        // update mSelectionLevel value since postInvalidateOnAnimation does it asynchronously.
        mSelectionLevel = selectionLevel;
        // reset mClickLevel to initial state.
        mClickLevel = 0;
    }

    @Override
    public void setClickLevel(@FloatRange(from = 0.0f, to = 1.0f) float clickLevel) {
        // Re-render only when it is necessary.
        if (Math.abs(mClickLevel - clickLevel) > EPSILON) {
            invalidate();
        }

        // update mClickLevel value since invalidate() does it asynchronously.
        mClickLevel = clickLevel;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // Draw border only when it is selected.
        if (mSelectionLevel > EPSILON) {

            // Disable outline clipping to allow border drawing.
            setClipToOutline(false);

            // Draws while the level rises or holds. For example, when the previous frame had 0.8
            // and this one has 0.6, the border is skipped. The next frame at 0.6 is not a fall, so
            // it draws again.
            if (mSelectionLevel >= mPreSelectionLevel || Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) < EPSILON) {
                mBorderHelper.drawBorder(mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }
        } else {

            final boolean isOutlineClippingEnabled = getClipToOutline();
            if (!isOutlineClippingEnabled) {
                // Enable outline clipping to avoid border drawing outside the view.
                setClipToOutline(true);
            }
        }

        // Stored on every frame, including unselected ones, so the next frame compares against
        // this frame's level.
        mPreSelectionLevel = mSelectionLevel;
    }

    /**
     * Only a focused view schedules the start. The runnable is created once and reused.
     */
    protected void startBorderAnimation(){
        if(hasFocus()) {
            if (mBorderAnimationRunnable == null) {
                mBorderAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Focus is checked again because it can be lost during the delay.
                        if (mBorderHelper != null && hasFocus()) {
                            mBorderHelper.startBorderAnimation(BorderedFrameLayout.this);
                        }
                    }
                };
            }
            mHandler.postDelayed(mBorderAnimationRunnable, DEFAULT_ANIMATION_IDLE_DURATION);
        }
    }

    protected void stopBorderAnimation(){
        if(mBorderHelper != null) {
            mBorderHelper.stopBorderAnimation(BorderedFrameLayout.this);
        }

        if(mBorderAnimationRunnable != null){
            // removeCallbacks drops every pending post of this runnable, so a start queued earlier
            // cannot fire after the stop.
            mHandler.removeCallbacks(mBorderAnimationRunnable);
        }
    }
}
