/*
 * Keeps the list of social networks read from a downloaded manifest and reports progress through
 * EventBus events for network info, icons and failure. loadIfNeed records the server and, only
 * when the manifest URL from PropertiesChecker differs from the last one, clears the list, cancels
 * any running downloads and starts a manifest download if the URL is non-empty. On success the
 * manifest listener replaces the list, posts the info event and starts an icon download, whose
 * listener clears the loading flag and posts the icon or failure event. SocialNetwork and
 * SocialInvitation each parse one JSON entry. Readers get networks by index, by id or as a copy.
 */
package com.vc.data;

import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialLogin;
import com.vc.intent.EventSocialNetworkInfoReceived;
import com.vc.intent.EventSocialNeworkFailed;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.tasks.DownloadIconsTask;
import com.vc.tasks.DownloadSocialManifestTask;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettings {
    private final static String TAG = SocialSettings.class.getSimpleName();

    private final static String KEY_NAME = "name";
    private final static String KEY_ID = "id";
    private final static String KEY_ICONS = "pictures";
    private final static String KEY_ICON = "icon";
    private final static String KEY_FEATURES = "features";

    public static class SocialInvitation {
        public final String name;
        public final String id;
        public final String profileUrl;

        private final static String KEY_PROFILE_URL = "url";
        private final ArrayList<WebIcon> mIcons = new ArrayList<WebIcon>();

        /**
         * Only the id is required, and a missing id throws JSONException from the constructor;
         * name and profile URL fall back to empty strings. Without "icon", "pictures" must exist
         * or the constructor throws. Each pictures key is parsed as an int, so a key such as
         * "large" throws NumberFormatException, which is caught and logged; that entry is skipped
         * and the rest are kept.
         */
        public SocialInvitation(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getString(KEY_ID);
            this.name = jsonObject.has(KEY_NAME) ? jsonObject.getString(KEY_NAME) : "";
            this.profileUrl = jsonObject.has(KEY_PROFILE_URL) ? jsonObject.getString(KEY_PROFILE_URL) : "";

            if (jsonObject.has(KEY_ICON)) {
                mIcons.add(new WebIcon(jsonObject.getString(KEY_ICON)));
            } else {
                JSONObject icons = jsonObject.getJSONObject(KEY_ICONS);
                for (Iterator<?> itr = icons.keys(); itr.hasNext(); ) {
                    String key = (String) itr.next();
                    try {
                        int size = Integer.parseInt(key);
                        addIcon(icons, size);
                    } catch (Exception ignored) {
                        AppLogger.e(TAG, "Add invitation icon failed!");
                    }
                }
            }
        }

        /**
         * Returns the first icon added, or null when the entry gave no usable icon.
         */
        public WebIcon getAppropriateIcon() {
            return WebIcon.getAppropriateIcon(mIcons);
        }

        private void addIcon(JSONObject pictures, int size) throws JSONException {
            mIcons.add(new WebIcon(pictures.getString(String.valueOf(size))));
        }

        @Override
        public String toString() {
            return "SocialInvitation [name=" + name + ", id=" + id + ", profileUrl=" + profileUrl + ", mIcons=" + mIcons + "]";
        }
    }

    public static class SocialNetwork {
        public final String loginUrl;
        public final String name;
        public final String id;
        public final SocialNetworkType type;

        private final static String KEY_LOGIN_URL = "login3";
        private final ArrayList<WebIcon> mIcons = new ArrayList<WebIcon>();

        /**
         * The id, the name and the "login3" value inside "features" are all required, and any
         * missing one makes the constructor throw JSONException. Icons follow the same rules as in
         * SocialInvitation.
         */
        public SocialNetwork(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getString(KEY_ID);
            // An id that matches no enum value yields UNKNOWN rather than null.
            this.type = SocialNetworkType.getType(id);
            this.name = jsonObject.getString(KEY_NAME);

            JSONObject features = jsonObject.getJSONObject(KEY_FEATURES);
            this.loginUrl = features.getString(KEY_LOGIN_URL);

            if (jsonObject.has(KEY_ICON)) {
                mIcons.add(new WebIcon(jsonObject.getString(KEY_ICON)));
            } else {
                JSONObject icons = jsonObject.getJSONObject(KEY_ICONS);
                for (Iterator<?> itr = icons.keys(); itr.hasNext(); ) {
                    String key = (String) itr.next();
                    try {
                        int size = Integer.parseInt(key);
                        addIcon(icons, size);
                    } catch (Exception ignored) {
                        AppLogger.e(TAG, "Add social network icon failed!");
                    }
                }
            }
        }

        public String getName() {
            return name;
        }

        public WebIcon getAppropriateIcon() {
            return WebIcon.getAppropriateIcon(mIcons);
        }

        /**
         * The drawable is picked by type, not by the downloaded icons, so it is available before
         * any icon download finishes.
         */
        public int getIconByType() {
            return VCEngine.appInfo().getGuiHelper().getImageResourceForSocialNetwork(type);
        }

        /**
         * Logs only when the config flag is on, then always posts EventSocialLogin carrying this
         * network's login URL, id and name.
         */
        public void socialLogin() {
            if (VCEngine.getConfig().isShowSocialSettingsStates) {
                AppLogger.i(TAG, "socialLogin " + getName());
            }
            sendSocialLoginIntent();
        }

        private void addIcon(JSONObject pictures, int size) throws JSONException {
            mIcons.add(new WebIcon(pictures.getString(String.valueOf(size))));
        }

        /**
         * Only logs, and only under the config flag; nothing is posted.
         */
        public void socialImport() {
            if (VCEngine.getConfig().isShowSocialSettingsStates) {
                AppLogger.i(TAG, "socialImport " + getName());
            }
        }

        private void sendSocialLoginIntent() {
            EventBus.getDefault().post(new EventSocialLogin(loginUrl, id, name));
        }
        
        @Override
        public String toString() {
            return "SocialNetwork [name=" + name + ", loginUrl=" + loginUrl + ", icons=" + mIcons + "]";
        }

        public enum SocialNetworkType {
            FACEBOOK("fb"),
            VK("vk"),
            GOOGLE_PLUS("gl"),
            TWITTER("tw"),
            MailRU("ml"),
            MS("ms"),
            Yandex("ya"),
            OK("ok"),
            UNKNOWN("UNKNOWN"),
            IN("ln"),
            TC("tc"),
            ACTIVE_DIRECTORY("adfs");
            
            private String mValue;

            private SocialNetworkType(String value) {
                this.mValue = value;
            }

            /**
             * Linear, case-sensitive scan: "fb" gives FACEBOOK, "FB" or null gives UNKNOWN.
             * Because UNKNOWN's own value is "UNKNOWN", that exact id also maps to it.
             */
            public static SocialNetworkType getType(String id) {
                for (SocialNetworkType type : SocialNetworkType.values()) {
                    if (type.getValue().equals(id)) {
                        return type;
                    }
                }
                return UNKNOWN;
            }

            public String getValue() {
                return mValue;
            }
        }
    }

    /**
     * Starts empty, so a first call whose manifest URL is also empty counts as unchanged: nothing
     * is cleared, started or posted.
     */
    private final AtomicReference<String> mLastManifestUrl = new AtomicReference<String>("");
    private final AtomicReference<String> mLastServer = new AtomicReference<String>("");

    private List<SocialNetwork> mSocialNetworkList = new ArrayList<SocialSettings.SocialNetwork>();
    private AtomicBoolean mIsManifestLoading = new AtomicBoolean(false);

    /**
     * Both callbacks end the loading state begun in loadIfNeed. onReceived ignores the icon list
     * and only signals that icons arrived.
     */
    private final OnSocialIconsReceivedListener onSocialIconsReceivedListener = new OnSocialIconsReceivedListener() {
        @Override
        public void onReceived(List<WebIcon> result) {
            mIsManifestLoading.set(false);
            sendIconReceiverIntent();
        }

        @Override
        public void onFailed() {
            mIsManifestLoading.set(false);
            sendFailedIntent();
        }
    };

    private DownloadSocialManifestTask mCurrentManifestDownloadTask;
    private DownloadIconsTask mCurrentDownloadIconsTask;

    /**
     * Success swaps the list reference, posts the info event and downloads the icons, leaving
     * mIsManifestLoading set. Only a failure here or an icon listener callback clears it.
     */
    private DownloadSocialManifestTask.DownloadListener mManifestDownloadListener = new DownloadSocialManifestTask.DownloadListener() {
        @Override
        public void onDownloaded(List<SocialNetwork> networks, WebIcon[] icons) {
            // The reference is replaced, not filled in, so a copy taken earlier through
            // getNetworkListImage keeps the old networks.
            mSocialNetworkList = networks;
            sendInfoReceiverIntent();
            mCurrentDownloadIconsTask = new DownloadIconsTask(onSocialIconsReceivedListener);
            mCurrentDownloadIconsTask.execute(icons);
        }

        @Override
        public void onFailed() {
            mIsManifestLoading.set(false);
            sendFailedIntent();
        }
    };

    /**
     * A change of server alone never triggers a reload; the server is stored, but only a different
     * manifest URL starts a new download.
     */
    public void loadIfNeed(String server) {
        if (VCEngine.getConfig().isShowSocialSettingsStates) {
            AppLogger.i(TAG, "check social manifest update");
        }
        String urlSocialManifest = PropertiesChecker.getUrlSocialManifest();
        mLastServer.set(server);

        if (VCEngine.getConfig().isShowSocialSettingsStates) {
            AppLogger.i(TAG, "load. server = " + server + " url = " + urlSocialManifest);
        }

        if (!mLastManifestUrl.get().equals(urlSocialManifest)) {

            // Clears whatever list object is current, which after a successful load is the list
            // handed over by the previous manifest task.
            mSocialNetworkList.clear();
            // Every manifest task gets the same shared listener instance, so the old task's
            // listener is set to null before cancelling, and this runs before the new task is
            // created.
            cancelCurrentManifestDownloadTask();
            mIsManifestLoading.set(false);

            mLastManifestUrl.set(urlSocialManifest);
            // With an empty URL the flag stays false and the list stays empty, and no event is
            // posted.
            if (urlSocialManifest.length() > 0) {
                mIsManifestLoading.set(true);
                mCurrentManifestDownloadTask = new DownloadSocialManifestTask(mManifestDownloadListener, false);
                mCurrentManifestDownloadTask.execute(urlSocialManifest);
            }
        }
    }

    public String getServer() {
        return mLastServer.get();
    }

    /**
     * Either task may be null, for example before the first load or before a manifest has
     * succeeded, since the icon task only starts after that.
     */
    private void cancelCurrentManifestDownloadTask() {
        if (mCurrentManifestDownloadTask != null) {
            mCurrentManifestDownloadTask.setDownloadListener(null);
            mCurrentManifestDownloadTask.cancel(true);
            mCurrentManifestDownloadTask = null;
        }

        if (mCurrentDownloadIconsTask != null) {
            mCurrentDownloadIconsTask.setSocialIconsReceivedListener(null);
            mCurrentDownloadIconsTask.cancel(true);
            mCurrentDownloadIconsTask = null;
        }
    }

    private void sendInfoReceiverIntent() {
        EventBus.getDefault().post(new EventSocialNetworkInfoReceived());
    }

    private void sendIconReceiverIntent() {
        EventBus.getDefault().post(new EventSocialIconRecieved());
    }

    private void sendFailedIntent() {

        EventBus.getDefault().post(new EventSocialNeworkFailed());
    }

    public boolean isManifestLoading() {
        return mIsManifestLoading.get();
    }

    
    /**
     * Throws IndexOutOfBoundsException when index is outside the current list.
     */
    public SocialNetwork getNetwork(int index) {
        return mSocialNetworkList.get(index);
    }

    /**
     * A shallow copy: later loads do not change it, but it shares the same SocialNetwork objects.
     */
    public ArrayList<SocialNetwork> getNetworkListImage() {
        ArrayList<SocialNetwork> currentNetworkList = new ArrayList<SocialNetwork>();
        currentNetworkList.addAll(mSocialNetworkList);
        return currentNetworkList;
    }
    
    /**
     * Matches on the raw id string, such as "fb", not on the enum; the first match wins, and null
     * is returned when none matches.
     */
    public SocialNetwork getNetwork(String type) {
        for (SocialNetwork sn : mSocialNetworkList) {
            
            if (sn.id.equals(type)) {
                return sn;
            }
        }
        return null;
    }
}
