package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.content.Context;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;

/**
 * Represents a {@link ContextMenuOption} snapshot.  These snapshots can be stacked by using
 * {@link ContextMenuManager#pushSnapshot(ContextMenuSnapshot)}.
 */

public abstract class ContextMenuSnapshot {
    /**
     * Used here for the title resource lookup.
     */
    protected final Context mContext;

    public ContextMenuSnapshot(Context context) {
        this.mContext = context;
    }

    /**
     * @return The menu title.
     */
    public String getTitle() {
        // Default header title; subclasses may override it. getOptions must return a non-null,
        // non-empty list, or updateContextMenu throws.
        return mContext.getString(R.string.context_menu_header_options);
    }

    /**
     * @return The context menu options for this snapshot.
     */
    public abstract ArrayList<ContextMenuOption> getOptions();
}
