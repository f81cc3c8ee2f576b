package com.vc.interfaces;

/**
 * A manager kept by ManagersStorage: configured, then started, and stopped with the others.
 */
public interface IManagers {
    void configureManager();

    void startManager();

    void stopManager();

    /**
     * A manager that keeps no running state of its own counts as running while it is stored.
     */
    default boolean isRunning() {
        return true;
    }
}
