/*
 * Builds the main screen from a layout: a toolbar with the app name and a connection status line,
 * the contacts fragment, and a drawer whose items open other activities. handleIntent turns the
 * starting intent, and each later intent delivered to the running activity, into at most one
 * action, such as opening call history or a chat. Each server connection event refreshes the
 * status line. Chats always open in the chat activity, with a ChatPage in the "CHAT" extra and
 * reorder-to-front, so a running chat screen is reused.
 */
package com.vc.videochat;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.vc.data.chat.ChatPage;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.ServerState;
import com.vc.gui.activities.AddressBookActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventShowChatFragment;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.ActivitySwitcher.ActivityType;
import com.vc.model.VCEngine;

/**
 * The main screen: the address book list under a toolbar with the connection status, and a
 * drawer with the other screens.
 */
public class MainActivity extends AddressBookActivity {

    private View mBackground;

    @Override
    protected void setupUi() {
        // The toolbar and status views must be bound here before updateToolbarStyle and
        // updateToolbarStatus run at the end of this method.
        setContentView(R.layout.activity_main_ab);
        mToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        toolbarStatusTV = findViewById(R.id.main_toolbar_status);
        mBackground = findViewById(R.id.main_fab_background);
        setToolbarTitle(getString(R.string.app_name_localized));

        // showCallHistory ignores its peer id, so null is passed.
        findViewById(R.id.main_menu_history).setOnClickListener(v -> onMenuItem(() -> showCallHistory(null)));
        findViewById(R.id.main_menu_dialer).setOnClickListener(v -> onMenuItem(this::showDialerActivity));
        findViewById(R.id.main_menu_conference).setOnClickListener(v -> onMenuItem(this::showConferenceActivity));
        findViewById(R.id.main_menu_settings).setOnClickListener(v -> onMenuItem(this::showSettingsActivity));
        findViewById(R.id.main_menu_about).setOnClickListener(v -> onMenuItem(this::showAboutActivity));

        // After recreation the restored fragment is kept rather than a second one being added.
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new ContactsFragment()).commit();
        }
        updateToolbarStyle();
        updateToolbarStatus();
        // Runs after the UI is bound, so the starting intent is handled once the views exist.
        handleIntent(getIntent());
    }

    /**
     * The chosen screen opens once the drawer has closed.
     */
    private void onMenuItem(Runnable action) {
        // Each tap overwrites the base-class field, so only the last item tapped before the drawer
        // closes is kept.
        mPendingRunnable = action;
        closeMenu();
    }

    @Override
    protected DrawerLayout getDrawerView() {
        return findViewById(R.id.main_drawer);
    }

    @Override
    public View getBackgroundView() {
        return mBackground;
    }

    @Override
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Multi-select hides the drawer: no toggle and no swipe.
     */
    @Override
    public void setDrawerVisibility(boolean isVisible) {
        mDrawerToggle.setDrawerIndicatorEnabled(isVisible);
        // LOCK_MODE_LOCKED_CLOSED also closes the drawer if it is open.
        mDrawerLayout.setDrawerLockMode(isVisible ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    @Override
    public void updateToolbarStatus() {
        IConnectionChangesHandler handler = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler();
        int textId;
        // The checks run in order: logged in online wins, then a DISCONNECTED server. Any other
        // server state shows the updating text.
        if (handler.isLoggedInOnlineMode()) {
            textId = R.string.connected;
        } else if (handler.getServerState() == ServerState.DISCONNECTED) {
            textId = R.string.server_unavailable;
        } else {
            textId = R.string.updating;
        }
        toolbarStatusTV.setText(textId);
    }

    @Override
    public void updateToolbarStyle() {
        // Both views take primary_1 from the current theme, so this must run again after a color
        // change.
        mToolbar.setBackgroundColor(getColorAttr(R.attr.primary_1));
        toolbarStatusTV.setBackgroundColor(getColorAttr(R.attr.primary_1));
    }

    /**
     * Opens the call history, an NFC profile, or the chat or call a deep link asked for.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // && binds tighter than ||. Call history opens either for ACTION_OPEN_AB with the call
        // history tab in the extra, or for the missed-calls notification button whatever its
        // extras. A missing tab extra reads as -1.
        if (CustomIntent.ACTION_OPEN_AB.equals(action)
                && intent.getIntExtra(getString(R.string.extra_activity_for_open_state), -1) == ContactTab.CallHistory.toInt()
                || CustomIntent.GCM_NOTIFICATION_MISSED_CALLS_ON_BUTTON_CLICK.equals(action)) {
            showCallHistory(null);
        } else if (CustomIntent.ACTION_CLEAR_APP_STATUS.equals(action)) {
            VCEngine.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
        } else if (CustomIntent.SHOW_INVITE_DIALOG.equals(action)) {
            showImportDialog();
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            processNfcIntent(intent);
        } else if (intent.hasExtra(CustomIntent.EXTRA_PEER_ID) && AddressBookActivity.action != null) {
            String peerId = intent.getStringExtra(CustomIntent.EXTRA_PEER_ID);
            if (AddressBookActivity.action == DeepLinkSchemeHelper.DeepLinkAction.OPEN_CHAT_FROM_CONTACTS) {
                // The empty chat id makes showChat look up the peer's one-to-one chat.
                showChat(peerId, "");
            } else if (AddressBookActivity.action == DeepLinkSchemeHelper.DeepLinkAction.MAKE_CALL_FROM_CONTACTS) {
                makeCall(peerId);
            }
            // Cleared for every value, so a later intent that carries a peer id does not repeat
            // the action.
            AddressBookActivity.action = null;
        }
    }

    @Override
    protected void onNewIntentImpl(Intent intent) {
        // setIntent comes first so that getIntent() later returns this intent rather than the one
        // that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    public void onEventMainThread(EventServerConnectionStateChanged event) {
        // The base class handles the connection change before the status text is read again.
        connectionStateChanged(event.getConnectEvent());
        updateToolbarStatus();
    }

    @Override
    public void showCallHistory(String peerId) {
        // The peer id is not used, and the whole history opens.
        startActivity(new Intent(this, VCEngine.appInfo().getActivity(ActivityType.CALL_HISTORY)));
    }

    @Override
    public void showProfile(String peerId) {
        showProfile(peerId, false);
    }

    @Override
    public void showChat(String peerId, String chatId) {
        Intent chatIntent = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.CHAT));
        // REORDER_TO_FRONT brings a running chat activity forward, and it receives this intent
        // through onNewIntent instead of a new instance starting.
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // An empty or null chat id is replaced by the peer's one-to-one chat id.
        chatIntent.putExtra("CHAT", new ChatPage(peerId, TextUtils.isEmpty(chatId) ? ChatManagerHelper.getP2PChatIdByPeer(peerId) : chatId));
        startActivity(chatIntent);
    }

    /** A tapped contact opens its chat. */
    public void onEventMainThread(EventShowChatFragment event) {
        // Same path as showChat, but the page comes ready-made from the event.
        Intent chatIntent = new Intent(this, VCEngine.appInfo().getActivity(ActivityType.CHAT));
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        chatIntent.putExtra("CHAT", event.chatPage);
        startActivity(chatIntent);
    }
}
