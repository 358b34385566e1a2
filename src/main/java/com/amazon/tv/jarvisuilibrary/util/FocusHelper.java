package com.amazon.tv.jarvisuilibrary.util;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Focus search that lets a view's nextFocus*Id attributes win over the view the default search
 * found.
 */
public final class FocusHelper {

    private FocusHelper() {
    }

    /**
     * @param view      the view focus is leaving
     * @param direction one of View.FOCUS_LEFT, FOCUS_RIGHT, FOCUS_UP, FOCUS_DOWN, FOCUS_FORWARD
     * @param found     the result of the default focus search, may be null
     * @return the view named by view's override for this direction when it can take focus, else
     * found
     */
    @Nullable
    public static View focusSearchHonoringOverrides(@NonNull View view, int direction, @Nullable View found) {
        final int overrideId = getNextFocusId(view, direction);
        if (overrideId == View.NO_ID) {
            return found;
        }
        // Nearest match first, as the framework resolves these ids: the view's own subtree, then
        // each ancestor's.
        View ancestor = view;
        while (ancestor != null) {
            final View override = ancestor.findViewById(overrideId);
            if (override != null) {
                return override.isShown() && override.isFocusable() ? override : found;
            }
            final ViewParent parent = ancestor.getParent();
            ancestor = parent instanceof View ? (View) parent : null;
        }
        return found;
    }

    private static int getNextFocusId(@NonNull View view, int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return view.getNextFocusLeftId();
            case View.FOCUS_RIGHT:
                return view.getNextFocusRightId();
            case View.FOCUS_UP:
                return view.getNextFocusUpId();
            case View.FOCUS_DOWN:
                return view.getNextFocusDownId();
            case View.FOCUS_FORWARD:
                return view.getNextFocusForwardId();
            default:
                return View.NO_ID;
        }
    }
}
