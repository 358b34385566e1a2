package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import androidx.annotation.NonNull;

/**
 * One entry of a {@link ContextMenu}: the name shown to the user and the id handed back to
 * {@link IContextMenuHandler#onMenuOptionSelected(int)} when it is chosen.
 */
public class ContextMenuOption {
    private final String mName;
    private final int mId;

    public ContextMenuOption(@NonNull String name, int id) {
        mName = name;
        mId = id;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }
}
