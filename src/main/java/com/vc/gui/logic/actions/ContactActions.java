/*
 * Static helpers behind contact actions: a popup call menu anchored to a view, the routing of call
 * requests into conference-manager calls or joins, calls to phone numbers, and adding or removing
 * address-book entries. A call from the popup goes through setPopupButton's click handler, then
 * makeCall (which may first warn that the peer is in DND), then makeCallConfirm, which checks
 * online mode, permissions and client rights before choosing a join or a call. Contact changes
 * check ClientRights first and otherwise show an access-denied toast. All state lives in engine
 * singletons such as VCEngine, MyProfile and the preferences.
 */
package com.vc.gui.logic.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.contacts.PeerStatusInfo;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.dialogs.DefaultCallTypeDialog;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventPeerAdded;
import com.vc.intent.EventPeerRemoved;
import com.vc.intent.ShortcutHelper;
import com.vc.interfaces.observer.IContactActionListener;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.CallInfoJni;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ClientRights;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.ViewUtils;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ContactActions {

    /**
     * Does nothing for a null peer. Otherwise it inflates the menu, wires the audio and video
     * entries, sizes and shows the popup over the anchor, applies theme colours, dims the window
     * behind it and ties the popup's lifetime to the host activity.
     */
    public static void showPopupUserMenu(PeerDescription peer, boolean isVideo, View view) {
        if (peer == null) return;
        var context = view.getContext();
        var popupView = LayoutInflater.from(context).inflate(R.layout.ab_call_menu, null);
        var popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        var displayName = (TextView) popupView.findViewById(R.id.display_name);
        TextView callAudio;
        // The layout holds two audio entries, and isVideo picks which one is used and then made
        // visible at 74.
        if (isVideo){
            callAudio = (TextView) popupView.findViewById(R.id.audio_call_second);
        }
        else
        {
            callAudio = (TextView) popupView.findViewById(R.id.audio_call_first);
        }
        var callVideo = (TextView) popupView.findViewById(R.id.video_call);

        displayName.setText(peer.getDisplayName());

        callAudio.setVisibility(View.VISIBLE);
        var peerId = peer.getId();
        setPopupButton(callAudio, true, peerId, popupWindow);
        setPopupButton(callVideo, false, peerId, popupWindow);

        popupView.setOnClickListener(v -> popupWindow.dismiss());

        // Measuring with UNSPECIFIED in both directions gives the content's natural size, which is
        // then fixed as the window size.
        var measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(measureSpec, measureSpec);
        popupWindow.setWidth(popupView.getMeasuredWidth());
        popupWindow.setHeight(popupView.getMeasuredHeight());


        // Half the anchor's width, negative for left-to-right and positive for RTL, with integer
        // division. For example, a 201px anchor in LTR gives 201/2 = 100, so the offset is -100.
        // The y offset of minus the anchor height raises the popup from below the anchor to the
        // anchor's own top.
        var xOffSet = view.getWidth() / 2 * (popupView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : -1);
        popupWindow.showAsDropDown(view, xOffSet, -view.getHeight(), Gravity.END);

        // setTheme reads the colour attributes through the listener's getColorAttr and is invoked
        // once right away at 104, so the popup starts out with the current theme colours.
        var themeListener = new ThemeChangeListener()
        {
            @Override
            public void setTheme() {
                var color = getColorAttr(R.attr.background_1);
                popupView.setBackgroundTintList(ColorStateList.valueOf(color));

                //button & text color
                var resColor = getColorAttr(R.attr.primaryTextColor);
                displayName.setTextColor(resColor);
                setPopupButtonColor(callAudio, resColor);
                setPopupButtonColor(callVideo, resColor);
            }
        };
        themeListener.setTheme();

        // background dim
        {
            // Runs after showAsDropDown, and only changes the root view's params when they are
            // window params. Otherwise the popup is shown without the dim.
            View decorView = ViewUtils.getDecorView(popupView);
            ViewGroup.LayoutParams p = decorView.getLayoutParams();
            if (p instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) p;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.4f;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(decorView, layoutParams);
            }
        }

        // The context is unwrapped to find a ComponentActivity. When there is none, no lifecycle
        // observer is added and the popup is not dismissed on destroy.
        var activity = getActivityContext(context);
        if (activity instanceof ComponentActivity) {
            ComponentActivity componentActivity = (ComponentActivity) activity;
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // dismiss without exit animation when the activity goes away
                    popupWindow.setExitTransition(null);
                    popupWindow.dismiss();
                }
            };
            componentActivity.getLifecycle().addObserver(observer);

            // Removing the observer on dismiss stops the activity's lifecycle from keeping a
            // reference to a closed popup.
            popupWindow.setOnDismissListener(() -> {
                componentActivity.getLifecycle().removeObserver(observer);
            });
        }
    }

    /**
     * Follows the ContextWrapper chain through getBaseContext until it reaches an Activity. If the
     * chain ends in a non-wrapper or a null base, the original context is returned unchanged, so
     * the result is not always an Activity.
     */
    private static Context getActivityContext(final Context context) {
        Activity activity = null;
        for (Context rawContext = context; rawContext != null;) {
            if (rawContext instanceof Activity) {
                activity = (Activity) rawContext;
                break;
            } else if (rawContext instanceof ContextWrapper) {
                rawContext = ((ContextWrapper) rawContext).getBaseContext();
            } else {
                break;
            }
        }
        return activity != null
                ? activity
                : context;
    }

    /**
     * If the preferred call type is ASK_MODE and the call-type request has not been shown yet, the
     * handler shows DefaultCallTypeDialog. Choosing a type there stores AUDIO or VIDEO to match
     * the tapped button and then calls. Every other path calls at once. Each call passes
     * permissionWasGranted as false, so it goes through the permissions screen. The popup is
     * dismissed right after the handler runs, even while the dialog is still open.
     */
    private static void setPopupButton(TextView button, boolean isAudio, String peerId, PopupWindow popupWindow) {
        button.setOnClickListener(v -> {
            PreferencesManager preferencesManager = new PreferencesManager(VCEngine.appInfo().getAppCtx());

            if (preferencesManager.getPreferredCallType().equals(CallTypePolicy.ASK_MODE.toString())) {
                if (!preferencesManager.getCallTypeRequestShown()) {
                    // The flag is set before the dialog appears, so the dialog is offered at most
                    // once, even if it is closed without a choice.
                    preferencesManager.setCallTypeRequestShown(true);
                    DefaultCallTypeDialog defaultCallTypeDialog = new DefaultCallTypeDialog();
                    // This cast requires the button's context to resolve to an Activity.
                    defaultCallTypeDialog.alertDefaultCallType((Activity) getActivityContext(button.getContext()), isAudio, new DefaultCallTypeDialog.OnClickListener() {
                        @Override
                        public void onSelectClick() {
                            String callTypePreference = isAudio ? CallTypePolicy.AUDIO.toString() : CallTypePolicy.VIDEO.toString();
                            preferencesManager.setPreferredCallType(callTypePreference);
                            makeCall(getActivityContext(button.getContext()), peerId, isAudio, false);
                        }

                        @Override
                        public void onAskEachTimeClick() {
                            makeCall(getActivityContext(button.getContext()), peerId, isAudio, false);
                        }
                    });
                } else {
                    makeCall(getActivityContext(button.getContext()), peerId, isAudio, false);
                }
            } else {
                makeCall(getActivityContext(button.getContext()), peerId, isAudio, false);
            }

            popupWindow.dismiss();
        });
    }

    /**
     * Tints the start compound drawable, which must exist. mutate gives this view its own drawable
     * state, so other users of the same drawable resource keep their tint.
     */
    private static void setPopupButtonColor(TextView button, int color) {
        button.setTextColor(color);
        button.getCompoundDrawablesRelative()[0].mutate().setTint(color);
    }

    /**
     * Picks the call target in three cases. For a new multi-recipient chat with no conference yet,
     * it records every participant except the user as a conference interlocutor and opens the
     * create-conference screen instead of calling. For a chat that already has a conference, or
     * for call info marked multi, it calls the conference id with the prefix
     * backslash-c-backslash, so "abc" becomes \c\abc. Otherwise it calls the peer id directly.
     */
    public static void makeCall(Context context, PeerDescription peerDescription, IContactActionListener listener) {
        CallInfoJni callInfoJni = peerDescription.getCallInfo();

        boolean isMultiRecipient = peerDescription.getType() == AddressBookItem.ItemType.CHAT_MULTIRECIPIENT;

        if (isMultiRecipient && JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
            String conferenceID = JniChatManager.GetInstance().GetConferenceId(peerDescription.getPeerIdWithoutProcessing());
            if (conferenceID.isEmpty()) {
                String[] participants = JniChatManager.GetInstance().GetParticipants(peerDescription.getPeerIdWithoutProcessing());
                for (String peerID : participants) {
                    if (!peerID.equals(MyProfile.getNormalizeMyId())) {
                        MyProfile.getContacts().addConferenceInterlocutor(peerID);
                    }
                }
                Intent intent = new Intent(context, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS));
                intent.putExtra(CustomIntent.EXTRA_CONF_NAME, LibUtils.getInstance().getConferenceName(peerDescription));
                intent.putExtra(CustomIntent.SHOW_CREATE_CONFERENCE_FRAGMENT, true);
                context.startActivity(intent);
            } else {
                listener.makeCall("\\c\\" + conferenceID);
            }
        } else if (callInfoJni != null && callInfoJni.isMulti()) {
            String conferenceID = callInfoJni.getIdFull();
            listener.makeCall("\\c\\" + conferenceID);
        } else {
            listener.makeCall(peerDescription.getId());
        }
    }

    /**
     * The DND warning dialog is shown only when the context is an Activity, because a dialog needs
     * an activity window. Other contexts skip the check and go straight to makeCallConfirm. Cancel
     * does nothing.
     */
    public static void makeCall(Context context, String peerId, boolean isAudioCall, boolean permissionWasGranted) {
        PeerStatusInfo statusInfo = PeerStatusHelper.getStatusInfoInstance(LibUtils.getInstance().getStatus(peerId), peerId);
        if (statusInfo.getPeerStatus() == PeerStatus.DND && context instanceof Activity) {
            String name = LibUtils.getInstance().getDisplayName(peerId);
            String message = context.getString(R.string.profile_status_dnd_warning, name);
            AlertGenerator.AlertAction action = () -> makeCallConfirm(context, peerId, isAudioCall, permissionWasGranted);
            AlertGenerator.AlertAction cancel = () -> {

            };
            AlertDialog.Builder builder = new AlertGenerator().build(context, message, action, cancel,
                    context.getString(R.string.call), context.getString(R.string.cancel));
            builder.show();
        } else {
            makeCallConfirm(context, peerId, isAudioCall, permissionWasGranted);
        }
    }

    /**
     * When offline, it only shows a toast. When permission has not been granted yet, it starts the
     * permissions activity with the audioCall and peerID extras, or does nothing if no such
     * activity is registered. When permission has been granted, it joins or calls after checking
     * the matching client right.
     */
    public static void makeCallConfirm(Context context, String peerId, boolean isAudioCall, boolean permissionWasGranted) {
        boolean isLoggedInAtOnlineMode = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
        if (isLoggedInAtOnlineMode) {
            if (!permissionWasGranted) {
                Class<?> cls = VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.PERMISSIONS);

                if (cls != null) {
                    Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), cls);
                    intent.putExtra("audioCall", isAudioCall);
                    intent.putExtra("peerID", peerId);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    context.startActivity(intent);
                }
            } else {
                // A peer whose status is MULTIHOST is treated as a conference to join, not a
                // person to call.
                boolean isConferenceMultihost = LibUtils.getInstance().getStatus(peerId) == PeerStatus.MULTIHOST.toInt();
                if (isConferenceMultihost) {
                    if (ClientRights.currentRights().startMulticonference) {
                        VCEngine.getManagers().getAppLogic().getConferenceManager().joinConference(context, peerId);
                    } else {
                        noRightsToast(context);
                    }
                } else {
                    if (peerId.startsWith("\\c")) {
                        // Every backslash-c-backslash sequence is removed, so \c\abc is joined as
                        // abc.
                        VCEngine.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(context, peerId.replace("\\c\\", ""), "", true);
                    } else {
                        if (ClientRights.currentRights().call) {
                            VCEngine.getManagers().getAppLogic().getConferenceManager().call(context, peerId, "", isAudioCall);
                        } else {
                            noRightsToast(context);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(context, R.string.msg_you_can_not_make_calls_in_offline_mode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With no group conference running (type P2P or UNKNOWN), it places an audio call to the
     * number with the given name. During any other conference type, it invites the number into
     * that conference instead.
     */
    public static void makePhoneCall(Activity activity, String callId, String callName) {
        boolean isLoggedInAtOnlineMode = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
        if (isLoggedInAtOnlineMode) {
            if (ClientRights.currentRights().callToMobileNumbers) {
                ConferenceType conferenceType = VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentJniConferenceType();
                if (conferenceType == ConferenceType.P2P || conferenceType == ConferenceType.UNKNOWN) {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().call(activity, callId, callName, true);
                } else {
                    VCEngine.getManagers().getAppLogic().getConferenceManager().invitePeers(new String[]{callId});
                }
            } else {
                noRightsToast(activity);
            }
        } else {
            Toast.makeText(activity, R.string.msg_you_can_not_make_calls_in_offline_mode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The id is normalized first, and the normalized form is used for the local contact list, the
     * profile, the JNI request and the EventPeerAdded post, so all of them see the same id. With
     * waitForAdd, the id is registered as pending before it is added.
     */
    public static void addToAb(Activity activity, String peerId, boolean waitForAdd)
    {
        String peerIdNormalized = ContactNormalizer.mapSearchInputIfNeed(peerId);

        if (ClientRights.currentRights().addOrDeleteContacts) {
            if (waitForAdd) MyProfile.getContacts().waitForAdd(peerIdNormalized);
            MyProfile.getContacts().addNewPeer(peerIdNormalized);
            MyProfile.contactAdded(peerIdNormalized);
            getJniManager().AddToContactList(peerIdNormalized);
            // App shortcuts through ShortcutManager exist only from API 25 (N_MR1).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutHelper.createShortcuts(activity);
            }

            EventBus.getDefault().post(new EventPeerAdded(peerIdNormalized));
        } else {
            noRightsToast(activity);
        }
    }

    /**
     * Unlike addToAb, it does not normalize the id or touch local data. It only optionally marks
     * the delete as awaited and asks JNI to remove the contact. notifyContactRemoved is what
     * clears the local state and posts the event.
     */
    public static void removeFromAb(Activity activity, String peerId, boolean waitForDelete)
    {
        if (ClientRights.currentRights().addOrDeleteContacts) {
            if (waitForDelete) MyProfile.getContacts().waitForDelete(peerId);
            getJniManager().RemoveFromContactList(peerId);
        } else {
            noRightsToast(activity);
        }
    }

    /**
     * The dialog is skipped when the activity is finishing, because showing a window on a closing
     * activity fails. OK sends only the JNI removal request.
     */
    public static void removeFromAbWithConfirm(final Activity activity, final String peerId) {
        if (ClientRights.currentRights().addOrDeleteContacts) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.delete_contact_confirm, getJniManager().GetDisplayName(peerId)));
                builder.setNegativeButton(R.string.cancel_btn, (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    getJniManager().RemoveFromContactList(peerId);
                });


                final AlertDialog alert[] = {null};
                alert[0] = builder.create();

                alert[0].show();
            }
        } else {
            noRightsToast(activity);
        }
    }

    /**
     * Clears the peer from the profile and from the contact list, then posts a sticky event, so
     * subscribers that register afterwards still receive the latest removal.
     */
    public static void notifyContactRemoved(String peerId)
    {
        MyProfile.contactRemoved(peerId);
        MyProfile.getContacts().delete(peerId);
        EventBus.getDefault().postSticky(new EventPeerRemoved(peerId));
    }

    /**
     * Adds without waiting for confirmation.
     */
    public static void addToAb(Activity activity, String peerId) {
        addToAb(activity, peerId, false);
    }

    /**
     * REORDER_TO_FRONT brings an existing profile activity forward instead of stacking a new one.
     * The avatar-setting mode is always off here.
     */
    public static void showProfile(Context ctx, String peerId) {
        Intent intent = new Intent(ctx, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        intent.putExtra(CustomIntent.EXTRA_SET_AVATAR, false);
        ctx.startActivity(intent);
    }

    /**
     * Removes without marking the delete as awaited.
     */
    public static void removeFromAb(Activity activity, String peerId) {
        removeFromAb(activity, peerId, false);
    }

    /**
     * Accepts any Context despite the parameter name. It is used for every missing client right in
     * this class.
     */
    private static void noRightsToast(Context activity) {
        Toast.makeText(activity, R.string.access_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up the JNI manager from the engine again on each call.
     */
    private static JniMethodConvention getJniManager(){
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }


}
