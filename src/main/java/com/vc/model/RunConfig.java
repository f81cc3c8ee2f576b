/*
 * Holds the app's run-time debug and logging switches as public mutable fields that other code
 * reads from this object. The Context constructor loads nearly all of them from boolean resources
 * and works out the release flag. It also sets a StrictMode thread policy for the calling thread.
 * The mock instance skips all of that, and since every boolean field defaults to false, any flag
 * not loaded stays off.
 */
package com.vc.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class RunConfig {

    /**
     * Made by the private constructor, so every flag keeps its false default and res stays null.
     * No resource is read and StrictMode is not touched.
     */
    public static RunConfig MOCK_INSTANCE = new RunConfig();

    /**
     * Compile-time constant that setPrintLogMode copies into AppLogger.PRINT_LOG each time it
     * runs.
     */
    public static final boolean isPrintLog = true;

    public boolean isDebug = false;

    public boolean isPrintUncaughtFailures = false;
    public boolean isTraceMethodsCall = false;

    public boolean isShowAppLifeCycle = false;
    public boolean isShowActivityLifeCycle = false;

    public boolean isShowReceivedIntents = false;
    public boolean isShowNetworkStates = false;
    public boolean isShowSocialSettingsStates = false;
    public boolean isShowRunningAppProcessInfoCheck = false;

    public boolean isShowConferenceStates = false;
    public boolean isShowContacts = false;
    public boolean isShowContactsUpdate = false;
    public boolean isShowChangeFormsByFSMState = false;
    public boolean isShowConferenceTime = false;

    public boolean isShowAudioRenderCallbacks = false;
    public boolean isDebugAudio = false;
    public boolean isShowRights = false;
    public boolean isShowNetworkArr = false;

    public boolean isShowSendServerProperties = false;
    public boolean isShowSearchCallbackResults = false;
    public boolean isShowChatMessages = false;
    public boolean isShowChatSmilesSet = false;
    public boolean isShowLoginFormsSwitchState = false;
    public boolean isShowGLOnDrawFrameTime = false;

    public boolean isShowActivitiesSwitching = false;
    public boolean isPrintGlDrawablesInfo = false;

    public boolean isShowChatSpamButton = false;

    public boolean isShowHttpResponseHeaders = false;

    public boolean isPrintCameraViewStates = false;
    public boolean isShowCameraBuffres = false;

    public boolean isCheckGlError = false;

    public boolean testConference = false;

    public boolean isLogServerProperties = false;

    public boolean isLogJniCallbacks = false;

    public boolean isPrintDrawableInfo = false;

    public boolean isShowFakeSendedVideo = false;

    public boolean isShowVideoTestSettings = false;

    /**
     * Resources of the Context given to the constructor. setPrintLogMode reads every flag from it,
     * so it must be set before that call.
     */
    private Resources res;

    public boolean isPlayMarketRelease = false;

    public boolean isSDK;
    /**
     * Copies one boolean resource into each flag under the instance lock. isShowReceivedIntents is
     * set to false whatever the resources hold. Because this method dereferences res, it only
     * works after the Context constructor has stored it.
     */
    private void setPrintLogMode() {
        synchronized (this) {
            AppLogger.PRINT_LOG = isPrintLog;
            isPrintUncaughtFailures = res.getBoolean(R.bool.log_uncaught_failures);
            isTraceMethodsCall = res.getBoolean(R.bool.log_common_trace_methods_call);
            isShowAppLifeCycle = res.getBoolean(R.bool.log_app_life_cycle);
            isShowActivityLifeCycle = res.getBoolean(R.bool.log_activity_life_cycle);
            isShowReceivedIntents = false;
            isShowNetworkStates = res.getBoolean(R.bool.log_network_states);
            isShowSocialSettingsStates = res.getBoolean(R.bool.log_social_network_states);
            isShowRunningAppProcessInfoCheck = res.getBoolean(R.bool.log_running_app_process_info_check);
            isShowConferenceStates = res.getBoolean(R.bool.log_conference_states);
            isShowContacts = res.getBoolean(R.bool.log_contacts);
            isShowContactsUpdate = res.getBoolean(R.bool.log_contacts_update);
            isShowChangeFormsByFSMState = res.getBoolean(R.bool.log_jni_fsm_state);
            isShowConferenceTime = res.getBoolean(R.bool.log_conference_time);
            isShowAudioRenderCallbacks = res.getBoolean(R.bool.log_audio_render_callbacks);
            isDebugAudio = res.getBoolean(R.bool.log_audio_debug);
            isShowRights = res.getBoolean(R.bool.log_rights);
            isShowNetworkArr = res.getBoolean(R.bool.log_all_network_info);
            isShowSendServerProperties = res.getBoolean(R.bool.log_send_server_properties);
            isShowSearchCallbackResults = res.getBoolean(R.bool.log_search_callback_results);
            isShowChatMessages = res.getBoolean(R.bool.log_chat_messages);
            isShowChatSmilesSet = res.getBoolean(R.bool.log_chat_smile_set);
            isShowLoginFormsSwitchState = res.getBoolean(R.bool.log_login_forms_switch_state);
            isShowGLOnDrawFrameTime = res.getBoolean(R.bool.log_gl_draw_frame_time);
            isShowActivitiesSwitching = res.getBoolean(R.bool.log_activities_switching);
            isPrintGlDrawablesInfo = res.getBoolean(R.bool.log_gl_drawables_info);
            isShowChatSpamButton = res.getBoolean(R.bool.show_chat_spam_button);
            isShowHttpResponseHeaders = res.getBoolean(R.bool.log_http_response_headers);
            isPrintCameraViewStates = res.getBoolean(R.bool.log_camera_view_states);
            isShowCameraBuffres = res.getBoolean(R.bool.log_camera_buffres);
            isCheckGlError = res.getBoolean(R.bool.check_gl_error);
            testConference = res.getBoolean(R.bool.test_conference);
            isLogServerProperties = res.getBoolean(R.bool.log_received_server_properties);
            isLogJniCallbacks = res.getBoolean(R.bool.log_jni_callbacks);
            isPrintDrawableInfo = res.getBoolean(R.bool.log_drawable_info);
            isShowFakeSendedVideo = res.getBoolean(R.bool.show_fake_sended_video);
            isShowVideoTestSettings = res.getBoolean(R.bool.show_video_test_setting);
        }
    }

    public RunConfig(Context ctx) {

        synchronized (this) {

            // Flags are read from resources on the constructing thread

            res = ctx.getResources();

            isDebug = false;
            // With isDebug forced to false just above, this equals the final_build_in_version
            // resource.
            isPlayMarketRelease = !isDebug && res.getBoolean(R.bool.final_build_in_version);
            // Runs after res is assigned, which every resource read in it depends on.
            setPrintLogMode();
            // StrictMode thread policies are per-thread, so this affects only the thread running
            // the constructor.
            enableStrictMode(true);
        }
    }

    private RunConfig() {}

    /**
     * Passing true sets a policy that detects all thread violations and logs them; passing false
     * permits everything. Either way, only the calling thread's policy changes.
     */
    public void enableStrictMode(boolean flag ) {
        if (flag) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        } else {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }
}
