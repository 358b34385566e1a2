package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.commons.lang3.Validate;

/**
 * Manages interaction with UX-S and notifying the right {@link IContextMenuHandler} of received
 * broadcasts and their contents.  This class is for internal use only.
 */
class ContextMenuManager {
    static final String TAG = ContextMenuManager.class.getSimpleName();

    private static final String CONTEXT_MENU_INTENT_PERMISSION =
            "com.amazon.tv.launcher.permission.RECEIVE_CARDS_INTENT";

    /**
     * Created lazily by the first getInstance() call. The public show and update paths run only on
     * the main thread, and so does onReceive, so this one instance holds all menu state for the
     * process.
     */
    private static ContextMenuManager sInstance = null;

    private Activity mActivity;

    private IContextMenuHandler mContextMenuHandler;
    private IContextMenuEventsListener mContextMenuEventsListener;
    private ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;

    private PendingIntent mMenuItemSelectedBroadcast;
    private PendingIntent mMenuCanceledBroadcast;
    private PendingIntent mMenuBackPressedBroadcast;
    private ContextMenuBroadcastReceiver mContextMenuBroadcastReceiver;

    /**
     * The top of the stack is the snapshot currently shown. With an empty stack, a back press
     * closes the whole menu.
     */
    private Stack<ContextMenuSnapshot> mSnapshotStack = new Stack<>();

    /**
     * Set by prepareToShowMenu and cleared on dismissal. While it is false, pushed snapshots are
     * only stored.
     */
    private boolean mIsMenuPrepared = false;

    /**
     * Private constructor for singleton.
     */
    private ContextMenuManager() {
        // Do nothing.
    }

