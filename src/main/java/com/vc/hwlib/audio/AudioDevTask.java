/*
 * Describes one start or stop request for an input or output audio device. It carries a state, a
 * chain number and timing values that the calling code reads and updates. A task starts IDLE, with
 * chain -1 and start time 0. The state setters move between IDLE, READY_TO_RUN, RUNNING and
 * TIMEOUT in any order without checks.
 */
package com.vc.hwlib.audio;

import android.os.SystemClock;

import com.vc.data.enums.Oboe;

class AudioDevTask {
    public enum Action {
        STARTDEV, STOPDEV
    }

    public enum State {
        IDLE, READY_TO_RUN, RUNNING, TIMEOUT
    }

    private Action m_action;
    private Oboe.Direction m_direction;
    private State m_state;
    private int m_devId;
    /**
     * Stays -1 until setChain is called.
     */
    private int m_chain = -1;
    /**
     * 0 means the task has not started; getRunTime returns 0 while it stays 0.
     */
    private long m_startTime = 0;
    /**
     * Set and read independently of m_startTime; nothing in this class derives it.
     */
    private long m_time;

    AudioDevTask(Action action, Oboe.Direction direction, int dev_id) {

        m_direction = direction;

        m_action = action;

        m_devId = dev_id;

        m_state = State.IDLE;
    }

    public final Action getAction() {
        return m_action;
    }

    public final int getChain() {
        return m_chain;
    }

    public final int getDeviceId() {
        return m_devId;
    }

    public final Oboe.Direction getDirection() {
        return m_direction;
    }

    public final long getStartTime() {
        return m_startTime;
    }

    public final State getState() {
        return m_state;
    }

    public final long getTime() {
        return m_time;
    }

    public final long getRunTime() {
        // Elapsed time is measured on the uptimeMillis clock, so setStartTime must be given a
        // value from that same clock.
        if (0 == m_startTime)
            return 0;
        long ret = SystemClock.uptimeMillis() - m_startTime;
        // A started task never reports 0, so it stays distinct from one that has not started. For
        // example, start 1000 and now 1250 give 250, while now equal to 1000 gives 1.
        return ret > 0 ? ret : 1;
    }

    public final boolean isActionStart() {
        return m_action == Action.STARTDEV;
    }

    public final boolean isActionStop() {
        return m_action == Action.STOPDEV;
    }

    public final boolean isInput() {
        return m_direction == Oboe.Direction.Input;
    }

    public final boolean isOutput() {
        return m_direction == Oboe.Direction.Output;
    }

    public final boolean isReadyToRun() {
        return m_state == State.READY_TO_RUN;
    }

    public final boolean isRunning() {
        return m_state == State.RUNNING;
    }

    public final boolean isIdle() {
        return m_state == State.IDLE;
    }

    public final void setChain(int chain) {
        m_chain = chain;
    }

    public final void setStartTime(long time) {
        m_startTime = time;
    }

    public final void setTime(long time) {
        m_time = time;
    }

    public final void stateIdle() {
        m_state = State.IDLE;
    }

    public final void stateRunning() {
        m_state = State.RUNNING;
    }

    public final void stateReadyToRun() {
        m_state = State.READY_TO_RUN;
    }

    public final void stateTimeout() {
        m_state = State.TIMEOUT;
    }

    @Override
    public String toString() {
        // Any direction other than Input is printed as "out".
        return "action " + m_action + " dir " + (isInput() ? "in" : "out") + " state " + m_state + " devId " + m_devId;
    }
}
