package com.amazon.tv.caltrain.images;

import android.graphics.drawable.Drawable;

/**
 * A Target whose resource is a Drawable, the kind ImageRequest loads into.
 */
public interface DrawableTarget extends Target<Drawable> {
}
