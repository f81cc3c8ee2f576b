/*
 * Plugs this app's pieces into App: a GUI helper and customizable logic built before App.onCreate
 * runs, a theme helper set after it, and a table from ActivitySwitcher types to activity classes.
 * The two getters return the fields set in onCreate, the same instances on every call.
 */
package com.vc.videochat;

import com.vc.app.App;
import com.vc.gui.activities.About;
import com.vc.gui.activities.ActivityConferenceActions;
import com.vc.gui.activities.ActivityMediaReceiver;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.CastSender;
import com.vc.gui.activities.ChatInfo;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.gui.activities.Dialer;
import com.vc.gui.activities.EditColorActivity;
import com.vc.gui.activities.EditGroupActivity;
import com.vc.gui.activities.EditThemeActivity;
import com.vc.gui.activities.ImageActivity;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.activities.Register;
import com.vc.gui.activities.SchemeHelper;
import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.activities.SelectSlideActivity;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.activities.Splash;
import com.vc.gui.activities.Update;
import com.vc.gui.activities.WebActivity;
import com.vc.gui.activities.WebSearch;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.model.ActivitySwitcher;

/**
 * The application: supplies the screens, the GUI helper, the custom behavior and the theme helper.
 */
public class VideoChatApp extends App {

    private AppGuiCompatibilityHelper mGuiHelper;
    private AppCustomizableBehavior mCustomLogic;

    @Override
    public void onCreate() {
        // Built before super.onCreate so the two getters already return them if App.onCreate asks
        // for them during its own setup.
        mGuiHelper = new AppGuiHelper(this);
        mCustomLogic = new AppLogic();
        super.onCreate();
        // After App.onCreate, which installs the default EventBus the helper registers with, and
        // before any screen reads it.
        setThemeHelper(new AppThemeHelper(this));
    }

    @Override
    protected AppGuiCompatibilityHelper getAppGuiCompatibilityHelper() {
        return mGuiHelper;
    }

    @Override
    protected AppCustomizableBehavior getCustomizableBehaviorHelper() {
        return mCustomLogic;
    }

    /**
     * Types with no screen in this app (the TV ones among them) give null.
     */
    @Override
    protected Class<?> getActivityByType(ActivitySwitcher.ActivityType type) {
        // For example USER_PROFILE gives UserProfileActivity and ADDRESS_BOOK gives MainActivity;
        // ADDRESS_BOOK, CHAT, CALL_HISTORY and USER_PROFILE map to this package's classes, the
        // rest to com.vc.gui.activities ones. A type missing from this list reaches default, so
        // callers must handle null.
        switch (type) {
            case ABOUT: return About.class;
            case EDIT_COLOR: return EditColorActivity.class;
            case CHAT: return ChatActivity.class;
            case CALL_HISTORY: return CallHistoryActivity.class;
            case EDIT_GROUP: return EditGroupActivity.class;
            case ADDRESS_BOOK: return MainActivity.class;
            case LOGIN: return LoginActivity.class;
            case CALL: return Call.class;
            case REGISTER: return Register.class;
            case SETTINGS: return SettingsHoneycomb.class;
            case UPDATE: return Update.class;
            case SPLASH: return Splash.class;
            case USER_PROFILE: return UserProfileActivity.class;
            case CONFERENCE_MEMBERS: return ConferenceMembersActivity.class;
            case WEB_SEARCH: return WebSearch.class;
            case CONFERENCE_ACTIONS: return ActivityConferenceActions.class;
            case DIALER: return Dialer.class;
            case IMAGE: return ImageActivity.class;
            case PERMISSIONS: return PermissionActivity.class;
            case SCHEME: return SchemeHelper.class;
            case MEDIA_RECEIVER: return ActivityMediaReceiver.class;
            case WEB_ACTIVITY: return WebActivity.class;
            case DEEP_LINK_SCHEME_HELPER: return DeepLinkSchemeHelper.class;
            case CAST_SENDER: return CastSender.class;
            case EDIT_THEME: return EditThemeActivity.class;
            case SCREEN_SHARING: return ScreenSharingActivity.class;
            case CHAT_INFO: return ChatInfo.class;
            case SELECT_SLIDES: return SelectSlideActivity.class;
            default: return null;
        }
    }
}
