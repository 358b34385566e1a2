package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Told what a {@link ContextMenu} shows and when it goes away, for impressions and for releasing
 * what the caller kept for the menu.
 */
public interface IContextMenuEventsListener {

    void onMenuAppear(@Nullable String title);

    void onMenuOptionsAppear(@NonNull ArrayList<ContextMenuOption> options);

    void onMenuOptionSelected(int optionId);

    void onMenuDisappear();
}
