/*
 * A process-wide facade over the native engine: nearly every method forwards to the
 * JniMethodConvention fetched from VCEngine on each call, or to static FSM queries. A few methods
 * add logic on the Java side: push-token handling on logout, localizing conference display names,
 * building the participant counter and choosing a conference title.
 */
package com.vc.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.preference.PreferenceManager;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceType;
import com.vc.gui.logic.AvatarHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.FSM;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import java.util.ArrayList;

public class LibUtils {
    private static final String TAG = LibUtils.class.getSimpleName();
    private static final String TOKEN_KEY = "refreshed_token";
    private static final String MY_ID_TAG = "my_id";

    private static final String TAG_NETWORK_UNAVAILABLE = "network_unavailable";
    private static final String TAG_STORED_PEER_ID = "stored_peerId";

    /**
     * The holder class creates the singleton on first access to getInstance, and the class loader
     * makes that creation happen only once.
     */
    private static class InstanceHolder {
        private static LibUtils INSTANCE = new LibUtils();
    }

    public static LibUtils getInstance() {
        return LibUtils.InstanceHolder.INSTANCE;
    }

    // profile methods
    public void blockUser(String userName) {
        getJniManager().BlockUser(userName, 1);
    }

    public void unblockUser(String peerId) {
        getJniManager().UnblockUser(peerId);
    }

    public String getLoginSessionKey() {

        return getJniManager().GetLoginSessionKey();
    }

    public boolean isInBanListWithLog(String peerId) {
        return getJniManager().IsInBanListWithLog(peerId);
    }


    /**
     * On a manual logout with a stored push token and user id, the token is deleted on the server
     * when the engine is running and the FSM state has reached login or beyond. Otherwise the
     * token and id are saved under separate keys for later handling. Either way the stored id is
     * removed. An autologin logout leaves the preferences alone. The native Logout call always
     * runs last.
     */
    public void logOut(boolean saveAuth, boolean isAutologin) {
        if (!isAutologin) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VCEngine.appInfo().getAppCtx());
            String token = sharedPreferences.getString(TOKEN_KEY, "");
            String myId = sharedPreferences.getString(MY_ID_TAG, "");

