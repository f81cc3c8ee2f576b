/*
 * A "more" menu for the call screen: a FrameLayout that inflates a list and fills it through an
 * inner adapter with extra in-call actions. init must run first; update and setVideoState do
 * nothing until it has. The adapter builds its rows once, keeping only menu ids that pass checks
 * against the current call: P2P or group, client rights, server flags and the user's role. A click
 * either posts an EventBus event, opens the tone dialing dialog, or starts or stops screen capture
 * through the hosting Call activity, using the sharing state that setVideoState supplies.
 */
package com.vc.gui.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallTypePolicy;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.ToneDialingDialogFragment;
import com.vc.intent.EventOpenReactions;
import com.vc.intent.EventOpenSlideSelect;
import com.vc.intent.EventSetCallMode;
import com.vc.intent.EventVadModeChanged;
import com.vc.intent.EventVideoManagerState;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.CMRFlags;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.ClientRights;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public
class ConferenceMoreView extends FrameLayout {


    private static final String TAG = ConferenceMoreView.class.getSimpleName();

    ListView listView;

    private MoreAdapter moreAdapter;

    public ConferenceMoreView(@NonNull Context context) {
        super(context);
    }

    public ConferenceMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only redraws the rows. The set of rows is fixed when initAdapter runs, so changes in call
     * type or rights after init add or remove nothing. The audio mode and VAD titles are still
     * re-read in getView.
     */
    public void update() {
        if (moreAdapter != null) {
            moreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The null check makes repeated calls inflate the layout only once. Inflating with this as
     * root attaches the layout to this view.
     */
    public void init() {
        if (moreAdapter == null) {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_more_view, this);
            listView = root.findViewById(R.id.more_list);
            moreAdapter = new MoreAdapter();
            listView.setAdapter(moreAdapter);
            listView.setOnItemClickListener(moreAdapter);
        }
    }

    /**
     * Only stores the flag and does not redraw the list. The flag decides what the next sharing
     * click does.
     */
    public void setVideoState(EventVideoManagerState event) {
        if (moreAdapter != null) {
            moreAdapter.setScreenSharingMode(event.ScreenSharingMode);
        }
    }

    private class MoreAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Keys are row positions 0..n-1 and values pair a menu id with its title. For example, if
         * only ids 3 and 5 pass the filter, the map holds 0 mapped to (3, title) and 1 mapped to
         * (5, title).
         */
        Map<Integer, Pair<Integer, String>> map = new HashMap<>();
        /**
         * Stays false until the first setVideoState call.
         */
        boolean screenSharing = false;

        public MoreAdapter() {
            initAdapter();
        }

        public void setScreenSharingMode(boolean on) {
            screenSharing = on;
        }

        private void initAdapter() {
            // Titles are indexed by menu id, so every id in more_ids must be a valid index into
            // this array.
            String[] titles = getResources().getStringArray(R.array.more_item_menu);
            map.clear();
            // Below Android P the mode comes from stored preferences; from P on it comes from the
            // conference manager.
            boolean isAudioCall = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    ? VCEngine.instance().obtainPreferencesManager().getCallAudioMode()
                    : getIsAudioCall();
            // The label names the mode to switch to: during an audio call the row offers video
            // mode.
            String audio = getResources().getString(isAudioCall ? R.string.video_call_mode : R.string.audio_call_mode);
            Arrays.stream(getResources().getIntArray(R.array.more_ids))
                    .filter(this::isItemMenuVisible)
                    .forEach(id -> {
                        String name = id == getContext().getResources().getInteger(R.integer.menu_audio_mode) ?
                                audio : titles[id];
                        // Taking map.size() before the put gives the next free position, so keys
                        // stay contiguous in the order of more_ids.
                        map.put(map.size(), new Pair<>(id, name));
                    });
        }

        /**
         * True only when the call started audio-only and is P2P; for any other call it is false.
         */
        private boolean getIsAudioCall(){
            IConferenceManager conferenceManager = VCEngine.getManagers().getAppLogic().getConferenceManager();
            boolean wantsAudioCall = conferenceManager.startWithAudioOnly();
            return wantsAudioCall && conferenceManager.isP2PCall();
        }

        /**
         * Every id is hidden unless the context is a Call activity. Ids that match no branch are
         * always shown.
         */
        private boolean isItemMenuVisible(int id){
            Activity activity = (Activity) getContext();
            if (!(activity instanceof Call)) {
                return false;
            }
            // The CMR flags are read from the JNI manager again for each id checked.
            BitSet flags = CMRFlags.getBitSet(VCEngine.getManagers().getAppLogic().getJniManager().GetCMRFlags());
            if (id == getContext().getResources().getInteger(R.integer.menu_audio_mode)) {
                // The audio mode row and the tone row depend on the same P2P check in opposite
                // ways, so a call never shows both.
                return !VCEngine.getManagers().getAppLogic().getConferenceManager().isP2PCall();
            } else if (id == getContext().getResources().getInteger(R.integer.menu_tone)) {
                return VCEngine.getManagers().getAppLogic().getConferenceManager().isP2PCall();
            } else if (id == getContext().getResources().getInteger(R.integer.menu_reactions)) {
                return App.getNotFakeManagers().getAppLogic().getConferenceManager().isGroupCall();
            } else if (id == getContext().getResources().getInteger(R.integer.menu_slideshow)) {
                // Both the client right and the server flag must be set.
                return ClientRights.currentRights().useSlideshow && flags.get(CMRFlags.SS_SEND.toInt());
            } else if (id == getContext().getResources().getInteger(R.integer.menu_sharing)) {
                return ClientRights.currentRights().useDesktopSharing && flags.get(CMRFlags.DS_ALLOWED.toInt());
            }else if (id == getContext().getResources().getInteger(R.integer.menu_switch_vad)) {
                // The VAD row needs a role-based group conference, a current user who is the
                // leader, and autoselector support.
                Participant currentUser = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
                return LibUtils.getInstance().getConferenceSubType() == GroupConferenceSubType.GCST_ROLE
                        && currentUser.isLeader()
                        && App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselectorSupported();
            } else {
                return true;
            }
        }

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the title string stored at this position.
            return map.get(position).second;
        }

