package com.vc.data.enums;

/**
 * Images the app's GUI helper supplies by type.
 */
public enum ImageResource {
}
