/*
 * A preference row that lets the user set the voice-call stream volume through a seek bar running
 * from 0 to 100. On construction, a background task reads the current voice-call volume into an
 * atomic holder. When the row is bound, the seek bar and label show that volume multiplied by a
 * step. Each progress change divides the progress back by the step and writes that level to the
 * audio manager. The step, the maximum volume and the audio manager are looked up on first use and
 * cached in fields.
 */
package com.vc.gui.views.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vc.gui.dialogs.AlertGenerator;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import java.util.concurrent.atomic.AtomicInteger;

public class VolumeControlPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = VolumeControlPreference.class.getSimpleName();
    private VolumeControlTask mVolumeControlTask;
    private int mStreamMaxVolume;
    // Initially set as zero because it's initialized asynchronously through mVolumeControlTask
    private AtomicInteger mStreamVolume = new AtomicInteger(0);
    private static final int SEEK_BAR_MAX_VALUE = 100;
    private TextView mTextView;
    private AudioManager mAudioManager;
    /**
     * Seek bar units per volume level; zero means it has not been computed yet.
     */
    private int mStep;

    public VolumeControlPreference(Context context) {
        super(context);
        mVolumeControlTask = new VolumeControlTask();
        initialize();
    }

    public VolumeControlPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        mVolumeControlTask = new VolumeControlTask();
        initialize();
    }

    private void initialize() {
        setLayoutResource(R.layout.volume_control_preference);
        // Executing mVolumeControlTask to initialize mStreamVolume
        mVolumeControlTask.execute();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View view = holder.itemView;
        if (null != view) {
            final SeekBar seek = view.findViewById(R.id.seekBar);
            seek.setMax(SEEK_BAR_MAX_VALUE);
            // If the background read has not finished, the holder is still 0, so the bar starts at
            // 0 until the next bind.
            int progress = convertVolumeLevelToSeekBarProgress(mStreamVolume.get());
            seek.setProgress(progress);
            seek.setOnSeekBarChangeListener(this);
            mTextView = view.findViewById(R.id.text);
            mTextView.setText(String.valueOf(progress));
        }
    }

    /**
     * Integer division truncates: with a step of 14, progress 50 gives level 3 and progress 99
     * gives level 7.
     */
    private int convertSeekBarProgressToVolumeLevel(int seekBarProgress) {
        return seekBarProgress / getStep();
    }

    /**
     * Progress only lands on multiples of the step, so with a step of 14 the top level 7 shows as
     * 98, not 100.
     */
    private int convertVolumeLevelToSeekBarProgress(int volumeLevel) {
        return volumeLevel * getStep();
    }

    /**
     * If setting the volume throws, the cached volume keeps its old value and a toast is shown
     * instead.
     */
    private void setVolumeLevel(int volumeLevel) {
        try {
            final int STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
            final int FLAGS = 0;
            getAudioManager().setStreamVolume(STREAM_TYPE,volumeLevel,FLAGS);
            mStreamVolume.set(volumeLevel);
        } catch (Exception e) {
            final Resources resources = VCEngine.appInfo().getAppCtx().getResources();
            final String message = resources.getString(R.string.this_action_is_not_available_now);
            AlertGenerator.showToast(message);
        }
    }

    // Reads the current stream volume in the background
    @SuppressLint("StaticFieldLeak")
    class VolumeControlTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the main thread, while onPostExecute stores the result on the main thread.
            return getStreamVolume();
        }

        @Override
        protected void onPostExecute(Integer streamVolume) {
            // A value stored after the row was bound does not move the existing seek bar.
            mStreamVolume.set(streamVolume);
        }
    }

    private int getStreamVolume() {
        final int STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
        return getAudioManager().getStreamVolume(STREAM_TYPE);
    }

    private int getStep() {
        if (mStep == 0) {
            if (mStreamMaxVolume == 0) {
                final int STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
                mStreamMaxVolume = getAudioManager().getStreamMaxVolume(STREAM_TYPE);
            }
            // With a maximum of 15 the step is 6 (100 / 15 truncated). With a maximum of 5 it is
            // 20. The result is cached after the first call.
            mStep = SEEK_BAR_MAX_VALUE / mStreamMaxVolume;
        }
        return mStep;
    }

    private AudioManager getAudioManager() {
        if (null == mAudioManager) {
            mAudioManager = (AudioManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw seek bar progress, not the volume level. It relies on
        // onBindViewHolder having set the label first.
        mTextView.setText(String.valueOf(progress));
        int volumeLevel = convertSeekBarProgressToVolumeLevel(progress);
        setVolumeLevel(volumeLevel);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
