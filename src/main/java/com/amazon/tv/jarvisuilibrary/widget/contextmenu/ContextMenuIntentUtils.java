package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Util class to create intents used to communicate with the Context Menu activity.
 */

public final class ContextMenuIntentUtils {

    /*
     * These 3 keys must be passed with intents sent to Context Menu.
     * They represent the {@link PendingIntent}s used as callbacks from the activity.
     */
    public static final String BROADCAST_MENU_ITEM_SELECTED    = "BROADCAST_MENU_ITEM_SELECTED";
    public static final String BROADCAST_MENU_CANCELED         = "BROADCAST_MENU_CANCELED";
    public static final String BROADCAST_MENU_BACK_PRESSED     = "BROADCAST_MENU_BACK_PRESSED"; // user performed a BACK navigation out of the menu.

    /*
     * These are extras passed to the Activity to inform it what to display.
     */
    public static final String MENU_TITLE_EXTRA                = "MENU_TITLE_EXTRA";
    /**
     * The activity rejects a missing or zero count, and any count that differs from either list's
     * size.
     */
    public static final String MENU_NUM_ITEMS_EXTRA            = "MENU_NUM_ITEMS_EXTRA";
    public static final String MENU_ITEM_NAMES_EXTRA           = "MENU_ITEM_NAMES_EXTRA";
    public static final String MENU_ITEM_IDS_EXTRA             = "MENU_ITEM_IDS_EXTRA";

    /*
      * These intent values specify actions to be performed by the Activity:
      *  - Show Activity populated with the intent data (ACTION_CONTEXT_MENU_SHOW)
      *  - Show a loading screen (ACTION_CONTEXT_MENU_LOADING). In this state, subsequent intents can either be:
      *     (1) ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING: Activity can now be shown with the intent data
      *     (2) ACTION_CONTEXT_MENU_CANCEL: dismiss the activity
      */

    public static final String ACTION_CONTEXT_MENU_SHOW                  = "ACTION_CONTEXT_MENU_SHOW";
    /**
     * The activity switches on these exact strings. SHOW and LOADING are accepted only when no
     * menu is showing, and SHOW_AFTER_LOADING only while loading.
     */
    public static final String ACTION_CONTEXT_MENU_LOADING               = "ACTION_CONTEXT_MENU_LOADING";
    public static final String ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING    = "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING";
    public static final String ACTION_CONTEXT_MENU_CANCEL                = "ACTION_CONTEXT_MENU_CANCEL";

    private static Intent createIntent(Context context) {
        // This is an explicit component intent, so it always targets ContextMenuActivity.
        return new Intent(context, ContextMenuActivity.class);
    }

    /**
     * Creates an {@link Intent} with the {@link PendingIntent} extras used
     * as callbacks to the caller. All other intent content is left to the caller to specify.
     * @param context                   Context
     * @param menuItemSelectedBroadcast the pending intent for the menu item selected broadcast
     * @param menuCanceledBroadcast     the pending intent for the menu canceled broadcast
     * @param menuBackPressedBroadcast  the pending intent for the menu back pressed broadcast
     * @return                          an intent that includes all the broadcast pending intent extras
     *
     */
    private static Intent createIntentWithBroadcasts(@NonNull Context context, @NonNull PendingIntent menuItemSelectedBroadcast,
                                                     @NonNull PendingIntent menuCanceledBroadcast, @NonNull PendingIntent menuBackPressedBroadcast) {
        // The activity replaces all three callbacks on every non-cancel intent. Any one left out
        // here would become null there.
        Intent intent = createIntent(context);
        intent.putExtra(BROADCAST_MENU_ITEM_SELECTED, menuItemSelectedBroadcast);
        intent.putExtra(BROADCAST_MENU_CANCELED, menuCanceledBroadcast);
        intent.putExtra(BROADCAST_MENU_BACK_PRESSED, menuBackPressedBroadcast);
        return intent;
    }

    /**
     * Create an intent to start a context menu with a list of options
     * @param contextMenuTitle      Title of the context menu
     * @param contextMenuOptions    List of options to show in the context menu
     * @param menuItemSelectedBroadcast     the pending intent for the menu item selected broadcast
     * @param menuCanceledBroadcast         the pending intent for the menu canceled broadcast
     * @param menuBackPressedBroadcast      the pending intent for the menu back pressed broadcast
     * @return  Intent to start the context menu with options
     */
    public static Intent createShowContextMenuIntent(@NonNull Context context,
                                                     @NonNull String contextMenuTitle,
                                                     @NonNull ArrayList<ContextMenuOption> contextMenuOptions,
                                                     @NonNull PendingIntent menuItemSelectedBroadcast,
                                                     @NonNull PendingIntent menuCanceledBroadcast,
                                                     @NonNull PendingIntent menuBackPressedBroadcast) {
        Intent contextMenuIntent = createIntentWithBroadcasts(context, menuItemSelectedBroadcast, menuCanceledBroadcast, menuBackPressedBroadcast);
        contextMenuIntent.setAction(ACTION_CONTEXT_MENU_SHOW);
        contextMenuIntent.putExtra(MENU_TITLE_EXTRA, contextMenuTitle);
        // Names and ids come from the same list in the same order, so index i pairs a name with
        // its id.
        contextMenuIntent.putStringArrayListExtra(MENU_ITEM_NAMES_EXTRA, getOptionNameList(contextMenuOptions));
        contextMenuIntent.putIntegerArrayListExtra(MENU_ITEM_IDS_EXTRA, getOptionIdList(contextMenuOptions));
        // The count is the options size. An empty list gives 0, which the activity rejects by
        // finishing.
        contextMenuIntent.putExtra(MENU_NUM_ITEMS_EXTRA, contextMenuOptions.size());
        return contextMenuIntent;
    }

