/*
 * Lets an owner bind, notify and unbind an OnActionFinished listener; unbind takes no argument.
 */
package com.vc.interfaces.observer;

public interface OnActionFinishedListenerHolder
{
    void notifyActionFinishedListener();
    void bindOnActionFinishedListener(OnActionFinished listener);
    void unbindOnActionFinishedListener();
}
