/*
 * Lists the available audio device pairs in a ListView and lets the user pick one. The inner
 * adapter first loads the pairs from the call presenter's audio manager and can be refilled
 * through resetList. It marks each row as current by asking the audio manager singleton which pair
 * is active, so the marks are recomputed on every notifyDataSetChanged. A tap on a row sets that
 * pair on the audio manager and refreshes the list. A fixed footer row for turning the speakers
 * off only posts an event on the default EventBus, and its check mark is driven from outside
 * through setCheckDisableSpeakers.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vc.hwlib.audio.AudioDevicePair;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.hwlib.conference_presenters_abs.CallAbsPresenter;
import com.vc.intent.EventConferenceButtonClick;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConferenceAudioView extends FrameLayout {
    private static final String TAG = ConferenceAudioView.class.getSimpleName();
    ListView listView;
    /**
     * Field initializers run before the constructor body, so the adapter has already loaded the
     * device pairs when init attaches it to the list.
     */
    AudioAdapter audioAdapter = new AudioAdapter();
    private View disableSpeakersCheck;

    public ConferenceAudioView(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_audio_view, this);
        listView = root.findViewById(R.id.audio_list);
        listView.setAdapter(audioAdapter);
        listView.setOnItemClickListener(audioAdapter);

        // The footer reuses the row layout but is inflated outside the adapter, so getView never
        // recycles it or sets its check mark.
        View disableSpeakers = LayoutInflater.from(getContext()).inflate(R.layout.audio_item_view, listView, false);
        ((TextView) disableSpeakers.findViewById(R.id.text)).setText(R.string.turn_off_speakers);
        ((ImageView) disableSpeakers.findViewById(R.id.icon)).setImageResource(R.drawable.ic_sound_off);
        disableSpeakersCheck = disableSpeakers.findViewById(R.id.checked);
        disableSpeakersCheck.setVisibility(GONE);
        disableSpeakers.setOnClickListener(v -> EventBus.getDefault().post(new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_SPEAKER_MUTE_PRESSED)));

        // Passing false for isSelectable keeps the footer from triggering onItemClick, whose
        // position would otherwise point one past the end of the adapter's list.
        listView.addFooterView(disableSpeakers, null, false);
    }

    public void notifyDataSetChanged() {
        audioAdapter.notifyDataSetChanged();
    }

    public void resetList(List<AudioDevicePair> listAudio) {
        audioAdapter.resetList(listAudio);
    }

    /**
     * Moves the list's selection to the row equal to the given pair, which must be non-null when
     * enabled is true; with enabled false nothing happens. The check marks come from the audio
     * manager's current pair, not from this selection.
     */
    public void setCheck(AudioDevicePair idCurrentAudio, boolean enabled) {
        if (enabled) {
            for (int i = 0; i < audioAdapter.getCount(); i++) {
                Object item = audioAdapter.getItem(i);
                if (idCurrentAudio.equals(item)) {
                    listView.setSelection(i);
                }
            }
        }
    }

    public void setCheckDisableSpeakers(boolean isSelected) {
        disableSpeakersCheck.setVisibility(isSelected ? VISIBLE : GONE);
    }

    private class AudioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        List<AudioDevicePair> ids = new ArrayList<>();

        public AudioAdapter() {
            initAdapter();
        }

        private void initAdapter() {
            ids.clear();
            ids.addAll(CallAbsPresenter.getAudioManager().GetAudioDevicePairs());
        }

        /**
         * Copies the given pairs into the adapter's own list, so later changes to the caller's
         * list are not seen until the next reset.
         */
        public void resetList(List<AudioDevicePair> listAudio) {
            ids.clear();
            ids.addAll(listAudio);
            notifyDataSetChanged();
        }

        public int getCount() {
            return ids.size();
        }

        public Object getItem(int position) {
            return ids.get(position);
        }

        public long getItemId(int position) {
            // The id is the ordinal of the pair's variant, so two pairs of the same variant share
            // an id.
            return ids.get(position).GetVariant().ordinal();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder recycling: a row is inflated and its child views cached in its tag only
            // when no old row is offered for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.audio_item_view, parent, false);
                holder = new ViewHolder();

                holder.tv_title = convertView.findViewById(R.id.text);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.check = convertView.findViewById(R.id.checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AudioDevicePair pair = (AudioDevicePair) getItem(position);
            holder.tv_title.setText(pair.toString());
            holder.icon.setImageResource(pair.GetOutputDevice().getTypeOut().getIcon());

            // The pair equal to the audio manager's current pair gets a visible check and the
            // gray_transparent40 background; every other row gets gray_333333 and no check.
            boolean show = TrueconfAudioManager.Instance().GetCurrentAudioPair().equals(pair);
            holder.check.setVisibility(show ? VISIBLE : GONE);
            convertView.setBackgroundColor(show ? getResources().getColor(R.color.gray_transparent40, null) : getResources().getColor(R.color.gray_333333, null));
            return convertView;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight to list indices because the list has no header views and the
            // footer is not selectable as an item.
            AudioDevicePair dev = ids.get(position);
            TrueconfAudioManager.Instance().SetAudioPair(dev, DeviceConfig.DeviceChangingCause.USER);
            // Rows are redrawn from the audio manager's current pair, so the check moves only if
            // SetAudioPair changed it.
            notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView tv_title;
            public ImageView check;
            public ImageView icon;
        }
    }

}
