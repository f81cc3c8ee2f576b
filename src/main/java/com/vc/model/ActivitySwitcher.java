/*
 * Maps concrete screen classes to ActivityType values and redirects an activity to another screen
 * when the app is not in a state where that screen may run. showUrgentActivity is the entry point:
 * it classifies the activity with getType, then, depending on the type, tries fixRootActivity,
 * updateClient and switchLoggedInMode in that order, stopping at the first one that redirects.
 * Every redirect goes through switchActivity, which resolves the target class through
 * VCEngine.appInfo(), starts it and finishes the current activity. The enum's static sets decide
 * which types may be task roots and which belong to the logged-in or logged-out modes.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.activities.About;
import com.vc.gui.activities.ActivityConferenceActions;
import com.vc.gui.activities.ActivityMediaReceiver;
import com.vc.gui.activities.AddressBookActivity;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.CastSender;
import com.vc.gui.activities.Chat;
import com.vc.gui.activities.ChatInfo;
import com.vc.gui.activities.ConferenceMembersActivity;
import com.vc.gui.activities.DeepLinkSchemeHelper;
import com.vc.gui.activities.Dialer;
import com.vc.gui.activities.EditColorActivity;
import com.vc.gui.activities.EditGroupActivity;
import com.vc.gui.activities.EditThemeActivity;
import com.vc.gui.activities.HistoryActivity;
import com.vc.gui.activities.ImageActivity;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.activities.Register;
import com.vc.gui.activities.SchemeHelper;
import com.vc.gui.activities.ScreenSharingActivity;
import com.vc.gui.activities.SettingsHoneycomb;
import com.vc.gui.activities.Splash;
import com.vc.gui.activities.Update;
import com.vc.gui.activities.UserProfile;
import com.vc.gui.activities.WebActivity;
import com.vc.gui.activities.WebSearch;
import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.util.HashSet;
import java.util.Set;

public class ActivitySwitcher {
    private static final String TAG = "ActivitySwitcher";

    public final static int VOICE_SEARCH_REQUEST_CODE = 555;

    /**
     * getType produces only a subset of these constants; the rest, including every TV_ value, are
     * never returned by classification here, though some of them still take part in the mode sets
     * below.
     */
    public enum ActivityType {
        ABOUT,
        EDIT_COLOR,
        CHAT,
        CALL_HISTORY,
        EDIT_GROUP,
        ADDRESS_BOOK,
        CRASH_REPORT,
        LOGIN,
        CALL,
        REGISTER,
        SETTINGS,
        UPDATE,
        SPLASH,
        USER_PROFILE,
        CONFERENCE_MEMBERS,
        WEB_SEARCH,
        CONFERENCE_ACTIONS,
        DIALER,
        ADD_USERS,
        IMAGE,
        PERMISSIONS,
        SCHEME,
        VISICALL_DISPLAY_NAME,
        MEDIA_RECEIVER,
        WEB_ACTIVITY,
        DEEP_LINK_SCHEME_HELPER,

        //TV
        TV_USER_PROFILE,
        TV_TEXT_INPUT,
        TV_TAKE_PICTURE,
        TV_SEARCH,
        TV_PEER_DETAILS,
        TV_ONBOARDING,
        TV_NO_CAMERA,
        TV_LEANBACK,
        TV_INVITE_FRIENDS,
        TV_DIALER,
        TV_DETAILS_CHAT,
        TV_CONFERENCE_SETTINGS,
        TV_CONFERENCE_PEER_LIST,
        TV_ADD_USERS,
        TV_CHANGE_AVATAR,
        TV_CALL,
        TV_DIALOG_CALL,
        NO_CAMERA_ACTIVITY,
        AUDIO_DEVICE_ADDED_DIALOG_ACTIVITY,
        TV_HANGUP_DIALOG_ACTIVITY,

        CAST_SENDER,
        EDIT_THEME,
        SCREEN_SHARING, CHAT_INFO, SELECT_SLIDES,
        OTHER;

        /**
         * Filled once in the static block and never changed afterwards, so each of the three
         * predicates below is a plain HashSet lookup on this enum value.
         */
        private static final Set<ActivityType> LOGGED_IN_ACTIVITIES_SET;
        private static final Set<ActivityType> NOT_LOGGED_IN_ACTIVITIES_SET;
        private static final Set<ActivityType> ALLOWED_ROOT_ACTIVITIES_SET;

        static {
            LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
            NOT_LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
            ALLOWED_ROOT_ACTIVITIES_SET = new HashSet<>();

            // Screens of the logged-in mode; SETTINGS is also added to the logged-out set below,
            // so both isLoggedInModeActivity and isNotLoggedInModeActivity return true for it.
            LOGGED_IN_ACTIVITIES_SET.add(CHAT);
            LOGGED_IN_ACTIVITIES_SET.add(ADDRESS_BOOK);
            LOGGED_IN_ACTIVITIES_SET.add(MEDIA_RECEIVER);
            LOGGED_IN_ACTIVITIES_SET.add(CALL_HISTORY);
            LOGGED_IN_ACTIVITIES_SET.add(DIALER);
            LOGGED_IN_ACTIVITIES_SET.add(CALL);
            LOGGED_IN_ACTIVITIES_SET.add(SETTINGS);
            LOGGED_IN_ACTIVITIES_SET.add(USER_PROFILE);
            LOGGED_IN_ACTIVITIES_SET.add(WEB_SEARCH);
            LOGGED_IN_ACTIVITIES_SET.add(CONFERENCE_ACTIONS);
            LOGGED_IN_ACTIVITIES_SET.add(TV_CHANGE_AVATAR);
            LOGGED_IN_ACTIVITIES_SET.add(TV_TAKE_PICTURE);
            LOGGED_IN_ACTIVITIES_SET.add(TV_USER_PROFILE);
            LOGGED_IN_ACTIVITIES_SET.add(TV_CONFERENCE_PEER_LIST);
            LOGGED_IN_ACTIVITIES_SET.add(TV_CALL);
            LOGGED_IN_ACTIVITIES_SET.add(TV_ADD_USERS);
            LOGGED_IN_ACTIVITIES_SET.add(TV_DETAILS_CHAT);
            LOGGED_IN_ACTIVITIES_SET.add(TV_DIALER);
            LOGGED_IN_ACTIVITIES_SET.add(TV_LEANBACK);
            LOGGED_IN_ACTIVITIES_SET.add(TV_ONBOARDING);
            LOGGED_IN_ACTIVITIES_SET.add(CAST_SENDER);
            LOGGED_IN_ACTIVITIES_SET.add(TV_DIALOG_CALL);
            LOGGED_IN_ACTIVITIES_SET.add(EDIT_THEME);
            LOGGED_IN_ACTIVITIES_SET.add(EDIT_COLOR);
            LOGGED_IN_ACTIVITIES_SET.add(CONFERENCE_MEMBERS);
            LOGGED_IN_ACTIVITIES_SET.add(CHAT_INFO);

            NOT_LOGGED_IN_ACTIVITIES_SET.add(LOGIN);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(SPLASH);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(REGISTER);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(SETTINGS);

            // Types that may sit at the bottom of a task; fixRootActivity sends any other type
            // found as task root to SPLASH, so a SETTINGS or USER_PROFILE screen that is the task
            // root gets redirected.
            ALLOWED_ROOT_ACTIVITIES_SET.add(LOGIN);
            ALLOWED_ROOT_ACTIVITIES_SET.add(SPLASH);
            ALLOWED_ROOT_ACTIVITIES_SET.add(MEDIA_RECEIVER);
            ALLOWED_ROOT_ACTIVITIES_SET.add(ADDRESS_BOOK);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CHAT);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CONFERENCE_ACTIONS);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CALL);
            ALLOWED_ROOT_ACTIVITIES_SET.add(DEEP_LINK_SCHEME_HELPER);
            ALLOWED_ROOT_ACTIVITIES_SET.add(SCHEME);
            ALLOWED_ROOT_ACTIVITIES_SET.add(VISICALL_DISPLAY_NAME);
            ALLOWED_ROOT_ACTIVITIES_SET.add(TV_LEANBACK);
            ALLOWED_ROOT_ACTIVITIES_SET.add(TV_CALL);
            ALLOWED_ROOT_ACTIVITIES_SET.add(TV_DIALOG_CALL);
        }

        /**
         * Classifies by instanceof in a fixed order and returns the first match, so if one screen
         * class extends another, the branch that appears earlier wins and reordering branches can
         * change the result. Unknown classes fall to OTHER; null throws IllegalArgumentException,
         * so callers must pass a live activity.
         */
        public static ActivityType getType(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("null value is not valid");
            } else if (activity instanceof AddressBookActivity) {
                return ADDRESS_BOOK;
            } else if (activity instanceof HistoryActivity) {
                return CALL_HISTORY;
            } else if (activity instanceof LoginActivity) {
                return LOGIN;
            } else if (activity instanceof Splash) {
                return SPLASH;
            } else if (activity instanceof Chat) {
                return CHAT;
            } else if (activity instanceof About) {
                return ABOUT;
            } else if (activity instanceof Register) {
                return REGISTER;
            } else if (activity instanceof SettingsHoneycomb) {
                return SETTINGS;
            } else if (activity instanceof UserProfile) {
                return USER_PROFILE;
            } else if (activity instanceof WebSearch) {
                return WEB_SEARCH;
            }  else if (activity instanceof Call) {
                return CALL;
            } else if (activity instanceof ActivityConferenceActions) {
                return CONFERENCE_ACTIONS;
            } else if (activity instanceof Update) {
                return UPDATE;
            } else if (activity instanceof Dialer) {
                return DIALER;
            } else if (activity instanceof PermissionActivity) {
                return PERMISSIONS;
            } else if (activity instanceof WebActivity) {
                return WEB_ACTIVITY;
            } else if (activity instanceof SchemeHelper) {
                return SCHEME;
            } else if (activity instanceof DeepLinkSchemeHelper) {
                return DEEP_LINK_SCHEME_HELPER;
            } else if (activity instanceof CastSender) {
                return CAST_SENDER;
            } else if (activity instanceof ImageActivity) {
                return IMAGE;
            } else if (activity instanceof EditGroupActivity) {
                return EDIT_GROUP;
            } else if (activity instanceof EditThemeActivity) {
                return EDIT_THEME;
            } else if (activity instanceof EditColorActivity) {
                return EDIT_COLOR;
            } else if (activity instanceof ConferenceMembersActivity) {
                return CONFERENCE_MEMBERS;
            } else if (activity instanceof ScreenSharingActivity) {
                return SCREEN_SHARING;
            } else if(activity instanceof ChatInfo) {
                return CHAT_INFO;
            } else if (activity instanceof ActivityMediaReceiver) {
                return MEDIA_RECEIVER;
            } else {
                return OTHER;
            }
        }

        /**
         * True when this type may be the first activity of a task; for example LOGIN gives true,
         * USER_PROFILE gives false.
         */
        public boolean isAllowedLaunchApp() {
            return ALLOWED_ROOT_ACTIVITIES_SET.contains(this);
        }

        public boolean isLoggedInModeActivity() {
            return LOGGED_IN_ACTIVITIES_SET.contains(this);

        }

        public boolean isNotLoggedInModeActivity() {
            return NOT_LOGGED_IN_ACTIVITIES_SET.contains(this);
        }
    }

    /**
     * Replaces the given activity with the screen for type. Returning early when both types match
     * avoids restarting a screen over itself, but OTHER is excluded from that check because it
     * covers many unrelated classes, so a switch from OTHER to OTHER still happens.
     */
    protected static void switchActivity(Activity activity,
                                         ActivityType type) {
        ActivityType curr_type = ActivityType.getType(activity);
        TraceHelper.printTraceMethodName();
        AppLogger.i(TAG, "Switching from activity_type " + curr_type + " to " + type);

        if ((curr_type == type) && (curr_type != ActivityType.OTHER)) {
            AppLogger.i(TAG, "Same type - return");
            return;
        }

        Context ctx = VCEngine.appInfo().getAppCtx();
        Class<?> new_activity = VCEngine.appInfo().getActivity(type);
        Intent intent = new Intent(ctx, new_activity);

        // CLEAR_TOP removes any screens above an existing instance of the target in the task
        // instead of stacking another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startActivity(intent);
        // Finishing the caller right after the start keeps the screen being redirected away from
        // off the back stack.
        activity.finish();
    }

    /**
     * Returns true and redirects to SPLASH only when the activity is the root of its task and its
     * type is not in the allowed-root set; otherwise returns false without side effects.
     */
    protected static boolean fixRootActivity(ActivityType type, Activity activity) {
        boolean result = activity.isTaskRoot() && !type.isAllowedLaunchApp();
        if (result) {
            TraceHelper.printTraceMethodName();
            switchActivity(activity, ActivityType.SPLASH);
        }
        return result;
    }

    /**
     * Asks the connection-changes handler whether this client is marked as outdated; if it is,
     * redirects to the UPDATE screen and returns true.
     */
    protected static boolean updateClient(Activity activity) {
        boolean result = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isOldClient();
        if (result) {
            TraceHelper.printTraceMethodName();
            switchActivity(activity, ActivityType.UPDATE);
        }
        return result;
    }

    /**
     * Redirects to SPLASH only when the native layer is not running and unusualLogin is true; in
     * every other case it returns false. The FSM state, the login-mode flag and autologin
     * availability are gathered only for the debug log lines.
     */
    protected static boolean switchLoggedInMode(ActivityType type, Activity activity, boolean unusualLogin) {
        JniMethodConvention jni = VCEngine.getManagers().getAppLogic().getJniManager();

        boolean isLoggedInModeAct = type.isLoggedInModeActivity();
        // FSM.GetState is queried only while the native layer runs; otherwise the ordinal of the
        // none state is logged in its place.
        int fsmState = jni.isRunning() ? FSM.GetState().ordinal() : FSM.State.none.ordinal();

        AppLogger.d(TAG, "Activity: " + activity);
        AppLogger.d(TAG, "IsLoggedInType " + isLoggedInModeAct);
        AppLogger.d(TAG, "IsAutoLoginAvailable " + MyProfile.isAutologinAvailable());
        AppLogger.d(TAG, "FSM_STATE  " + fsmState);

        if (!jni.isRunning() && unusualLogin) {
            switchActivity(activity, ActivityType.SPLASH);
            return true;
        }

        return false;
    }

    /**
     * Runs the redirect checks for the given activity and returns true when it has already started
     * another screen and finished this one, so the caller should stop setting it up. The data
     * string is used only in the debug log.
     */
    public static boolean showUrgentActivity(Activity activity, String data) {
        if(VCEngine.getConfig().isDebug) {
            AppLogger.i(TAG, "showUrgentActivity " + data + " " + activity);
        }

        ActivityType type = ActivityType.getType(activity);

        boolean fix_root = false;
        boolean update_client = false;
        boolean switch_loggedIn = false;

        // Chooses which checks apply per type; types not listed, such as CALL_HISTORY, DIALER's TV
        // counterparts or OTHER, get no checks and the method returns false.
        switch (type) {
            case LOGIN:
            case SPLASH:
            case MEDIA_RECEIVER:
            case ABOUT:
            case REGISTER:
            case EDIT_GROUP:
            case EDIT_THEME:
            case EDIT_COLOR:
            case WEB_ACTIVITY:
            case SETTINGS:
            case DEEP_LINK_SCHEME_HELPER:
            case TV_DIALOG_CALL:
            case CONFERENCE_ACTIONS:
            case CALL:
            case USER_PROFILE:
            case WEB_SEARCH:
            case VISICALL_DISPLAY_NAME:
            case CHAT_INFO:
                // Each later check runs only if the earlier ones did not redirect, so at most one
                // switchActivity call happens; for a non-root screen with an outdated client,
                // fix_root is false, update_client is true and the login check is skipped.
                fix_root = fixRootActivity(type, activity);
                update_client = !fix_root && updateClient(activity);
                switch_loggedIn = !fix_root && !update_client && switchLoggedInMode(type, activity, true);

                AppLogger.d(TAG, "FixRoot " + fix_root);
                AppLogger.d(TAG, "UpdateClient "+ update_client);
                AppLogger.d(TAG, "SwitchToLoggedIn " + switch_loggedIn);

                if(fix_root || update_client || switch_loggedIn) {
                    return true;
                }

                break;

            // ADDRESS_BOOK and DIALER fall through into the CHAT branch; these three skip the root
            // check, so only the update and login checks run for them.
            case ADDRESS_BOOK:
            case DIALER:

            case CHAT:
                update_client = updateClient(activity);
                switch_loggedIn = !update_client && switchLoggedInMode(type, activity, true);
                if(update_client || switch_loggedIn) {
                    return true;
                }
                break;

            // SCHEME passes unusualLogin as false, so switchLoggedInMode never redirects here and
            // only an outdated client can cause a switch.
            case SCHEME:
                update_client = updateClient(activity);
                switch_loggedIn = !update_client && switchLoggedInMode(type, activity, false);

                AppLogger.d(TAG, "UpdateClient "+ update_client);
                AppLogger.d(TAG, "SwitchToLoggedIn " + switch_loggedIn);

                if(update_client || switch_loggedIn) {
                    return true;
                }
                break;


            default:
                break;
        }

        return false;
    }

}
