package com.vc.intent;

import com.vc.data.enums.AttachType;

/**
 * The attach menu switched to another attachment type.
 */
public class EventChangeAttachView {
    public final AttachType type;

    public EventChangeAttachView(AttachType type) {
        this.type = type;
    }
}
