package com.vc.data.enums;

/**
 * Loading of chat items: none, refresh of the loaded ones, or more older ones.
 */
public enum LoadItemTask {
    NONE, UPDATE, GET_MORE
}
