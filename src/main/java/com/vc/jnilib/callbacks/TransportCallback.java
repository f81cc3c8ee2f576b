/*
 * Receives transport-level callbacks from the native layer: server handshake results, server loss,
 * HTTP proxy errors and authentication requests, and server discovery results. OnServerUpdate
 * saves the conference domain, resets the cached login id, returns the connection to not-completed
 * state and posts EventServerUpdate. OnServerUnavailable schedules the unavailable notice through
 * a main-looper handler, delayed while a call is active. Because PostServerUnavailable and
 * OnServerUpdate both clear that handler's queue, at most one notice is pending and a later
 * handshake answer cancels it.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.vc.app.App;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventProxyAuthentication;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.ITransportCallback;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

public class TransportCallback extends ContextWrapper implements ITransportCallback {
    private static final String TAG = TransportCallback.class.getSimpleName();
    private static final String SERVICE_DOMAIN = "service.example";
    /**
     * Delay in milliseconds before announcing server loss while in a call or when no server IP is
     * configured.
     */
    private static final int SERVER_UNAVAILABLE_DELAY = 30000;
    /**
     * Holds only the pending server-unavailable runnable, so clearing all its callbacks cancels
     * just that notice.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TransportCallback(final Context base) {
        super(base);
    }

    @Override
    public void OnLoginTimeout() {
    }

    @Override
    public void OnServerUpdate(boolean service, String host, int port, int result, boolean autologin, boolean keepalive, String domain, String conf_domain) {
        AppLogger.d(TAG, "OnServerUpdate. "
                        + "service = " + service
                        + " host = " + host
                        + " port = " + port
                        + " result = " + result
                        + " autologin = " + autologin
                        + " keepalive = " + keepalive
        );
        PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        pm.putNameOrganisationServer(conf_domain);
        LoginCallback.resetMyId();
        // Any handshake answer, failed ones (old client, SSL codes) included, cancels a pending
        // server-unavailable notice and is posted with its result. The state then stays
        // not-completed until OnLogin.
        handler.removeCallbacksAndMessages(null);
        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
        // The boolean is mapped to a ServerType code; result is forwarded raw, not converted to
        // ServerUpdateResults.
        final int serverType = service ? ServerType.ONLINE_SERVICE.toInt() : ServerType.CUSTOM_SERVER.toInt();
        EventBus.getDefault().post(
                new EventServerUpdate(host, port, conf_domain, serverType, result,
                        autologin, keepalive
                )
        );
    }

    private void PostServerUnavailable(final int delay) {
        // Cancels any earlier pending notice so repeated callbacks collapse into one, timed from
        // the latest call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                serverUnavailableAction();
            }
        }, delay);
    }

    @Override
    public void OnServerUnavailable(String serverId, boolean isAllowedReconnect) {
        AppLogger.e(TAG, "OnServerUnavailable. serverId=" + serverId);
        final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        // For the configured server, a notice fires only in the foreground: after
        // SERVER_UNAVAILABLE_DELAY while calling, in a conference or in a P2P call, otherwise
        // immediately.
        if (!pm.getServerIp().isEmpty() && pm.getServerIp().equals(serverId) && App.isAppForeground()) {
            final IConferenceManager confManager = VCEngine.getManagers().getAppLogic().getConferenceManager();
            final boolean inConference = confManager.isCalling()
                    || confManager.isConference()
                    || confManager.isP2PCall();
            PostServerUnavailable(inConference ? SERVER_UNAVAILABLE_DELAY : 0);
        }
        // With no server IP configured, loss of SERVICE_DOMAIN is always delayed; the two branches
        // cannot both fire because one needs a non-empty IP and the other an empty one.
        if (pm.getServerIp().isEmpty() && serverId.equals(SERVICE_DOMAIN)) {
            PostServerUnavailable(SERVER_UNAVAILABLE_DELAY);
        }
    }

    private void serverUnavailableAction() {
        // For the online service only the event is posted; other server types also drop to
        // not-completed state and trigger an internet check.
        if (VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() != ServerType.ONLINE_SERVICE) {
            VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
            VCEngine.getManagers().getAppLogic().getCheckNetworkHelper().sendCheckInetIntent();
        }
        EventBus.getDefault().post(new EventServerUnavailable());
    }

    @Override
    public void OnHttpProxyError(int err_code, String err_msg_ba) {
        AppLogger.d("Proxy", "Http proxy error "+ HttpErrorCode.getType(err_code) + " msg " +err_msg_ba);
        // Code 5 is ignored; any other code is posted sticky, so a subscriber registering later
        // still receives it. An unknown code such as 42 logs as NoEvent but is still posted with
        // its raw value.
        if (HttpErrorCode.getType(err_code) == HttpErrorCode.AnswerUnrecognized) {
            return;
        }
        EventBus.getDefault().postSticky(new EventProxyAuthentication("", 0, err_code));
    }

    @Override
    public boolean ReqHttpProxyAuth(String realm, String proxyHost, int proxyPort) {
        AppLogger.d("Proxy", "Authentication request int realm "+ realm + " from proxy " +proxyHost + ":"+proxyPort);
        final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        final String userName = pm.getProxyUserName();
        final String password = pm.getProxyPassword();

        // Missing credentials are reported sticky with the proxy address and code 0; true is
        // returned in both branches.
        if (userName.isEmpty() || password.isEmpty()) {
            EventBus.getDefault().postSticky(new EventProxyAuthentication(proxyHost, proxyPort, 0));
            return true;
        }
        AppLogger.d("Proxy", "Set username - " + userName + ", pass - ***,  from proxy " +proxyHost + ":"+proxyPort);
        // The stored credentials go to the native side after 1000 ms on the engine handler, not
        // within this callback.
        VCEngine.getHandler().postDelayed(() -> VCEngine.getManagers().getAppLogic().getJniManager().SetHttpProxyAuthData(userName, password), 1000);
        return true;
    }


    @Override
    public void OnSrvDiscoveryDone(int reqId, String[] hosts, int[] ports) {
        // A null hosts array counts as zero servers; ports must have at least as many entries as
        // hosts.
        final int size = hosts != null ? hosts.length : 0;
        AppLogger.w(TAG, "Discovery found " + size + " servers");
        for (int i = 0; i < size; ++i) {
            AppLogger.w(TAG, "=== " + hosts[i] + "\t: " + ports[i]);
        }
    }


    /**
     * Handshake codes run 0 to 6 plus 0xff, and SSL codes start at 256; there is no reverse
     * lookup, so results arrive as raw integers.
     */
    public enum ServerUpdateResults {
        HANDSHAKE_OK(0),
        HANDSHAKE_ERROR_OLD_CLIENT(1),
        HANDSHAKE_ERROR_UNKNOWN(2),
        HANDSHAKE_ERROR_OLD_SERVER(3),
        HANDSHAKE_ERROR_ALIEN_SERVER(4),
        HANDSHAKE_ERROR_BUSY(5),
        HANDSHAKE_ERROR_VERIFY(6),
        HANDSHAKE_ERROR_ARCHITECT(0xff),
        SSL_E_NO_ERROR(256),
        SSL_E_NO_INIT(257),
        SSL_E_CRYPT_NOT_SUPPORT(258),
        SSL_E_BUF_SIZE_EXPECTED_VALUE(259),
        SSL_E_DATE_ARE_NOT_CERTIFICATE(260),
        SSL_E_VERIFICATION_FAILED(261),
        SSL_E_ARG_NOT_VALID(262),
        SSL_E_DECRYPT_KEYS(263),
        SSL_E_UNKNOWN_ERRORS(264);

        ServerUpdateResults(int val) {
            value = val;
        }

        public int toInt() {
            return value;
        }

        private int value;
    }

    public enum HttpErrorCode {
        NoEvent(0),
        ResolvError(1),
        ConnectError(2),
        WrongCredentials(3),
        ProtocolError(4),
        AnswerUnrecognized(5),
        GuiRefusesAuth(6);


        HttpErrorCode(int val) {
            value = val;
        }

        public int toInt() {
            return value;
        }

        private final int value;

        /**
         * Linear scan; any value without a constant maps to NoEvent rather than failing.
         */
        public static HttpErrorCode  getType(int val) {
            for (HttpErrorCode ec : values()) {
                if (val == ec.toInt()) {
                    return ec;
                }
            }
            return NoEvent;
        }
    }
}
