/*
 * Builds the action menu shown for one conference participant and carries out the chosen action.
 * loadConferenceMenu pairs two resource arrays, menu ids and titles, by index. It keeps only the
 * entries that isItemVisible accepts, judged from the target participant's state, whether the
 * local user is leader, and the call and conference type. The list then serves titles as items and
 * menu ids as item ids. onItemClick dismisses the dialog and maps the clicked id to a command sent
 * for the peer, or to opening the profile or chat screen.
 */
package com.vc.gui.logic.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vc.app.App;
import com.vc.data.chat.ChatPage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ConferenceType;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventDismissDialog;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ClientRights;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConferenceMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	/**
	 * Menu ids kept after filtering, index-aligned with conferenceMenuTitles.
	 */
	protected List<Integer> conferenceMenuIds = new ArrayList<Integer>();
	private List<String> conferenceMenuTitles = new ArrayList<String>();
	private String peerid;
	protected Activity mActivity;
	private final int CONF_SYMMETRIC = 0;

	public ConferenceMenuAdapter(String peerid) {
		loadConferenceMenu(peerid);
		// The activity is needed only later, to start the profile and chat screens from
		// onItemClick.
		this.mActivity = VCEngine.instance().getLastCallActivity();;
	}

	void loadConferenceMenu(String peerid) {
		this.peerid = peerid;

		// The title array is read with the same index as the id array, so it needs at least as
		// many entries, in the same order.
		int[] conferenceListOfIds = App.appInfo().getAppCtx().getResources()
		                .getIntArray(R.array.conference_menu_ids);
		String[] conferenceListOfMembers = App.appInfo().getAppCtx().getResources()
		                .getStringArray(R.array.conference_member_item_menu); // Titles of commands
		
		// Cleared before refilling so that reloading for another peer keeps no earlier entries.
		conferenceMenuIds.clear();
		conferenceMenuTitles.clear();

		Participant user = LibUtils.getInstance().getParticipantInfo(peerid);
		Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
		
		// The local user's leader status decides whether control items are offered; it is passed
		// on below inverted, as hasNoPower.
		boolean gotThePower = currentUser.isLeader();

		boolean isConference = VCEngine.getManagers().getAppLogic().getConferenceManager().isGroupCall();
		
		for (int i = 0; i < conferenceListOfIds.length; i++) {
			if (isItemVisible(conferenceListOfIds[i], user, !gotThePower, isConference)) {
				conferenceMenuIds.add(conferenceListOfIds[i]);
				conferenceMenuTitles.add(conferenceListOfMembers[i]);
			}
		}
	}

	int getInteger(int id) {
		return App.appInfo().getAppCtx().getResources().getInteger(id);
	}

	boolean isItemVisible(int item, Participant user,
							 boolean hasNoPower, boolean isConference){
		// This first block relies on the numeric order of menu ids. Ids above the user-details id
		// are hidden outside a group call, and ids above the receive-video id are hidden from
		// non-leaders. Tone dialing is exempt and depends only on the client right.
		if (item == getInteger(R.integer.menu_tone_dialing))
			return ClientRights.currentRights().callToMobileNumbers;
		else
			if (item > getInteger(R.integer.menu_user_details) && !isConference)
				return false;
			else
				if (item > getInteger(R.integer.menu_receive_participants_video) && hasNoPower)
					return false;

		// isRole means a role conference without the autoselector. Podium items need it, while pin
		// items need a role conference with the autoselector, so the two pairs never show
		// together.
		boolean isRoleConference = VCEngine.getManagers().getAppLogic().getConferenceManager().getCurrentConferenceType() == ConferenceType.ROLE;
		boolean isRole = isRoleConference
				&& !App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector();

		// Each pair below offers only the action that changes the participant's current state, so
		// at most one item of a pair appears; for example, a muted participant is offered unmute
		// but not mute.
		if (item == getInteger(R.integer.menu_remove_from_podium))
			return user.isOnPodium() && isRole;
		else if (item == getInteger(R.integer.menu_add_to_podium))
			return !user.isOnPodium() && isRole;
		else if (item == getInteger(R.integer.menu_unpin_peer))
			return user.getPinned() && isRoleConference && VCEngine.getManagers().getAppLogic().getConferenceManager().isAutoselector();
		else if (item == getInteger(R.integer.menu_pin_peer))
			return !user.getPinned() && isRoleConference && VCEngine.getManagers().getAppLogic().getConferenceManager().isAutoselector();
		else if (item == getInteger(R.integer.menu_appoint_as_moderator))
			return !user.isModerator();
		else if (item == getInteger(R.integer.menu_remove_from_moderators))
			return user.isModerator();
		else if (item == getInteger(R.integer.menu_mute_microphone))
			return !user.isMuted();
		else if (item == getInteger(R.integer.menu_unmute_microphone))
			return user.isMuted();
		else if (item == getInteger(R.integer.menu_disable_camera))
			return !user.isCameraDisabled();
		else if (item == getInteger(R.integer.menu_enable_camera))
			return user.isCameraDisabled();
		else if (item == getInteger(R.integer.menu_receive_participants_audio))
			return !user.isReceiveAudio();
		else if (item == getInteger(R.integer.menu_dont_receive_participants_audio))
			return user.isReceiveAudio();
		else if (item == getInteger(R.integer.menu_receive_participants_video))
			return !user.isReceiveVideo();
		else if (item == getInteger(R.integer.menu_dont_receive_participants_video))
			return user.isReceiveVideo();

		// Any id not named above, such as user details, send message or disconnect, stays visible
		// once it passes the first block.
		return true;
	}

	@Override
	public int getCount() {
		return conferenceMenuIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are titles; getItemId returns the matching menu id for the same position.
		return conferenceMenuTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return conferenceMenuIds.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View recycling: a new row stores its TextView in a holder set as the view tag, and a
		// recycled row reads the holder back instead of looking the view up again.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.appInfo().getAppCtx()).inflate(R.layout.conference_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_title.setText((String) getItem(position));
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_title;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the action runs, on every click.
		EventBus.getDefault().post(new EventDismissDialog());
		// Despite its name this holds the menu id from getItemId, not a list position; each branch
		// below compares it with a menu id resource.
		int clickedPosition = (int) getItemId(position);
		if(clickedPosition == getInteger(R.integer.menu_remove_from_podium)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.REMOVE_FROM_PODIUM);
		} else if(clickedPosition == getInteger(R.integer.menu_pin_peer)) {
			VCEngine.getManagers().getAppLogic().getJniManager().QueryPin(peerid, true);
		} else if(clickedPosition == getInteger(R.integer.menu_unpin_peer)) {
			VCEngine.getManagers().getAppLogic().getJniManager().QueryPin(peerid, false);
		} else if(clickedPosition == getInteger(R.integer.menu_add_to_podium)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.INVITE_TO_PODIUM);
		} else if(clickedPosition == getInteger(R.integer.menu_appoint_as_moderator)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.APPOINT_AS_MODERATOR);
		} else if(clickedPosition == getInteger(R.integer.menu_remove_from_moderators)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.REMOVE_FROM_MODERATORS);
		} else if(clickedPosition == getInteger(R.integer.menu_mute_microphone)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.MUTE_MICROPHONE);
		} else if(clickedPosition == getInteger(R.integer.menu_unmute_microphone)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.UNMUTE_MICROPHONE);
		} else if(clickedPosition == getInteger(R.integer.menu_receive_participants_video)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.RECEIVE_PARTICIPANT_VIDEO);
		} else if(clickedPosition == getInteger(R.integer.menu_dont_receive_participants_video)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_VIDEO);
		} else if(clickedPosition == getInteger(R.integer.menu_enable_camera)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.ENABLE_CAMERA);
		} else if(clickedPosition == getInteger(R.integer.menu_disable_camera)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.DISABLE_CAMERA);
		} else if(clickedPosition == getInteger(R.integer.menu_dont_receive_participants_audio)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.DONT_RECEIVE_PARTICIPANT_AUDIO);
		} else if(clickedPosition == getInteger(R.integer.menu_receive_participants_audio)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.RECEIVE_PARTICIPANT_AUDIO);
		} else if(clickedPosition == getInteger(R.integer.menu_user_details)) {
			// Opens the profile for this peer, bringing an existing instance forward rather than
			// stacking another.
			Intent intent = new Intent(mActivity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerid);
			mActivity.startActivity(intent);
		} else if(clickedPosition == getInteger(R.integer.menu_disconnect_participant)) {
			JniCommandManager.GetInstance().SendCommand(peerid, JniCommandManager.Command.DISCONNECT_PARTICIPANT);
		} else if(clickedPosition == getInteger(R.integer.menu_send_message)) {
			ChatPage mChatPage;
			// chat state 2: chats are addressed by their P2P chat id
			if (JniChatManager.getChatState() == JniChatManager.ChatState.NEW_CHAT) {
				mChatPage = new ChatPage(peerid, ChatManagerHelper.getP2PChatIdByPeer(peerid));

			} else {
				// Otherwise the peer id itself serves as the chat id.
				mChatPage = new ChatPage(peerid, peerid);
			}
			Intent intent = new Intent(mActivity, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CHAT));
			intent.putExtra("CHAT", mChatPage);
			// Keeps the existing flags and adds reorder-to-front so that an open chat screen is
			// reused.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mActivity.startActivity(intent);
		}
	}
}
