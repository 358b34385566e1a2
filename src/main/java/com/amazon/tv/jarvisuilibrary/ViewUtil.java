/*
 * Static helpers for how views look on focus and click: focus scale with elevation, rounded or
 * oval outline clipping, radial-gradient spotlight bitmaps, and a two-step click scale animation.
 * The helpers do not call each other. Callers such as the focusable layout combine them.
 */
package com.amazon.tv.jarvisuilibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import androidx.core.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class ViewUtil {
    /**
     * Click animation: 33 ms down to 92% of the starting scale, then 333 ms back to the starting
     * scale (factor 1).
     */
    private static final long ON_CLICK_SCALE_UP_DURATION = 333;
    private static final long ON_CLICK_SCALE_DOWN_DURATION = 33;
    private static final float ON_CLICK_SCALE_UP = 1;
    private static final float ON_CLICK_SCALE_DOWN = 0.92f;

    /**
     * Elevation values set on focus gain and loss by scaleViewWithElevation.
     */
    private static final float ELEVATION_FOCUS = 8;
    private static final float ELEVATION_NOT_FOCUS = 0;
    public static final float SCALE_FACTOR_FOCUS = 1.15f;


    public static void scaleViewWithElevation(boolean gainFocus, int width, int height, View view) {
        // Both scale animations are loaded from resources on each call, and only the one matching
        // the focus change is started, together with the elevation.
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.multirowgriditem_scaleup);
        Animation scaleDownAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.multirowgriditem_scaledown);

        if (gainFocus) {
            view.setElevation(ELEVATION_FOCUS);
            view.startAnimation(scaleUpAnimation);
        } else {
            view.setElevation(ELEVATION_NOT_FOCUS);
            view.startAnimation(scaleDownAnimation);
        }
    }

    public static void roundViewCorner(final Context context, final View view) {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius and view size are read on every outline query, so the rounded
                // rectangle follows later size changes.
                float curveRadius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), curveRadius);
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        // Clipping to the outline keeps the view's content inside the rounded shape.
        view.setClipToOutline(true);
    }

    public static void setCircleView(Context context, final View view) {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval fills the view bounds, so a non-square view is clipped to an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        view.setClipToOutline(true);
    }

    public static Bitmap createHalfCircleSpotlightBitmap(int radius, int centralColor, int peripheralColor) {
        // The bitmap is 2r wide and r tall, and the circle is centered on the middle of its top
        // edge, so only the lower half lands in it. For example, radius 50 gives a 100 by 50
        // bitmap, with the central color at (50, 0) fading to the peripheral color at the curved
        // edge.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] radialGradientColors = new int[]{
                centralColor,
                peripheralColor
        };
        paint.setShader(new RadialGradient(radius, 0f, radius,
                radialGradientColors, null, Shader.TileMode.MIRROR));
        canvas.drawCircle(radius, 0, radius, paint);
        return bitmap;
    }

    public static Bitmap createCircularSpotlightBitmap(int width, int height, int centralColor, int peripheralColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] radialGradientColors = new int[] {
                centralColor,
                peripheralColor
        };

        int r;
        // scale the canvas because RadialGradient doesn't accept elliptical shader
        float scaleX = 1;
        float scaleY = 1;
        // The gradient is laid out as a circle whose diameter is the longer side, then the canvas
        // shrinks the shorter axis. Width 200 and height 100 give r = 200 and scaleY = 0.5, so the
        // circle at (100, 100) with radius 100 becomes an ellipse at (100, 50) that fills the
        // bitmap. Equal sides take the else branch with both scales at 1.
        if (width > height) {
            r = width;
            scaleY = (float) height / r;
        } else {
            r = height;
            scaleX = (float) width / r;
        }
        paint.setShader(new RadialGradient(
                r / 2f,
                r / 2f,
                r / 2f,
                radialGradientColors,
                null,
                Shader.TileMode.MIRROR
                ));

        canvas.scale(scaleX, scaleY);
        canvas.drawCircle(r / 2f, r / 2f, r / 2f, paint);
        return bitmap;
    }

    /**
     * Create an AnimatorSet that consists of a short tween and then a lengthened tween to simulate a 'Click' animation
     *
     * @param view the view to animate
     * @param startStepScaleX the x value the animation will start from
     * @param startStepScaleY the y value the animation will start from
     *
     * @return AnimatorSet with 2 tween animations
     */
    public static AnimatorSet createClickAnimationSet(View view, float startStepScaleX, float startStepScaleY) {
        // The interpolator is set on the set, which applies it to both child animators. A start
        // scale of 1.15 dips to 1.058, then returns to 1.15. The set is returned unstarted.
        Interpolator tweenInterpolator = PathInterpolatorCompat.create(0.f, 0.6f, 0.4f, 1);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator scaleDownAnim;
        ObjectAnimator scaleUpAnim;
        scaleDownAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", startStepScaleX * ON_CLICK_SCALE_DOWN),
                PropertyValuesHolder.ofFloat("scaleY", startStepScaleY * ON_CLICK_SCALE_DOWN))
                .setDuration(ON_CLICK_SCALE_DOWN_DURATION);

        scaleUpAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", startStepScaleX * ON_CLICK_SCALE_UP),
                PropertyValuesHolder.ofFloat("scaleY", startStepScaleY * ON_CLICK_SCALE_UP))
                .setDuration(ON_CLICK_SCALE_UP_DURATION);

        animSet.setInterpolator(tweenInterpolator);
        animSet.playSequentially(scaleDownAnim, scaleUpAnim);

        return animSet;
    }
}