        @Override
        public long getItemId(int position) {
            // Returns the menu id, not the position; onItemClick compares the id it receives
            // against the menu resources.
            return map.get(position).first;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long id = getItemId(position);
            ViewHolder viewHolder;
            // A new row view gets its ViewHolder stored as the tag; a recycled one reuses it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_item_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This title is recomputed on each draw from the conference manager, whatever the API
            // level.
            if (id == getContext().getResources().getInteger(R.integer.menu_audio_mode)) {
                boolean isAudioCall = getIsAudioCall();
                int resource = !isAudioCall ? R.string.audio_call_mode : R.string.video_call_mode;
                viewHolder.tv_title.setText(getResources().getString(resource));
            } else if (id == getContext().getResources().getInteger(R.integer.menu_switch_vad)){
                boolean isVadEnabled = App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector();
                // The id variable is reused to hold a string resource. The label offers the other
                // mode: with the autoselector off it offers VAD mode.
                id = !isVadEnabled ? R.string.switch_to_vad_mode : R.string.switch_to_role_base_mode;
                viewHolder.tv_title.setText(getResources().getString((int)id));
            } else {
                viewHolder.tv_title.setText((String)getItem(position));
            }
            return convertView;
        }

        /**
         * Dispatches on the menu id that ListView supplies from getItemId.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppLogger.d(TAG , "onItemClick; position = " + position);
            if(id == getContext().getResources().getInteger(R.integer.menu_sharing)) {
                Call activity = (Call) getContext();
                if (activity == null) {
                    return;
                }
                // Sharing needs overlay permission. Without it the user is sent to the settings
                // screen and nothing else happens.
                if (!Settings.canDrawOverlays(activity)) {
                    activity.openOverlaySettingsScreen();
                    return;
                }
                // Toggles sharing: when not sharing it requests media projection, otherwise it
                // closes the capture session.
                boolean apply = !screenSharing;
                if (apply) {
                    activity.getScreenCaptureView().requestMediaProjection();
                } else {
                    activity.closeScreenCaptureSessionIfNeed();
                }
            } else if (id == getContext().getResources().getInteger(R.integer.menu_reactions)){
                EventBus.getDefault().post(new EventOpenReactions());
            } else if (id == getContext().getResources().getInteger(R.integer.menu_slideshow)){
                EventBus.getDefault().post(new EventOpenSlideSelect());
            } else if (id == getContext().getResources().getInteger(R.integer.menu_audio_mode)) {
                // The current mode is read from the activity, and the event carries it together
                // with the opposite policy as the target.
                boolean currentlyAudioCall = ((Call) getContext()).getIsAudioCall();
                EventBus.getDefault().post(new EventSetCallMode(currentlyAudioCall, currentlyAudioCall ? CallTypePolicy.VIDEO : CallTypePolicy.AUDIO, DeviceConfig.DeviceChangingCause.USER));
            } else if (id == getContext().getResources().getInteger(R.integer.menu_switch_vad)){
                // The row title flips at once to the opposite offer. The event carries the state
                // from before the switch.
                boolean isVadSelected = App.getNotFakeManagers().getAppLogic().getConferenceManager().isAutoselector();
                if (isVadSelected){
                    ((ViewHolder)view.getTag()).tv_title.setText(getResources().getString(R.string.switch_to_vad_mode));
                } else {
                    ((ViewHolder)view.getTag()).tv_title.setText(getResources().getString(R.string.switch_to_role_base_mode));
                }
                // The tone branch below opens the tone dialing dialog for the interlocutor id.
                EventBus.getDefault().post(new EventVadModeChanged(isVadSelected));
            } else if (id == getContext().getResources().getInteger(R.integer.menu_tone)){
                    ((Call) getContext()).getSupportFragmentManager().beginTransaction()
                        .add(new ToneDialingDialogFragment(App.getNotFakeManagers().getAppLogic().getConferenceManager().getInterlocutorId()), "HANGUP_DIALOG_FRAGMENT")
                        .commit();
            }
        }

        /**
         * Caches the title view of each row. onItemClick also reaches it through the clicked
         * view's tag.
         */
        class ViewHolder {
            public TextView tv_title;
        }
    }
}
