package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;

/**
 * An activity that shows a context menu. Clients drive it with intents created by
 * {@link ContextMenuIntentUtils} and receive callbacks through the {@link PendingIntent}s
 * passed in those intents.
 */

public class ContextMenuActivity extends Activity {
    private static final String TAG = ContextMenuActivity.class.getSimpleName();

    /** Accessibility extra key for the remote usage hint of the menu list. */
    private static final String VOICE_VIEW_REMOTE_HINT = "com.amazon.accessibility.usageHint.remote";

    /** The PendingIntent fired when the menu is stopped without finishing itself. */
    private PendingIntent mMenuCanceledBroadcast;

    /** The PendingIntent fired when the a menu item is selected. */
    private PendingIntent mMenuItemSelectedBroadcast;

    /** The PendingIntent fired when the user performs a "back" navigation on the menu. */
    private PendingIntent mMenuBackPressedBroadcast;

    /** The state of the ContextMenu we're in */
    private ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;

    /** ListView of menu items */
    private ListView mListView;

    /** ArrayAdapter for list view */
    private ArrayAdapter<String> mAdapter;

    /** List of menu item names */
    private ArrayList<String> mMenuItemNames;

    /** List of menu item ids */
    private ArrayList<Integer> mMenuItemIds;

    /** True if the ContextMenu finished itself using finishWithoutCancel, false otherwise */
    private boolean mFinishedSelf = false;

