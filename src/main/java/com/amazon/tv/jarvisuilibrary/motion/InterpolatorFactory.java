package com.amazon.tv.jarvisuilibrary.motion;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Creates the library's motion curves by name, a new instance on every call.
 */
public final class InterpolatorFactory {

    public enum InterpolatorType {
        DECELERATE,
        ACCELERATE_DECELERATE,
        LINEAR,
        DECELERATE_1,
        BORDER_STARTUP_ANIMATION
    }

    /**
     * The border start-up phase turns 36 degrees in 1000 ms and hands over to a steady turn of
     * 360 degrees in 6000 ms. t^(5/3) starts from rest and ends at 5/3 of the average speed,
     * which is the steady speed, so the hand-over shows no jump.
     */
    private static final float BORDER_STARTUP_ACCELERATION = 5f / 6f;

    private InterpolatorFactory() {
    }

    @NonNull
    public static Interpolator create(@NonNull InterpolatorType type) {
        switch (type) {
            case DECELERATE:
                // Fast start, long settle: the standard decelerating curve.
                return PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f);
            case ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
            case DECELERATE_1:
                return new DecelerateInterpolator(1f);
            case BORDER_STARTUP_ANIMATION:
                return new AccelerateInterpolator(BORDER_STARTUP_ACCELERATION);
            case LINEAR:
            default:
                return new LinearInterpolator();
        }
    }
}
