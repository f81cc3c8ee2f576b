package com.vc.data.enums;

/**
 * How the server is searched for users: through the native library or in a browser page.
 */
public enum ServerSearchMode {
    NATIVE_LIB_CALL, BROWSER
}
