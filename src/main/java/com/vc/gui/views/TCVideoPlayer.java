/*
 * A compound video player that lays a VideoView, play and mute buttons, a seek bar and a time
 * label over one inflated layout. setVideoPath begins loading. Once the player is prepared,
 * onPrepared keeps the MediaPlayer, fits the video to the measured container, seeks to
 * positionInVideo and applies the mute state. Clicks toggle startPlay and pausePlay; startPlay
 * runs a Timer every 100 ms that copies the playback position into positionInVideo, the seek bar
 * and the time label. When registered through setLifeCycle, a lifecycle pause saves the position
 * and stops playback, and release stops the VideoView.
 */
package com.vc.gui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import java.util.Timer;
import java.util.TimerTask;

public class TCVideoPlayer extends ConstraintLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, DefaultLifecycleObserver {

    public static final String TAG = "TCVideoPlayer";
    private View layout_2;
    private VideoView videoView; // video player view
    private ImageView ivPlayButton; // button for pause/resume video player.
    private ImageView ivMuteButton; // button for mute/unmute audio.
    private SeekBar seekBar;
    private TextView tvVideoTimer;  // text view for showing video progress time and ending time.
    private MediaPlayer mediaPlayer;
    private Timer playTimer;
    private boolean needPlay = false;
    /**
     * Shared between the UI thread and the Timer thread: the timer writes the current playback
     * position here, and preparation, seeking and onPause read or overwrite it.
     */
    int positionInVideo = 1;
    private boolean isMute = false;
    private Handler nHandler;
    /**
     * Measures the inflated layout on its first draw so updateVideoScreen can use the real
     * container size.
     */
    private PreDrawListener preDrawListener = new PreDrawListener(); // onPreDrawListener for getting correct height and width of the inflated layout.
    private int videoH = 0;
    private int videoW = 0;
    private int screenH = 0;
    private int screenW = 0;

    public TCVideoPlayer(Context context) {
        super(context);
        init();
    }

