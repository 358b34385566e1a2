/*
 * Shows images in an ImageView, either directly or by crossfading from whatever the view shows
 * now. When the fade duration is positive, the old or new image has nonzero alpha, and the view
 * passes the visibility walk, the new drawable is wrapped with the current one into a crossfade.
 * Otherwise the executor's clear is called for the view and the drawable is set as is. Before
 * building a crossfade, a crossfade this class made earlier is unwrapped to its target and its
 * source is released if Releasable, so crossfades never nest.
 */
package com.amazon.tv.caltrain.images;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.tv.caltrain.images.cache.Releasable;

/**
 * Loads an image to an ImageView.
 */
public class ImageViewTarget implements DrawableTarget {

    /**
     * Scratch rectangle shared by every instance; it only receives getGlobalVisibleRect output
     * during one visibility walk and is never read afterwards.
     */
    protected static final Rect sScrollBoundsWorkingRect = new Rect();
    /**
     * Fraction of the fade duration used as the delay in wrap; for a 300 ms duration, Math.round
     * gives 100, and start receives 300, 200 and 100.
     */
    private static final float FADEOUT_DELAY = 0.33333334F;
    @NonNull
    protected final ImageView mImageView;
    protected final int mFadeInDuration;
    protected final boolean mCrossfade;
    protected final ImageRequestExecutor mImageRequestExecutor;

    public ImageViewTarget(@NonNull ImageView imageView,
                           int fadeInDuration,
                           boolean crossFade,
                           @NonNull ImageRequestExecutor imageRequestExecutor) {
        mImageView = imageView;
        mFadeInDuration = fadeInDuration;
        mCrossfade = crossFade;
        mImageRequestExecutor = imageRequestExecutor;
    }

    /**
     * @see android.view.View#isShown()
     */
    private static boolean viewIsVisible(@NonNull View target) {
        // isShown covers the visibility flags of the view and its ancestors; the loop adds alpha
        // and on-screen clipping checks for each level.
        if (target.isShown()) {
            View current = target;
            // Walk up the hierarchy checking that all parents are visible (have alpha > 0).
            do {
                if (current.getAlpha() == 0) {
                    // Parent has alpha 0, target is not visible.
                    return false;
                }

                // A false result means this level has no part inside the visible window area.
                if (!current.getGlobalVisibleRect(sScrollBoundsWorkingRect)) {
                    // Parent view is not visible, target is not visible.
                    return false;
                }

                ViewParent parent = current.getParent();
                // A parent that is not a View ends the walk at the top of the hierarchy with every
                // level having passed.
                if (!(parent instanceof View)) {
                    // We didn't encounter any issues walking the hierarchy, target is visible.
                    return true;
                }

                current = (View) parent;
            } while (current != null);
        }
        return false;
    }

    @Override
    public void onResourceReady(Drawable resource) {
        transitionTo(resource);
    }

    private void transitionTo(Drawable resource) {
        // If a crossfade is running, its target becomes the starting image and its source is
        // released, so the new fade starts from what was fading in.
        Drawable current = unwrap(mImageView.getDrawable(), true);

        // A drawable with alpha 0 counts as absent, so two invisible images are swapped directly
        // without a fade.
        boolean currentVisibleImage = current != null && current.getAlpha() > 0;
        boolean resourceVisible = resource != null && resource.getAlpha() > 0;

        if (mFadeInDuration > 0 && (currentVisibleImage || resourceVisible) && viewIsVisible(mImageView)) {
            mImageView.setImageDrawable(wrap(current, resource));
        } else {
            mImageRequestExecutor.clear(mImageView.getContext(), mImageView);
            mImageView.setImageDrawable(resource);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
        mImageView.setImageDrawable(unwrap(placeholderDrawable, true));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        transitionTo(errorDrawable);
    }

    @Nullable
    @Override
    public Long getId() {
        return (long) mImageView.hashCode();
    }

    @Override
    public Drawable getResource() {
        return mImageView.getDrawable();
    }

    @Override
    public void onClear() {
        mImageView.setImageDrawable(null);
    }

    @NonNull
    public ImageView getView() {
        return mImageView;
    }

    @NonNull
    private Drawable wrap(@Nullable Drawable current, @Nullable Drawable resource) {
        // A missing end is replaced by a transparent drawable, so fading onto an empty view, or to
        // a null error image, still has two layers.
        current = current != null ? current : new ColorDrawable(Color.TRANSPARENT);
        resource = resource != null ? resource : new ColorDrawable(Color.TRANSPARENT);

        CrossfadeDrawable crossfadeDrawable = new WrappedCrossfadeDrawable(current, resource);

        int delay = Math.round(FADEOUT_DELAY * mFadeInDuration);

        crossfadeDrawable.start(mFadeInDuration, mFadeInDuration - delay, delay);

        return crossfadeDrawable;

    }

    @Nullable
    private Drawable unwrap(@Nullable Drawable drawable, boolean recycle) {
        // Only crossfades made by wrap are unwrapped; any other drawable, including other
        // CrossfadeDrawable types, passes through unchanged.
        if (drawable instanceof WrappedCrossfadeDrawable) {
            WrappedCrossfadeDrawable crossfadeDrawable = (WrappedCrossfadeDrawable) drawable;
            Drawable current = crossfadeDrawable.getSourceDrawable();

            if (recycle && (current instanceof Releasable)) {
                ((Releasable) current).release();
            }

            drawable = crossfadeDrawable.getTargetDrawable();
        }

        return drawable;
    }

    /**
     * Private subclass that marks the crossfades this class created, so unwrap can tell them apart
     * from other drawables.
     */
    private static class WrappedCrossfadeDrawable extends CrossfadeDrawable {
        public WrappedCrossfadeDrawable(@NonNull Drawable sourceDrawable, @NonNull Drawable targetDrawable) {
            super(sourceDrawable, targetDrawable);
        }

    }

}
