package com.amazon.tv.caltrain.images;

/**
 * An ImageLoader that also runs the requests it creates: ImageRequest hands itself back here when
 * into() or preload() is called.
 */
public interface ImageRequestExecutor extends ImageLoader {

    /**
     * Loads the request's URL into its target.
     */
    void startLoading(ImageRequest request);

    /**
     * Fetches the request's URL into the caches only.
     */
    void startPreloading(ImageRequest request);
}
