/*
 * Builds the launcher's dynamic shortcuts: up to three recent contacts or group chats that open
 * the chat screen, then a create-conference action and, under some conditions, an invite action.
 * createShortcuts clears the shared static list, adds the contact entries and then calls
 * addActionShortcuts. That method appends the actions, trims the list to the launcher's
 * per-activity limit and publishes it through ShortcutManager. The manager, list and limit are
 * static state shared by both methods, so addActionShortcuts relies on createShortcuts having set
 * the manager first.
 */
package com.vc.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.db.RecentContactsManager;
import com.vc.gui.logic.AvatarHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShortcutHelper {
    private static final String TAG = ShortcutHelper.class.getSimpleName();
    /**
     * Fixed ids for the two action shortcuts; contact shortcuts use the peer id as their id
     * instead.
     */
    public static String SHORTCUT_CONFERENCE_ID = "create_conference";
    public static String SHORTCUT_INVITE_ID = "invite";

    /**
     * Looked up on the first createShortcuts call that gets past the SDK check, then reused.
     */
    private static ShortcutManager manager;
    /**
     * Rebuilt on each createShortcuts call: cleared, filled with contact shortcuts, then with
     * action shortcuts.
     */
    private static List<ShortcutInfo> mShortcutList = new ArrayList<>();
    /**
     * The default of 4 is replaced by the launcher's per-activity limit each time createShortcuts
     * gets past the SDK check.
     */
    private static int maxShortcuts = 4;

    private static class ShortcutComparator implements Comparator<ShortcutInfo> {

        @RequiresApi(api = Build.VERSION_CODES.N_MR1)
        @Override
        public int compare(ShortcutInfo o1, ShortcutInfo o2) {
            if (o1.getId().equals(SHORTCUT_CONFERENCE_ID)){
                return -1;
            }
            if (o1.getId().equals(SHORTCUT_INVITE_ID) && !o1.getId().equals(SHORTCUT_CONFERENCE_ID)){
                return -1;
            }
            return o1.getRank();
        }
    }

    /**
     * Appends the action shortcuts to whatever createShortcuts already collected and publishes the
     * result. It uses the static manager, so it must run after createShortcuts has set it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static void addActionShortcuts(Context context){
        //CreateConference
        String labelConference = context.getString(R.string.conference);
        AppLogger.i(TAG, "labelConference: " + labelConference);
        // An empty label skips the conference shortcut. Both action shortcuts launch the splash
        // activity with a custom action string on the intent.
        if (!labelConference.isEmpty()) {
            ShortcutInfo shortcutConference = new ShortcutInfo.Builder(context, SHORTCUT_CONFERENCE_ID)
                    .setRank(0)
                    .setLongLabel(labelConference)
                    .setShortLabel(labelConference)
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_create_conference))
                    .setIntent(new Intent(context, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SPLASH))
                            .setAction(CustomIntent.ACTION_OPEN_CONFERENCE_ACTIONS))
                    .build();
            mShortcutList.add(shortcutConference);
        }

        //InviteToService
        if (PropertiesChecker.hasSocialManifest() && MyProfile.getContacts().getContactList().size() < 4
                && mShortcutList.size() <= maxShortcuts - 2) {
            // Reached only when the social manifest is present, there are fewer than 4 contacts
            // and the list holds at most maxShortcuts - 2 entries. With a limit of 4, one contact
            // plus the conference gives 2 entries, which passes, and the invite makes 3.
            String labelMsgInvitation = context.getString(R.string.msg_invitation);
            AppLogger.i(TAG, "labelMsgInvitation: " + labelMsgInvitation);
            if (!labelMsgInvitation.isEmpty()) {
                ShortcutInfo shortcutInvite = new ShortcutInfo.Builder(context, SHORTCUT_INVITE_ID)
                        .setRank(1)
                        .setLongLabel(labelMsgInvitation)
                        .setShortLabel(labelMsgInvitation)
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_person_add))
                        .setIntent(new Intent(context, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.SPLASH))
                                .setAction(CustomIntent.SHOW_INVITE_DIALOG))
                        .build();
                mShortcutList.add(shortcutInvite);
            }
        }

        if (!mShortcutList.isEmpty()) {
            if (mShortcutList.size() > maxShortcuts) {
                // Keeps the first maxShortcuts entries, so contacts added first win over actions
                // appended last. With a limit of 3, three contacts plus the conference (4 entries)
                // lose the conference.
                mShortcutList = mShortcutList.subList(0, maxShortcuts);
            }
            // Nothing is published when the list is empty, so dynamic shortcuts set earlier stay
            // in place.
            manager.setDynamicShortcuts(mShortcutList);
        }
    }

    /**
     * Entry point that returns at once in SDK configuration without touching shortcuts. Otherwise
     * it uses the context for the first system service lookup and for building each shortcut.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public static void createShortcuts(Context context){
        if(VCEngine.getConfig().isSDK){ return; }

        if (manager == null) {
            manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE); }

        // Read on each call so the trimming in addActionShortcuts uses the launcher's current
        // limit.
        maxShortcuts = manager.getMaxShortcutCountPerActivity();
        // Starts from an empty list so shortcuts from the previous call are not carried over.
        mShortcutList.clear();

        //RecentContact
        List<PeerDescription> lastPeers = RecentContactsManager.getRecent(5, true);

        if (!lastPeers.isEmpty()) {
            // Only the first three recent peers are kept, so five peers give three and two peers
            // give two.
            lastPeers = lastPeers.size() >= 3 ? lastPeers.subList(0, 3) : lastPeers;
            for (PeerDescription peer : lastPeers) {
                Bitmap interlocutorAvatar;
                String displayName;
                boolean isGroup = false;
                // Multi-recipient chats and multi-party conferences draw the generic conference
                // drawable into a bitmap at its intrinsic size, because Icon.createWithBitmap
                // below needs a Bitmap. Other peers use their user avatar.
                if (peer.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT ||
                        peer.getType() == AddressBookItem.ItemType.CONFERENCE_MULTI) {
                    Drawable d = ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_conference);
                    interlocutorAvatar = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(interlocutorAvatar);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    d.draw(canvas);
                    displayName = LibUtils.getInstance().getConferenceName(peer);
                    isGroup = true;
                } else {
                    displayName = peer.getDisplayName();
                    interlocutorAvatar = AvatarHelper.getUserAvatar(peer.getId(), 100);
                }

                final String peerChatId;
                // A peer without a chat item gets an empty chat id extra instead of null.
                peerChatId = peer.getJniChatItem()!=null ? peer.getJniChatItem().chatId : "";

                // A peer with no usable name gets no shortcut, so fewer than three contact entries
                // can result.
                if (displayName==null || displayName.isEmpty())
                    continue;

                // Contact shortcuts use the peer id as the shortcut id and rank 2, after the
                // conference at 0 and the invite at 1. The intent opens the chat screen with the
                // peer id, chat id, title and group flag as extras.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, peer.getId())
                        .setRank(2)
                        .setLongLabel(displayName)
                        .setShortLabel(displayName)
                        .setIcon(Icon.createWithBitmap(interlocutorAvatar))
                        .setIntent(new Intent(context, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT))
                                .setAction(CustomIntent.ACTION_OPEN_CHAT)
                                .putExtra(CustomIntent.EXTRA_PEER_ID, peer.getId())
                                .putExtra(CustomIntent.EXTRA_CHAT_ID, peerChatId)
                                .putExtra(CustomIntent.EXTRA_CHAT_TITLE, displayName)
                                .putExtra(CustomIntent.EXTRA_CHAT_IS_GROUP,isGroup)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        .build();
                mShortcutList.add(shortcutInfo);
            }
        }
        AppLogger.i(TAG, "context: " + context);
        // Action shortcuts are added and the list is published only here, so without a context
        // nothing reaches the manager.
        if (context != null) {
            addActionShortcuts(context); }
    }

    /**
     * Picks a conference title. In the NEW_CHAT chat state it uses the chat title of the peer's
     * chat item. Otherwise it uses the call's conference name when that is non-empty. An empty
     * result falls back to the localized conference string.
     */
    private static String getConferenceName(PeerDescription peer) {
        String displayName = "";
        if(JniChatManager.getChatState()==JniChatManager.ChatState.NEW_CHAT){
            if (peer.getJniChatItem()!=null)
                displayName = JniChatManager.GetInstance().GetChatTitle(peer.getJniChatItem().chatId);
        } else {
            displayName = (peer.getCallInfo()!=null && peer.getCallInfo().getM_conferenceName()!=null && !peer.getCallInfo().getM_conferenceName().isEmpty()) ?
                    peer.getCallInfo().getM_conferenceName()
                    : VCEngine.appInfo().getAppCtx().getString(R.string.conference);
        }

        if (displayName.isEmpty())
            displayName = VCEngine.appInfo().getAppCtx().getString(R.string.conference);

        return displayName;
    }
}
