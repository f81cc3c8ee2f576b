/*
 * Supplies the app's icons, drawables, bitmaps, toasts and call-screen fragments behind the
 * AppGuiCompatibilityHelper interface. The contact and status-bar resource objects are created
 * once per helper and returned on every call. The other methods map enum values to resource ids or
 * build objects on demand. Drawables, the launcher icon and dp conversion use the Context given at
 * construction, while showCallRejected reads its text through the Context passed to it. A mapping
 * with nothing to return gives 0 or null.
 */
package com.vc.videochat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vc.data.SocialSettings;
import com.vc.data.enums.AudioOutDeviceType;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.LeruaStatus;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.fragments.AddUsersToConferenceSmallFragment;
import com.vc.gui.fragments.CallRejectChatFragment;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.fragments.GFXFragment;
import com.vc.gui.fragments.GridUserSelectFragment;
import com.vc.gui.logic.OverlayConferenceViewManager;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ContactResources;
import com.vc.interfaces.StatusBarResources;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.model.VCEngine;

/**
 * The app's resources and screens for the data, callback and service code.
 */
public class AppGuiHelper implements AppGuiCompatibilityHelper {

    /**
     * Source of resources, drawables and display metrics for the whole life of the helper.
     */
    private final Context mContext;
    /**
     * Created once with the helper, so every caller of this helper shares one instance.
     */
    private final ContactResources mContactResources = new AppContactResources();
    private final StatusBarResources mStatusBarResources = new AppStatusBarResources();

    public AppGuiHelper(Context context) {
        mContext = context;
    }

    @Override
    public ContactResources getContactResources() {
        return mContactResources;
    }

    @Override
    public StatusBarResources getStatusBarResources() {
        return mStatusBarResources;
    }

    @Override
    public int getAudioOutDeviceIcon(AudioOutDeviceType type) {
        // type must not be null, since a switch on a null enum throws NullPointerException.
        // WIRED_HEADSET and TYPE_USB_HEADSET, for example, both give the headset icon. Any type
        // not listed falls to the conference volume icon.
        switch (type) {
            case QUIET_SPEAKER:
            case TYPE_TELEPHONY:
                return R.drawable.ic_phone;
            case BLUETOOTH_HEADPHONES:
            case BLUETOOTH_HEADSET:
                return R.drawable.ic_audio_bluetooth;
            case WIRED_HEADPHONES:
            case WIRED_HEADSET:
            case TYPE_USB_HEADSET:
                return R.drawable.ic_audio_headset;
            default:
                return R.drawable.ic_tv_conference_vol_icon;
        }
    }

    /**
     * LS_NONE has no icon and gives null.
     */
    @Override
    public Drawable getLeruaStatusDrawable(LeruaStatus leruaStatus) {
        int id;
        // Some icon names differ from the enum: LS_LAUGH uses ic_ls_smile, LS_APPLAUD uses
        // ic_ls_applause and LS_STEP_OUT uses ic_ls_exit.
        switch (leruaStatus) {
            case LS_HAND: id = R.drawable.ic_ls_hand; break;
            case LS_YES: id = R.drawable.ic_ls_yes; break;
            case LS_NO: id = R.drawable.ic_ls_no; break;
            case LS_LAUGH: id = R.drawable.ic_ls_smile; break;
            case LS_APPLAUD: id = R.drawable.ic_ls_applause; break;
            case LS_STEP_OUT: id = R.drawable.ic_ls_exit; break;
            default: return null;
        }
        // Loaded from the construction Context each time it is called.
        return ContextCompat.getDrawable(mContext, id);
    }

