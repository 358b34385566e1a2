/*
 * Draws a gradient rounded-rectangle border whose opacity follows the selection level, and runs a
 * click animation that moves a bordered view's click level from 0 up to 1 and back over 350 ms.
 * drawBorder rebuilds the alpha and a diagonal linear gradient on each call and reuses one shared
 * Paint. playClickAnimation stores one ClickAnimator in the view's tag, so a click while one is
 * running is ignored. The animator's listener recenters the horizontal pivot at start, then
 * restores it, runs the callback and clears the tag at end. cancelClickAnimation drops the
 * callback and reverses the running animator.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.amazon.tv.jarvisuilibrary.R;

class FarFieldBorderHelper implements IBorderHelper {
    private static final float BORDER_THICKNESS_PX = 10;
    /**
     * The stroke is centered on the rectangle's edge, so growing the rectangle by this 5 px puts
     * the stroke's inner edge on the view bounds.
     */
    private static final float HALF_BORDER_THICKNESS = BORDER_THICKNESS_PX/2f;
    private static final int CORNER_RADIUS = 6;
    private static final float MAX_BORDER_ALPHA = .8f;
    /**
     * 0.8 * 255 = 204, the highest alpha the border reaches at full selection.
     */
    private static final float MAX_ARGB_ALPHA = MAX_BORDER_ALPHA*255;
    /**
     * Alpha rounds to 0 when selectionLevel is below about 0.00245 (0.5 / 204), and drawing is
     * skipped then.
     */
    private static final int ALPHA_MINIMUM_TO_DRAW = 1;
    private static final float WIDE_VIEW_THRESHOLD_PX = 500;
    private static final float CLICK_SCALE_DOWN_FLOAT = .1f;
    private static final float CLICK_SCALE_DOWN_WIDE_ITEM_FLOAT = 0.02f;
    /**
     * The alpha here is 0 because drawBorder sets the alpha on every call and the shader supplies
     * the colors.
     */
    private static final int BORDER_COLOR = Color.argb(0, 206, 206, 206);
    private float mTargetScaleDown = CLICK_SCALE_DOWN_FLOAT;
    /**
     * Starts as 10 * 0.1 = 1 px and is recomputed whenever a click animation starts.
     */
    private float mBorderClickTranslation = BORDER_THICKNESS_PX*mTargetScaleDown;
    private static final int CLICK_ANIMATION_LENGTH_MS = 350;

    private LinearGradient mBorderShader;
    private final Paint mBorderPaint;
    /**
     * The view's scaleX captured at click start, used to offset the pivot change, and reset to 1
     * at click end.
     */
    private float mStartingScale = 1.0f;

    /* Instantiation is package private. */
    FarFieldBorderHelper() {
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_THICKNESS_PX);
        mBorderPaint.setColor(BORDER_COLOR);
    }

    @Override
    public void drawBorder(@FloatRange(from = 0, to = 1) float selectionLevel, @FloatRange(from = 0, to = 1) float clickLevel, @NonNull View view, @NonNull Canvas canvas) {
        int height = view.getMeasuredHeight();
        Resources resources = view.getResources();
        int width = view.getMeasuredWidth();
        // Half of the dimension resource, used only for the gradient end points, not for the fixed
        // 10 px stroke.
        float scaledHalfBorderThickness = resources.getDimension(R.dimen.border_width) / 2;

        // For example selectionLevel 0.5 gives round(204 * 0.5) = 102.
        int alpha = Math.round(MAX_ARGB_ALPHA * selectionLevel);
        // The alpha is set even when nothing is drawn, so the paint always holds the current
        // level.
        mBorderPaint.setAlpha(alpha);
        if (alpha >= ALPHA_MINIMUM_TO_DRAW) {
            int startColor = resources.getColor(R.color.border_start_color);
            int endColor = resources.getColor(R.color.border_end_color);
            // With null positions the three colors are spaced evenly, so the gradient runs start,
            // end, start from the bottom-right corner to the top-left.
            int[] colors = {startColor, endColor, startColor};
            float xStartingPos = width + scaledHalfBorderThickness;
            float yStartingPos = height + scaledHalfBorderThickness;
            // Rebuilt on every visible draw because the measured size can change between draws.
            mBorderShader = new LinearGradient(xStartingPos, yStartingPos, -scaledHalfBorderThickness,
                    -scaledHalfBorderThickness, colors, null, Shader.TileMode.CLAMP);
            mBorderPaint.setShader(mBorderShader);
            canvas.drawRoundRect(
                    -HALF_BORDER_THICKNESS,
                    -HALF_BORDER_THICKNESS,
                    width+HALF_BORDER_THICKNESS,
                    height+HALF_BORDER_THICKNESS,
                    CORNER_RADIUS,
                    CORNER_RADIUS,
                    mBorderPaint
            );
        }
    }

    @Override
    public void playClickAnimation(@NonNull IBorderedView view, @Nullable Runnable clickCallback){
        // The tag works as a lock: it is non-null from the start of a click animation until its
        // end listener clears it.
        if(view.getTag(R.id.border_click_animator)==null){
            ClickAnimator clickAnimator = new ClickAnimator(view, clickCallback);
            view.setTag(R.id.border_click_animator, clickAnimator);
            clickAnimator.start();
        }
    }

    @Override
    public void cancelClickAnimation(@NonNull IBorderedView view) {
        ClickAnimator clickAnimator = (ClickAnimator) view.getTag(R.id.border_click_animator);
        if(clickAnimator!=null){
            // Clearing the callback first keeps the click action from running when the reversed
            // animator ends.
            clickAnimator.setClickCallback(null);
            clickAnimator.reverse();
        }
    }

    /* Drives the click level of the clicked view manually rather than through an AnimatorSet. */
    private class ClickAnimator extends ValueAnimator {

        private View mView = null;
        private @Nullable Runnable mCallback;
        private float mStartPivotX;

        ClickAnimator(@NonNull IBorderedView view, @Nullable Runnable callback){
            init(view, callback);
        }

        void setClickCallback(@Nullable Runnable clickCallback){
            mCallback = clickCallback;
        }

        private void init(IBorderedView borderedView, Runnable callback){
            // Going 0 to 1 to 0 makes the click level peak halfway through and finish back at 0.
            setFloatValues(0F, 1F, 0F);
            // The cast requires every IBorderedView passed here to also be a View.
            mView = (View)borderedView;
            mCallback = callback;
            setDuration(CLICK_ANIMATION_LENGTH_MS);
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    ((IBorderedView)mView).setClickLevel(animatedValue);
                }
            });
            addListener(new FarFieldAnimatorListener(borderedView));
        }

        private final class FarFieldAnimatorListener extends AnimatorListenerAdapter{
            private final IBorderedView mBorderedView;

            private FarFieldAnimatorListener(IBorderedView borderedView){
                mBorderedView = borderedView;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mStartingScale = mView.getScaleX();
                // Views at least 500 px wide use 0.02 instead of 0.1.
                mTargetScaleDown = (mView.getWidth() >= WIDE_VIEW_THRESHOLD_PX) ? CLICK_SCALE_DOWN_WIDE_ITEM_FLOAT : CLICK_SCALE_DOWN_FLOAT;
                mBorderClickTranslation = BORDER_THICKNESS_PX * mTargetScaleDown;
                float newPivotX = mView.getWidth()/2f;

                /*Set pivot and compensate for the pivot change to prevent any shift.*/
                mStartPivotX = mView.getPivotX();
                // Moving the pivot by d on a view scaled by s shifts its content by (1 - s) * d,
                // so translating by (s - 1) * d cancels it; width 200, old pivot 0 and scale 1.1
                // give d = 100 and translation 10.
                float pivotShiftX = newPivotX - mStartPivotX;
                mView.setPivotX(newPivotX);
                mView.setTranslationX((mStartingScale-1)*pivotShiftX);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The translation is reset to 0 rather than to its value before the click.
                mView.setTranslationX(0);
                mView.setPivotX(mStartPivotX);
                mStartingScale = 1.0f;
                // The callback runs while the tag is still set, so a playClickAnimation call made
                // from inside it is ignored.
                if(mCallback!=null){
                    mCallback.run();
                }
                removeAllUpdateListeners();
                removeAllListeners();
                mBorderedView.setTag(R.id.border_click_animator, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Both listener kinds are dropped so the view gets no further click level updates;
                // the tag is not cleared here.
                super.onAnimationCancel(animation);
                removeAllUpdateListeners();
                removeAllListeners();
            }
        }
    }

    /**
     * There is no ongoing border animation to pause.
     */
    @Override
    public void stopBorderAnimation(@NonNull IBorderedView view) {
        //NO OP
    }

    /**
     * There is no ongoing border animation to resume.
     */
    @Override
    public void startBorderAnimation(@NonNull IBorderedView view) {
        //NO OP.
    }

    @Override
    public AnimatorSet createClickAnimation(@NonNull IBorderedView view, @Nullable Runnable callback){
        // Clicks are animated through playClickAnimation instead, so no set is built.
        return null;
    }
}
