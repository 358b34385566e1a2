package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/**
 * Where a context menu is in its life: not on screen, shown with its options, showing the loading
 * header, or shown with its options after loading.
 */
enum ContextMenuState {
    NOT_SHOWN,
    SHOWN,
    LOADING,
    SHOWN_AFTER_LOADING
}
