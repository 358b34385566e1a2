package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.util.Log;

import com.amazon.tv.jarvisuilibrary.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

/**
 * Used to show a context menu of options to the user.
 * <p>
 * For example:
 * <p>
 *     -----------------------------<br/>
 *         OPTIONS<br/>
 *         Go to series<br/>
 *         Rate episode<br/>
 *         Watch trailer<br/>
 *     -----------------------------<br/>
 *
 * There are three ways to conditionally show a Context Menu:
 * <ol>
 *     <li>Show once the menu items are populated (single-step menu creation)</li>
 *     <li>Show a "Loading" menu while waiting for data (two-step menu creation)</li>
 *     <li>Show a submenu</li>
 * </ol>
 *
 * Here's how a context menu can be shown:
 * <pre>{@code
 * void showMenu() {
 *     ContextMenu contextMenu = ...; // create a menu with a menu handler
 *
 *     1. Show a single-step menu
 *
 *          contextMenu.show();
 *
 *     2. Show a two-step menu
 *
 *          // This displays a "Loading" menu
 *          contextMenu.showLoading();
 *
 *          // Show the real menu when you're ready. If the menu has no options,
 *          // it is canceled instead.
 *          contextMenu.showAfterLoading();
 *
 *          // The loading menu can also be canceled via:
 *
 *          contextMenu.cancel();
 *
 *     3. Show a submenu
 *
 *          contextMenu.enterSubMenu(...);
 *
 * }
 * }</pre>
 *
 * To clean up resources when the menu is closed, a listener can be set:
 * <ol>
 *    <li>Make your class (i.e. the caller class of {@link ContextMenu#show()}) implement {@link IContextMenuEventsListener}.</li>
 *    <li>Pass your <code>this</code> reference to the ContextMenu instance following its creation by calling the
 *        {@link ContextMenu#setEventsListener(IContextMenuEventsListener)} method.</li>
 *    <li>On the listener's close callback, clean up your views.</li>
 * </ol>
 * Here is an example:
 * <pre><code>
 * public void showMenu() {
 *     new ContextMenu.Builder(mActivity)
 *         .addOption(mTitle, mContextMenuId)
 *         .addOption(mRateTitle, mRateContextMenuId)
 *         .setMenuHandler(this)
 *         .setEventsListener(this)
 *         .create()
 *         .show();
 * }
 * </code></pre>
 */
public class ContextMenu implements Closeable {
    private static final String TAG = ContextMenu.class.getSimpleName();

    private final Activity mActivity;
    private IContextMenuHandler mMenuHandler;
    private String mMenuTitle;
    private ArrayList<ContextMenuOption> mMenuOptions;

    /** The events listener, to allow the caller to clean up context menu resources that are now allowed to be released */
    private IContextMenuEventsListener mEventsListener;

