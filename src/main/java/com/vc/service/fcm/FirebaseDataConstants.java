/*
 * String keys and values for push-notification data, grouped as payload keys, message-type values,
 * one behavior flag, field names of coded messages and two numeric content-type codes, plus a
 * timeout in milliseconds; the class holds only compile-time constants and no logic.
 */
package com.vc.service.fcm;

public class FirebaseDataConstants {
    /**
     * 5 * 1000L evaluates to 5000 ms, five seconds; the L suffix makes the product a long.
     */
    public static final long COMPENSATE_TIMEOUT = 5 * 1000L; //mS

    //notifications
    public static final String KEY_MESSAGE_TYPE = "message_type_tc";
    public static final String KEY_CHAT_ID = "chat_id";
    public static final String KEY_IS_GROUP = "chat_is_group";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CALL_ID_FROM = "call_id_from";
    public static final String KEY_CALL_ID_TO = "call_id_to";
    public static final String KEY_CONFERENCE_ID = "conference";
    public static final String KEY_DISPLAY_NAME_FROM = "display_name_from";
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_NOTIFICATION_INVITE_ID = "invite_id";
    public static final String KEY_EVENT = "event";
    public static final String KEY_TYPE = "type";

    //message types
    public static final String PUSH_NOTIFICATION_TYPE_CALL = "call";
    /**
     * Values expected under a type key, kept apart from the key names above.
     */
    public static final String PUSH_NOTIFICATION_TYPE_CONF_INVITE = "conf_invite";
    public static final String PUSH_NOTIFICATION_TYPE_MESSAGE = "msg";
    public static final String PUSH_NOTIFICATION_TYPE_MESSAGE_V2 = "msg_v2";

    //message behaviors
    public static final String FLAG_MULTIPLE_NOTIFICATIONS_BEHAVIOR = "multiple_notifications";

    //coded message
    public static final String CHAT_FIELD = "chat";
    /**
     * Field names in coded messages are short, unprefixed words, unlike the notification keys.
     */
    public static final String SENDER_FIELD = "sender";
    public static final String IS_GROUP_FIELD = "is_group";
    public static final String CALL_ID_FIELD = "call_id";
    public static final String DISPLAY_NAME_FIELD = "display_name";
    public static final String CONTENT_TYPE_FIELD = "content_type";
    public static final String NAME_FIELD = "name";
    public static final String ID_FIELD = "id";
    public static final String TEXT_FIELD = "text";

    // content types
    public static final int CONTENT_TYPE_FILE = 201;
    /**
     * Plain int codes, unlike the string constants above.
     */
    public static final int CONTENT_TYPE_GEO = 203;
}
