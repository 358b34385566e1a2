/*
 * Adapts a TextView's left compound drawable into a drawable load target. A loaded drawable goes
 * into the left slot, clearing empties all four slots, and a failed load is only logged.
 */
package com.amazon.tv.caltrain.images;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CompoundDrawableTextViewTarget implements DrawableTarget {
    private static final String TAG = "CompoundDTVTarget";

    private final TextView mHeaderView;

    public CompoundDrawableTextViewTarget(@NonNull TextView headerView) {
        mHeaderView = headerView;
    }

    @Override
    public void onResourceReady(@Nullable Drawable resource) {
        mHeaderView.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Log.e(TAG, "Failed to load drawable into row header");
    }

    @Override
    @Nullable
    public Long getId() {
        // The id comes from the view's hash code, so two targets that wrap the same TextView
        // report the same id.
        return (long) mHeaderView.hashCode();
    }

    @Override
    @Nullable
    public Drawable getResource() {
        // Index 0 of getCompoundDrawables is the left slot, the one that onResourceReady fills.
        return mHeaderView.getCompoundDrawables()[0];
    }

    @Override
    public void onClear() {
        mHeaderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
