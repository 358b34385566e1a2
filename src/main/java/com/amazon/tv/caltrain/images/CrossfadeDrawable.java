/*
 * Layers a source and a target drawable and, once started, fades the source out while fading the
 * target in, driven entirely by draw calls. start() arms the transition and the first draw records
 * the start time. Later draws compute alphas from the elapsed time and keep invalidating until the
 * fade-out completes. The state then stays done, showing only the target. reset() and release()
 * return it to showing only the source.
 */
package com.amazon.tv.caltrain.images;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.amazon.tv.caltrain.images.cache.Releasable;

public class CrossfadeDrawable extends LayerDrawable implements Releasable {

    private static final int TRANSITION_NONE = 0;
    private static final int TRANSITION_STARTING = 1;
    private static final int TRANSITION_RUNNING = 2;
    private static final int TRANSITION_DONE = 3;
    private static final int MAX_ALPHA = 255;

    private final Drawable mSource;
    private final Drawable mTarget;

    private int mFadeOutDelay;
    private int mFadeOutDuration;
    private int mFadeInDuration; // zero for no fade in animation

    private int mTransitionState = TRANSITION_NONE;
    /**
     * Set from uptimeMillis on the first draw after start(); elapsed time is measured against it.
     */
    private long mStartTimeMillis;

    public CrossfadeDrawable(@NonNull Drawable source, @NonNull Drawable target) {
        super(new Drawable[]{source, target});
        mSource = source;
        mTarget = target;
    }

    public Drawable getSourceDrawable() {
        return mSource;
    }

    public Drawable getTargetDrawable() {
        return mTarget;
    }

    public void start(int fadeInDuration, int fadeOutDuration, int fadeOutDelay) {
        mFadeInDuration = fadeInDuration;
        mFadeOutDuration = fadeOutDuration;
        mFadeOutDelay = fadeOutDelay;
        mTransitionState = TRANSITION_STARTING;
        invalidateSelf();
    }

    public void reset() {
        mTransitionState = TRANSITION_NONE;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Stays true in the none and done states, so those draws request no further frame.
        boolean done = true;

        int sourceAlpha = MAX_ALPHA;
        int targetAlpha = 0;

        switch (mTransitionState) {
            case TRANSITION_STARTING:
                // The starting frame only records the clock and draws the source at full alpha;
                // fading begins on the next frame.
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = TRANSITION_RUNNING;
                break;

            case TRANSITION_RUNNING:
                if (mStartTimeMillis >= 0) {
                    float normalizedFadeOutTime;
                    float normalizedFadeInTime;
                    float fadeOutProgress;
                    float fadeInProgress;
                    double elapsedTime = SystemClock.uptimeMillis() - mStartTimeMillis;

                    // Example with delay 100, fade-out 200 and fade-in 300, at elapsed 200:
                    // fade-out time is (200-100)/200 = 0.5, eased to 0.25, giving source alpha
                    // round(0.75*255) = 191. Fade-in time is 0.667, eased to 1-0.333² ≈ 0.889,
                    // giving target alpha 227.
                    if (elapsedTime < mFadeOutDelay) {
                        normalizedFadeOutTime = 0.0f;
                    } else {
                        if (mFadeOutDuration > 0) {
                            normalizedFadeOutTime = (float) ((elapsedTime - mFadeOutDelay) / mFadeOutDuration);
                        } else {
                            // No fade-out duration: the source is gone at once after the delay.
                            normalizedFadeOutTime = 1.0f;
                        }
                    }

                    if (mFadeInDuration > 0) {
                        normalizedFadeInTime = (float) (elapsedTime / mFadeInDuration);
                    } else {
                        normalizedFadeInTime = 1.0f;
                    }

                    // Completion depends only on the fade-out. A fade-in that outlasts delay plus
                    // fade-out is cut short, because the done state draws the target at full
                    // alpha.
                    done = normalizedFadeOutTime >= 1.0f;

                    fadeOutProgress = remapFadeOutProgress(Math.min(normalizedFadeOutTime, 1.0f));
                    fadeInProgress = remapFadeInProgress(Math.min(normalizedFadeInTime, 1.0f));

                    sourceAlpha = Math.round((1.0f - fadeOutProgress) * MAX_ALPHA);
                    targetAlpha = Math.round(fadeInProgress * MAX_ALPHA);
                }
                break;

            case TRANSITION_DONE:
                sourceAlpha = 0;
                targetAlpha = MAX_ALPHA;
                break;

            case TRANSITION_NONE:
            default:
        }

        // Each layer's alpha is set only for its own draw and then restored, so the layer keeps
        // its previous alpha afterwards. A layer with zero alpha is not drawn.
        if (sourceAlpha > 0) {
            int prev = mSource.getAlpha();
            mSource.setAlpha(sourceAlpha);
            mSource.draw(canvas);
            mSource.setAlpha(prev);
        }

        if (targetAlpha > 0) {
            int prev = mTarget.getAlpha();
            mTarget.setAlpha(targetAlpha);
            mTarget.draw(canvas);
            mTarget.setAlpha(prev);
        }

        if (!done) {
            invalidateSelf();
        } else {
            // One more frame is requested when leaving the running state, so the next draw paints
            // the final state with only the target at full alpha.
            if (mTransitionState == TRANSITION_RUNNING) {
                invalidateSelf();
            }
            mTransitionState = TRANSITION_DONE;
        }
    }

    @Override
    public void release() {
        if (mSource instanceof Releasable) {
            ((Releasable)mSource).release();
        }
        if (mTarget instanceof Releasable) {
            ((Releasable)mTarget).release();
        }

        // Only the transition state is reset; the durations and the layers are kept.
        mTransitionState = TRANSITION_NONE;
    }

    /**
     * This maps linear progress of a fade-in animation into a quadratic ease out animation.
     */
    protected float remapFadeInProgress(float progress) {
        return 1.0f - (1.0f - progress) * (1.0f - progress);
    }

    /**
     * This maps linear progress of a fade-out animation into a quadratic ease in animation.
     */
    protected float remapFadeOutProgress(float progress) {
        return progress * progress;
    }
}
