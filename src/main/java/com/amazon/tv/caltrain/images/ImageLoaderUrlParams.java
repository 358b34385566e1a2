package com.amazon.tv.caltrain.images;

/**
 * List of parameters that can be useful depending on the image use.
 */
public enum ImageLoaderUrlParams {
    /**
     * ImageRequest.getUrlParams returns NONE when no parameter was set.
     */
    NONE,
    FOR_CAROUSEL,
    FOR_CAROUSEL_SCALED,
    FOR_CAROUSEL_COLLAGE,
    FOR_CAROUSEL_PERSON,
    FOR_FARFIELD_CAROUSEL,
    FOR_FARFIELD_CAROUSEL_SCALED,
    FOR_BACKGROUND,
    FOR_BANNER,
    FOR_TALL_BANNER,
    FOR_BREADCRUMBS,
}
