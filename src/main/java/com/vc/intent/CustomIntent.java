/*
 * Defines the string keys the app uses for intent actions, intent extras and bundle entries. Most
 * are built from the class's own package name plus a section prefix, so each value is namespaced,
 * and a few are bare strings. The package name comes from a runtime call, so none of these fields
 * is a compile-time constant: callers read them when CustomIntent is initialized rather than
 * having them inlined.
 */
package com.vc.intent;

public class CustomIntent {


    /**
     * Resolved from this class at initialization, so with the package com.vc.intent every prefixed
     * key starts with com.vc.intent; moving the class to another package changes every such value.
     */
    private final static String PACKAGE_NAME = CustomIntent.class.getPackage().getName();

    /**
     * Static fields are initialized in textual order and Java rejects forward references here, so
     * each prefix must stay above the constants that use it. For example, ACTION_OPEN_AB becomes
     * com.vc.intent.action.ACTION_OPEN_AB.
     */
    private final static String ACTION_PREFIX = PACKAGE_NAME + ".action.";
    public final static String ACTION_OPEN_AB = ACTION_PREFIX + "ACTION_OPEN_AB";
    public final static String ACTION_REJECT_REQUEST = ACTION_PREFIX + "ACTION_REJECT_REQUEST";
    public final static String ACTION_ACCEPT_REQUEST = ACTION_PREFIX + "ACTION_ACCEPT_REQUEST";
    public final static String ACTION_OPEN_CONFERENCE = ACTION_PREFIX + "ACTION_OPEN_CONFERENCE";
    /**
     * The stored suffix need not match the constant's name: this value is
     * CLEAR_CHAT_NOTIFICATION_ROW, without ACTION_. Intents are matched on the string value, so
     * renaming the constant is harmless, but editing its suffix changes what is matched.
     */
    public final static String ACTION_CLEAR_CHAT_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_CHAT_NOTIFICATION_ROW";
    public final static String ACTION_CLEAR_CALL_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_CALL_NOTIFICATION_ROW";
    public final static String ACTION_CLEAR_OVERLAY_PERMISSION_NOTIFICATION_ROW = ACTION_PREFIX + "ACTION_CLEAR_OVERLAY_PERMISSION_NOTIFICATION_ROW";
    public final static String ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_NEW_CONTACT_NOTIFICATION_ROW";
    public final static String ACTION_START_GCM_REGISTRATION = ACTION_PREFIX + "START_GCM_REGISTRACCEPT_CALL_IMMEDIATLYATION";
    public final static String ACTION_START_GCM_UNREGISTRATION = ACTION_PREFIX + "START_GCM_UNREGISTRATION";
    public final static String ACTION_OPEN_CHAT = ACTION_PREFIX + "OPEN_CHAT";
    public final static String ACTION_OPEN_CONFERENCE_ACTIONS = ACTION_PREFIX + "OPEN_CONFERENCE_ACTIONS";
    public final static String ACTION_OPEN_CALLS = ACTION_PREFIX + "OPEN_CALLS";
    public final static String ACTION_MAKE_CALL = ACTION_PREFIX + "MAKE_CALL_FROM_CONTACTS";
    public final static String ACTION_INCOMING_CALL_NOTIFICATION_CLEAR = ACTION_PREFIX + "INCOMING_CALL_CLEAR";
    public final static String ACTION_MISSED_CALL_NOTIFICATION_CLEAR = ACTION_PREFIX + "ACTION_MISSED_CALL_NOTIFICATION_CLEAR";
    public final static String ACTION_MISSED_CHAT_NOTIFICATION_CLEAR = ACTION_PREFIX + "ACTION_MISSED_CHAT_NOTIFICATION_CLEAR";

    public final static String ACTION_CHAT_REPLY = ACTION_PREFIX + "ACTION_CHAT_REPLY";
    public final static String ACTION_CHAT_MARK_AS_READ = ACTION_PREFIX + "ACTION_CHAT_MARK_AS_READ";
    public final static String KEY_TEXT_REPLY = ACTION_PREFIX + "KEY_TEXT_REPLY";

    public final static String ACTION_CALL_STATUS_NOTIFICATION_CLEAR = ACTION_PREFIX + "CALL_STATUS_CLEAR";
    public final static String ACTION_CLEAR_APP_STATUS = ACTION_PREFIX + "CLEAR_APP_STATUS";

    /**
     * These notification keys also use the action prefix, for example
     * com.vc.intent.action.GCM_MISSED_CALLS.
     */
    public final static String GCM_NOTIFICATION_MISSED_CALLS = ACTION_PREFIX + "GCM_MISSED_CALLS";
    public final static String GCM_NOTIFICATION_MISSED_CALLS_ON_BUTTON_CLICK = ACTION_PREFIX + "GCM_MISSED_CALLS_ON_BUTTON_CLICK";

    public static final String ACTION_EXTERNAL_CONFERENCE = ACTION_PREFIX + "ACTION_EXTERNAL_CONFERENCE";

    public static final String ACTION_PARCE_NFC_DATA = ACTION_PREFIX + "PARCE_NFC_DATA";

