/*
 * Tracks a timed lock-out after a call, chat or invite action. Each block method records which
 * action was pressed and schedules the shared unblock runnable on the engine handler. When that
 * runnable fires, the mode returns to IDLE and the listener is told.
 */
package com.vc.model;

import com.vc.interfaces.observer.OnActionFinished;

public class ContactButtonsBlocker {
    public enum ContactsButtonsMode {
        IDLE,
        CALL_PRESSED,
        CHAT_PRESSED,
        INVITE_PRESSED
    }

    private OnActionFinished onActionFinishedListener;
    private ContactsButtonsMode buttonsMode = ContactsButtonsMode.IDLE;

    /**
     * Delays in milliseconds, as Handler.postDelayed takes them, one per action and fixed at
     * construction.
     */
    private long callBlockTime;
    private long chatBlockTime;
    private long inviteBlockTime;

    /**
     * Resets before notifying, so isIdle() already returns true inside the listener. Every block
     * method posts this same instance and removes any earlier post first, so only the latest
     * block period unblocks.
     */
    private Runnable unblockRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
            if (onActionFinishedListener != null) {
                onActionFinishedListener.onActionFinished();
            }
        }
    };


    public ContactButtonsBlocker(long callBlockTime, long chatBlockTime, long inviteBlockTime, OnActionFinished onActionFinishedListener) {
        this.callBlockTime = callBlockTime;
        this.chatBlockTime = chatBlockTime;
        this.inviteBlockTime = inviteBlockTime;
        this.onActionFinishedListener = onActionFinishedListener;
    }

    /**
     * Only changes the mode. An unblock that is already posted still runs later and calls the
     * listener.
     */
    public void reset() {
        buttonsMode = ContactsButtonsMode.IDLE;
    }

    /**
     * True from construction until the first block call, and again once the unblock runs or reset
     * is called.
     */
    public boolean isIdle() {
        return buttonsMode == ContactsButtonsMode.IDLE;

    }

    public void blockButtonsAfterCall() {
        buttonsMode = ContactsButtonsMode.CALL_PRESSED;
        VCEngine.getHandler().removeCallbacks(unblockRunnable);
        VCEngine.getHandler().postDelayed(unblockRunnable, callBlockTime);
    }

    public void blockButtonsAfterChat() {
        buttonsMode = ContactsButtonsMode.CHAT_PRESSED;
        VCEngine.getHandler().removeCallbacks(unblockRunnable);
        VCEngine.getHandler().postDelayed(unblockRunnable, chatBlockTime);
    }

    public void blockButtonsAfterInvite() {
        buttonsMode = ContactsButtonsMode.INVITE_PRESSED;
        VCEngine.getHandler().removeCallbacks(unblockRunnable);
        VCEngine.getHandler().postDelayed(unblockRunnable, inviteBlockTime);
    }
}
