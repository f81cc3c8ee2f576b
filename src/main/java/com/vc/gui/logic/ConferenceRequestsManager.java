/*
 * Shows conference notifications one at a time as a fragment in a given container: record
 * requests, entry requests, podium role requests, reporter role offers and rejected invitations.
 * It then turns the user's answer into calls on the JNI manager. Each handler builds a bundle with
 * peer_id and dialog_type, plus role for role dialogs. If no fragment is showing, the bundle is
 * displayed and pushed on the back stack as "REQUEST"; otherwise it is queued in
 * PeerConferenceNotificationQueue. The shared state is currentNotificationFragment: the dialog
 * callbacks pop the back stack and send the answer, while onDialogFragmentStop clears the field
 * and shows the next queued bundle.
 */
package com.vc.gui.logic;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.JniParticipantRole;
import com.vc.data.enums.JniRoleInquiryAnswer;
import com.vc.gui.activities.Call;
import com.vc.gui.fragments.PeerConferenceNotificationFragment;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventOnPodiumInvitationResult;
import com.vc.intent.EventRecordRequestReceived;
import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.model.VCEngine;
import com.vc.utils.log.TraceHelper;

public class ConferenceRequestsManager implements OnDialogFragmentListener {
    private FragmentManager fragmentManager;
    private int notificationContainerId;
    /**
     * The notification on screen, or null when there is none. While it is non-null, new requests
     * are queued instead of replacing it.
     */
    private PeerConferenceNotificationFragment currentNotificationFragment;

    public ConferenceRequestsManager(FragmentManager fragmentManager, int notificationContainerId) {
        this.fragmentManager = fragmentManager;
        this.notificationContainerId = notificationContainerId;
    }

    /**
     * Does nothing when the config's isSDK flag is set or when the sender id is empty.
     */
    public void handleRecordRequest(EventRecordRequestReceived event) {
        if (VCEngine.getConfig().isSDK)  return;
        String peerId = event.getFromPeerId();
        if (TextUtils.isEmpty(peerId)) return;

        Bundle bundle = new Bundle();
        bundle.putString("peer_id", peerId);
        // dialog_type stores the enum ordinal, and handleDialogResult converts it back with
        // values()[type], so reordering NotificationType would change the meaning of bundles
        // already queued.
        bundle.putInt("dialog_type", Call.NotificationType.RECORD_REQUEST.ordinal());

        // Only one notification is displayed at a time. While one is showing, this request waits
        // in the queue until onDialogFragmentStop pulls it.
        if (currentNotificationFragment == null) {
            currentNotificationFragment =
                    PeerConferenceNotificationFragment.getInstance(this,
                    bundle);
            // The back-stack entry lets the dialog callbacks remove the notification with
            // popBackStack.
            fragmentManager.beginTransaction()
                    .addToBackStack("REQUEST")
                    .replace(notificationContainerId,
                            currentNotificationFragment)
                    .commit();
        } else {
            PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
        }
    }

    /**
     * Drops a notification that has already been answered. If the one on screen matches both the
     * peer id and the dialog type, it is hidden with forceIgnore, so the peer is not recorded as
     * pending. Any queued copy is removed as well.
     */
    public void handleRequestResponse(String peerId, int dialogType) {
        if (currentNotificationFragment != null) {
            Bundle bundle = currentNotificationFragment.getArguments();
            // Relies on the showing fragment's arguments holding peer_id, as every bundle built in
            // this class does.
            String oldPeerId = bundle.getString("peer_id");
            int oldDialogType = bundle.getInt("dialog_type");
            if (oldPeerId.equals(peerId) && oldDialogType == dialogType) {
                hideCurrent(true);
            }
        }
        PeerConferenceNotificationQueue.getInstance()
                .removeNotificationIfNeed(peerId, dialogType);
    }

    public void handleEntryRequest(EventConferenceEntryRequest event) {
        String peerId = event.getPeerId();
        if (TextUtils.isEmpty(peerId)) return;
        Bundle bundle = new Bundle();
        bundle.putString("peer_id", peerId);
        bundle.putInt("dialog_type", Call.NotificationType.ENTRY_REQUEST.ordinal());

        if (currentNotificationFragment == null) {
            currentNotificationFragment =
                    PeerConferenceNotificationFragment.getInstance(this, bundle);
            fragmentManager.beginTransaction()
                    .replace(notificationContainerId,
                            currentNotificationFragment)
                    .addToBackStack("REQUEST")
                    .commit();
        } else {
            PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
        }
    }

