/*
 * Call footer that wires the mic, camera, speaker, hangup and settings buttons and turns their
 * clicks into EventConferenceButtonClick events on the default EventBus. Mic and speaker clicks
 * first check the call presenter's audio manager for input or output devices and show a toast when
 * there are none. Mic, camera and speaker clicks toggle the button icon before posting. The
 * integer ids below let callers force an icon state, read the crossed-out state or fetch a button
 * without knowing the layout ids.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.hwlib.conference_presenters_abs.CallAbsPresenter;
import com.vc.intent.EventConferenceButtonClick;
import com.vc.interfaces.IConferenceFooterView;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ConferenceFooterView extends FrameLayout implements View.OnClickListener, IConferenceFooterView {


    /**
     * These constants are lookup keys for forceUpdateTheIcon, isDisabled and getButton, not the
     * buttons' view ids.
     */
    public static final int CAMERA_BUTTON_ID = 254;
    public static final int SPEAKER_BUTTON_ID = 255;
    public static final int MIC_BUTTON_ID = 253;
    public static final int ROLE_CONFERENCE_BUTTON_ID = 10;
    private ConferenceButton mMicButton;
    private ConferenceButton mCameraButton;
    private ConferenceButton mSpeaker;
    private View mConferenceFooterRoot;
    private View mRestoreThePanelsView;

    public ConferenceFooterView(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_footer_view, this);
        mMicButton = root.findViewById(R.id.mic);
        // Mic and camera get a pressed icon here so their toggles work. The speaker gets none
        // here, so its updateIconState calls have no effect unless a pressed icon is set through
        // getButton.
        mMicButton.setPressedStateIcon(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_mic_off));
        mMicButton.setOnClickListener(this);
        mCameraButton = root.findViewById(R.id.cam);
        mCameraButton.setPressedStateIcon(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_camera_off));
        mCameraButton.setOnClickListener(this);

        mSpeaker = root.findViewById(R.id.speaker);
        mSpeaker.setOnClickListener(this);
        mSpeaker.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                EventConferenceButtonClick speakerEvent = new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_SPEAKER_BTN_LONG_PRESSED);
                EventBus.getDefault().post(speakerEvent);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        root.findViewById(R.id.hangup).setOnClickListener(this);
        root.findViewById(R.id.settings_btn).setOnClickListener(this);

        mConferenceFooterRoot = root.findViewById(R.id.conference_footer_root);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public View getView() {
        // Returns the top of the view hierarchy this footer is attached to, not the footer itself.
        return super.getRootView();
    }

    @Override
    public void forceUpdateTheIcon(int v, boolean state) {
        // Sets the icon state without posting any event; unknown ids are ignored.
        switch (v) {
            case MIC_BUTTON_ID:
                mMicButton.updateIconState(state);
                break;
            case CAMERA_BUTTON_ID:
                mCameraButton.updateIconState(state);
                break;
            case SPEAKER_BUTTON_ID:
                mSpeaker.updateIconState(state);
                break;
        }
    }

    public boolean isDisabled(int v){
        boolean result = false;
        // Answers for the camera and speaker ids only; any other id yields false.
        switch (v){
            case CAMERA_BUTTON_ID:
                result = mCameraButton.isDisabled();
                break;
            case SPEAKER_BUTTON_ID:
                result = mSpeaker.isDisabled();
                break;
        }
        return result;
    }

    public void hideOrRestoreCameraButton(boolean hide) {
    }

    public void changeCameraButtonActiveState(boolean isActive) {
        mCameraButton.changeActiveState(isActive);
    }

    public void forceOpenRoleConferenceMenuToPressedState(boolean pressed) {
    }

    public void setVisible(boolean visible) {
        // Hides the inner footer root while this frame itself stays visible.
        mConferenceFooterRoot.setVisibility(visible ? VISIBLE: GONE);
    }

    @Override
    public void onClick(View view) {
        // The tag must be a String or null. A view tagged as chat opens the chat before the cast
        // below, so it need not be a ConferenceButton.
        String tag = (String) view.getTag();
        if(null!=tag && tag.equalsIgnoreCase(getResources().getString(R.string.tag_chat))){
            EventBus.getDefault().post(new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_OPEN_CHAT));
            return;
        }

        // Every other clicked view must be a ConferenceButton, or this cast fails.
        ConferenceButton button = (ConferenceButton) view;
        if(!button.isButtonActive()){
            AppLogger.i("TvCustomCallFooter","Button is inactive, click vent couldn't be performed");
            return;
        }

        if (button.getId() == R.id.mic) {
            if (CallAbsPresenter.getAudioManager() != null && CallAbsPresenter.getAudioManager().HasInputDevices()) {
                // The icon is toggled first so isDisabled already reports the new state; true,
                // meaning the crossed-out mic icon is shown, is sent as the stream state.
                mMicButton.updateIconState();
                EventConferenceButtonClick micEvent = new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_TYPE_MUTE_AUDIO_STREAM);
                micEvent.setAudioStreamState(mMicButton.isDisabled());
                EventBus.getDefault().post(micEvent);
            }else {
                // Without an audio manager or an input device, the icon is left unchanged.
                AlertGenerator.showToast(R.string.this_action_is_not_available_now);
            }
        } else if (button.getId() == R.id.cam) {
            ((ConferenceButton) view).updateIconState();
            // The camera toggles on every click, with no device check.
            EventBus.getDefault().post(new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_TYPE_SWITCH_CAMERA_STATE));
        } else if (button.getId() == R.id.speaker) {
            if (CallAbsPresenter.getAudioManager() != null && CallAbsPresenter.getAudioManager().HasOutputDevices()) {
                mSpeaker.updateIconState();
                EventConferenceButtonClick speakerEvent = new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_SPEAKER_BTN_PRESSED);
                EventBus.getDefault().post(speakerEvent);
            }else {
                AlertGenerator.showToast(R.string.this_action_is_not_available_now);
            }
        } else if (button.getId() == R.id.hangup) {
            EventBus.getDefault().post(new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_TYPE_HANGUP_BTN_PRESSED));
        } else if (button.getId() == R.id.settings_btn) {
            EventBus.getDefault().post(new EventConferenceButtonClick(EventConferenceButtonClick.ACTION_OPEN_SETTINGS));
        }
    }

    @Override
    public ConferenceButton getButton(int id) {
        switch (id) {
            case MIC_BUTTON_ID:
                return mMicButton;
            case CAMERA_BUTTON_ID:
                return mCameraButton;
            case SPEAKER_BUTTON_ID:
                return mSpeaker;
        }
        // Unknown ids return null.
        return null;
    }
}
