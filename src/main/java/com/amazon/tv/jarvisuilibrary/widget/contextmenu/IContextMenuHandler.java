package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/**
 * Receives the outcome of a {@link ContextMenu}: the option the user chose, or that the menu was
 * left without a choice.
 */
public interface IContextMenuHandler {

    /**
     * The menu was closed without a choice (BACK at the top level, or the menu was stopped).
     */
    void onMenuCanceled();

    /**
     * @param optionId the id the chosen {@link ContextMenuOption} was added with
     */
    void onMenuOptionSelected(int optionId);
}
