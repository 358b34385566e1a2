package com.amazon.tv.caltrain.images;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * A Target represents the image output of an Image request
 */

public interface Target<T> {
    /**
     * Load an image to the UI
     */
    void onResourceReady(@Nullable T resource);

    /**
     * Specify a placeholder image to load while a request is executing
     */
    void onLoadStarted(@Nullable Drawable placeholderDrawable);

    /**
     * Specify an error image to load when a request fails
     */
    void onLoadFailed(@Nullable Drawable errorDrawable);

    /**
     * Clear the loaded image
     */
    void onClear();

    /**
     * Get a unique identifier to differentiate Target objects when executing requests.
     *
     * May be null.
     */
    @Nullable
    Long getId();

    /**
     * Get Target's Resource
     *
     * May be null.
     */
    @Nullable
    T getResource();
}
