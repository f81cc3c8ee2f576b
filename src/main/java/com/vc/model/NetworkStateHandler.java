package com.vc.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.intent.EventCheckInet;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.utils.log.AppLogger;

import java.net.InetAddress;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Watches the active network and hands its type, signal and roaming state to the native client
 * when they change. Keeps a Wi-Fi lock while the app is in the foreground.
 */
public class NetworkStateHandler implements ICheckNetworkHelper {

    private static final String TAG = NetworkStateHandler.class.getSimpleName();
    private static final int SIGNAL_BARS = 5;

    /**
     * Network kinds as the native client numbers them.
     */
    public enum AvailableNetworkType {
        NONE(0),
        WIFI(1),
        MOBILE(2),
        ETHERNET(3);

        private final int mValue;

        AvailableNetworkType(int value) {
            mValue = value;
        }

        public int toInt() {
            return mValue;
        }
    }

    private final Context mContext;
    private WifiManager.WifiLock mWifiLock;

    /** What was last handed to the native client; null when nothing was, or after resetStates. */
    private AvailableNetworkType mReportedType;
    private boolean mReportedRoaming;

    public NetworkStateHandler(Context context) {
        mContext = context;
    }

    @Override
    public void configureManager() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
    }

    @Override
    public void startManager() {
        refreshConnectionInfo(false);
    }

    @Override
    public void stopManager() {
        unlockWifi();
    }

    @Override
    public void unlockWifi() {
        PowerLock.getInstance().unlockWifi(mWifiLock);
    }

    @Override
    public void appGoesForeground() {
        PowerLock.getInstance().lockWifi(mWifiLock);
        refreshConnectionInfo(false);
    }

    @Override
    public void appGoesBackground() {
        unlockWifi();
    }

    /**
     * Hands the network state to the native client when it differs from what it was last given,
     * or always when isForcedRefresh. A change of connectivity also asks the screens to check the
     * internet again. With "ignore network states" set the network counts as Wi-Fi.
     */
    @Override
    public synchronized void refreshConnectionInfo(boolean isForcedRefresh) {
        NetworkInfo info = getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        AvailableNetworkType type = connected ? toNetworkType(info) : AvailableNetworkType.NONE;
        if (connected && VCEngine.getManagers().getData().getPreferenceHolder().isIgnoreNetworkStates()) {
            type = AvailableNetworkType.WIFI;
        }
        boolean roaming = connected && info.isRoaming();

        if (!isForcedRefresh && type == mReportedType && roaming == mReportedRoaming) {
            return;
        }
        boolean connectivityChanged = mReportedType == null
                || (mReportedType == AvailableNetworkType.NONE) != (type == AvailableNetworkType.NONE);

        int signalStrength = 0;
        int speed = 0;
        int bars = 0;
        if (type == AvailableNetworkType.WIFI) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                signalStrength = wifiInfo.getRssi();
                speed = wifiInfo.getLinkSpeed();
                bars = WifiManager.calculateSignalLevel(signalStrength, SIGNAL_BARS);
            }
        }
        AppLogger.i(TAG, "Network " + type + (roaming ? " roaming" : "") + ", signal " + signalStrength
                + ", speed " + speed);
        VCEngine.getManagers().getAppLogic().getJniManager()
                .SetNetworkTypeStack(type.toInt(), signalStrength, speed, bars, roaming, info != null);
        mReportedType = type;
        mReportedRoaming = roaming;

        if (connectivityChanged) {
            sendCheckInetIntent();
        }
    }

    @Override
    public void refreshConnectionInfoForCall() {
        refreshConnectionInfo(true);
    }

    @Override
    public void sendCheckInetIntent() {
        EventBus.getDefault().post(new EventCheckInet());
    }

    @Override
    public boolean isInInet() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... or an empty string without a network.
     */
    @Override
    public String getAvailableNetworkName() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.getTypeName() : "";
    }

    @Override
    public String[] getDNSServersList() {
        ConnectivityManager cm = getConnectivityManager();
        LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
        if (properties == null) {
            return new String[0];
        }
        List<InetAddress> servers = properties.getDnsServers();
        String[] result = new String[servers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = servers.get(i).getHostAddress();
        }
        return result;
    }

    /**
     * Forgets what the native client was given, so the next refresh hands the state over again.
     */
    @Override
    public synchronized void resetStates() {
        mReportedType = null;
        mReportedRoaming = false;
    }

    /**
     * An embedding app has set the client up anew: its network state must be handed over again.
     */
    @Override
    public void setSdk(boolean sdkInited) {
        if (sdkInited) {
            resetStates();
        }
    }

    @Override
    public void resetSdk() {
        resetStates();
    }

    @Override
    public boolean isRoaming() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isRoaming();
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo getActiveNetworkInfo() {
        return getConnectivityManager().getActiveNetworkInfo();
    }

    private static AvailableNetworkType toNetworkType(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return AvailableNetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return AvailableNetworkType.ETHERNET;
            default:
                return AvailableNetworkType.MOBILE;
        }
    }
}