    // called when main user has requested to invite another peer to podium,
    // and that peer has rejected this invitation
    public void handleRoleInvitationResult(EventOnPodiumInvitationResult event) {
        String peerId = event.getPeerId();
        if (TextUtils.isEmpty(peerId)) return;
        // Notifications about the user's own id are skipped.
        if (event.getPeerId().equals(MyProfile.getMyId())) return;
        // Only a refusal by the invited participant produces a notification; any other answer is
        // ignored here.
        if (event.Answer == JniRoleInquiryAnswer.RIA_BY_PARTICIPANT) {
            Bundle bundle = new Bundle();
            bundle.putString("peer_id", peerId);
            bundle.putInt("dialog_type", Call.NotificationType.USER_REJECTED_ROLE_OFFER.ordinal());

            if (currentNotificationFragment == null) {
                currentNotificationFragment =
                        PeerConferenceNotificationFragment.getInstance(this, bundle);
                fragmentManager.beginTransaction()
                        .replace(notificationContainerId, currentNotificationFragment)
                        .addToBackStack("REQUEST")
                        .commit();
            } else {
                PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
            }
        }
    }

    // called when main user has invited another peer to conference,
    // and that peer has rejected this invitation
    public void handleInvitationRejected(String peerId) {
        if (TextUtils.isEmpty(peerId)) return;

        Bundle bundle = new Bundle();
        bundle.putString("peer_id", peerId);
        bundle.putInt("dialog_type", Call.NotificationType.USER_REJECTED_INVITATION.ordinal());

        if (currentNotificationFragment == null) {
            currentNotificationFragment =
                    PeerConferenceNotificationFragment.getInstance(this, bundle);
            fragmentManager.beginTransaction()
                    .replace(notificationContainerId, currentNotificationFragment)
                    .addToBackStack("REQUEST")
                    .commit();
        } else {
            PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
        }
    }

    /**
     * When forceIgnore is false, an unanswered entry or podium request is recorded before removal
     * so the peer is kept. When it is true, the request is dropped as already handled.
     */
    public void hideCurrent(boolean forceIgnore) {
        if (currentNotificationFragment != null) {
            if (!forceIgnore) {
                addUserToPendingIfNeed(currentNotificationFragment.getArguments());
                addUserToPodiumRequestIfNeed(currentNotificationFragment.getArguments());
            }
            fragmentManager.beginTransaction().remove(currentNotificationFragment).commit();
            // Clearing the field lets the next handler call show its request at once. Bundles that
            // are already queued are not shown from here.
            currentNotificationFragment = null;
        }
    }

    public void handleRoleRequest(EventConferenceChangeRoleRequest event) {
        String peerId = event.getPeerId();
        if (TextUtils.isEmpty(peerId)) return;
        JniParticipantRole role = event.getRole();
        TraceHelper.printTraceMethodName("peerId = " + peerId + " role = " + role);
        // Only requests for the podium role produce a notification. The role ordinal is kept so
        // that the answer can name the role.
        if (role == JniParticipantRole.PR_PODIUM) {
            Bundle bundle = new Bundle();
            bundle.putString("peer_id", peerId);
            bundle.putInt("dialog_type", Call.NotificationType.ROLE_REQUEST.ordinal());
            bundle.putInt("role", role.ordinal());

            if (currentNotificationFragment == null) {
                currentNotificationFragment =
                        PeerConferenceNotificationFragment.getInstance(this, bundle);
                fragmentManager.beginTransaction()
                        .replace(notificationContainerId, currentNotificationFragment)
                        .addToBackStack("REQUEST")
                        .commit();
            } else {
                PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
            }
        }
    }

    public void handleRoleOffer(EventConferenceRoleOffer event) {
        String peerId = event.getPeerId();
        if (TextUtils.isEmpty(peerId)) return;
        JniParticipantRole role = event.getRole();
        TraceHelper.printTraceMethodName("peerId = " + peerId + " role = " + role);
        // Only reporter offers are shown; other roles are ignored.
        if (role == JniParticipantRole.PR_REPORTER) {
            Bundle bundle = new Bundle();
            bundle.putString("peer_id", peerId);
            bundle.putInt("dialog_type", Call.NotificationType.ROLE_INVITATION.ordinal());
            bundle.putInt("role", role.ordinal());

            if (currentNotificationFragment == null) {
                currentNotificationFragment =
                        PeerConferenceNotificationFragment.getInstance(this, bundle);

                fragmentManager.beginTransaction()
                        .replace(notificationContainerId,
                                currentNotificationFragment)
                        .addToBackStack("REQUEST")
                        .commit();
            } else {
                PeerConferenceNotificationQueue.getInstance().addNotification(bundle);
            }
        }
    }

    /**
     * Popping the back stack removes the notification; handleDialogResult then sends the answer
     * using the bundle the fragment passes back.
     */
    @Override
    public void onPositiveClick(Bundle bundle) {
        fragmentManager.popBackStack();
        handleDialogResult(bundle, true);
    }

    @Override
    public void onNegativeClick(Bundle bundle) {
        fragmentManager.popBackStack();
        handleDialogResult(bundle, false);
    }

    /**
     * Cancelling is treated the same as declining.
     */
    @Override
    public void onDialogFragmentCancel(Bundle bundle) {
        fragmentManager.popBackStack();
        handleDialogResult(bundle, false);
    }