    /**
     * Sets the events listener for this context menu, to allow the caller to clean up context menu resources that are now allowed to be released
     * @param eventsListener the events listener
     */
    public void setEventsListener(@Nullable IContextMenuEventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    /**
     * Create a new ContextMenu with a default title (R.string.context_menu_header_options).
     * This <i>does not</i> show the ContextMenu. You must call an overload of show() to do that.
     *
     * @param activity     The Activity context in which the ContextMenu is to be displayed over.
     * @param menuHandler  Menu handler that will receive menu events
     */
    public ContextMenu(@NonNull Activity activity,
                       @NonNull IContextMenuHandler menuHandler) {
        // The title comes from the Activity's resources here, so it is fixed at construction; only
        // setOptionsHeader() changes it later. A null activity throws from getString() before the
        // Validate checks below run.
        this(activity, menuHandler, activity.getString(R.string.context_menu_header_options), new ArrayList<ContextMenuOption>());
    }

    /**
     * Create a new {@link ContextMenu} with a default title (R.string.context_menu_header_options).
     *
     * @param activity      The Activity context in which the ContextMenu is to be displayed over.
     * @param menuHandler   Menu handler that will receive menu events
     * @param menuOptions   Menu options for the ContextMenu being created.
     */
    public ContextMenu(@NonNull Activity activity,
                       @NonNull IContextMenuHandler menuHandler,
                       @NonNull ArrayList<ContextMenuOption> menuOptions) {
        this(activity, menuHandler, activity.getString(R.string.context_menu_header_options), menuOptions);
    }

    /**
     * Create a new ContextMenu from a saved ContextMenuSnapshot and push the snapshot
     * onto the ContextMenuManager.
     *
     * @param activity The Activity context in which the ContextMenu is to be displayed over.
     * @param menuHandler   Menu handler that will receive menu events
     * @param menuSnapshot The snapshot from which to recreate the ContextMenu.
     */
    public ContextMenu(@NonNull Activity activity,
                       @NonNull IContextMenuHandler menuHandler,
                       @NonNull ContextMenuSnapshot menuSnapshot) {
        // The title and options are read from the snapshot before it is pushed.
        this(activity, menuHandler, menuSnapshot.getTitle(), menuSnapshot.getOptions());
        // Constructing from a snapshot pushes it onto the manager even if this menu is never
        // shown.
        ContextMenuManager.getInstance().pushSnapshot(menuSnapshot);
    }

    /**
     * Create a new ContextMenu. This <i>does not</i> show the ContextMenu. You must call an overload
     * of show() to do that.
     *
     * @param activity       The Activity context in which the ContextMenu is to be displayed over.
     * @param menuHandler    Menu handler that will receive menu events
     * @param menuTitle      Title of the ContextMenu being created.
     * @param menuOptions    Menu options for the ContextMenu being created.
     */
    public ContextMenu(@NonNull Activity activity,
                       @NonNull IContextMenuHandler menuHandler,
                       @NonNull String menuTitle,
                       @NonNull ArrayList<ContextMenuOption> menuOptions) {
        // These checks throw NullPointerException with the given message. menuTitle is not
        // checked, so a null title is kept.
        Validate.notNull(activity, "activity must not be null");
        Validate.notNull(menuHandler, "menuHandler must not be null");
        Validate.notNull(menuOptions, "menuOptions must not be null");

        mActivity = activity;
        mMenuHandler = menuHandler;
        mMenuTitle = menuTitle;

        // Make a defensive copy of the caller's options list (to avoid aliasing)
        mMenuOptions = new ArrayList<>(menuOptions);
    }

    // Accessible during testing in order to ensure that context menu listener gets cleaned up
    @VisibleForTesting
    IContextMenuEventsListener getEventsListener() {
        return mEventsListener;
    }

    // Accessible during testing
    @VisibleForTesting
    IContextMenuHandler getMenuHandler() {
        return mMenuHandler;
    }

    /**
     * Add an option to show in this context menu.
     *
     * @param optionName      The name of the option to be displayed to the user.
     * @param optionId        The id of the menu option. Note it is up to callers to avoid using duplicate Ids within the same menu.
     */
    public void addOption(@NonNull String optionName, @NonNull int optionId) {
        // This adds to the internal copy, never to a list the caller passed in. Duplicate ids are
        // not detected.
        mMenuOptions.add(new ContextMenuOption(optionName,optionId));
    }

    /**
     * Enter a sub menu by pushing its snapshot onto the ContextMenuManager.
     *
     * @param subMenu      The ContextMenuSnapshot describing the sub menu options and title.
     *
     * @return              true if the sub menu was entered, false if there are no options in the sub menu
     */
    public boolean enterSubMenu(@NonNull ContextMenuSnapshot subMenu) {
        // An empty submenu is rejected before anything is pushed, so the manager's stack is left
        // unchanged.
        if (subMenu.getOptions().size() == 0) {
            return false;
        }

        // This menu's own options and title are not touched by entering a submenu.
        ContextMenuManager.getInstance().pushSnapshot(subMenu);
        return true;
    }

    /**
     * Returns the number of options in this ContextMenu.
     *
     * @return The number of options in this ContextMenu.
     */
    public int getNumOptions() {
        return mMenuOptions.size();
    }

    /**
     * Shows a ContextMenu if the number of options is > 0.
     *
     * @return  true if the menu is shown, false if there are no options in the menu
     */
    public boolean show() {
        // An empty menu sends nothing to the manager, so callers must check the return value to
        // know whether anything appeared.
        if (mMenuOptions.size() == 0) {
            return false;
        }

        // The listener value current at this call is what the manager receives. Calling
        // setEventsListener() after show() does not send the new listener for this showing.
        ContextMenuManager.getInstance().showContextMenu(mActivity, mMenuHandler, mMenuTitle, mMenuOptions, mEventsListener);
        return true;
    }

    /**
     * Displays a "Loading" menu. Call {@link #showAfterLoading()} to show the real menu.
     */
    public void showLoading() {
        // The options are not checked here, so options may still be added between showLoading()
        // and showAfterLoading().
        ContextMenuManager.getInstance().showContextMenuLoading(mActivity, mMenuHandler, mEventsListener);
    }

    /**
     * Displays the real menu, chaining off of a previous showLoading(). If your
     * ContextMenu has no options, this will cause your ContextMenu to cancel
     * itself instead of showing.
     * <p>
     * Use this call when you have received your data and are ready to show the real menu.
     */
    public void showAfterLoading() {
        // With no options the loading menu is closed rather than left on screen.
        if (mMenuOptions.size() == 0) {
            cancel();
        } else {
            // Only the title and options are sent here. The handler and listener are not passed
            // again, so later changes to them are not sent with this call.
            ContextMenuManager.getInstance().showContextMenuAfterLoading(mActivity, mMenuTitle, mMenuOptions);
        }
    }

    /**
     * Cancels a ContextMenu by closing it, logging any IOException.
     */
    public void cancel() {
        // close() only forwards to the manager. Any IOException is logged, so cancel() never
        // throws it.
        try {
            close();
        } catch (IOException e) {
            Log.e(TAG, "IOException occurred when closing a ContextMenu", e);
        }
    }

    /**
     * Set the header of the menu options.
     *
     * @param optionsHeader        The header to show for the menu options.
     */
    public void setOptionsHeader(@NonNull String optionsHeader) {
        Validate.notNull(optionsHeader, "optionsHeader must not be null");
        // This affects only later show() or showAfterLoading() calls, because the title is passed
        // to the manager at call time.
        mMenuTitle = optionsHeader;
    }

    /**
     * Close the context menu.
     */
    @Override
    public void close() throws IOException {
        // Only the activity is passed, so the manager is not told which ContextMenu instance asked
        // to close.
        ContextMenuManager.getInstance().cancelContextMenu(mActivity);
    }

    /**
     * Used to build a {@link ContextMenu} object.
     */
    public static class Builder {
        private final Activity mActivity;
        private final ArrayList<ContextMenuOption> mMenuOptions;
        private IContextMenuHandler mMenuHandler;
        private IContextMenuEventsListener mEventsListener;

        /**
         * @param activity  Activity to display menu in.
         */
        public Builder(@NonNull Activity activity) {
            // Nothing is validated here. A null activity or an unset handler fails in create().
            mActivity = activity;
            mMenuOptions = new ArrayList<>();
        }

        /**
         * Sets the menu handler for this builder.
         *
         * @param contextMenuHandler Menu handler that will receive menu events for the menu
         * @return This object for method chaining
         */
        public Builder setMenuHandler(@NonNull IContextMenuHandler contextMenuHandler) {
            mMenuHandler = contextMenuHandler;
            return this;
        }

        /**
         * Sets the events listener for this builder, to allow the caller to clean up context menu resources that are now allowed to be released
         * @param eventsListener the events listener
         * @return This object for method chaining
         */
        public Builder setEventsListener(@Nullable IContextMenuEventsListener eventsListener) {
            mEventsListener = eventsListener;
            return this;
        }

        /**
         * Adds a {@link ContextMenuOption} option to the ContextMenu being built.
         *
         * @param optionName The name of the menu option as displayed to the user.
         * @param optionId   The id of the menu option. Note it is up to callers to avoid using duplicate Ids within the same menu.
         * @return This object for method chaining
         */
        public Builder addOption(@NonNull String optionName, @NonNull int optionId) {
            mMenuOptions.add(new ContextMenuOption(optionName, optionId));
            return this;
        }

        /**
         * Builds a context menu with the set configurations.
         *
         * @return Context menu generated by the builder.
         */
        public ContextMenu create() {
            // The constructor copies mMenuOptions, so options added to the builder after create()
            // do not reach the returned menu. The title defaults to
            // R.string.context_menu_header_options.
            ContextMenu menu = new ContextMenu(mActivity, mMenuHandler, mMenuOptions);
            // The listener is applied after construction. Null is allowed and leaves the menu
            // without one.
            menu.setEventsListener(mEventsListener);
            return menu;
        }
    }

}
