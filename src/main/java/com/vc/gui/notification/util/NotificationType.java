package com.vc.gui.notification.util;

/**
 * Класс, содержащий типы уведомлений, используемые в приложении.
 */
public class NotificationType {

    /**
     * Уведомление не определено.
     */
    public static final int UNDEFINED = 0;

    /**
     * Статус звонка.
     */
    public static final int CALL_STATUS = 1;

    /**
     * Тип уведомлений о пропущенных звонках.
     */
    public static final int MISSED_CALL = 2;

    /**
     * Тип уведомлений о новом чате.
     */
    public static final int INCOMING_CHAT = 3;

    /**
     * Тип уведомлений о новых пользователях.
     */
    public static final int ADDED_USERS = 4;

    /**
     * Статус приложения
     */
    public static final int STATUS_TRUECONF = 5;

    /**
     * Тип уведомлений о входящем звонке.
     */
    public static final int INCOMING_CALL = 6;

    /**
     * Уведомления для канала разработчика
     */
    public static final int DEV_CHANNEL = 7;

    /**
     * Уведомления о входящих звонках на foreground.
     */
    public static final int INCOMING_CALL_FOREGROUND = 8;

    /**
     * Уведомления о чатах во время звонка.
     */
    public static final int INCOMING_CHAT_SILENT = 9;

    /**
     * Types are compared only by equality, so the gap after 9 has no meaning in this code.
     */
    public static final int CRASH_REPORT = 16;

    public static class Current {

        /**
         * Static and mutable, with no synchronization. Every writer shares this one value.
         */
        public static int type;

    }

}
