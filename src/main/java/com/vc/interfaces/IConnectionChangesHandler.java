/*
 * Contract for the app's server connection and login state, run as an IManagers manager. Callers
 * query connection, keep-alive, online mode, and the server's state and type. They move the login
 * between not completed, in process and logged in through the to...State methods, and can reset
 * the connection states.
 */
package com.vc.interfaces;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.model.ExternalInitiatedLoginStateHolder;

/**
 * Server connection and login state of the app.
 */
public interface IConnectionChangesHandler extends IManagers {
    boolean isOldClient();

    void setFutureLoginType(FutureLoginType type);

    boolean isServerChange();

    void setServerChange(boolean isServerChange);

    boolean isConnected();

    boolean isKeepAlive();

    boolean isLoggedInOnlineMode();

    boolean isConnectedInOnlineMode();

    ServerState getServerState();

    ServerType getServerType();

    AppLoginState getLoginState();

    ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState();

    void updateServerConnection();

    void toLoginNotCompletedState();

    void toLoggedInState();

    void toLoginInProcessState();

    void resetConnectionStates();
}
