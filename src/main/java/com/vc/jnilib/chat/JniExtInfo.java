package com.vc.jnilib.chat;

import java.io.Serializable;

/**
 * Base of the extra data a chat item carries for its type (file, geo, title or avatar change,
 * participant actions).
 */
public abstract class JniExtInfo implements Serializable {
}
