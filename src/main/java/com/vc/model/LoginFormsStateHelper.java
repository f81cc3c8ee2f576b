/*
 * Decides which login screen to show by passing four inputs into a small state machine: whether
 * the user is signed in, whether the network is reachable, the server connection state and a
 * select-server flag. The machine's current state is a static AtomicReference shared by every
 * instance. getState collects the inputs from MyProfile, the app logic helpers and the native FSM,
 * adjusts the server state, and passes them to getNewState, which moves on from the stored state
 * and returns the result. resetFormStates puts the machine back to IDLE, and setSelectServer
 * stores the flag that getState reads on each call. The three manager lifecycle methods do
 * nothing.
 */
package com.vc.model;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.jnilib.FSM;
import com.vc.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LoginFormsStateHelper implements ILoginFormsStateHelper {
	private static final String TAG = LoginFormsStateHelper.class.getSimpleName();
	/**
	 * Per-instance flag, unlike the static form state; getState reads it on every call and only
	 * setSelectServer writes it.
	 */
	private final AtomicBoolean mSelectServer = new AtomicBoolean(false);

	@Override
	public void configureManager() {
	}

	@Override
	public void startManager() {
	}

	@Override
	public void stopManager() {
	}

	@Override
	protected void finalize() throws Throwable {
		// Finalization is logged only in builds whose config is not marked as a Play Market
		// release.
		if (!VCEngine.getConfig().isPlayMarketRelease) {
			AppLogger.i(TAG, "Finalize");
		}
		super.finalize();
	}

	@Override
	public void setSelectServer(boolean selectServer) {
		mSelectServer.set(selectServer);
	}

	@Override
	public void resetFormStates() {
		// reset the login form state machine to IDLE
		LogginFormsStates.state.set(LogginFormsStates.IDLE);
	}

	@Override
	public LogginFormsStates getState() {
		boolean loggedIn = MyProfile.isAuthorized();
		boolean online = VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().isInInet();
		ServerState serverState = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler()
				.getServerState();

		// Logs the four inputs at error level when the config switch is on, so they appear even
		// under strict log filters.
		if (VCEngine.getConfig().isShowLoginFormsSwitchState) {
			AppLogger.e(TAG, "getState loggedIn=" + loggedIn + " online = " + online
					+ " serverState = " + serverState + " selectServer = " + mSelectServer.get());
		}

		// treat the server as still connecting until the FSM reaches the login state
		if (serverState == ServerState.CONNECTED) {
			// The comparison uses ordinals, so it depends on the declaration order of FSM.State:
			// every native state declared before login counts as lower.
			if (FSM.GetState().ordinal() < FSM.State.login.ordinal()) {
				serverState = ServerState.CONNECTING;
			}
		}
		else if (serverState == ServerState.DISCONNECTED) {
			// Returns without calling getNewState, so the stored state is left as it was and the
			// next call with a non-disconnected server resumes from it.
			return LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED;
		}

		return LogginFormsStates
				.getNewState(loggedIn, online, serverState, mSelectServer.get());
	}

	/**
	 * Make the transitions for login form state machine
	 * 
	 */
	public enum LogginFormsStates {
		IDLE, NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE, NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED,
		NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED, NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED,
		NOT_LOGGED_IN_SELECT_SERVER, 
		NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED, LOGGED_IN;

		/**
		 * Process-wide current form state, starting at IDLE; getNewState reads it once as the
		 * prior state and may overwrite it.
		 */
		final private static AtomicReference<LogginFormsStates> state = new AtomicReference<LogginFormsStates>(IDLE);

		private static LogginFormsStates getNewState(final boolean loggedIn,
				final boolean online, final ServerState serverState, final boolean selectServer) {
			// Every branch follows the same priority: signed in with a connected server goes to
			// LOGGED_IN, otherwise offline goes to the offline splash, otherwise a pending server
			// selection goes to NOT_LOGGED_IN_SELECT_SERVER, otherwise the server state picks the
			// form. A server state missing from a branch's inner switch leaves the state
			// unchanged.
			final LogginFormsStates priorState = state.get();
			switch (priorState) {
				case IDLE: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							// Example: from IDLE, not signed in, online, CONNECTED and no
							// selection gives NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED, while the
							// same inputs with CONNECTING keep IDLE.
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {

					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								// Only the offline splash moves to the online splash while
								// connecting; four other states move to the not-connected login
								// form, and IDLE and the two not-connected states stay put.
								case CONNECTING:
									state.set(NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							// CONNECTED has no case here because this state already shows the
							// connected login form.
							switch (serverState) {
								case CONNECTING:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (!online) {
							state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
						} else {
							if (selectServer) {
								state.set(NOT_LOGGED_IN_SELECT_SERVER);
							} else {
								switch (serverState) {
									case CONNECTED:
										state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
										break;
									case CONNECTING:
										state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
								}
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case LOGGED_IN: {
					// Stays LOGGED_IN while signed in with a connected server; losing either
					// condition drops back to a not-logged-in form chosen by the same rules as the
					// other states.
					if (loggedIn && serverState == ServerState.CONNECTED) {

					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						if (selectServer) {
							state.set(NOT_LOGGED_IN_SELECT_SERVER);
						} else {
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								case CONNECTING:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

				case NOT_LOGGED_IN_SELECT_SERVER: {
					if (loggedIn && serverState == ServerState.CONNECTED) {
						state.set(LOGGED_IN);
					} else if (!online) {
						state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
					} else {
						// The state is kept while selection is still requested; clearing the flag
						// lets the server state choose the form.
						if (selectServer) {

						} else {
							switch (serverState) {
								case CONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
									break;
								case CONNECTING:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
									break;
								case DISCONNECTED:
									state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
							}
						}
					}
				}
					break;

			}
			// Returns the stored value, so when no branch changed anything the prior state comes
			// back.
			return state.get();
		}

	}
}