    @Override
    public void onDialogFragmentStop(Bundle bundle) {
        // Returns early when nothing is showing, so a stop that follows hideCurrent neither pops
        // again nor records the peer twice.
        if (currentNotificationFragment == null) return;

        fragmentManager.popBackStack();
        addUserToPendingIfNeed(bundle);
        addUserToPodiumRequestIfNeed(bundle);

        // Cleared before checkNotificationsQueue so that the next queued bundle can become the
        // current fragment.
        currentNotificationFragment = null;
        checkNotificationsQueue();
    }

    public void checkNotificationsQueue() {
        // Queued notifications stay in the queue while the app is in the background.
        if (!App.isAppForeground()) return;
        Bundle bundle = PeerConferenceNotificationQueue.getInstance().getLastNotificationsData();
        // A null bundle leaves nothing on screen.
        if (bundle != null) {
            currentNotificationFragment =
                    PeerConferenceNotificationFragment.getInstance(this, bundle);
            fragmentManager.beginTransaction()
                    .replace(notificationContainerId, currentNotificationFragment)
                    .addToBackStack("REQUEST")
                    .commit();
        }
    }

    /**
     * Adds the peer to the pending list only for an entry request closed without pressing a
     * button. It reads isButtonClicked from the current fragment, so it must run before
     * currentNotificationFragment is cleared, as hideCurrent and onDialogFragmentStop both ensure.
     */
    public void addUserToPendingIfNeed(Bundle dialogFragmentResultBundle) {
        boolean isEntryRequest = dialogFragmentResultBundle.getInt("dialog_type", -1) ==
                Call.NotificationType.ENTRY_REQUEST.ordinal();

        if (isEntryRequest  &&
                currentNotificationFragment != null &&
                !currentNotificationFragment.isButtonClicked()) {
            MyProfile.getConferenceInterlocutors()
                    .addPending(dialogFragmentResultBundle.getString("peer_id"));
        }
    }

    /**
     * The same rule applies to podium requests: a ROLE_REQUEST with role PR_PODIUM that was left
     * unanswered adds the peer to the podium request list.
     */
    public void addUserToPodiumRequestIfNeed(Bundle dialogFragmentResultBundle) {
        boolean isPodiumRequest = dialogFragmentResultBundle.getInt("dialog_type", -1) ==
                Call.NotificationType.ROLE_REQUEST.ordinal() &&
                dialogFragmentResultBundle.getInt("role", -1) == JniParticipantRole.PR_PODIUM.ordinal();

        if(isPodiumRequest &&
                currentNotificationFragment !=  null &&
                !currentNotificationFragment.isButtonClicked()) {
            MyProfile.getConferenceInterlocutors()
                    .addPodiumRequest(dialogFragmentResultBundle.getString("peer_id"));
        }
    }

    /**
     * Being static, it needs no manager instance. It ignores a null bundle and a missing or empty
     * peer id.
     */
    public static void handleDialogResult(Bundle bundle, boolean positiveClick) {
        if (bundle == null ||
                        !bundle.containsKey("dialog_type") ||
                        !bundle.containsKey("peer_id")) return;

        String peerId = bundle.getString("peer_id");
        if (TextUtils.isEmpty(peerId)) return;

        int type = bundle.getInt("dialog_type");
        // Maps the stored ordinal back to the enum; for example, ENTRY_REQUEST.ordinal() lands in
        // the first case. Types with no case here, such as USER_REJECTED_INVITATION, make no call.
        Call.NotificationType dialogType = Call.NotificationType.values()[type];

        switch (dialogType) {
            case ENTRY_REQUEST:
                // Accepting an entry request invites the peer; declining rejects them.
                if (positiveClick) {
                    VCEngine.getManagers().getAppLogic().getJniManager()
                            .InvitePeer(peerId, false);
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager().RejectPeer(peerId);
                }
                break;
            case ROLE_INVITATION:
            case ROLE_REQUEST:
                // Every role bundle built in this class carries the role key; without it, getInt
                // would return 0.
                int int_role = bundle.getInt("role");
                JniParticipantRole role = JniParticipantRole.FromInt(int_role);
                // Declining answers RIA_BY_PARTICIPANT.
                JniRoleInquiryAnswer answer = positiveClick ? JniRoleInquiryAnswer.RIA_POSITIVE
                        : JniRoleInquiryAnswer.RIA_BY_PARTICIPANT;
                VCEngine.getManagers().getAppLogic().getJniManager()
                        .AnswerRole(peerId, role, answer);
                break;
            // Record requests map directly to accept or reject.
            case RECORD_REQUEST:
                if (positiveClick) {
                    VCEngine.getManagers().getAppLogic().getJniManager()
                            .AcceptRecordRequest(peerId);
                } else {
                    VCEngine.getManagers().getAppLogic().getJniManager()
                            .RejectRecordRequest(peerId);
                }
                break;
        }
    }
}