    /**
     * Extras use a separate prefix; for example, EXTRA_PEER_ID is com.vc.intent.extra.PEER_ID.
     */
    private final static String EXTRA_PREFIX = PACKAGE_NAME + ".extra.";
    public final static String EXTRA_PEER_ID = EXTRA_PREFIX + "PEER_ID";
    public final static String TIMEOUT_EXTRA = EXTRA_PREFIX + "gcm_timeout";
    public final static String SEND_MEDIA_IMMEDIATELY = EXTRA_PREFIX + "SEND_MEDIA_IMMEDIATELY";
    /**
     * These three keys have no prefix, so their values are exactly CHAT, EXTRA_CHAT_FORWARD_DATA
     * and CHAT_MESSAGE.
     */
    public static final String EXTRA_CHAT = "CHAT";
    public static final String EXTRA_CHAT_FORWARD_DATA = "EXTRA_CHAT_FORWARD_DATA";
    public static final String EXTRA_CHAT_MESSAGe = "CHAT_MESSAGE";
    public static final String EXTRA_CHAT_ID = EXTRA_PREFIX + "CHAT_ID";
    public static final String EXTRA_CHAT_TITLE = EXTRA_PREFIX + "EXTRA_CHAT_TITLE";

    public static final String EXTRA_CHAT_IS_GROUP = EXTRA_PREFIX + "EXTRA_CHAT_IS_GROUP";

    public final static String EXTRA_NOTIFICATION = EXTRA_PREFIX + "NOTIFICATION";
    public final static String EXTRA_CALL_NOTIFICATION_TIME = EXTRA_PREFIX + "CALL_NOTIFICATION_TIME";
    public static final String EXTRA_SET_AVATAR = EXTRA_PREFIX + "EXTRA_SET_AVATAR";
    public static final String EXTRA_ID = EXTRA_PREFIX + "ID";
    public static final String EXTRA_IS_GROUP = EXTRA_PREFIX + "EXTRA_IS_GROUP";
    public static final String EXTRA_URL = EXTRA_PREFIX + "URL";
    public static final String EXTRA_LOGIN_ERROR = EXTRA_PREFIX + "LOGIN_ERROR";
    public static final String EXTRA_WINDOW_NAME = EXTRA_PREFIX + "WINDOW_NAME";
    public static final String EXTRA_CURRENT_AVATAR_PATCH = EXTRA_PREFIX + "AVATAR_PATCH";
    public static final String EXTRA_NFC_DATA = EXTRA_PREFIX + "NFC_DATA";
    /**
     * The suffix starts with an underscore, giving com.vc.intent.extra._SCHEME_SPECIFIC_PART, and
     * the next two keys do the same.
     */
    public static final String EXTRA_SCHEME_SPECIFIC_PART = EXTRA_PREFIX + "_SCHEME_SPECIFIC_PART";
    public static final String EXTRA_WAIT_CALL_TIME = EXTRA_PREFIX + "_WAIT_CALL_TIME";
    public static final String EXTRA_MESSENGER = EXTRA_PREFIX + "_MESSENGER";

    private static final String BUNDLE_PREFIX = PACKAGE_NAME + ".bundle.";


    /**
     * This key is bare, while its two values join PACKAGE_NAME with no separator, for example
     * com.vc.intentEXTRA_HISTORY_TYPE_CALLS.
     */
    public static final String EXTRA_HISTORY_TYPE = "EXTRA_HISTORY_TYPE";

    public static final String EXTRA_HISTORY_TYPE_CALLS = PACKAGE_NAME + "EXTRA_HISTORY_TYPE_CALLS";

    public static final String EXTRA_HISTORY_TYPE_ALL = PACKAGE_NAME + "EXTRA_HISTORY_TYPE_ALL";

    /**
     * Bundle keys use the bundle prefix, for example com.vc.intent.bundle.PEER_ID, so they differ
     * from the extra key EXTRA_PEER_ID.
     */
    public final static String BUNDLE_KEY_IS_AUTOMATIC_ENTRY = BUNDLE_PREFIX + "IS_AUTOMATIC_ENTRY";
    public final static String BUNDLE_KEY_CONFERENCE_TYPE = BUNDLE_PREFIX + "CONFERENCE_TYPE";
    public final static String BUNDLE_KEY_FRAGMENT_TYPE = BUNDLE_PREFIX + "FRAGMENT_TYPE";
    public static final String BUNDLE_KEY_IS_CONTACTLIST_FOR_CHAT_OPEN = BUNDLE_PREFIX + "IS_CONTACTLIST_FOR_CHAT_OPEN";
    public static final String BUNDLE_KEY_PEER_ID = BUNDLE_PREFIX + "PEER_ID";

    /**
     * These extras are built on the action prefix, not the extra prefix, for example
     * com.vc.intent.action.call_type; in this group only ACCEPT_CALL_IMMEDIATLY is bare.
     */
    public final static String CALL_TYPE_EXTRA = ACTION_PREFIX + "call_type";
    public final static String REQUEST_TYPE = ACTION_PREFIX + "REQUEST_TYPE";
    public final static String REQUEST_ROLE = ACTION_PREFIX + "REQUEST_ROLE";
    public final static String ACCEPT_CALL_IMMEDIATLY = "accept_call_immediatly";
    public final static String IS_CAMERA_AVAILABLE_TYPE_EXTRA = ACTION_PREFIX + "is_camera_available";
    public final static String STOP_SHARING_EXTRA = ACTION_PREFIX + "stop_sharing";
    public final static String START_SHARING_EXTRA = ACTION_PREFIX + "start_sharing";


    public final static String EXTRA_PROFILE_IMAGE_PATH = EXTRA_PREFIX + "PROFILE_IMAGE_PATH";

    /**
     * A bare key whose value is the same as its constant name.
     */
    public final static String IS_DEEP_LINK_INTENT = "IS_DEEP_LINK_INTENT";

    public static final String SHOW_INVITE_DIALOG = EXTRA_PREFIX + "SHOW_INVITE_DIALOG";
    public static final String SHOW_CREATE_CONFERENCE_FRAGMENT = EXTRA_PREFIX + "SHOW_CREATE_CONFERENCE_FRAGMENT";

    public static final String EXTRA_CONF_NAME = EXTRA_PREFIX + "GROUP_CONF_NAME";

}
