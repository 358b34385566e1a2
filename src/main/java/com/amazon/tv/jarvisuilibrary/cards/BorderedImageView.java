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
import android.widget.ImageView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;

/**
 * The bordered image view class, which can be used to display drawable of an image as well as a
 * border
 */

public class BorderedImageView extends ImageView implements IBorderedView {

    /**
     * Zero means no default style resource.
     */
    private static final int NO_DEFINED_STYLE = 0;
    private static final float EPSILON = 0.01f;

    protected int mBorderStyle;
    protected IBorderHelper mBorderHelper;
    private float mLastRenderedSelectionLevel = 0f;
    private float mSelectionLevel = 0f;
    private float mPreSelectionLevel = 0f;
    private Runnable mBorderAnimationRunnable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private float mClickLevel = 0;

    public BorderedImageView(final Context context) {
        super(context);
        init(null, NO_DEFINED_STYLE, context);
    }

    public BorderedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, NO_DEFINED_STYLE, context);
    }

    public BorderedImageView(final Context context, final AttributeSet attrs,
        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, context);
    }

    public BorderedImageView(final Context context, final AttributeSet attrs,
        final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleRes, context);
    }

    /**
     * Initializes custom attributes from layout XML
     *
     * @param attrs      The attributes of the XML tag that is inflating the view.
     * @param defStyle   An attribute in the current theme that contains a reference to a style
     *                   resource that supplies default values for the view
     * @param appContext Context whose application context is handed to the border helper provider
     */
    private void init(@Nullable final AttributeSet attrs,
                      final int defStyle, @NonNull final Context appContext) {

        // Style 1 is used when the attribute is absent. Any style other than 2 gets the shadow
        // helper.
        int borderStyle = 1;

        if (attrs != null) {
            TypedArray typeArray = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.lbBorderedImageView, defStyle, NO_DEFINED_STYLE);
            if (typeArray.hasValue(R.styleable.lbBorderedImageView_jvBorderStyle)) {
                borderStyle = typeArray.getInt(R.styleable.lbBorderedImageView_jvBorderStyle,
                        1);
            }
            typeArray.recycle();
        }

        setBorderStyle(borderStyle);

        setFocusable(true);

        ViewUtil.roundViewCorner(getContext(), this);

        // The helper is picked from the style resolved here. A later setBorderStyle does not
        // change it.
        mBorderHelper = BorderHelperProvider.getInstance().get(borderStyle, ((Application) appContext.getApplicationContext()));
    }

    @Override
    public void setBorderStyle(final int value) {
        mBorderStyle = value;
    }

    /**
     * Only runs while focused. The helper animation starts 5000 ms later, and only if the view
     * still has focus then. The single runnable lets removeCallbacks cancel every pending post.
     */
    protected void startBorderAnimation() {
        if(hasFocus()) {
            if (mBorderAnimationRunnable == null) {
                mBorderAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mBorderHelper != null && hasFocus()) {
                            mBorderHelper.startBorderAnimation(BorderedImageView.this);
                        }
                    }
                };
            }
            mHandler.postDelayed(mBorderAnimationRunnable, DEFAULT_ANIMATION_IDLE_DURATION);
        }
    }

    /**
     * Stops any running helper animation and cancels a pending start.
     */
    protected void stopBorderAnimation() {
        if (mBorderHelper != null) {
            mBorderHelper.stopBorderAnimation(BorderedImageView.this);
        }

        if (mBorderAnimationRunnable != null) {
            mHandler.removeCallbacks(mBorderAnimationRunnable);
        }
    }

    @Override
    public int getBorderStyle() {
        return mBorderStyle;
    }

    /**
     * Unlike BorderedFrameLayout, this does not reset the click level.
     */
    @Override
    public void setSelectionLevel(@FloatRange(from = 0.0f, to = 1.0f) float selectionLevel) {
        if (Math.abs(mSelectionLevel - selectionLevel) > EPSILON) {
            invalidate();
        }
        mSelectionLevel = selectionLevel;
    }

    @Override
    public void setClickLevel(@FloatRange(from = 0.0f, to = 1.0f) float clickLevel) {
        if (Math.abs(mClickLevel - clickLevel) > EPSILON) {
            invalidate();
        }
        mClickLevel = clickLevel;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // for optimization, prevent drawing border if not necessary
        if (mSelectionLevel > EPSILON) {

            // The border is drawn while rising or steady. While falling it is skipped. Example:
            // after drawing 0.5, a drop to 0.4 is 0.1 away from the last drawn level, so it is not
            // redrawn.
            if (mSelectionLevel >= mPreSelectionLevel || Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) < EPSILON) {
                // Disable outline clipping to allow border drawing.
                if (getClipToOutline()) {
                    setClipToOutline(false);
                }
                mBorderHelper.drawBorder(mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }

            // Once the level starts falling, outline clipping is turned back on.
            if (mSelectionLevel < mPreSelectionLevel) {
                // Enable outline clipping to avoid border drawing outside the view.
                setClipToOutline(true);
            }
        }

        // Kept at rest too, so a rise from zero is not taken for a fall from the old level.
        mPreSelectionLevel = mSelectionLevel;
    }

}
