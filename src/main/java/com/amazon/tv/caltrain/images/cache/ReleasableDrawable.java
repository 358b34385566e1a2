/*
 * Abstract drawable wrapper, built on DrawableWrapper around a possibly null drawable, that
 * subclasses must also make Releasable.
 */
package com.amazon.tv.caltrain.images.cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public abstract class ReleasableDrawable extends DrawableWrapper implements Releasable {
    public ReleasableDrawable(@Nullable Drawable drawable) {
        super(drawable);
    }
}
