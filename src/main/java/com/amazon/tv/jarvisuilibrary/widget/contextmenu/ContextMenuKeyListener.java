package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

/**
 * The Context Menu key listener
 *
 * A Key listener for monitoring menu button events for the purpose of showing a Context Menu.
 */

abstract public class ContextMenuKeyListener implements View.OnKeyListener {
    private final static String TAG = ContextMenuKeyListener.class.getSimpleName();

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean menuKeyDetected = false;
        // Only the key release triggers the menu. The MENU down event returns false and is passed
        // on.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // A release with a nonzero repeat count is ignored and reported as unhandled.
            if (event.getRepeatCount() == 0) {
                menuKeyDetected = onMenuButtonUp(v.getContext());
            }
        }
        return menuKeyDetected;
    }

    /**
     * onMenuButtonUp is called when the menu button is released without repeat.
     * @param context   Context of the view receiving the key event
     * @return true if the key event was handled, false otherwise
     */
    protected abstract boolean onMenuButtonUp(@NonNull Context context);
}
