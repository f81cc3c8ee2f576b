/*
 * Network manager: follows foreground and background switches, refreshes connection info (forced
 * or for a call), reports internet reachability, network name, DNS servers and roaming, and resets
 * state.
 */
package com.vc.interfaces;

public interface ICheckNetworkHelper extends IManagers{
    void unlockWifi();
    void appGoesForeground();
    void appGoesBackground();

    void refreshConnectionInfo(boolean isForcedRefresh);

    void refreshConnectionInfoForCall();

    void sendCheckInetIntent();
    boolean isInInet();
    String getAvailableNetworkName();
    String[] getDNSServersList();
    void resetStates();

    void setSdk(boolean sdkInited);
    void resetSdk();

    boolean isRoaming();
}
