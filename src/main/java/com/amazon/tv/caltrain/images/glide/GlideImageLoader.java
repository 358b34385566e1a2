/*
 * Loads images for ImageRequest objects through Glide, serving as the executor each request is
 * created with. with() binds a new request to this loader. startLoading turns that request into a
 * Glide RequestBuilder aimed at the ImageView inside an ImageViewTarget, and reports the outcome
 * back through onSuccess or onFailed. Both load paths must run on the main thread. Only
 * ImageViewTarget targets are accepted for loading or clearing; any other Target throws
 * IllegalStateException.
 */
package com.amazon.tv.caltrain.images.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.amazon.tv.caltrain.images.ImageRequest;
import com.amazon.tv.caltrain.images.ImageRequestExecutor;
import com.amazon.tv.caltrain.images.ImageViewTarget;
import com.amazon.tv.caltrain.images.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideImageLoader implements ImageRequestExecutor {
    /**
     * Compares the calling thread's Looper with the main Looper; a thread with no Looper gets null
     * here, so it counts as off the main thread.
     */
    private static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void assertMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalArgumentException(
                    "You must call this method on the main thread");
        }
    }

    @Override
    public ImageRequest with(@NonNull Context context) {
        // The request is bound to this loader and takes its fade-in duration in milliseconds from
        // an integer resource of the given context.
        return new ImageRequest(this, context, context.getResources()
                .getInteger(com.amazon.ftv.profilepicker.R.integer.default_image_loader_fade_in_duration_ms));
    }

    @Override
    public void clear(@NonNull Context context, final @NonNull ImageView imageView) {
        // Cancels any Glide load tied to the view first, then empties the view so no earlier image
        // stays visible.
        Glide.with(context).clear(imageView);
        imageView.setImageDrawable(null);
    }

    @Override
    public void clear(@NonNull Context context, @NonNull Target target) {
        if (!(target instanceof ImageViewTarget)) {
            throw new IllegalStateException(
                    "We currently only support ImageViewTargets to pass through to Glide");
        }

        ImageViewTarget imageViewTarget = (ImageViewTarget) target;
        clear(context, imageViewTarget.getView());
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLoading(final ImageRequest request) {
        // The thread check runs before the null checks, so even a null request throws when called
        // off the main thread.
        assertMainThread();

        if (request == null || request.getContext() == null){
            return;
        }

        //If the context is an Activity and it has died then do not start loading.
        if (request.getContext() instanceof Activity) {
            Activity currentActivity = (Activity)request.getContext();

            // A destroyed or finishing activity gets no load, so no Glide request is tied to an
            // activity that is going away.
            if (currentActivity.isDestroyed() || currentActivity.isFinishing()) {
                return;
            }
        }

        Target target = request.getTarget();
        if (!(target instanceof ImageViewTarget)) {
            throw new IllegalStateException(
                    "We currently only support ImageViewTargets to pass through to Glide");
        }

        ImageViewTarget imageViewTarget = (ImageViewTarget) target;
        RequestBuilder<Drawable> requestBuilder = Glide.with(request.getContext())
                .load(request.getUrl())
                .placeholder(request.getPlaceholderDrawable())
                .error(request.getErrorDrawable())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable final GlideException e, final Object model,
                                                final com.bumptech.glide.request.target.Target<Drawable> target,
                                                final boolean isFirstResource) {
                        request.onFailed();
                        // Returning false leaves Glide to show the error drawable as usual; the
                        // listener only reports the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable drawable, final Object model,
                                                   final com.bumptech.glide.request.target.Target<Drawable> target,
                                                   final DataSource dataSource, final boolean isFirstResource) {
                        request.onSuccess();
                        // Returning false lets Glide still set the loaded drawable on the view.
                        return false;
                    }
                });

        if (request.isOverrideSet()) {
            // Glide decodes to exactly this width and height instead of the ImageView's measured
            // size.
            requestBuilder.override(request.getOverrideWidth(), request.getOverrideHeight());
        }

        if (request.isCrossFade()) {
            requestBuilder.transition(
                    DrawableTransitionOptions.withCrossFade(request.getFadeInDuration()));
        } else {
            // Without cross-fade, the image replaces the placeholder at once with no transition.
            requestBuilder.dontAnimate();
        }

        requestBuilder.into(imageViewTarget.getView());
    }

    @Override
    public void startPreloading(final ImageRequest request) {
        assertMainThread();
        if (request != null && request.getContext() != null) {
            // Only warms Glide's caches for the URL, with no listener, placeholder or size
            // override, so neither onSuccess nor onFailed is called; no destroyed-activity check
            // is made here.
            Glide.with(request.getContext()).load(request.getUrl()).preload();
        }
    }

}
