/*
 * Builds ready-made menu dialog configurations for a conference participant, a contact, an
 * address-book chat and an address-book conference. Each public builder follows the same path: it
 * sets the title from the name, falling back to the id, and stores the id as the peer id extra. It
 * then reads a resource array of item ids and a parallel array of titles, keeps only the items its
 * visibility predicate accepts, and attaches the listener. Visibility depends on live state read
 * from the engine managers, the chat manager and the user's profile, so a configuration reflects
 * the moment it was built.
 */
package com.vc.gui.dialogs.menu;

import android.content.Context;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerInfo;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.JniParticipantRole;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

/**
 * Utility class for quick creating configuration objects for menu dialog
 *
 */
public class MenuDialogConfigurationBuilder {

    /**
     * The current user counts as privileged when they are operator, owner or moderator; that flag,
     * the target participant's state and whether a group call is active decide which items
     * survive. Ids and titles are matched by index, so the title array must be at least as long as
     * the id array or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static MenuDialogConfiguration buildConferenceContactDialog(final Context context, final String peerId, final String name, final SimpleMenuDialogListener listener) {
        MenuDialogConfiguration config = new MenuDialogConfiguration();
        setMenuDialogTitle(peerId, name, config);

        config.setPeerId(peerId);

        final int [] itemsId = context.getResources().getIntArray(R.array.conference_menu_ids);
        final String[] callTitles = context.getResources().getStringArray(R.array.conference_member_item_menu);
        final Participant user = LibUtils.getInstance().getParticipantInfo(peerId);
        final Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
        final boolean gotThePower = currentUser.isOperator() || currentUser.isOwner() || currentUser.isModerator();
        boolean isConference= VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall();
        for (int i = 0;i<itemsId.length;i++){
            if(isItemVisibleConferenceDialog(context, itemsId[i], user, !gotThePower,isConference)){
                config.addMenuItem(itemsId[i], callTitles[i]);
            }
        }

        config.setMenuListener(listener);
        return config;
    }

    /**
     * Unlike the conference variant, this one applies no filter and adds every item from its two
     * resource arrays.
     */
    public static MenuDialogConfiguration buildConferenceContactDialogNotConference(final Context context, final String peerId, final String name, final SimpleMenuDialogListener listener) {
        MenuDialogConfiguration config = new MenuDialogConfiguration();
        setMenuDialogTitle(peerId, name, config);
        config.setPeerId(peerId);
        final int[] itemsId = context.getResources().getIntArray(R.array.conference_menu_ids_item_not_conference);
        final String[] callTitles = context.getResources().getStringArray(R.array.conference_member_item_menu_not_conference);
        for (int i = 0; i < itemsId.length; i++) {
            config.addMenuItem(itemsId[i], callTitles[i]);
        }
        config.setMenuListener(listener);
        return config;
    }

    /**
     * Checks run in order and the first match decides. Three range cutoffs come first and depend
     * on ids being ordered in the resources: outside a group call, every id above
     * menu_user_details is hidden; for an unprivileged user, every id above
     * menu_receive_participants_video is hidden; and for a leader who is not a moderator, every id
     * above menu_enable_camera is hidden. Only ids that pass these cutoffs reach the state checks
     * below.
     */
    private static boolean isItemVisibleConferenceDialog(Context context, final int id, final Participant participant, boolean notGotPower,boolean isConference){
        if(id> context.getResources().getInteger(R.integer.menu_user_details) && !isConference){
        return false;
        }
        if(id> context.getResources().getInteger(R.integer.menu_receive_participants_video) && notGotPower){
            return false;
        }
        if(id> context.getResources().getInteger(R.integer.menu_enable_camera) && participant.getRole() == JniParticipantRole.PR_LEADER && !participant.isModerator()){
            return false;
        }


        // isRole requires a role conference without the autoselector, while the pin items further
        // down require a role conference with it, so podium items and pin items never appear
        // together.
        boolean isRoleConference = VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentConferenceType() == ConferenceType.ROLE;
        boolean isRole =  isRoleConference
        && !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector();

        if (id == context.getResources().getInteger(R.integer.menu_remove_from_podium)) {
            return participant.isOnPodium() && isRole;
        }

        if (id == context.getResources().getInteger(R.integer.menu_add_to_podium)) {
            return !participant.isOnPodium() && isRole;
        }

        // Each of the following pairs shows exactly one entry, chosen by the participant's current
        // state; for a muted participant, for example, menu_mute_microphone is hidden and
        // menu_unmute_microphone is shown, as long as the cutoffs above passed.
        if (id == context.getResources().getInteger(R.integer.menu_appoint_as_moderator)) {
            return !participant.isModerator();
        }

        if (id == context.getResources().getInteger(R.integer.menu_remove_from_moderators)) {
            return participant.isModerator();
        }

        if (id == context.getResources().getInteger(R.integer.menu_mute_microphone)) {
            return !participant.isMuted();
        }

        if (id == context.getResources().getInteger(R.integer.menu_unmute_microphone)) {
            return participant.isMuted();
        }

        if (id == context.getResources().getInteger(R.integer.menu_disable_camera)) {
            return !participant.isCameraDisabled();
        }

        if (id == context.getResources().getInteger(R.integer.menu_enable_camera)) {
            return participant.isCameraDisabled();
        }

        if (id == context.getResources().getInteger(R.integer.menu_receive_participants_audio)) {
            return !participant.isReceiveAudio();
        }

        if (id == context.getResources().getInteger(R.integer.menu_dont_receive_participants_audio)) {
            return participant.isReceiveAudio();
        }

        if (id == context.getResources().getInteger(R.integer.menu_receive_participants_video)) {
            return !participant.isReceiveVideo();
        }

        if (id == context.getResources().getInteger(R.integer.menu_dont_receive_participants_video)) {
            return participant.isReceiveVideo();
        }

        if (id == context.getResources().getInteger(R.integer.menu_unpin_peer)) {
            return participant.getPinned() && isRoleConference && VCEngine.getManagers().getAppLogic().getConferenceManager().isAutoselector();
        }

        if (id == context.getResources().getInteger(R.integer.menu_pin_peer)) {
            return !participant.getPinned() && isRoleConference && VCEngine.getManagers().getAppLogic().getConferenceManager().isAutoselector();
        }

        // Ids not handled above are shown by default.
        return true;
    }