    /**
     * @return ContextMenuManager instance.
     */
    public static ContextMenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContextMenuManager();
        }
        return sInstance;
    }

    /**
     * Before the menu is prepared, the snapshot is only stacked and nothing is shown. Dismissal
     * clears the whole stack.
     */
    public void pushSnapshot(ContextMenuSnapshot snapshot) {
        mSnapshotStack.push(snapshot);
        if (mIsMenuPrepared) {
            updateContextMenu(snapshot);
        }
    }

    public void popSnapshot() {
        // Popping with nothing stacked is treated as a cancel. Both cancel branches need
        // mContextMenuHandler and mActivity set, so the menu must still be prepared.
        if (mSnapshotStack.empty()) {
            mContextMenuHandler.onMenuCanceled();
            onContextMenuDismissed(mActivity.getApplicationContext());
        } else {
            mSnapshotStack.pop();
            if (!mSnapshotStack.empty()) {
                // Re-show the new top so the menu goes back one level.
                ContextMenuSnapshot snapshot = mSnapshotStack.peek();
                updateContextMenu(snapshot);
            } else {
                //A back press at the root snapshot should cancel the context menu.
                mContextMenuHandler.onMenuCanceled();
                onContextMenuDismissed(mActivity.getApplicationContext());
            }
        }
    }

    public void clearSnapshotStack() {
        mSnapshotStack.clear();
    }

    /**
     * Updates the currently showing context menu with the given snapshot.  Do not call this
     * method outside of {@link ContextMenuManager}.  To push snapshots, call
     * {@link ContextMenuManager#pushSnapshot(ContextMenuSnapshot)}.
     *
     * @param snapshot the snapshot to apply to the context menu.
     */
    public void updateContextMenu(@NonNull ContextMenuSnapshot snapshot) {
        // The checks below throw instead of sending an incomplete intent. The three
        // PendingIntents, the handler and the receiver exist only between prepareToShowMenu and
        // dismissal. mActivity must also be set.
        ArrayList<ContextMenuOption> contextMenuOptions = snapshot.getOptions();

        Validate.notNull(contextMenuOptions, "contextMenu must not be null");
        Validate.notNull(mMenuItemSelectedBroadcast, "mMenuItemSelectedBroadcast must not be null");
        Validate.notNull(mMenuCanceledBroadcast, "mMenuCanceledBroadcast must not be null");
        Validate.notNull(mMenuBackPressedBroadcast, "mMenuBackPressedBroadcast must not be null");
        Validate.notNull(mContextMenuHandler, "mContextMenuHandler must not be null");
        Validate.notNull(mContextMenuBroadcastReceiver,
                "mContextMenuBroadcastReceiver must not be null");
        // An empty option list throws IllegalArgumentException here.
        Validate.isTrue(contextMenuOptions.size() > 0,
                "ContextMenuActivity cannot be shown: number of items must be greater than zero.");
        validateUiThread();

        Context appContext = mActivity.getApplicationContext();

        // Needs the receiver when a listener is set; the checks above guarantee it is non-null.
        trackContextMenuImpressions(snapshot.getTitle(), contextMenuOptions);

        Intent showMenuIntent = ContextMenuIntentUtils.createShowContextMenuIntent(appContext,
                snapshot.getTitle(), contextMenuOptions, mMenuItemSelectedBroadcast,
                mMenuCanceledBroadcast, mMenuBackPressedBroadcast);
        mActivity.startActivity(showMenuIntent);
        mContextMenuState = ContextMenuState.SHOWN;
    }

    /**
     * Call this method when the application determines that it is ready to show the context menu.
     * It is up to the application to determine the correct call to showContextMenu() or
     * showContextMenuLoading() to be made.
     *
     * @param context the application context (you may extract this from the {@link Activity}).
     * @param contextMenuHandler the internal menu handler.
     * @param eventsListener may be null.  Use this to receive interaction events.
     * @return true if no other {@link IContextMenuHandler} is associated with this instance.
     * false otherwise.
     */
    private boolean prepareToShowMenu(@NonNull Context context,
                                      @NonNull IContextMenuHandler contextMenuHandler,
                                      @Nullable IContextMenuEventsListener eventsListener) {
        boolean otherListenerExists = false;

        Validate.notNull(context, "context must not be null");
        Validate.notNull(contextMenuHandler, "contextMenuHandler must not be null");

        // The same handler (by equals) may prepare again without counting as a conflict. A
        // different handler means an earlier caller still owns the menu.
        if (mContextMenuHandler != null && !contextMenuHandler.equals(mContextMenuHandler)) {
            otherListenerExists = true;
        }

        if (otherListenerExists) {
            Log.w(TAG, "Preparing to show context menu while there is an existing Context Menu " +
                    "Handler.  Is someone calling showContextMenu() or showContextMenuLoading() " +
                    "while Context Menu is still shown?");
            // The displaced handler gets onMenuCanceled before it is replaced, so it always
            // receives a final callback.
            mContextMenuHandler.onMenuCanceled();
        } else if (mContextMenuState != ContextMenuState.NOT_SHOWN) {
            Log.e(TAG, "showContextMenu() called when ContextMenuState is " + mContextMenuState +
                    " This is an unexpected state and may indicate a bug.");
        }

        setContextMenuHandler(contextMenuHandler);
        // A null eventsListener clears any listener left from an earlier menu.
        setContextMenuEventsListener(eventsListener);

        // Register for broadcasts from the context menu and create fresh PendingIntents.
        registerBroadcastReceiver(context);
        createPendingIntents(context);

        mIsMenuPrepared = true;

        return !otherListenerExists;
    }

    /**
     * Call this method when the application determines that it is ready to show the context menu.
     * It is up to the application to determine the correct call to showContextMenu() or
     * showContextMenuLoading() to be made.
     *
     * @param activity the application activity.
     * @param contextMenuHandler the internal menu handler.
     * @param contextMenuTitle the internal menu title.
     * @param contextMenuOptions the menu options.
     * @param eventsListener may be null.  Use this to receive interaction events.
     *
     * @return true if no other {@link IContextMenuHandler} is associated with this instance.
     * false otherwise.
     */
    public boolean showContextMenu(@NonNull Activity activity,
                                   @NonNull IContextMenuHandler contextMenuHandler,
                                   @NonNull String contextMenuTitle,
                                   @NonNull ArrayList<ContextMenuOption> contextMenuOptions,
                                   @Nullable IContextMenuEventsListener eventsListener) {

        Validate.notNull(contextMenuOptions, "contextMenu must not be null");
        Validate.isTrue(contextMenuOptions.size() > 0,
                "ContextMenuActivity cannot be shown: number of items must be greater than zero.");
        validateUiThread();

        Context appContext = activity.getApplicationContext();
        // Prepare must run first. It creates the PendingIntents passed below and the receiver that
        // trackContextMenuImpressions uses.
        boolean menuManagerPrepared = prepareToShowMenu(appContext, contextMenuHandler,
                eventsListener);

        // popSnapshot and updateContextMenu later use this activity to start intents and to reach
        // the application context.
        setActivity(activity);

        Intent showMenuIntent = ContextMenuIntentUtils.createShowContextMenuIntent(appContext,
                contextMenuTitle, contextMenuOptions, mMenuItemSelectedBroadcast,
                mMenuCanceledBroadcast, mMenuBackPressedBroadcast);
        activity.startActivity(showMenuIntent);
        mContextMenuState = ContextMenuState.SHOWN;

        trackContextMenuImpressions(contextMenuTitle, contextMenuOptions);

        return menuManagerPrepared;
    }

    /**
     * This method attempts to show the loading indicator.
     *
     * @return true if no other {@link IContextMenuHandler} is associated with this instance.
     * false otherwise.
     * @param activity the application activity.
     * @param contextMenuHandler the internal menu handler.
     * @param eventsListener may be null.  Use this to receive interaction events.
     */
    public boolean showContextMenuLoading(@NonNull Activity activity,
                                          @NonNull IContextMenuHandler contextMenuHandler,
                                          @Nullable IContextMenuEventsListener eventsListener) {
        // No option check here. Options arrive later through showContextMenuAfterLoading, which
        // proceeds only from the LOADING state set below.
        validateUiThread();

        Context appContext = activity.getApplicationContext();
        boolean menuManagerPrepared = prepareToShowMenu(appContext, contextMenuHandler,
                eventsListener);

        setActivity(activity);

        Intent showMenuIntent = ContextMenuIntentUtils.createContextMenuLoadingIntent(appContext,
                mMenuItemSelectedBroadcast, mMenuCanceledBroadcast, mMenuBackPressedBroadcast);
        activity.startActivity(showMenuIntent);
        // LOADING is the only state showContextMenuAfterLoading accepts.
        mContextMenuState = ContextMenuState.LOADING;

        return menuManagerPrepared;
    }

    /**
     * Sends an intent to show the context menu after a loading indicator has been shown.
     */
    public void showContextMenuAfterLoading(@NonNull Activity activity,
                                            @NonNull String contextMenuTitle,
                                            @NonNull ArrayList<ContextMenuOption> contextMenuOptions) {
        Validate.notNull(activity, "context must not be null");
        Validate.notNull(contextMenuOptions, "contextMenu must not be null");
        Validate.isTrue(contextMenuOptions.size() > 0, "ContextMenuActivity cannot be shown: "
                + "number of items must be greater than zero.");
        validateUiThread();

        Context appContext = activity.getApplicationContext();

        // The menu is only shown if the loading indicator is showing and the manager is prepared.
        if (mContextMenuState != ContextMenuState.LOADING
                || mContextMenuHandler == null
                || mContextMenuBroadcastReceiver == null
                || mMenuCanceledBroadcast == null
                || mMenuItemSelectedBroadcast == null
                || mMenuBackPressedBroadcast == null) {
            if (mContextMenuState != ContextMenuState.LOADING) {
                Log.w(TAG, "showContextMenuAfterLoading() called when Context Menu state is " +
                        mContextMenuState + "). Not showing context menu.");
            } else {
                Log.wtf(TAG, "showContextMenuAfterLoading() called when Context Menu Manager is " +
                        "not prepared to show the menu.");
            }
            // In either case the loading indicator is dismissed and all state is cleared, rather
            // than left showing.
            cancelContextMenu(activity);
        } else {
            trackContextMenuImpressions(contextMenuTitle, contextMenuOptions);

            Intent showMenuIntent = ContextMenuIntentUtils.createContextMenuShowAfterLoading(
                    appContext, contextMenuTitle, contextMenuOptions,
                    mMenuItemSelectedBroadcast, mMenuCanceledBroadcast, mMenuBackPressedBroadcast);
            activity.startActivity(showMenuIntent);
            // cancelContextMenu treats SHOWN_AFTER_LOADING, like every state other than NOT_SHOWN,
            // as on screen.
            mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
        }
    }

    /**
     * Sends an intent to dismiss the context menu if it is shown, then clears the
     * {@link IContextMenuHandler} and other state associated with this instance.
     *
     * @param activity the calling activity.
     */
    public void cancelContextMenu(Activity activity) {
        // The cancel intent is sent only when something is on screen. Cleanup below runs
        // regardless, so calling this with nothing shown still resets state.
        if (mContextMenuState != ContextMenuState.NOT_SHOWN) {
            Intent cancelMenuIntent = ContextMenuIntentUtils.createCancelContextMenuIntent(activity);
            activity.startActivity(cancelMenuIntent);
        }

        onContextMenuDismissed(activity.getApplicationContext());
    }

    /**
     * Compares loopers, so any other thread throws IllegalStateException. That includes a thread
     * with no looper, where myLooper() is null.
     */
    private void validateUiThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("This method may only be called on the UI Thread");
        }
    }

    /**
     * Resets everything prepareToShowMenu set up except the events listener, which stays until the
     * next prepare replaces it. The listener is notified last, when the state is already
     * NOT_SHOWN.
     */
    private void onContextMenuDismissed(Context context) {
        mContextMenuState = ContextMenuState.NOT_SHOWN;
        setContextMenuHandler(null);
        setActivity(null);
        clearSnapshotStack();
        cancelPendingIntents();
        // The receiver unregisters only when given the same Context object it was registered with.
        // Both paths use the application context.
        unregisterBroadcastReceiver(context);

        mIsMenuPrepared = false;

        if (mContextMenuEventsListener != null) {
            mContextMenuEventsListener.onMenuDisappear();
        }
    }

    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    private void setContextMenuHandler(IContextMenuHandler contextMenuHandler) {
        mContextMenuHandler = contextMenuHandler;
    }

    private void setContextMenuEventsListener(IContextMenuEventsListener eventsListener) {
        mContextMenuEventsListener = eventsListener;
    }

    private IContextMenuHandler getContextMenuHandler() {
        return mContextMenuHandler;
    }

    private int getSnapshotStackSize() {
        return mSnapshotStack.size();
    }

    private void createPendingIntents(Context context) {
        // Cancel existing pending intents (if any) prior to creating new ones.
        cancelPendingIntents();

        mMenuItemSelectedBroadcast = createMenuItemSelectedBroadcast(context);
        mMenuCanceledBroadcast = createMenuCanceledBroadcast(context);
        mMenuBackPressedBroadcast = createMenuBackPressedBroadcast(context);
    }

    private void cancelPendingIntents() {
        if (mMenuItemSelectedBroadcast != null) {
            mMenuItemSelectedBroadcast.cancel();
            mMenuItemSelectedBroadcast = null;
        }

        if (mMenuCanceledBroadcast != null) {
            mMenuCanceledBroadcast.cancel();
            mMenuCanceledBroadcast = null;
        }

        if (mMenuBackPressedBroadcast != null) {
            mMenuBackPressedBroadcast.cancel();
            mMenuBackPressedBroadcast = null;
        }
    }

    private PendingIntent createMenuItemSelectedBroadcast(Context context) {
        Intent intent = new Intent(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_ITEM_SELECTED);
        // With request code 0 and FLAG_CANCEL_CURRENT, any existing PendingIntent for the same
        // action is canceled and replaced, so a menu holding an older one can no longer fire it.
        // The three actions differ, so these three never replace each other.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createMenuCanceledBroadcast(Context context) {
        Intent intent = new Intent(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_CANCELED);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createMenuBackPressedBroadcast(Context context) {
        Intent intent = new Intent(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_BACK_PRESSED);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Called when the Context Menu is presented, we notify a listener that the menu and its options
     * are appearing (if such a listener was specified).
     *
     * @param title The menu title (if available)
     * @param contextMenuOptions the ArrayList of {@link ContextMenuOption}s
     */
    private void trackContextMenuImpressions(@Nullable String title,
                                             @NonNull ArrayList<ContextMenuOption> contextMenuOptions) {
        if (mContextMenuEventsListener != null) {
            mContextMenuEventsListener.onMenuAppear(title);
            mContextMenuEventsListener.onMenuOptionsAppear(contextMenuOptions);

            // A new receiver is created on every prepare, so its listener must be set again each
            // time. Without it, the receiver's onMenuOptionSelected forwarding is skipped.
            mContextMenuBroadcastReceiver.setEventsListener(mContextMenuEventsListener);
        }
    }

    private void registerBroadcastReceiver(@NonNull Context context) {
        // Should be null at this point in code; an existing receiver is unregistered first.
        if (mContextMenuBroadcastReceiver != null) {
            Log.w(TAG, "registerBroadcastReceiver() called when mContextMenuBroadcastReceiver is " +
                    "already registered. This is not expected.", new Exception());
            // Uses the receiver's own registration context so the identity check in
            // unregisterReceiver matches.
            mContextMenuBroadcastReceiver.unregisterReceiver(mContextMenuBroadcastReceiver.getContext());
        }

        mContextMenuBroadcastReceiver = new ContextMenuBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_ITEM_SELECTED);
        filter.addAction(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_CANCELED);
        filter.addAction(ContextMenuBroadcastReceiver.ACTION_CONTEXT_MENU_BACK_PRESSED);
        // Only senders holding CONTEXT_MENU_INTENT_PERMISSION can deliver these actions. A null
        // handler means onReceive runs on the main thread.
        mContextMenuBroadcastReceiver.registerReceiver(context, filter,
                CONTEXT_MENU_INTENT_PERMISSION, null);
    }

    private void unregisterBroadcastReceiver(@NonNull Context context) {
        if (mContextMenuBroadcastReceiver != null) {
            mContextMenuBroadcastReceiver.unregisterReceiver(context);
            mContextMenuBroadcastReceiver = null;
        }
    }

    /**
     * BroadcastReceiver that handles broadcast from UXS related to context menu.
     */
    private static class ContextMenuBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_CONTEXT_MENU_ITEM_SELECTED =
                "com.amazon.tv.ui.CONTEXT_MENU_ITEM_SELECTED";
        public static final String ACTION_CONTEXT_MENU_CANCELED =
                "com.amazon.tv.ui.CONTEXT_MENU_CANCELED";
        public static final String ACTION_CONTEXT_MENU_BACK_PRESSED =
                "com.amazon.tv.ui.CONTEXT_MENU_BACK_PRESSED";

        private Context mContext;
        private IContextMenuEventsListener mEventsListener;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public ContextMenuBroadcastReceiver() {
            super();
        }

        /**
         * Registers this receiver with the given context, intent filter, permission and handler.
         * The receiver will only receive broadcasts that match the given Intent filter and
         * permission.
         */
        public void registerReceiver(@NonNull Context context, @NonNull IntentFilter intentFilter,
                                     @Nullable String permission,
                                     @Nullable Handler handler) {
            mContext = context;
            mContext.registerReceiver(this, intentFilter, permission, handler);
        }

        /**
         * Un-registers this receiver if it was registered with the given context.
         * @param context The context in which the receiver was registered via
         *                registerReceiver(Context, IntentFilter, String, Handler).
         */
        public void unregisterReceiver(@NonNull Context context) {
            // This is an identity comparison, so a different Context does nothing. mContext is
            // nulled, so a second call is also a no-op.
            if (mContext == context) {
                context.unregisterReceiver(this);
                mContext = null;
            }
        }

        /**
         * Sets a listener that will receive context menu interaction events from this receiver.
         * @param eventsListener The listener to use.
         */
        public void setEventsListener(@NonNull IContextMenuEventsListener eventsListener) {
            this.mEventsListener = eventsListener;
        }

        @Nullable
        public Context getContext() {
            return mContext;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final ContextMenuManager manager = ContextMenuManager.getInstance();
            switch (action) {
                case ACTION_CONTEXT_MENU_ITEM_SELECTED:
                    // The broadcast's result code carries the selected item id. It is read here
                    // because the broadcast result exists only during onReceive, not inside the
                    // posted Runnable.
                    final int menuItemId = getResultCode();
                    // The work runs after onReceive returns. The handler is looked up inside the
                    // Runnable, so a menu dismissed in between is ignored.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IContextMenuHandler menuHandler = manager.getContextMenuHandler();

                            if (menuHandler != null) {
                                // If there are no snapshots left, the menu is dismissed.
                                if (manager.getSnapshotStackSize() < 1) {
                                    manager.onContextMenuDismissed(context);
                                }
                                menuHandler.onMenuOptionSelected(menuItemId);

                                // This is the receiver's own listener reference, which survives
                                // the manager's dismissal.
                                if (mEventsListener != null) {
                                    mEventsListener.onMenuOptionSelected(menuItemId);
                                }
                            }
                        }
                    });

                    break;
                case ACTION_CONTEXT_MENU_CANCELED:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IContextMenuHandler menuHandler = manager.getContextMenuHandler();

                            if (menuHandler != null) {
                                manager.clearSnapshotStack();
                                // The stack is empty, so popping tells the handler
                                // onMenuCanceled() and dismisses the menu.
                                manager.popSnapshot();
                            }
                        }
                    });
                    break;
                case ACTION_CONTEXT_MENU_BACK_PRESSED:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IContextMenuHandler menuHandler = manager.getContextMenuHandler();

                            if (menuHandler != null) {
                                // Pop snapshot, there may be nothing left even after the pop.
                                manager.popSnapshot();
                            }
                        }
                    });
                    break;
                default:
                    Log.w(TAG, "Unexpected action: " + action);
                    // Clean up any existing state.
                    manager.setContextMenuHandler(null);
                    manager.setActivity(null);
            }
        }
    }
}
