/*
 * Names four kinds of attachment; carries no data or methods.
 */
package com.vc.data.enums;

public enum AttachType {
    PHOTO,
    FILE,
    CONTACT,
    LOCATION
}
