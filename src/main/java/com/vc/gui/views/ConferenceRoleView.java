/*
 * Shows the local user's conference role as a status icon and text, plus the buttons that fit that
 * role, and turns taps into engine calls and EventBus posts. Each state method first hides every
 * button through setAllInvisible and then shows only its own, so the last state method called
 * decides what is visible. The remark button is push-to-talk: pressing starts a remark at once,
 * and releasing schedules its end after a delay on the shared handler. Incoming
 * EventAudioDeviceState events update the microphone flag that the remark flow uses when it mutes
 * or unmutes the recorder.
 */
package com.vc.gui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.audio.TrueconfAudioManager;
import com.vc.intent.EventAddToPodium;
import com.vc.intent.EventAudioDeviceState;
import com.vc.intent.EventRemovedFromPodium;
import com.vc.intent.EventReplicaFinished;
import com.vc.intent.EventReplicaStart;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.DeviceConfig;
import com.vc.model.Participant;
import com.vc.model.VCEngine;
import com.vc.utils.LibUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ConferenceRoleView extends FrameLayout {
    View imageGoPodium;
    View imageLeavePodium;
    View imageRemark;
    ImageView imageStatus;
    ImageView icRemark;
    TextView status;
    /**
     * True from the press that starts a remark until the delayed stop runs; it keeps a second
     * press from starting the remark twice.
     */
    boolean remarkIsStarted = false;
    /**
     * Holds RecorderIsMute from the latest EventAudioDeviceState; it is read when a remark starts
     * and passed back to MuteRecorder when the remark ends.
     */
    boolean microEnable = false;
    /**
     * One handler carries both the remark-stop and the cancel-revert runnables, so clearing it on
     * a press drops whichever is pending.
     */
    Handler handler = new Handler();
    /**
     * Milliseconds between releasing the remark button and the remark actually ending.
     */
    private static final int REMARK_DELAY = 3000;
    /**
     * Milliseconds the rejected status stays before cancelState falls back to outPodiumState.
     */
    private static final int CANCEL_DELAY = 3000;
    /**
     * Alphas used by changeIconState: the dimmed icon and background when its argument is true,
     * full opacity otherwise.
     */
    private final static float ALPHA_ICON = 0.26f;
    private final static float ALPHA_BACKGROUND = 0.12f;
    private final static float ALPHA_VISIBLE = 1.0f;

    public ConferenceRoleView(@NonNull Context context) {
        super(context);
        init();
    }

    public ConferenceRoleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Registering here, and not only in onAttachedToWindow, lets the view receive device-state
        // events as soon as it exists; the attach hook checks isRegistered, so the view is not
        // registered twice.
        EventBus.getDefault().register(this);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.conference_role_view, this);
        imageGoPodium = root.findViewById(R.id.btn_go_podium);
        imageGoPodium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The podium request goes to the engine first; the view then shows on-podium at
                // once only when the local participant's isLeader is true, and otherwise shows the
                // waiting state.
                getJniManager().GotoPodium();
                Participant participant1 = LibUtils.getInstance().getParticipantInfo(MyProfile.getMyId());
                if (participant1.isLeader()) {
                    onPodiumState();
                    EventBus.getDefault().post(new EventAddToPodium());
                } else
                    waitState();
            }
        });
        imageLeavePodium = root.findViewById(R.id.btn_leave_podium);
        imageLeavePodium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving needs no confirmation: right after the engine call, the view switches to
                // out-of-podium and posts the removal.
                getJniManager().LeaveFromPodium();
                outPodiumState();
                EventBus.getDefault().post(new EventRemovedFromPodium());
            }
        });

        imageRemark = root.findViewById(R.id.btn_replica);
        imageRemark.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Dropping all pending runnables cancels a scheduled remark stop, so
                        // pressing again within REMARK_DELAY keeps the current remark going, and
                        // because remarkIsStarted is still true nothing restarts. Example: release
                        // at 0 ms and press again at 2000 ms, and the stop queued for 3000 ms
                        // never runs.
                        handler.removeCallbacksAndMessages(null);
                        if (!remarkIsStarted) {
                        replicaState();
                            // The recorder is unmuted only when microEnable is set.
                            if (microEnable)
                                TrueconfAudioManager.Instance().MuteRecorder(false, DeviceConfig.DeviceChangingCause.USER);
                        LibUtils.getInstance().sayReplica(true);
                        remarkIsStarted = true;
                        EventBus.getDefault().post(new EventReplicaStart());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Each release queues its own stop, and the next ACTION_DOWN clears them
                        // all. CANCEL is handled like UP, so a gesture taken over by a parent
                        // still ends the remark.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                outPodiumState();
                                LibUtils.getInstance().sayReplica(false);
                                remarkIsStarted = false;
                                // Restores the recorder with the microEnable value current when
                                // the stop runs, not a value saved at press time.
                                TrueconfAudioManager.Instance().MuteRecorder(microEnable, DeviceConfig.DeviceChangingCause.USER);
                                // Posted once the delayed runnable has stopped the remark.
                                EventBus.getDefault().post(new EventReplicaFinished());
                            }
                        }, REMARK_DELAY);
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what makes this listener receive
                // the later UP or CANCEL.
                return true;
            }
        });
        imageStatus = (ImageView)root.findViewById(R.id.status_icon);
        icRemark = (ImageView) root.findViewById(R.id.ic_remark);
        status = (TextView)root.findViewById(R.id.status_text);
    }

    /**
     * Called by EventBus on the main thread; only the flag changes, and no view is redrawn.
     */
    public void onEventMainThread(EventAudioDeviceState deviceState){
        microEnable = deviceState.RecorderIsMute;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops event delivery to a view that is off screen; a later
        // attach registers it again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * With true, the remark button is dimmed and disabled and switched to the white icon and white
     * bordered background; with false, the normal drawables, full opacity and the enabled state
     * come back. The state methods below change drawables but leave alpha and enabled as they are.
     */
    public void changeIconState(boolean state){
        icRemark.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(),state ? R.drawable.ic_remark_white : R.drawable.ic_remark));
        imageRemark.setBackground(ContextCompat.getDrawable(App.appInfo().getAppCtx(),state ? R.drawable.button_background_with_borders_white : R.drawable.button_background_with_borders));
        icRemark.setAlpha(state ? ALPHA_ICON : ALPHA_VISIBLE);
        imageRemark.setAlpha(state ? ALPHA_BACKGROUND : ALPHA_VISIBLE);
        imageRemark.setEnabled(!state);
    }

    public void onPodiumState(){
        setAllInvisible();
        imageLeavePodium.setVisibility(VISIBLE);
        imageStatus.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_check));
        status.setText(R.string.role_on_podium);
    }

    public void outPodiumState(){
        setAllInvisible();
            // Besides the go-podium button, the remark button is shown with its default icon and
            // background, undoing what replicaState set.
            imageRemark.setVisibility(VISIBLE);
        icRemark.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(),R.drawable.ic_remark));
        imageRemark.setBackground(ContextCompat.getDrawable(App.appInfo().getAppCtx(),R.drawable.button_background_with_borders));
        imageGoPodium.setVisibility(VISIBLE);
        imageStatus.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_eye));
        status.setText(R.string.role_out_podium);
    }

    public void replicaState(){
        setAllInvisible();
        imageRemark.setVisibility(VISIBLE);
        // Shows the recording icon and a solid background while the remark runs; only the remark
        // button stays visible, so it can still be released.
        imageStatus.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_rec));
        icRemark.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(),R.drawable.ic_remark_white));
        imageRemark.setBackground(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.button_background_solid));
        status.setText(R.string.role_remark);
    }

    public void waitState(){
        // No button is shown while waiting, and the view stays this way until another state method
        // is called.
        setAllInvisible();
        imageStatus.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_time));
        status.setText(R.string.role_wait);
    }

    public void cancelState(){
        setAllInvisible();
        imageStatus.setImageDrawable(ContextCompat.getDrawable(App.appInfo().getAppCtx(), R.drawable.ic_reject));
        status.setText(R.string.role_reject);
        // After CANCEL_DELAY the view returns to out-of-podium on its own. Example: a rejection at
        // 0 ms shows the reject icon until 3000 ms, and then the go-podium and remark buttons
        // return.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                outPodiumState();
            }
        },CANCEL_DELAY);
    }

    private void setAllInvisible(){
        // GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
        imageLeavePodium.setVisibility(GONE);
        imageGoPodium.setVisibility(GONE);
        imageRemark.setVisibility(GONE);
    }

    protected JniMethodConvention getJniManager() {
        // Looked up through VCEngine on every call instead of being cached in a field.
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

}