    /** True if back pressed has been detected **/
    private boolean mBackPressed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jarvis_activity_context_menu);

        // Setup ListView Adapter
        ListView listView = (ListView) findViewById(R.id.menu_item_list);
        // The adapter must exist before handleIntent(), because both the loading and show paths
        // call mAdapter.clear().
        mAdapter = new ArrayAdapter<String>(this, R.layout.jarvis_context_menu_list_item);

        // Handle the intent that started this activity
        handleIntent(getIntent());
    }

    /** {@inheritDoc} */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent() is not called, so getIntent() keeps returning the launching intent. All
        // state comes from the fields set by handleIntent().
        handleIntent(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();

        // After BACK the back broadcast was already sent, so no cancel broadcast follows. The flag
        // is reset so the next stop is handled normally. In this case the menu state is not reset
        // here.
        if (mBackPressed) {
            mBackPressed = false;
        } else {
            // Send cancel message to the client unless the Context Menu finished itself via
            // the finishWithoutCancel method.
            if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
                try {
                    mMenuCanceledBroadcast.send();
                } catch (PendingIntent.CanceledException e){
                    Log.e(TAG, "User pressed BACK but the mMenuCancelBroadcast PendingIntent has been canceled, so Context Menu cannot inform client " +
                            "the user canceled the menu.", e);
                }
            }

            // set the Context Menu state back to "not shown"
            mContextMenuState = ContextMenuState.NOT_SHOWN;
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void onBackPressed() {
        // The back broadcast is sent before super.onBackPressed() finishes the activity, so the
        // client hears BACK before the resulting onStop().
        if (mMenuBackPressedBroadcast != null) {
            try {
                mMenuBackPressedBroadcast.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent has been canceled, so Context Menu cannot go back to previous state.", e);
            }
        }
        // expressly mark back pressed for interception in onStop
        mBackPressed = true;
        // The flag is set before this call so that the onStop() triggered by finishing sees it.
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Whenever the user hits the menu button again, hide the menu screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // finish() is used here, not finishWithoutCancel(), so onStop() reports this as a cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handle an intent. Supported intents are:
     * <ul>
     * <li> ACTION_CONTEXT_MENU_SHOW </li>
     * <li> ACTION_CONTEXT_MENU_LOADING </li>
     * <li> ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING </li>
     * <li> ACTION_CONTEXT_MENU_CANCEL</li>
     * </ul>
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void handleIntent(Intent intent) {
        // A switch on a String needs a non-null action. Every intent built by
        // ContextMenuIntentUtils sets one, and unknown actions are ignored.
        final String action = intent.getAction();
        switch (action) {
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW:
                handleContextMenuShowAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_LOADING:
                handleContextMenuLoadingAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING:
                handleContextMenuShowAfterLoadingAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_CANCEL:
                // CANCEL skips both the pending-intent refresh and the state check. It finishes
                // from any state without sending a cancel broadcast.
                finishWithoutCancel();
                break;
            default:
                // no other actions are supported
                break;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_SHOW action
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void handleContextMenuShowAction(Intent intent) {
        // The pending intents are replaced before the state check. Even a rejected intent's cancel
        // PendingIntent is the one onStop() will send.
        getPendingIntents(intent);
        // SHOW is accepted only from NOT_SHOWN. A second SHOW while a menu is up dismisses it.
        if (verifyMenuState(ContextMenuState.NOT_SHOWN, ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW)) {
            populateContextMenu(intent);
            // The state is set even if populateContextMenu() rejected the data and called
            // finish(). onStop() then resets it to NOT_SHOWN.
            mContextMenuState = ContextMenuState.SHOWN;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_LOADING action
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void handleContextMenuLoadingAction(Intent intent) {
        getPendingIntents(intent);
        if (verifyMenuState(ContextMenuState.NOT_SHOWN, ContextMenuIntentUtils.ACTION_CONTEXT_MENU_LOADING)) {
            showContextMenuLoading(intent);
            mContextMenuState = ContextMenuState.LOADING;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING action
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void handleContextMenuShowAfterLoadingAction(Intent intent) {
        getPendingIntents(intent);
        // LOADING moves to SHOWN_AFTER_LOADING, the only accepted transition for this action.
        if (mContextMenuState == ContextMenuState.LOADING) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
        } else if (mContextMenuState == ContextMenuState.SHOWN_AFTER_LOADING) {
            Log.e(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it is already in the "
                    + "SHOWN_AFTER_LOADING state. Is client calling ContextMenuManger.showMenuAfterLoading() more than once?");
            finish();
        } else if (mContextMenuState == ContextMenuState.NOT_SHOWN) {
            Log.w(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when in NOT_SHOWN state. "
                    + "Dismissing menu since this can happen if a menu handler's data load completes right after user "
                    + "cancels Loading menu. However, this may also indicate a client is called ContextMenuManager.showContextMenuAfterLoading() without "
                    + "previously calling ContextMenuManager.showContextMenuLoading().");
            finish();
        } else {
            // This check fails for every remaining state, so it only logs the mismatch and
            // finishes.
            verifyMenuState(ContextMenuState.LOADING, ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING);
        }
    }

    /**
     * Finishes the ContextMenu and sets a flag notifying onStop
     * that we are actively finishing, so no cancel broadcast is sent.
     */
    private void finishWithoutCancel() {
        // The flag must be set before finish(), because onStop() reads it later to suppress the
        // cancel broadcast.
        mFinishedSelf = true;
        finish();
    }

    /**
     * Verify the Context Menu is in a given state (since most Context Menu actions
     * require a particular state to be in place in which to perform them).
     *
     * If the Context Menu is NOT in the required state when this is called, the Context Menu will be
     * dismissed with an error.
     *
     * @param requiredState         state menu must be in; finish's itself if not in this state
     * @param intentAction          the intent action being performed (for error message)
     * @return                      true if the Context Menu is in the given state, false otherwise
     */
    private boolean verifyMenuState(@NonNull ContextMenuState requiredState, @NonNull String intentAction) {
        // On a mismatch the menu is finished. Callers must skip their action when this returns
        // false, since finish() does not stop execution.
        if (requiredState == mContextMenuState) {
            return true;
        }

        Log.e(TAG, "Context Menu unable to perform requested " + intentAction
                + " because it is in state " + mContextMenuState
                + " (required state is: " + requiredState + ")."
                + " DISMISSING CONTEXT MENU!");

        finish();
        return false;
    }

    /**
     * Retrieves the {@link PendingIntent}s sent by the calling
     * app containing the intents that can be used
     * as callbacks from this activity.
     *
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void getPendingIntents(Intent intent) {
        // Missing extras leave a field null. onStop() and onBackPressed() then skip sending.
        mMenuItemSelectedBroadcast =
                (PendingIntent) intent.getParcelableExtra(ContextMenuIntentUtils.BROADCAST_MENU_ITEM_SELECTED);
        mMenuCanceledBroadcast =
                (PendingIntent) intent.getParcelableExtra(ContextMenuIntentUtils.BROADCAST_MENU_CANCELED);
        mMenuBackPressedBroadcast =
                (PendingIntent) intent.getParcelableExtra(ContextMenuIntentUtils.BROADCAST_MENU_BACK_PRESSED);
    }

    /**
     * Populate the context menu with the given intent data.
     * <p>
     * If the intent has any malformed content, dismisses the ContextMenu.
     */
    private void populateContextMenu(Intent intent) {
        // -1 marks a missing count. A sender that never sets the extra fails the first check
        // below.
        final int numItems = intent.getIntExtra(ContextMenuIntentUtils.MENU_NUM_ITEMS_EXTRA, -1);
        final String menuTitle = intent.getStringExtra(ContextMenuIntentUtils.MENU_TITLE_EXTRA);
        // Both lists must be present. Copying a missing list throws NullPointerException before
        // any validation runs.
        mMenuItemNames = new ArrayList<>(intent.getStringArrayListExtra(ContextMenuIntentUtils.MENU_ITEM_NAMES_EXTRA));
        mMenuItemIds = new ArrayList<>(intent.getIntegerArrayListExtra(ContextMenuIntentUtils.MENU_ITEM_IDS_EXTRA));

        // confirm number of items is specified
        if (isInvalid(numItems != -1, "ContextMenuActivity cannot be shown: number of items is not specified.") ||
            // confirm number of items is set to a value > 0
            isInvalid(numItems > 0, "ContextMenuActivity cannot be shown: number of items must be greater than zero.") ||
            // verify number of item name list is valid
            isInvalid(mMenuItemNames.size() == numItems, "ContextMenuActivity cannot be shown: number of menu item name (" + mMenuItemNames.size()
                    + ") does not match number of items (" + numItems + ")") ||
            // verify number of item id list is valid
            isInvalid(mMenuItemIds.size() == numItems, "ContextMenuActivity cannot be shown: number of menu item Ids (" + mMenuItemIds.size()
                    + ") does not match number of items (" + numItems + ")")) {
            // something is not valid, so dismiss the menu
            finish();
            // finish() only schedules teardown. Returning here keeps the adapter from being filled
            // with mismatched data.
            return;
        }

        TextView menuTitleView = (TextView) findViewById(R.id.menu_title);
        menuTitleView.setText(menuTitle);

        // Clearing first keeps a show after loading from appending to earlier items.
        mAdapter.clear();
        // After validation numItems equals both list sizes. Adapter row i therefore matches
        // mMenuItemIds index i in the click handler.
        for (int i = 0; i < numItems; i++) {
            mAdapter.add(mMenuItemNames.get(i));
        }

        mListView = (ListView) findViewById(R.id.menu_item_list);
        mListView.setOnItemClickListener(new OnMenuItemClickListener());
        mListView.setAdapter(mAdapter);

        // Focus and the first row are selected so remote D-pad input starts on the first option.
        mListView.requestFocus();
        mListView.setSelection(0);

        // For voice-view, hint-out scrolling logic if more than one item
        if (numItems > 1) {
            mListView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.getExtras().putString(VOICE_VIEW_REMOTE_HINT, getString(R.string.settings_vertical_list_usage_hint_remote_text));
                }
            });
        }
    }

    /**
     * Given boolean for validity indicator for a Context Menu state, return whether or
     * not we are in an invalid state. If the expression indicates an invalid state,
     * log the given error message.
     *
     * @param expression        true if the expression is valid, false if invalid
     * @param errorMessage      error message to log if the expression is invalid
     * @return                  true if expression is invalid, false if not
     */
    private boolean isInvalid (boolean expression, String errorMessage) {
        if (!(expression)) {
            Log.e(TAG, errorMessage);
        }
        // Returning the negation lets the checks chain with || and stop at the first failure.
        return !(expression);
    }

    /**
     * Show a Context Menu loading view. This will clear the current list of menu items.
     * @param intent    The Intent sent to this activity from a client using the ContextMenuIntentUtils
     */
    private void showContextMenuLoading(Intent intent) {
        TextView menuTitleView = (TextView) findViewById(R.id.menu_title);
        menuTitleView.setText(getString(R.string.context_menu_header_loading));

        // Loading clears only the visible rows. mMenuItemIds and mMenuItemNames keep their
        // previous contents until the next populate.
        mAdapter.clear();
    }

    /**
     * Handler when a menu item is clicked
     */
    private class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes both lists in the same order the adapter was filled.
            final Integer itemId = mMenuItemIds.get(position);
            final String itemName = mMenuItemNames.get(position);
            try {
                // The item id travels as the PendingIntent result code.
                mMenuItemSelectedBroadcast.send(itemId); // the item id identifies the selected menu item
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "ContextMenu item " + itemName + "(id " + itemId + ") selected but the item selected PendingIntent "
                        + "has been canceled. Unable to deliver menu item selection to client.", e);
            }
            // Finish whether or not we could deliver the broadcast
            finishWithoutCancel();
        }
    }
}