            // If either value is empty, nothing is unregistered or stored, and MY_ID_TAG is left
            // untouched.
            if (!token.isEmpty() && !myId.isEmpty()) {
                if (getJniManager().isRunning() && FSM.GetState().ordinal() >= FSM.State.login.ordinal()) {
                    AppLogger.i(TAG, "Deleting Push token for user " + myId + " from server");
                    getJniManager().SetRegId(myId, token, true);
                } else { // offline mode
                    AppLogger.i(TAG, "Logout in offline mode");
                    sharedPreferences.edit().putString(TAG_NETWORK_UNAVAILABLE, token).apply();
                    sharedPreferences.edit().putString(TAG_STORED_PEER_ID, myId).apply();
                }
                sharedPreferences.edit().remove(MY_ID_TAG).apply();
            }
        }

        getJniManager().Logout(saveAuth, isAutologin);
    }

    public String getFirstName(String peerName) {
        return getJniManager().GetFirstName(peerName);
    }

    public String getLastName(String peerName) {
        return getJniManager().GetLastName(peerName);
    }

    public String getDisplayName(String peerName) {
        String displayName = getJniManager().GetDisplayName(peerName);

        // Only peer names with this prefix get the literal word "Conference" in their native
        // display name replaced by the localized string; all other names are returned exactly as
        // the engine gave them.
        if (peerName.startsWith("\\c\\")) {
            String translateWord = VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            displayName = displayName.replace("Conference", translateWord);
        }
        return displayName;
    }

    public String getCompany(String peerName) {
        return getJniManager().GetCompany(peerName);
    }

    public String getTariffName(String peerName) {
        // The peerName argument is not passed on; the native call takes no peer.
        return getJniManager().GetTariffName();
    }
    public ArrayList<PhoneDescription> getPhoneList(String peerName, ArrayList<PhoneDescription> phoneList) {
        return getJniManager().GetPhoneList(peerName, phoneList);
    }

    public String getShortPeerId(String peerName) {
        return getJniManager().GetShortPeerId(peerName);
    }

    public Bitmap getAvatar(String peerName, int width, int height) {

        return AvatarHelper.getAvatarByPeerIdInternal(peerName, width, height, true, true);
    }

    public byte[] getThumbnail(String peerName, int widht, int height) {
        return getJniManager().GetThumbnail(peerName, widht, height);
    }

    public void saveProfile(String peerId, String displayName, String firstName, String lastName, String company, String phone) {
        getJniManager().SaveProfile(peerId, displayName, firstName, lastName, company, phone);
    }

    public void setPeerDisplayName(String peerName, String displayName) {
        getJniManager().SetPeerDisplayName(peerName, displayName);
    }

    public void changePassword(String profileId, String oldPassword, String newPassword, boolean isEncrypted) {
        // The native call receives the negation of isEncrypted, so passing true here sends false.
        getJniManager().ChangePassword(profileId, oldPassword, newPassword, !isEncrypted);
    }

    public int getStatus(String peerName) {
        return getJniManager().GetStatus(peerName);
    }

    // conferences methods
    public JniConferenceType getConferenceType() {
        return FSM.GetConferenceType();
    }

    public GroupConferenceSubType getConferenceSubType() {
        return FSM.GetConferenceSubType();
    }

    public String getCurrentConferenceName() {
        return FSM.GetConferenceName();
    }

    public String getConferenceOwner() {
        return FSM.GetConferenceOwner();
    }

    public int getConferencePeerLimit(int maxAllowed) {
        return getJniManager().GetConferencePeerLimit(maxAllowed);
    }

    public String getConferenceSID() {
        return FSM.GetConferenceId();
    }

    public void invitePeer(String peerName) {
        getJniManager().InvitePeer(peerName, false);
    }

    public void reject(String peerName) {
        getJniManager().RejectPeer(peerName);
    }

    public void kickOff(String peerName) {
        getJniManager().KickPeer(peerName);
    }

    public void goOnPodium() {
        getJniManager().GotoPodium();
    }

    public void leavePodium() {
        getJniManager().LeaveFromPodium();
    }

    public void inviteToPodium(String peerName) {
        getJniManager().InviteToPodium(peerName);
    }

    public void kickFromPodium(String peerName) {
        getJniManager().KickFromPodium(peerName);
    }

    public void sayReplica(boolean isReplica){
        getJniManager().SayReplica(isReplica);
    }

    /**
     * The delayed call runnable is cancelled first so it cannot fire during teardown. finishCall
     * then gets the flag and its negation, for example (true, false) when a hangup must be sent.
     */
    public void hangup(boolean isNeedSendHangup) {
        getConferenceManager().cancelDelayedCallRunnable();
        getConferenceManager().finishCall(isNeedSendHangup, !isNeedSendHangup);
    }

    public Participant getParticipantInfo(String peerName) {
        return getJniManager().GetRoleInfo(peerName);
    }

    public void setProximity(boolean isActive) {
        getJniManager().SetProximity(isActive);
    }

    public String getServerAddress() {
        return FSM.GetServerAddress();
    }

    /**
     * Fetched again on every call instead of being cached, so each call uses whatever manager the
     * engine currently holds.
     */
    protected JniMethodConvention getJniManager() {

        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Builds "<participants text> N/max"; for example, 3 users with a native maximum of 10 give
     * the localized word followed by "3/10".
     */
    public String getParticipantsString(int interlocUsersSize) {
        StringBuilder builder = new StringBuilder();
        String textPeers = VCEngine.appInfo().getAppCtx().getResources().getString(R.string.participants);
        builder.append(textPeers + " ");
        builder.append(interlocUsersSize);
        int max = getJniManager().GetConferenceMaxParticipants();
        builder.append("/" + max);

        return builder.toString();
    }

    public IConferenceManager getConferenceManager() {
        return VCEngine.getManagers().getAppLogic().getConferenceManager();
    }

    /**
     * In the NEW_CHAT state the chat title is used when the peer has a chat item. Otherwise the
     * call info's non-empty conference name is used, and failing that the localized default.
     */
    public String getConferenceName(PeerDescription peer) {
        String conference = "";

        if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            if (peer.getJniChatItem() != null) {
                conference = JniChatManager.GetInstance().GetChatTitle(peer.getJniChatItem().chatId);
            }
        } else {
            if (peer.getCallInfo() != null && peer.getCallInfo().getM_conferenceName() != null
                    && !peer.getCallInfo().getM_conferenceName().isEmpty()) {
                conference = peer.getCallInfo().getM_conferenceName();
            } else {
                conference = VCEngine.appInfo().getAppCtx().getString(R.string.conference);
            }
        }

        // Covers the NEW_CHAT cases in which there is no chat item or the chat title is empty.
        if (conference.isEmpty())
            conference = VCEngine.appInfo().getAppCtx().getString(R.string.conference);

        return conference;
    }
}
