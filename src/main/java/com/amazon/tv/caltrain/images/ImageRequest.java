/*
 * Holds the settings of one image load, built up by chained calls: URL, fade, cross-fade, size
 * override, error and placeholder drawables, and a listener. It hands itself to an
 * ImageRequestExecutor when into() or preload() is called. The executor reads the settings back
 * through the getters and reports the outcome through onSuccess or onFailed, which forward to the
 * optional listener. The context is held weakly, so getContext can return null once the context is
 * collected. cancelRequest drops the target, URL and drawables and marks the request canceled.
 */
package com.amazon.tv.caltrain.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

public class ImageRequest {

    private static final String TAG = ImageRequest.class.getSimpleName();

    public interface OnImageLoadedListener {

        /**
         * Invoked when the image load succeeded.
         */
        public void onImageLoaded();

        /**
         * Invoked when the image load failed due to an error.
         */
        public void onImageLoadFailed();
    }

    @NonNull
    protected final ImageRequestExecutor mRequestExecutor;

    @NonNull
    protected final WeakReference<Context> mContext;

    @Nullable
    protected ImageLoaderUrlParams mUrlParams;

    @Nullable
    protected String mImageUrl;

    @Nullable
    protected DrawableTarget mTarget;

    @Nullable
    protected Drawable mErrorDrawable;

    @Nullable
    protected Drawable mPlaceholderDrawable;

    private OnImageLoadedListener mListener;

    protected int mFadeInDuration = 0;
    protected boolean mCrossFade = false;

    /**
     * Records that override() was called; cancelRequest clears this flag but leaves the stored
     * width and height.
     */
    private boolean mIsOverrideSet;
    private int mOverrideWidth;
    private int mOverrideHeight;

    protected boolean mCanceled = false;

    public ImageRequest(@NonNull ImageRequestExecutor requestExecutor, @NonNull Context context, int fadeInDuration) {

        // Both checks run before any field is set. A null executor throws
        // InvalidParameterException, while a null context throws IllegalArgumentException.
        if (requestExecutor == null) {
            throw new InvalidParameterException();
        }

        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }

        mContext = new WeakReference<>(context);
        mRequestExecutor = requestExecutor;

        // The constructor's duration becomes the default fade-in, which later fadeIn or
        // dontAnimate calls overwrite.
        fadeIn(fadeInDuration);
    }

    public ImageRequest load(@Nullable String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    @NonNull
    public ImageRequest fadeIn(int fadeInDuration) {
        mFadeInDuration = fadeInDuration;
        return this;
    }

    @NonNull
    public ImageRequest crossFade() {
        mCrossFade = true;
        return this;
    }

    @NonNull
    public ImageRequest dontAnimate() {
        mFadeInDuration = 0;
        mCrossFade = false;
        return this;
    }

    @Deprecated
    @SuppressWarnings("all")
    public ImageRequest load(@Nullable String url, final ImageLoaderUrlParams param) {
        mImageUrl = url;
        mUrlParams = param;
        return this;
    }

    @NonNull
    public ImageRequest override(int size) {
        return override(size, size);
    }

    @NonNull
    public ImageRequest override(int height, int width) {
        // Arguments are height then width: override(100, 200) stores height 100 and width 200.
        mIsOverrideSet = true;
        mOverrideWidth = width;
        mOverrideHeight = height;
        return this;
    }

    /**
     * Starts preloading image
     */
    public void preload() {
        // Blank or null URLs are only logged; nothing reaches the executor.
        if (mImageUrl == null || mImageUrl.equals("")) {
            Log.w(TAG, "preload on a blank or null image url!");
        } else {
            mRequestExecutor.startPreloading(this);
        }
    }

    /**
     * Starts loading from the specified URL into the Target provided.
     */
    public void into(@NonNull DrawableTarget target) throws IllegalStateException, InvalidParameterException {
        if (target == null) {
            throw new InvalidParameterException("Target may not be null");
        }

        mTarget = target;

        // A null URL reaches the target at once as a null resource, and an empty URL as a failure
        // carrying the error drawable. Only a non-empty URL goes to the executor, and the listener
        // is not called in the first two cases.
        if (mImageUrl == null) {
            mTarget.onResourceReady(null);
        } else if (mImageUrl.equals("")) {
            mTarget.onLoadFailed(mErrorDrawable);
        } else {
            mRequestExecutor.startLoading(this);
        }
    }

    /**
     * Starts loading from the specified URL into the ImageView provided.
     */
    public void into(@NonNull ImageView imageView) throws IllegalStateException, InvalidParameterException {
        // The fade-in duration and cross-fade flag are passed as primitive values, so changing
        // them after into() does not affect this load.
        into(new ImageViewTarget(imageView, mFadeInDuration, mCrossFade, mRequestExecutor));
    }

    public ImageRequest error(@Nullable Drawable errorDrawable) {
        mErrorDrawable = errorDrawable;
        return this;
    }

    public ImageRequest placeholder(@Nullable Drawable placeholderDrawable) {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    @Nullable
    public Context getContext() {
        return mContext.get();
    }

    @Nullable
    public String getUrl() {
        return mImageUrl;
    }

    public ImageRequest listener(@NonNull OnImageLoadedListener listener) {
        mListener = listener;
        return this;
    }

    @Deprecated
    @NonNull
    @SuppressWarnings("all")
    public ImageLoaderUrlParams getUrlParams() {
        // A null value falls back to NONE, so callers never receive null here.
        return (mUrlParams == null) ? ImageLoaderUrlParams.NONE : mUrlParams;
    }

    @Nullable
    public Target getTarget() {
        return mTarget;
    }

    public @Nullable Drawable getErrorDrawable() {
        return mErrorDrawable;
    }

    public @Nullable Drawable getPlaceholderDrawable() {
        return mPlaceholderDrawable;
    }

    public void cancelRequest() {
        // The listener and fade settings are kept; only the target, URL, drawables and override
        // flag are cleared.
        mTarget = null;
        mImageUrl = null;
        mErrorDrawable = null;
        mPlaceholderDrawable = null;
        mIsOverrideSet = false;
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void onSuccess() {
        if (mListener != null) {
            mListener.onImageLoaded();
        }
    }

    public void onFailed() {
        if (mListener != null) {
            mListener.onImageLoadFailed();
        }
    }

    @Nullable
    protected String getImageUrl() {
        return mImageUrl;
    }

    @NonNull
    protected ImageRequestExecutor getRequestExecutor() {
        return mRequestExecutor;
    }

    public int getFadeInDuration() {
        return mFadeInDuration;
    }

    public boolean isCrossFade() {
        return mCrossFade;
    }

    public boolean isOverrideSet() {
        return mIsOverrideSet;
    }

    public int getOverrideHeight() {
        return mOverrideHeight;
    }

    public int getOverrideWidth() {
        return mOverrideWidth;
    }
}
