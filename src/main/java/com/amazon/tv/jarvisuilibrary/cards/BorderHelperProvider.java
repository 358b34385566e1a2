/*
 * Hands out shared IBorderHelper instances by border style. Style 2 maps to a far-field helper,
 * created when its holder class is first loaded. Every other value maps to one ShadowBorderHelper,
 * built from the Application passed on the first such request.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import androidx.annotation.NonNull;

/**
 * Provides the IBorderHelper instance for a border style. Helpers are created lazily, to avoid
 * creating instances that aren't needed.
 */

public final class BorderHelperProvider {

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches this class.
     */
    private static final class Singleton {

        private static final BorderHelperProvider INSTANCE = new BorderHelperProvider();
    }

    private static final class FarField {

        private static final FarFieldBorderHelper INSTANCE = new FarFieldBorderHelper();
    }

    private ShadowBorderHelper mShadowBorderHelper;

    private BorderHelperProvider() {
        // no-op
    }

    @NonNull
    public static BorderHelperProvider getInstance() {
        return Singleton.INSTANCE;
    }

    @NonNull
    public IBorderHelper get(final int style, @NonNull final Application applicationContext) {
        final IBorderHelper borderHelper;
        switch (style) {
            case 2:
                borderHelper = FarField.INSTANCE;
                break;
            default:
                // Only the first non-2 call builds the helper. For example, get(1, appA) then
                // get(5, appB) both return the helper built with appA.
                if (mShadowBorderHelper == null) {
                    mShadowBorderHelper = new ShadowBorderHelper(applicationContext);
                }
                borderHelper = mShadowBorderHelper;
                break;
        }

        return borderHelper;
    }

}