    public TCVideoPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TCVideoPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Removes itself on the first call so the measurement happens only once, and returns true so
     * that frame is still drawn. The size is stored so setMediaPlayer can fit the video if it is
     * prepared after this runs.
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        @SuppressWarnings("SuspiciousNameCombination")
        public boolean onPreDraw() {
            if (layout_2 != null) {
                layout_2.getViewTreeObserver().removeOnPreDrawListener(this);
                screenH = layout_2.getHeight();
                screenW = layout_2.getWidth();
                updateVideoScreen(screenH, screenW);
            }
            return true;
        }
    }

    // init method for initialising view and its property.
    private void init() {
        nHandler = new Handler(Looper.getMainLooper());
        layout_2 = LayoutInflater.from(getContext()).inflate(R.layout.video_player_layout, this);
        // Registered before any child setup so the first frame after inflation triggers the
        // measurement.
        layout_2.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        videoView = layout_2.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
        seekBar = layout_2.findViewById(R.id.seek_bar);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.SecondaryDark, null), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(getResources().getColor(R.color.TextWhiteColor, null), PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(this);
        ivPlayButton = layout_2.findViewById(R.id.iv_btn_play);
        ivPlayButton.setOnClickListener(this);
        ivMuteButton = layout_2.findViewById(R.id.iv_mute_btn);
        ivMuteButton.setOnClickListener(this);
        tvVideoTimer = layout_2.findViewById(R.id.tv_video_timer);
        setTag(TAG);
        updatePlayButton();

        // On TV, focus starts on the play button, moving down goes to the seek bar, and pressing
        // the seek bar toggles playback.
        if (ConfigurationHelper.isAndroidTvMode()) {
            setTvLogic();
        }
    }

    private void setTvLogic() {
        ivPlayButton.setFocusableInTouchMode(true);
        videoView.setFocusableInTouchMode(false);

        ivPlayButton.setOnFocusChangeListener((view, hasFocus) -> ivPlayButton.setBackground(hasFocus ?
                ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.bg_play_button_focused) :
                ContextCompat.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.bg_play_button)));
        ivPlayButton.setNextFocusDownId(seekBar.getId());

        seekBar.setNextFocusUpId(ivPlayButton.getId());

        seekBar.setOnClickListener(view -> {
            videoView.callOnClick();
        });

        ivPlayButton.requestFocus(200);
    }

    // set path for Video file
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
        // Seeks to the saved position (1 ms on first use); setMediaPlayer seeks again once the
        // player is prepared.
        videoView.seekTo(positionInVideo);
        // Reset to the prepared player's duration in setMediaPlayer.
        seekBar.setMax(videoView.getDuration());
    }

    // update ivPlayButton according to videoView running status.
    private void updatePlayButton() {
        ivPlayButton.setVisibility(videoView.isPlaying() ? GONE : VISIBLE);
    }


    // store the prepared MediaPlayer and apply size, position, volume and views to it.
    private void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        videoH = mediaPlayer.getVideoHeight();
        videoW = mediaPlayer.getVideoWidth();
        // Fits the video now if the pre-draw pass has already measured the container; otherwise
        // PreDrawListener does it later, so either order of measurement and preparation works.
        if (!(screenH == 0 || screenW == 0)) {
            updateVideoScreen(screenH, screenW);
        }
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(positionInVideo);
        // Resumes from the last saved position, which onPause stores, so preparing again after a
        // pause continues where playback stopped.
        mediaPlayer.seekTo(positionInVideo);
        setVolume();
        updateTimeView();
        updateMuteView();
    }

    // check video is portrait or not
    private boolean isVideoPortrait(int height, int width) {
        return height > width;
    }


    // update video player view according to the given available height and width.
    public void updateVideoScreen(int height, int width) {
        // Does nothing until both the container size and the video size are known; the two callers
        // cover whichever arrives last.
        if (height == 0 || width == 0 || videoH == 0 || videoW == 0) {
            return;
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        // Portrait video fills the container height and scales its width by the same factor.
        // Example: a 720x1280 video in an 800x1000 container gives scale 1000/1280 = 0.78125 and
        // width 562, so the view is 562x1000. If the scaled width would exceed the container, the
        // width is set to the container width while the height stays at the full container height.
        if (isVideoPortrait(videoH, videoW)) {    // Code for Portrait Mode of Video
            float scale = (float) height / videoH;
            lp.height = height;
            int widthNew = (int) (videoW * scale);

            if (widthNew < width) {
                lp.width = widthNew;
            } else {
                lp.width = width;
            }
        } else {
            // Landscape or square video fills the container width instead. Example: 1920x1080 in
            // an 800x1000 container gives scale 800/1920 and height 450, so the view is 800x450.
            float scale = (float) width / videoW;
            lp.width = width;   // Code for LandScape Mode of Video
            int heightNew = (int) (videoH * scale);
            if (heightNew < height) {
                lp.height = heightNew;
            } else {
                lp.height = height;
            }
        }

        videoView.setLayoutParams(lp);
    }

    // this method is used for mute/unmute audio of video
    private void setVolume() {
        if (mediaPlayer != null) {
            if (isMute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    // set onClickListener on video view and button
    @Override
    public void onClick(View v) {
        // The play button and the video surface share one toggle; after a pause, focus is returned
        // to the play button.
        if (v.getId() == ivPlayButton.getId() || v.getId() == videoView.getId()) {
            if (videoView != null) {
                if (!videoView.isPlaying()) {
                    startPlay();
                } else {
                    pausePlay();
                    ivPlayButton.requestFocus(200);
                }
            }
        } else if (v.getId() == ivMuteButton.getId()) {
            isMute = !isMute;
            setVolume();
            updateMuteView();

        }
    }


    // Update mute button view when mute or unmute button get clicked.
    private void updateMuteView() {
        // The muted state shows ic_tv_conference_vol_icon; the unmuted state shows the _pressed
        // variant.
        ivMuteButton.setImageDrawable(isMute ?
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tv_conference_vol_icon) :
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tv_conference_vol_icon_pressed));
    }

    // set video playing and activate timer.
    private void startPlay() {
        // Starts only once the player is prepared, but the timer is rescheduled in every case.
        // Cancelling the previous timer first keeps just one timer updating the seek bar at a
        // time.
        if (mediaPlayer != null && !videoView.isPlaying()) {
            videoView.start();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. If getCurrentPosition throws IllegalStateException,
                // the position stays at 0. The label update is handed to the main thread by
                // updateTimeView.
                if (mediaPlayer != null) {
                    positionInVideo = 0;
                    try {
                        positionInVideo = videoView.getCurrentPosition();
                    } catch (IllegalStateException ignored) {
                    }
                }
                seekBar.setProgress(positionInVideo, true);
                updateTimeView();
            }
        }, 0, 100);
        updatePlayButton();
    }

    // pause video and cancel timer if it's running.
    private void pausePlay() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // Clearing the timer stops the background updates of positionInVideo, so the value saved
        // by onPause is not overwritten afterwards.
        if (playTimer != null) {
            try {
                playTimer.cancel();
                playTimer = null;
            } catch (Exception ignore) {
            }
        }
        updatePlayButton();
    }


    // update video running and ending time.
    private void updateTimeView() {
        if (videoView != null) {
            // Posted to the main-thread Handler because this method is also called from the Timer
            // thread.
            nHandler.post(() -> tvVideoTimer.setText(getResources().getString(R.string.time_play_str, DateTimeHelper.getMinSecStr(positionInVideo), DateTimeHelper.getMinSecStr(videoView.getDuration()))));
        }
    }


    // SetOnPreparedListener method of MediaPlayer.
    @Override
    public void onPrepared(MediaPlayer mp) {
        setMediaPlayer(mp);
    }


    // ProgressChangeListener method of SeekBar.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the video; progress set by the timer arrives with fromUser
        // false, which prevents the seek bar and the player from feeding back into each other.
        if (fromUser) {
            videoView.seekTo(seekBar.getProgress());
        }
    }


    // StartTrackingTouchListener method of Seekbar
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // needPlay records whether the video was playing when the drag began, so
        // onStopTrackingTouch resumes playback only in that case.
        if (videoView.isPlaying()) {
            needPlay = true;
            pausePlay();
        }
    }


    // StopTrackingTouchListener method of SeekBar
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (needPlay) {
            startPlay();
        }
        needPlay = false;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Saves the position so the next preparation resumes there, if prepared, and stops the timer.
     */
    public void onPause() {
        // The position is read only while a prepared player exists; after release it keeps its
        // last value.
        if (mediaPlayer != null) {
            try {
                positionInVideo = videoView.getCurrentPosition();
            } catch (IllegalStateException ign) {
                positionInVideo = 0;
            }
        }
        pausePlay();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        onPause();
    }

    public void release() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                pausePlay();
            }
            if (mediaPlayer != null) {
                // Clearing mediaPlayer makes startPlay refuse to start and onPause stop saving the
                // position until the next onPrepared.
                videoView.stopPlayback();
                mediaPlayer = null;
            }
        }
    }

    public void setLifeCycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    public void removeLifeCycle(Lifecycle lifecycle) {
        lifecycle.removeObserver(this);
    }
}
