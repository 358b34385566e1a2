package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R;

/**
 * A view that will blur the content that is underneath this view.
 */
public class BlurView extends FrameLayout {
    private static final String TAG = BlurView.class.getSimpleName();

    @ColorInt
    private int mOverlayColor;
    private Bitmap mBitmapToBlur, mBlurredBitmap;
    private Canvas mBlurringCanvas;
    private RenderScript mRenderScript;
    private ScriptIntrinsicBlur mIntrinsicBlur;
    private Allocation mBlurInput, mBlurOutput;
    private int mBlurViewWidth, mBlurViewHeight;
    private boolean mDownSampleFactorChanged;
    private int mDownsampleFactor; // default 8
    private int[] mBlurViewLocation, mSourceViewLocation;

    private View mSourceView;
    private ViewTreeObserver mSourceViewTreeObserver;

    /**
     * This runs before every draw of the source view's tree. Returning true lets that draw
     * proceed.
     */
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            // only invalidate if the source view's contents have changed.
            if (mSourceView.isDirty()){
                invalidate();
            }
            return true;
        }
    };

    /**
     * Constructor
     * @param context the context this view is running in
     */
    public BlurView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     * @param context the context this view is running in
     * @param attrs attibute set for this viewgroup
     */
    public BlurView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlurView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BlurView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Initialize the BlurView.
     * @param context the context that this view is running in.
     */
    private void init(Context context) {
        // A FrameLayout skips onDraw unless told otherwise, and this view draws the blur there.
        setWillNotDraw(false);
        mOverlayColor = context.getResources().getColor(R.color.blur_default_color);
        mDownsampleFactor = 8;

        mBlurViewLocation = new int[2];
        mSourceViewLocation = new int[2];
    }

    /**
     * Sets the source view, i.e. the view to blur.
     *
     * @param view the view we should blur
     */
    public void setSourceView(@NonNull View view) {
        // A null view is logged and ignored, so the previous source and its listener stay in
        // place.
        if (null == view) {
            Log.e(TAG, "Got a null view.");
        } else {
            // The listener is removed from the old source's observer first, so the previous source
            // no longer triggers redraws. An observer taken before the source was attached is dead
            // once it is, and its listeners are then in the observer the source has now.
            if (null != mSourceViewTreeObserver) {
                (mSourceViewTreeObserver.isAlive() ? mSourceViewTreeObserver : mSourceView.getViewTreeObserver())
                        .removeOnPreDrawListener(mPreDrawListener);
            }
            mSourceView = view;
            mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
            mSourceViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
        }
    }

    @SuppressWarnings("unused")
    public void setDownsampleFactor(int df) {
        // Changing downsample factor could force a change in input Bitmap size. Flagging this is
        // required so that the input bitmap buffer can be reallocated to the right size.
        mDownsampleFactor = df;
        // The flag forces prepare() to rebuild even when the view size is unchanged.
        mDownSampleFactorChanged = true;
    }

    @SuppressWarnings("unused")
    public void setOverlayColor(@ColorInt int color) {
        mOverlayColor = color;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RenderScript and the blur script exist only while this view is attached. prepare() and
        // onDraw() use them.
        mRenderScript = RenderScript.create(getContext());
        mIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        // The source's pre-draw listener, removed at detach, is added again.
        if (mSourceView != null && mSourceViewTreeObserver == null) {
            mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
            mSourceViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clean up observers and resources we will no longer need
        if (mSourceViewTreeObserver != null) {
            // As in setSourceView, a dead observer's listeners are in the source's current one.
            (mSourceViewTreeObserver.isAlive() ? mSourceViewTreeObserver : mSourceView.getViewTreeObserver())
                    .removeOnPreDrawListener(mPreDrawListener);
            mSourceViewTreeObserver = null;
        }
        if (mRenderScript != null) {
            // The RenderScript context is destroyed here and created again on the next attach.
            mRenderScript.destroy();
            // Its allocations go with it, so the next prepare() builds them on the new context.
            mBlurringCanvas = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // skip drawing this view into its own blur buffer
        if (canvas != mBlurringCanvas) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mSourceView) {
            if (prepare()) {
                // Fill with the source view's background color, or transparent if it has none
                if (mSourceView.getBackground() instanceof ColorDrawable) {
                    mBitmapToBlur
                            .eraseColor(((ColorDrawable) mSourceView.getBackground()).getColor());
                } else {
                    mBitmapToBlur.eraseColor(Color.TRANSPARENT);
                }

                // remember where the source view is on the screen.
                mSourceView.getLocationOnScreen(mSourceViewLocation);
                getLocationOnScreen(mBlurViewLocation);

                // draw the source view into a bitmap
                mBlurringCanvas.save();
                // The offset is the source's screen position minus this view's, so the content
                // under this view lands at the bitmap origin. For example, a source at (0,0) and
                // this view at (100,50) translate by (-100,-50), then the canvas shrinks that by
                // the downsample factor.
                mBlurringCanvas.translate(mSourceViewLocation[0] - mBlurViewLocation[0], mSourceViewLocation[1] - mBlurViewLocation[1]);
                mSourceView.draw(mBlurringCanvas);

                // blur the bitmap
                mBlurInput.copyFrom(mBitmapToBlur);
                mIntrinsicBlur.setInput(mBlurInput);
                mIntrinsicBlur.forEach(mBlurOutput);
                // copy out the result
                mBlurOutput.copyTo(mBlurredBitmap);

                // finally, draw the resized, blurred bitmap on this view
                canvas.save();
                // This undoes the downsampling. At factor 8, a 1920x1080 view blurs a 240x135
                // bitmap, which is drawn 8x larger.
                canvas.scale(mDownsampleFactor, mDownsampleFactor);
                canvas.drawBitmap(mBlurredBitmap, 0, 0, null);
                canvas.restore();

                // clean up and return the translation.
                mBlurringCanvas.restore();
            }
        } else {
            // With no source view, only the overlay colour is drawn. The blurred path does not use
            // it.
            canvas.drawColor(mOverlayColor);
        }
    }

    /**
     * Buffers are rebuilt on first use, after a detach, after a downsample change, or on a size
     * change. It returns false only if a bitmap cannot be created. Integer division truncates: a
     * width of 1003 at factor 8 gives 125, which covers 1000 px once scaled back.
     */
    protected boolean prepare() {
        final int width = getWidth();
        final int height = getHeight();

        if (mBlurringCanvas == null || mDownSampleFactorChanged
                || mBlurViewWidth != width
                || mBlurViewHeight != height) {

            mDownSampleFactorChanged = false;

            mBlurViewWidth = width;
            mBlurViewHeight = height;

            int scaledWidth = width / mDownsampleFactor;
            int scaledHeight = height / mDownsampleFactor;

            // Bitmaps are reallocated only when the scaled size differs. The allocations and
            // canvas below are rebuilt on every pass through this block.
            if (mBlurredBitmap == null
                    || mBlurredBitmap.getWidth() != scaledWidth
                    || mBlurredBitmap.getHeight() != scaledHeight) {

                if (mBitmapToBlur != null) {
                    mBitmapToBlur.recycle();
                }
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth,
                        scaledHeight,
                        Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }

                if (mBlurredBitmap != null) {
                    mBlurredBitmap.recycle();
                }
                mBlurredBitmap = Bitmap.createBitmap(scaledWidth,
                        scaledHeight,
                        Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }
            }

            // The input allocation is bound to mBitmapToBlur, so it must be recreated whenever
            // that bitmap is replaced.
            mBlurInput = Allocation.createFromBitmap(mRenderScript, mBitmapToBlur,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());

            mBlurringCanvas = new Canvas(mBitmapToBlur);
            // Scaling down lets the source draw at full coordinates into the smaller bitmap.
            mBlurringCanvas.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);
        }
        return true;
    }
}