    /**
     * Create an intent to start a context menu in its loading state. To leave the loading
     * state, either show the real menu (using createContextMenuShowAfterLoading) or cancel
     * the menu (using createCancelContextMenuIntent).
     *
     * @param menuItemSelectedBroadcast     the pending intent for the menu item selected broadcast
     * @param menuCanceledBroadcast         the pending intent for the menu canceled broadcast
     * @param menuBackPressedBroadcast      the pending intent for the menu back pressed broadcast
     * @return Intent
     */
    public static Intent createContextMenuLoadingIntent(@NonNull Context context,
                                                        @NonNull PendingIntent menuItemSelectedBroadcast,
                                                        @NonNull PendingIntent menuCanceledBroadcast,
                                                        @NonNull PendingIntent menuBackPressedBroadcast) {
        Intent contextMenuLoadingIntent = createIntentWithBroadcasts(context, menuItemSelectedBroadcast, menuCanceledBroadcast, menuBackPressedBroadcast);
        // No title or options are sent, because the activity shows its own loading header.
        contextMenuLoadingIntent.setAction(ACTION_CONTEXT_MENU_LOADING);
        return contextMenuLoadingIntent;
    }

    /**
     * Create an intent to show the real menu after a loading menu, using the given options.
     * If the menu is no longer in its loading state, the Context Menu is dismissed instead.
     * The pending intents of the loading intent are replaced by the given ones.
     *
     * @param contextMenuTitle      Title of the context menu
     * @param contextMenuOptions    List of options to show in the context menu
     * @param menuItemSelectedBroadcast     the pending intent for the menu item selected broadcast
     * @param menuCanceledBroadcast         the pending intent for the menu canceled broadcast
     * @param menuBackPressedBroadcast      the pending intent for the menu back pressed broadcast
     * @return Intent
     */
    public static Intent createContextMenuShowAfterLoading(@NonNull Context context,
                                                           @NonNull String contextMenuTitle,
                                                           @NonNull ArrayList<ContextMenuOption> contextMenuOptions,
                                                           @NonNull PendingIntent menuItemSelectedBroadcast,
                                                           @NonNull PendingIntent menuCanceledBroadcast,
                                                           @NonNull PendingIntent menuBackPressedBroadcast) {
        // This carries the same extras as a show intent. The activity accepts it only while
        // loading and otherwise finishes.
        Intent contextMenuShowAfterLoading = createIntentWithBroadcasts(context, menuItemSelectedBroadcast, menuCanceledBroadcast, menuBackPressedBroadcast);
        contextMenuShowAfterLoading.setAction(ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING);
        contextMenuShowAfterLoading.putExtra(MENU_TITLE_EXTRA, contextMenuTitle);
        contextMenuShowAfterLoading.putStringArrayListExtra(MENU_ITEM_NAMES_EXTRA, getOptionNameList(contextMenuOptions));
        contextMenuShowAfterLoading.putIntegerArrayListExtra(MENU_ITEM_IDS_EXTRA, getOptionIdList(contextMenuOptions));
        contextMenuShowAfterLoading.putExtra(MENU_NUM_ITEMS_EXTRA, contextMenuOptions.size());
        return contextMenuShowAfterLoading;
    }

    /**
     * Create an Intent to cancel the Context Menu activity.
     *
     * @return      An Intent carrying only the cancel action.
     */
    public static Intent createCancelContextMenuIntent(Context context) {
        // No pending intents are attached. The activity keeps its previous ones and finishes
        // without a cancel broadcast.
        return createIntent(context).setAction(ACTION_CONTEXT_MENU_CANCEL);
    }

    /**
     * @return ArrayList of ContextMenuOption names for passing a list of options as extras for an Intent
     */
    private static ArrayList<String> getOptionNameList(@NonNull ArrayList<ContextMenuOption> contextMenuOptions) {
        // Iteration keeps list order, matching getOptionIdList().
        ArrayList<String> optionNames = new ArrayList<>();
        for (ContextMenuOption option : contextMenuOptions) {
            optionNames.add(option.getName());
        }
        return optionNames;
    }

    /**
     * @return ArrayList of ContextMenuOption Ids for passing a list of options as extras for an Intent
     */
    private static ArrayList<Integer> getOptionIdList(@NonNull ArrayList<ContextMenuOption> contextMenuOptions) {
        ArrayList<Integer> optionIds = new ArrayList<>();
        for (ContextMenuOption option : contextMenuOptions) {
            optionIds.add(option.getId());
        }
        return optionIds;
    }
}