    /**
     * TextUtils.isEmpty is true for both null and an empty string, so either falls back to the id
     * as the title.
     */
    private static void setMenuDialogTitle(String peerId, String peerName, MenuDialogConfiguration config) {
        if(TextUtils.isEmpty(peerName)){
            config.setTitle(peerId);
        } else {
            config.setTitle(peerName);
        }
    }

    public static MenuDialogConfiguration buildContactDialog(final Context context, final String peerId, final String name, final SimpleMenuDialogListener listener) {
        MenuDialogConfiguration config = new MenuDialogConfiguration();
        setMenuDialogTitle(peerId, name, config);

        config.setPeerId(peerId);

        final int [] itemsId = context.getResources().getIntArray(R.array.contact_menu_ids);
        final String[] callTitles = context.getResources().getStringArray(R.array.contact_menu_titles);

        for (int i = 0;i<itemsId.length;i++){
            if(isItemVisibleContactDialog(context, itemsId[i], peerId)){
                    config.addMenuItem(itemsId[i], callTitles[i]);
            }
        }

        config.setMenuListener(listener);
        return config;
    }

    /**
     * Unlike the conference predicate, this one hides unknown ids by default. When the user is not
     * logged in online, only the chat and information items can pass.
     */
    private static boolean isItemVisibleContactDialog(final Context context, final int id, final String peerId){
        final boolean loggedInState = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
        if(loggedInState){
            // Call and join are mutually exclusive: a peer that holds a conference offers join,
            // and any other peer offers call.
            if (id == context.getResources().getInteger(R.integer.menu_contact_call)) {
                return !PeerInfo.isConferenceHolder(peerId);
            }

            if (id == context.getResources().getInteger(R.integer.menu_contact_join)) {
                return PeerInfo.isConferenceHolder(peerId);
            }
        }

        if (id == context.getResources().getInteger(R.integer.menu_contact_chat)) {
            return true;
        }

        if (id == context.getResources().getInteger(R.integer.menu_contact_information)) {
            return true;
        }

        if(loggedInState){
            if (id == context.getResources().getInteger(R.integer.menu_contact_add_to_ab)) {
                return !MyProfile.getContacts().isPeerInAb(peerId);
            }

            // Deleting needs the peer to be in the address book and also editable, so a peer can
            // show neither add nor delete.
            if (id == context.getResources().getInteger(R.integer.menu_contact_delete_from_ab)) {
                return MyProfile.getContacts().isContactEditable(peerId) && MyProfile.getContacts().isPeerInAb(peerId);
            }
        }

        return false;
    }

    /**
     * The chat title comes from the chat manager, falling back to the chat id when it is empty,
     * and the chat id is stored under the same peer id key that the contact dialogs use.
     */
    public static MenuDialogConfiguration buildABChatDialog(final Context context, final String chatId, final SimpleMenuDialogListener listener) {
        MenuDialogConfiguration config = new MenuDialogConfiguration();

        final String title = JniChatManager.GetInstance().GetChatTitle(chatId);
        setMenuDialogTitle(chatId, title, config);
        config.setPeerId(chatId);

        final int [] itemsId = context.getResources().getIntArray(R.array.chat_menu_ids);
        final String[] callTitles = context.getResources().getStringArray(R.array.chat_menu_titles);

        for (int i = 0;i<itemsId.length;i++){
            if(isItemVisibleABChatDialog(context, itemsId[i], chatId)){
                config.addMenuItem(itemsId[i], callTitles[i]);
            }
        }

        config.setMenuListener(listener);
        return config;
    }

    /**
     * Starting a conference is offered only when the chat has more than one participant; a null
     * participant list hides it, and every other item is always shown.
     */
    private static boolean isItemVisibleABChatDialog(final Context context, final int id, final String chatId){
        if(id == context.getResources().getInteger(R.integer.chat_contact_start_conference)){
            final String [] participants = JniChatManager.GetInstance().GetParticipants(chatId);
            return participants!=null && participants.length > 1;
        }
        return true;
    }

    public static MenuDialogConfiguration buildABConferenceDialog(final Context context, final String conferenceId, final String conferenceTitle, final SimpleMenuDialogListener listener) {
        MenuDialogConfiguration config = new MenuDialogConfiguration();

        setMenuDialogTitle(conferenceId, conferenceTitle, config);
        config.setPeerId(conferenceId);

        final int [] itemsId = context.getResources().getIntArray(R.array.conference_item_menu_ids);
        final String[] callTitles = context.getResources().getStringArray(R.array.conference_menu_titles);

        for (int i = 0;i<itemsId.length;i++){
            if(isItemVisibleABConferenceDialog(context, itemsId[i], conferenceId)){
                config.addMenuItem(itemsId[i], callTitles[i]);
            }
        }

        config.setMenuListener(listener);
        return config;
    }

    /**
     * Accepts every id, so the address-book conference dialog lists its full resource array.
     */
    private static boolean isItemVisibleABConferenceDialog(final Context context, final int id, final String conferenceId){

        return true;
    }

}
