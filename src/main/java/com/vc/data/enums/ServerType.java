package com.vc.data.enums;

/**
 * The online service or a server of the user's own. The codes travel in EventServerUpdate.
 */
public enum ServerType {
    ONLINE_SERVICE(0),
    CUSTOM_SERVER(1);

    private final int value;

    ServerType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Any code other than the online service's is a custom server.
     */
    public static ServerType getType(int value) {
        return value == ONLINE_SERVICE.value ? ONLINE_SERVICE : CUSTOM_SERVER;
    }
}
