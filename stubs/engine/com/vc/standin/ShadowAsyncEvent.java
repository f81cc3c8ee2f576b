/*
 * Stands in for the native com.vc.intent.AsyncEvent.PostEvent: as the engine does, it hands the
 * event to the class's own Post(Object, boolean, boolean) on the main looper.
 */
package com.vc.standin;

import com.vc.intent.AsyncEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AsyncEvent.class)
public class ShadowAsyncEvent {

  @Implementation
  protected static void PostEvent(Object data, boolean sticky, boolean excludeTheSame) {
    StandInServer.post(() -> StandInServer.call(AsyncEvent.class, null, "Post",
        new Class<?>[]{Object.class, boolean.class, boolean.class}, data, sticky, excludeTheSame));
  }
}