    /**
     * The largest centred circle of the source.
     */
    @Nullable
    @Override
    public Bitmap getRoundBitmap(@NonNull Bitmap descriptionImage) {
        // The square output takes the shorter edge as its side, so a 200x100 source gives a
        // 100x100 result.
        int size = Math.min(descriptionImage.getWidth(), descriptionImage.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(descriptionImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so the crop is centred. For a 200x100 source the image moves 50 px
        // left and 0 px up, so columns 50 to 149 fill the circle.
        matrix.setTranslate(-(descriptionImage.getWidth() - size) / 2f, -(descriptionImage.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Pixels outside the circle stay transparent, because a new ARGB_8888 bitmap starts fully
        // transparent and only the circle is drawn.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /**
     * Null when the app icon is not a bitmap resource.
     */
    @Nullable
    @Override
    public Bitmap getLauncherIcon() {
        // Decodes the icon the manifest assigns to the application, through the construction
        // Context's resources.
        return BitmapFactory.decodeResource(mContext.getResources(), mContext.getApplicationInfo().icon);
    }

    @Override
    public float convertDpToPx(float dp) {
        // Scales by the display density, so 16 dp gives 32 px at density 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * err is the engine's reject cause (ConferenceCallback.JniRejectCause). Busy and unavailable
     * invitees get their own text; any other cause shows a plain rejection.
     */
    @Override
    public void showCallRejected(Context context, String fromName, String peerId, int err, boolean isVideoCall) {
        int textId;
        // fromInt turns the engine's integer into the enum. PARTICIPANT_IS_BUSY reuses the busy
        // status text, and PARTICIPANT_NOT_AVAILABLE_NOW reuses the offline text.
        switch (ConferenceCallback.JniRejectCause.fromInt(err)) {
            case PARTICIPANT_IS_BUSY: textId = R.string.user_busy_status; break;
            case PARTICIPANT_NOT_AVAILABLE_NOW: textId = R.string.user_offline_status; break;
            default: textId = R.string.msg_call_reject_cause_1; break;
        }
        // The text comes from the context passed in, but the toast is shown through
        // AlertGenerator. The message reads as the name, a colon and a space, then the cause text.
        AlertGenerator.showToast(fromName + ": " + context.getString(textId));
    }

    @Override
    public void showConferenceCreatedResult(JniConferenceCreatedResult.Values result) {
        // Success shows nothing. Every other result shows the same invalid-conference toast.
        if (result != JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK) {
            AlertGenerator.showToast(R.string.conf_create_invalid_conf);
        }
    }

    @Override
    public int getCallIcon(CallTypes type) {
        // Facebook incoming calls share the default incoming icon. Call types not listed fall back
        // to the history icon.
        switch (type) {
            case DEFAULT_INCOMING_CALL:
            case FACEBOOK_INCOMING:
                return R.drawable.ic_incoming_call;
            case DEFAULT_OUTGOING_CALL: return R.drawable.ic_outgoing_call;
            case DEFAULT_MISSED_CALL: return R.drawable.ic_missed_call;
            case DEFAULT_ACCOMPLISHED_CALL: return R.drawable.ic_call_outline;
            default: return R.drawable.ic_call_history;
        }
    }

    /**
     * ImageResource declares no images, so there is nothing to map.
     */
    @Override
    public int getImageResource(ImageResource type) {
        return 0;
    }

    /**
     * This app has no social network icons.
     */
    @Override
    public int getImageResourceForSocialNetwork(SocialSettings.SocialNetwork.SocialNetworkType type) {
        return 0;
    }

    /**
     * CARDBOARD_VIEW has no fragment here and gives null, which Call skips.
     */
    @Override
    public Fragment getCallFragment(CallFragmentType type) {
        // Each call builds a new fragment, so two calls never return the same instance.
        switch (type) {
            case PLACE_CALL: return new PlaceCallFragment();
            case RECEIVE_CALL: return new ReceiveCallFragment();
            case VOICE_CALL: return new VoiceCallFragment();
            case CONFERENCE_GL_VIEW: return new GFXFragment();
            case CHAT_MSGS: return ChatFragment.newInstance();
            case USERS_GRID: return new GridUserSelectFragment();
            case USERS_ADD_LIST: return AddUsersToConferenceSmallFragment.newInstance();
            case REJECT_WITH_MESSAGE:
                // Reads the current interlocutor id from the engine's conference manager at the
                // moment the fragment is built. The engine's managers must be available at that
                // moment.
                return CallRejectChatFragment.getInstance(VCEngine.getManagers().getAppLogic().getConferenceManager().getInterlocutorId());
            default: return null;
        }
    }

    @Override
    public OverlayConferenceViewManager getOverlayViewManager() {
        // Returns the shared overlay manager rather than one owned by this helper.
        return AppOverlayViewManager.getInstance();
    }
}
