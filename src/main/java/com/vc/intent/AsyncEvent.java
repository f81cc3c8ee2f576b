/*
 * The public Post and PostSticky forward to the native PostEvent, and the private three-argument
 * Post dispatches on the default EventBus, either plainly or as a sticky event.
 */
package com.vc.intent;

import de.greenrobot.event.EventBus;

public class AsyncEvent {
    private native static void PostEvent(Object data, boolean sticky, boolean excludeTheSame);

    public static void Post(Object data) {
        PostEvent(data, false, false);
    }

    public static void PostSticky(Object data, boolean excludeTheSame) {
        PostEvent(data, true, excludeTheSame);
    }

    @SuppressWarnings(value = "unused") //PostEvent from CPlusPlus
    private static void Post(Object eventData, boolean isSticky, boolean excludeTheSame) {
        if (isSticky) {
            // With excludeTheSame set, a stored sticky event of the same class is removed before
            // the new one is posted; eventData must then be non-null, because getClass is called
            // on it.
            if (excludeTheSame) {
                Object currentStickyEvent = EventBus.getDefault().getStickyEvent(eventData.getClass());
                if (currentStickyEvent != null) {
                    EventBus.getDefault().removeStickyEvent(eventData.getClass());
                }
            }
            EventBus.getDefault().postSticky(eventData);
        } else {
            EventBus.getDefault().post(eventData);
        }
    }
}
