/*
 * Base behaviour for opening app URLs plus default customizable hooks. handleUrl lets the
 * subclass's isNeedHandle decide whether a URI belongs to the app, parses its scheme-specific part
 * into a WebActions command and an id, and dispatches to a call, chat, profile, call history,
 * conference join, address-book edit or native ban-list change. The private helpers build intents
 * whose target classes come from VCEngine.appInfo().getActivity, so the concrete screens can
 * differ per build.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.vc.data.chat.ChatPage;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.WebActions;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.fragments.abs.TrueconfLoginFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

public abstract class AppCustomLogic implements AppCustomizableBehavior {
    private static final String TAG = AppCustomLogic.class.getSimpleName();
    private final static boolean PRINT_LOG = true;

    /**
     * Subclasses decide which URIs handleUrl accepts; returning false makes handleUrl report the
     * URI as not handled.
     */
    protected abstract boolean isNeedHandle(Uri uri);

    /**
     * Opens the peer's one-to-one chat with a ChatPage holding the peer id and the P2P chat id
     * looked up for that peer under the "CHAT" extra; REORDER_TO_FRONT brings an existing chat
     * screen forward instead of creating another.
     */
    private void startChat(Activity activity, String peerId) {
        Intent chat_intent = new Intent(activity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
        chat_intent.setFlags(chat_intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        chat_intent.putExtra("CHAT", new ChatPage(peerId, ChatManagerHelper.getP2PChatIdByPeer(peerId)));
        activity.startActivity(chat_intent);
    }

    /**
     * Opens the address book on its call-history tab: the tab index goes under a key read from a
     * string resource, and CLEAR_TOP drops any screens above an existing address-book instance.
     */
    private void openCallHistory(Activity activity) {
        Intent ab_intent = new Intent(VCEngine.appInfo().getAppCtx(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));

        ab_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ab_intent.setAction(CustomIntent.ACTION_OPEN_AB);
        int tab = ContactTab.CallHistory.toInt();
        ab_intent.putExtra(activity.getString(R.string.extra_activity_for_open_state), tab);
        activity.startActivity(ab_intent);
    }

    private void showProfile(Activity activity, String peerId) {
        Intent intent = new Intent(activity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        activity.startActivity(intent);
    }

    @Override
    public TrueconfLoginFragment getLoginFragment() {
        return null;
    }

    @Override
    public boolean handleUrl(Activity activity, Uri uri){
        AppLogger.i(TAG, "URI " +	uri);

        if(uri == null || (!isNeedHandle(uri))) {
            return false;
        }

        if(activity == null) {
            throw new IllegalArgumentException();
        }

        String ssp = uri.getSchemeSpecificPart();

        if(ssp != null) {
            Pair<WebActions, String> action_pair = WebActions.getWebActionCommand(ssp, true);

            WebActions action = action_pair.first;
            String id = action_pair.second;
            AppLogger.e(TAG, "action = " + action + " id = "+ id);
            switch (action) {
                case CALL:
                    ContactActions.makeCall(activity, id, false, false);
                    break;
                case HISTORY:
                    openCallHistory(activity);
                    break;
                case PROFILE:
                    showProfile(activity, id);
                    break;
                case CONFERENCE:
                    VCEngine.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(activity, id, "", true);
                    break;
                case CHAT:
                    startChat(activity, id);
                    break;
                case ADD_TO_AB:
                    ContactActions.addToAb(activity, id);
                    break;
                case REMOVE_FROM_AB:
                    ContactActions.removeFromAb(activity, id);
                    break;
                case BAN:
                    // BAN and BAN_ABUSE take the same path and both only add the id to the native
                    // ban list.
                    VCEngine.getManagers().getAppLogic().getJniManager().AddToBanList(id);
                    break;
                case BAN_ABUSE:
                    VCEngine.getManagers().getAppLogic().getJniManager().AddToBanList(id);
                    break;
                case UNBAN:
                    VCEngine.getManagers().getAppLogic().getJniManager().RemoveFromBanList(id);
                    break;
                default:
                    showInvalidActionAlert();
                    break;
            }
        } else {
            showInvalidActionAlert();
        }

        return  true;
    }

    protected String getPackageName() {
        return VCEngine.appInfo().getAppCtx().getPackageName();
    }

    public void showInvalidActionAlert() {
        AlertGenerator.showToast(AppName.format(R.string.app_name_this_action_can_not_be_performed));
    }
}
