package com.amazon.tv.caltrain.images;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface ImageLoader {

    /**
     * A request starts with the with(Context) method to create a new request. Then, a image URL is added using
     * load(String).
     */
    ImageRequest with(@NonNull Context context);

    /**
     * These overloads mirror the two into() forms of ImageRequest, a plain ImageView or a Target.
     */
    void clear(@NonNull Context context, @NonNull ImageView imageView);

    void clear(@NonNull Context context, @NonNull Target target);
}
