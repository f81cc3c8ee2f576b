/*
 * Handles contact-related callbacks about peer lists, groups, search, profile edits, pictures,
 * online statuses and reactions. Most results are forwarded as EventBus events (some sticky), as
 * toasts, or as updates to MyProfile caches and helpers, and several callbacks only log. New peers
 * reported by OnPeerArrived are batched: their ids collect in a set shared with a single
 * handler-posted runnable. Each arrival reschedules that runnable, so one notification covers a
 * burst of arrivals. The set is swapped through an AtomicReference while holding the runnable's
 * monitor.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventGroupEndUpdate;
import com.vc.intent.EventGroupEndUpdateManage;
import com.vc.intent.EventMyPictureUpdated;
import com.vc.intent.EventMyProfileDetailsUpdated;
import com.vc.intent.EventPeerDetailsUpdated;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventPictureUpdated;
import com.vc.intent.EventReactionArrived;
import com.vc.intent.EventSearchResults;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.jnilib.data.GroupActionInfo;
import com.vc.jnilib.data.SearchResult;
import com.vc.model.VCEngine;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.contacts.ContactsManager;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public class ContactCallback extends ContextWrapper implements IContactCallback {
    private static final String TAG = ContactCallback.class.getSimpleName();

    public ContactCallback(Context base) {
        super(base);
    }

    @Override
    public void OnPeerListUpdated(PeerDescription[] peerList, boolean reset_list) {
        // Reading peerList.length means a null list throws here; the list itself is neither stored
        // nor forwarded.
        AppLogger.i(TAG, "OnPeerListUpdated size " + peerList.length + " reset " + reset_list);
        TraceHelper.printTraceMethodName();
    }

    /**
     * Pairs each group-management command with a numeric code from 0 to 4, held in m_value.
     */
    enum VS_ManageGroupCmd {
        MGC_CREATE_GROUP(0),
        MGC_DELETE_GROUP(1),
        MGC_RENAME_GROUP(2),
        MGC_ADD_USER(3),
        MGC_DELETE_USER(4);

        private int m_value;

        VS_ManageGroupCmd(int value) {
            m_value = value;
        }
    }

    @Override
    public void OnGroupEndUpdateManage(GroupActionInfo[] groupActions) {
        AppLogger.i(TAG, "Group end update manage");
        if(groupActions != null){
            // Posted sticky, so a subscriber that registers later still receives the last group
            // actions; a null array posts nothing.
            EventBus.getDefault().postSticky(new EventGroupEndUpdateManage(groupActions));
        }
    }

    @Override
    public void OnGroupEndUpdate(GroupActionInfo[] groupActions) {
        AppLogger.i(TAG, "Group end update");
        if(groupActions != null){
            EventBus.getDefault().postSticky(new EventGroupEndUpdate(groupActions));
        }
    }

    @Override
    public void OnGroupCmdDone(int cmd, int result) {
        AppLogger.i(TAG, "cmd : " + cmd + "; result: " + result);
    }

    @Override
	public void OnPhonesEndUpdate(String[] peerIdList) {
		// Only the count is logged, and a null array throws on the length read.
		AppLogger.w(TAG, "Update phones for " + peerIdList.length + " peers");
	}
	
	@Override
	public void OnBanListUpdated() {
		EventBus.getDefault().post(new EventBanListUpdated());
	}

    @Override
	public void OnSearchFinished(SearchResult[] results) {
        AppLogger.d(TAG,"OnSearchFinished "+ results);
        // The search handler is marked finished before the results are posted, so subscribers
        // reacting to the event see the search already ended.
        MyProfile.getSearchHandler().searchFinished();
		EventBus.getDefault().post(new EventSearchResults(results));
	}

    @Override
    public void OnPeerDetailsUpdated(String peerId) {
        EventBus.getDefault().post(new EventPeerDetailsUpdated(peerId));
    }

	@Override
	public void OnMyProfileDetailsUpdated(int result) {
		if (VCEngine.getConfig().isLogJniCallbacks) {
			AppLogger.e("OnMyProfileDetailsUpdate","result = "+result);
		}
		// A result of 0 means success and posts the event; any other value shows the failure toast
		// instead, and no event is posted.
		if (0 == result) {
			EventBus.getDefault().post(new EventMyProfileDetailsUpdated());
		} else {
			AlertGenerator.showToast(R.string.msg_change_profile_info_filed);
		}
	}

	@Override
	public void OnMyProfilePasswordUpdate(int result) {
		if (VCEngine.getConfig().isLogJniCallbacks) {
			AppLogger.e("OnMyProfilePasswordUpdate","result = "+result);
		}
		// Same convention as the profile update: 0 shows the success toast, and anything else
		// shows the failure toast.
		if (0 == result) {
			AlertGenerator.showToast(R.string.msg_change_password_success);
		} else {
			AlertGenerator.showToast(R.string.msg_change_password_filed);
		}
	}

    @Override
    public void OnExternalContactsUpdate(String[] Id, String[] Alias) {
        // Id and Alias are parallel arrays, so a length mismatch rejects the whole update before
        // any alias is stored.
        if (Id.length != Alias.length) {
            throw new IllegalArgumentException("Array length mismatch. id array length = "
                    + Id.length + " alias array length = " + Alias.length);
        }

        TraceHelper.print("ids " + Id.length + " aliases " + Alias.length);

        // The set collapses duplicate aliases; for example, aliases a, a, b leave two entries.
        HashSet<String> aliases = new HashSet<String>();

        for (int i = 0; i < Id.length; i++) {
            String id = Id[i];
            String alias = Alias[i];

            // A single empty id or alias aborts the call, so a partial alias set never reaches the
            // helper.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(alias)) {
                throw new IllegalArgumentException("Invalid " + i + " peer id/alias. id = "
                        + id + " alias = " + alias );
            }

            aliases.add(alias);
        }

        // The aliases are stored first and the send state is reset after, so the reset works
        // against the new alias set.
        MyProfile.getSendContactsHelper().setReceivedAliases(aliases);
        MyProfile.getSendContactsHelper().resetSendAliasToServerState();
    }
    @Override
    public void OnPeerDeleted(String peerId, int result) {
        ContactActions.notifyContactRemoved(peerId);
    }

    /**
     * A single runnable instance lets removeCallbacks cancel the pending flush by identity before
     * it is reposted.
     */
    private final PeerArrivedNotifyRunnable mPeerArrivedNotifyRunnable = new PeerArrivedNotifyRunnable();
    /**
     * Delay in milliseconds before a batch of arrived peers is flushed.
     */
    private static final int PEER_ARRIVED_SPAM_TIMEOUT = 1000;

    private static final class PeerArrivedNotifyRunnable implements Runnable {
        /**
         * Holds the peers collected since the last flush; OnPeerArrived briefly swaps it to null
         * while adding, always under the runnable's monitor.
         */
        private final AtomicReference<HashSet<String>> mPeerArrivedSet = new AtomicReference<HashSet<String>>(new HashSet<String>());

        @Override
        public synchronized void run() {
            HashSet<String> arrivedPeerSet = mPeerArrivedSet.getAndSet(new HashSet<String>());
            if(arrivedPeerSet != null)
                VCEngine.getManagers().getData().getNotificationsStorage().updatePeerAddedNotify(arrivedPeerSet);
        }
    }

    /**
     * toInt gives the numeric code that OnPeerArrived compares against its cause argument.
     */
    public enum PeerArrivedCause {
        VSS_OK(0),
        VSS_USER_EXISTS(205),
        VSS_DB_ERROR(1101);
        private int value;

        private PeerArrivedCause(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    @Override
	public void OnPeerArrived(String peerId, String DisplayName, int cause) {
		// A null or empty peer id is rejected before any batching, event or phone lookup.
		if( TextUtils.isEmpty(peerId) ) {
            throw new IllegalArgumentException("Invalid peer id = " + peerId);
        }

        if (cause == PeerArrivedCause.VSS_OK.toInt()) {
            // Only peers not already added as contacts are queued for the arrival notification.
            if (!MyProfile.isContactAdded(peerId)) {
                // Collect arrived peers and notify about them in one batch after a short delay
                VCEngine.getHandler().removeCallbacks(mPeerArrivedNotifyRunnable);
                synchronized (mPeerArrivedNotifyRunnable) {
                    // Taking the set with getAndSet(null) and putting it back while holding the
                    // lock means run, which takes the same lock, never swaps the set mid-add.
                    HashSet<String> arrivedPeerSet = mPeerArrivedNotifyRunnable.mPeerArrivedSet.getAndSet(null);
                    arrivedPeerSet.add(peerId);
                    mPeerArrivedNotifyRunnable.mPeerArrivedSet.set(arrivedPeerSet);
                }
                VCEngine.getHandler().postDelayed(mPeerArrivedNotifyRunnable, PEER_ARRIVED_SPAM_TIMEOUT);
            }
        } else if(cause == PeerArrivedCause.VSS_USER_EXISTS.toInt()) {
            // Refresh ui for a contact that already exists
            EventBus.getDefault().post(new EventPeerStatusUpdated(peerId));
        }

        // The phone lookup runs for every cause, including ones that were neither queued nor
        // posted.
        ArrayList<PhoneDescription> phoneDescriptions = new ArrayList<PhoneDescription> ();
        phoneDescriptions = VCEngine.getManagers().getAppLogic().getJniManager().GetPhoneList(peerId, phoneDescriptions);
        // Only when hasM is false is the first phone written to the device contacts; a null list,
        // an empty list or an empty first number skips this.
        if(phoneDescriptions != null && !OsVersionInfo.hasM() && !phoneDescriptions.isEmpty() && !phoneDescriptions.get(0).getPhone().equals("")) {
            ContactsManager.addContact(VCEngine.appInfo().getAppCtx(), phoneDescriptions.get(0).getPhone(), peerId, DisplayName);
        }
	}

    @Override
	public void OnPictureUpdate(String peerId, Bitmap bmp) {
		AppLogger.w(TAG, "OnPictureUpdated " + peerId);
		if (peerId != null) {		
			// The id is passed through RemoveInstance first, so both cache removals and the sticky
			// event use the returned form of the id.
			peerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(peerId);
			MyProfile.getContacts().getAvatarCache().remove(peerId);
			MyProfile.getContacts().getAvatarCacheScaled().remove(peerId);
			// Both avatar caches are cleared before the sticky event, so readers reacting to it do
			// not hit a stale cached picture.
			EventBus.getDefault().postSticky(new EventPictureUpdated(peerId, bmp));
		}
	}
	
	@Override
	public void OnMyPictureUpdated() {
		AppLogger.w(TAG, "OnMyPictureUpdated");
		String peerId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(MyProfile.getMyId());
		// The bytes are decoded below with BitmapFactory, which returns null for data it cannot
		// decode; a null array would throw on the length read.
		byte[] bytes = VCEngine.getManagers().getAppLogic().getJniManager().GetMyPicture();
		// EventMyPictureUpdated is posted before the sticky picture event for the same picture.
		EventBus.getDefault().post(new EventMyPictureUpdated());
		EventBus.getDefault().postSticky(new EventPictureUpdated(peerId, BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
	}

    @Override
	public void OnStatusEndUpdate(String[] peerIdList, byte[] statusList, boolean reset_statuses) {
		AppLogger.d(TAG, "OnStatusEndUpdate " + peerIdList.length);
        // Unless logged in in online mode, the whole status batch is ignored.
        if (!VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode()) {
            return;
        }
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < peerIdList.length; i++) {
			// Widening the byte to int keeps its sign, so a status byte of 0xFF is stored as -1,
			// not 255.
			int status = statusList[i];
			// For duplicate peer ids the last status wins; a statusList shorter than peerIdList
			// throws ArrayIndexOutOfBoundsException.
			map.put(peerIdList[i], status);
		}
		// An empty map (no peers in the batch) skips the contacts update.
		if (map.size() > 0)
			MyProfile.getContacts().updateStatuses(map);
	}

    public void OnLastCallsUpdated() {
        AppLogger.i(TAG, "LastCalls updated");
    }

	@Override
	public void OnLStatusBeginUpdate() {
	}

	@Override
	public void OnLStatusArrived(String peerId, int leruaStatusInt) {
		// The converted status goes into the event, while the conference interlocutors receive the
		// raw int.
		LeruaStatus status = LeruaStatus.FromInt(leruaStatusInt);
		MyProfile.getConferenceInterlocutors().onReactionArrived(peerId, leruaStatusInt);
		EventBus.getDefault().post(new EventReactionArrived(peerId, status));	
	}

	@Override
	public void OnLStatusEndUpdate() {
	}

}
