package com.amazon.tv.caltrain.images.cache;

/**
 * Something that holds image memory and can give it back once it is no longer shown.
 */
public interface Releasable {
    void release();
}
