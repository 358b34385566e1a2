package com.amazon.tv.caltrain.images.cache;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Draws, sizes and states through the wrapped drawable, which may be null.
 */
public abstract class DrawableWrapper extends android.graphics.drawable.DrawableWrapper {
    public DrawableWrapper(@Nullable Drawable drawable) {
        super(drawable);
    }
}
