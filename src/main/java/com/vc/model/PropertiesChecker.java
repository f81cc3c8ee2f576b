/*
 * Reads server-supplied properties by name and turns them into flags, numbers and ready-to-use
 * URLs for the rest of the app. Most accessors go through getProperty, which on each call picks
 * either a fake value map kept in preferences or FSM.GetProperty, so values are read again on
 * every call and not cached here. URL getters share one pattern: they fetch the raw value, pass it
 * through UrlBuilder.makeNotNull, then append query parameters such as lang, version and mode.
 * Version checks compare a four-block dotted server version with the installed one, and a debug
 * dump prints raw and built values when the run config asks for it.
 */
package com.vc.model;

import android.text.TextUtils;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ProfileField;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.FSM;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.UrlBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PropertiesChecker {

    public static final String AUT_ADSF = "2";

    private static final int APP_VERSION_BLOCKS_COUNT = 4;
    /**
     * Returned by getNormalizeLenght when normalize_phone is absent or is not an integer.
     */
    private static final int DEFAULT_NORMALIZE_VALUE = 5;
    /**
     * Printed in place of a null or empty value by the debug trace.
     */
    private static final String EMPTY_VALUE = "empty value";
    private static final String CALL_ID = "call_id";

    private static final boolean PRINT_LOG = false;

    private static final String TAG = PropertiesChecker.class.getSimpleName();

    private static final String PROP_CURRENT_CLIENT_VERSION = "current_version";
    private static final String PROP_MIN_CLIENT_VERSION = "min_version";
    private static final String PROP_ACCOUNTUPDATE_URL = "accountupdate_url";
    private static final String PROP_AUTOREG_URL = "clientreg_url";
    private static final String PROP_SOCIAL_MANIFEST_URL = "social_manifest";
    private static final String PROP_AUTHENTICATION_METHOD = "authentication_method";
    private static final String PROP_RECOVERY_PASSWORD = "forgotpwd2_url";
    private static final String PROP_EDITABLE_PROFILE_FIELDS = "editable_profile_fields";
    private static final String SOCIAL_API_SECRET = "social_api_secret";
    private static final String PROP_MEMBER_PROFILE = "memberprofile_url";
    private static final String PROP_WEB_SEARCH_URL = "search_url";
    private static final String PROP_EMAIL_LOGIN = "email_login";
    private static final String PUBLIC_CONFERENCE_URL = "public_conference_url";
    private static final String ABOUT_SERVER_URL = "about_server_url";
    private static final String UPLOAD_AVATAR = "upload_avatar";
    private static final String PROP_PROFILE_URL = "profile_url";
    private static final String PROP_ACCOUNT_URL = "account_url";
    private static final String PROP_NORMALIZE_PHONE = "normalize_phone";
    private static final String PROP_SLIDE_SHOW_URL = "slideshow2_upload_url";
    private static final String PROP_CONF_SCHEDULE_URL = "confschedule_url";
    private static final String PROP_MODE = "mode";
    /**
     * Value of the mode query parameter that getUrlWebSearch and getConferenceScheduleUrl append.
     */
    private static final String PROP_VALUE_MODE = "inapp";
    private static final String PROP_VAD_SELECTOR_SUPPORTED = "vad_selector";
    /**
     * Holds the 18 names added in the static block, in that order. Not every key constant above is
     * added; email_login and the slideshow and schedule URL keys, for example, are not in it.
     */
    private static final ArrayList<String> sProperyNameList = new ArrayList<>();

    static {
        sProperyNameList.add(PROP_CURRENT_CLIENT_VERSION);
        sProperyNameList.add(PROP_MIN_CLIENT_VERSION);
        sProperyNameList.add(PROP_ACCOUNTUPDATE_URL);
        sProperyNameList.add(PROP_AUTOREG_URL);
        sProperyNameList.add(PROP_SOCIAL_MANIFEST_URL);
        sProperyNameList.add(PROP_AUTHENTICATION_METHOD);
        sProperyNameList.add(PROP_RECOVERY_PASSWORD);
        sProperyNameList.add(PROP_EDITABLE_PROFILE_FIELDS);
        sProperyNameList.add(SOCIAL_API_SECRET);
        sProperyNameList.add(PROP_MEMBER_PROFILE);
        sProperyNameList.add(PROP_WEB_SEARCH_URL);
        sProperyNameList.add(PUBLIC_CONFERENCE_URL);
        sProperyNameList.add(ABOUT_SERVER_URL);
        sProperyNameList.add(UPLOAD_AVATAR);
        sProperyNameList.add(PROP_PROFILE_URL);
        sProperyNameList.add(PROP_ACCOUNT_URL);
        sProperyNameList.add(PROP_NORMALIZE_PHONE);
        sProperyNameList.add(PROP_VAD_SELECTOR_SUPPORTED);

    }

    /**
     * Returns a shallow copy, so a caller that adds or removes names does not change the shared
     * static list.
     */
    public static ArrayList<String> getPropertyNameList() {
        return (ArrayList<String>) sProperyNameList.clone();
    }

    /**
     * Delegates to the connection handler reached through VCEngine's managers and reads no
     * property.
     */
    public static boolean isConnected() {
        return VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().isConnected();
    }

    /**
     * True only for a non-null, non-empty raw value. Unlike getUrlSocialManifest, it adds no
     * parameters before testing.
     */
    public static boolean hasSocialManifest() {
        String url = getProperty(PROP_SOCIAL_MANIFEST_URL);
        return url != null && !url.isEmpty();
    }

    public static String getUrlSocialManifest() {
        String url = getProperty(PROP_SOCIAL_MANIFEST_URL);

        // Traced before any parameter is added, so the log shows the raw server value.
        printPropertyValue(PROP_SOCIAL_MANIFEST_URL, url);

        // Parameters are appended in the order lang, version, os, each to the result of the
        // previous step.
        url = UrlBuilder.makeNotNull(url);
        url = UrlBuilder.addLangParameter(url);
        // The version parameter comes from PackageHelper.getVersionName, called with the app
        // context.
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        url = UrlBuilder.addParameter(url, "os", "android");
        return url;
    }

    public static String getAboutServerUrl() {
        String url = getProperty(ABOUT_SERVER_URL);

        printPropertyValue(ABOUT_SERVER_URL, url);

        url = UrlBuilder.makeNotNull(url);
        // The lang parameter goes only onto a non-empty URL, but version is appended below in
        // either case. This isEmpty call relies on makeNotNull having returned a non-null string.
        if (!url.isEmpty()) {
            url = UrlBuilder.addLangParameter(url);
        }

        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static boolean isUploadAvatarEnabled() {
        String uploadAvatarProp = getProperty(UPLOAD_AVATAR);
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // so each of those ends as false. Otherwise only positive numbers enable it: "1" gives
            // true and "0" gives false.
            int propValue = Integer.parseInt(uploadAvatarProp);
            return propValue > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    public static String getUrlMemberProfile() {
        String url = getProperty(PROP_MEMBER_PROFILE);
        url = UrlBuilder.makeNotNull(url);
        url = UrlBuilder.addLangParameter(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getUrlWebSearch() {
        String url = getProperty(PROP_WEB_SEARCH_URL);
        url = UrlBuilder.makeNotNull(url);
        url = UrlBuilder.addLangParameter(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        // Search and conference schedule URLs also get mode=inapp after version. The schedule URL
        // below gets no lang parameter.
        url = UrlBuilder.addParameter(url, PROP_MODE, PROP_VALUE_MODE);
        return url;
    }

    public static String getConferenceScheduleUrl() {
        String url = getProperty(PROP_CONF_SCHEDULE_URL);
        url = UrlBuilder.makeNotNull(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        url = UrlBuilder.addParameter(url, PROP_MODE, PROP_VALUE_MODE);
        return url;
    }

    public static boolean hasEmailProperty() {
        final String emailLogin = getProperty(PROP_EMAIL_LOGIN);
        try {
            // The null and empty checks short-circuit before Integer.valueOf. A value such as "2"
            // gives true, "0" gives false, and non-numeric text is caught as false.
            return emailLogin != null && !emailLogin.isEmpty() && Integer.valueOf(emailLogin) >= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getUrlRegister() {
        String url = getProperty(PROP_AUTOREG_URL);
        url = UrlBuilder.makeNotNull(url);
        url = UrlBuilder.addLangParameter(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getUrlRecoveryPassword() {
        String url = getProperty(PROP_RECOVERY_PASSWORD);
        url = UrlBuilder.makeNotNull(url);
        url = UrlBuilder.addLangParameter(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getUrlPublicConference() {
        return getUrlPublicConference(null);
    }

    /**
     * When owner is not null or empty, it is added as a path segment before the version parameter.
     * The no-argument overload passes null and so skips this.
     */
    public static String getUrlPublicConference(String owner) {
        String url = getProperty(PUBLIC_CONFERENCE_URL);
        url = UrlBuilder.makeNotNull(url);
        if (!TextUtils.isEmpty(owner)) {
            url = UrlBuilder.addPathSegment(url, owner);
        }

        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    /**
     * Built from accountupdate_url with only the version parameter appended.
     */
    public static String getUrlAppBaner() {
        String url = getProperty(PROP_ACCOUNTUPDATE_URL);
        url = UrlBuilder.makeNotNull(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getSlideShowUrl() {
        String url = getProperty(PROP_SLIDE_SHOW_URL);
        url = UrlBuilder.makeNotNull(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getProfileUrl() {
        String url = getProperty(PROP_PROFILE_URL);
        url = UrlBuilder.makeNotNull(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static String getAccountUrl() {
        String url = getProperty(PROP_ACCOUNT_URL);
        url = UrlBuilder.makeNotNull(url);
        String version = PackageHelper.getVersionName(VCEngine.appInfo().getAppCtx(), false);
        url = UrlBuilder.addParameter(url, "version", version);
        return url;
    }

    public static Set<ProfileField> getEditableProfileFieldsByProperty() {
        final String profileFields = getProperty(PROP_EDITABLE_PROFILE_FIELDS);
        printPropertyValue(PROP_EDITABLE_PROFILE_FIELDS, profileFields);
        // A missing property gives a new, empty set. Otherwise the value is lower-cased with the
        // root locale before it is parsed.
        if (profileFields == null) {
            return new HashSet<>();
        }
        return ProfileField.parseFieldsSet(profileFields.toLowerCase(Locale.ROOT));
    }

    /**
     * This is a plain substring test on the raw value. It is case-sensitive and does not split the
     * value into fields, so it can disagree with the lower-cased parse in
     * getEditableProfileFieldsByProperty.
     */
    public static boolean isEditableFieldsContainsPasswordPlain() {
        final String editableFields = getProperty(PROP_EDITABLE_PROFILE_FIELDS);
        return editableFields != null && editableFields.contains("password_plain");
    }

    /**
     * True for any non-empty raw value, whether or not it names known fields.
     */
    public static boolean isContainsEditable() {
        final String editableFields = getProperty(PROP_EDITABLE_PROFILE_FIELDS);
        return editableFields != null && !editableFields.isEmpty();
    }

    /**
     * Returns the raw value passed through makeNotNull, with no parameters added;
     * getAuthenticationMethod below works the same way.
     */
    public static String getSocialApiSecret() {
        String socialApiSecret = getProperty(SOCIAL_API_SECRET);
        socialApiSecret = UrlBuilder.makeNotNull(socialApiSecret);
        return socialApiSecret;
    }

    public static String getAuthenticationMethod() {
        String authenticationMethod = getProperty(PROP_AUTHENTICATION_METHOD);
        authenticationMethod = UrlBuilder.makeNotNull(authenticationMethod);
        return authenticationMethod;
    }

    /**
     * Tests the string built by getUrlRegister, including the parameters UrlBuilder appended, not
     * the raw property.
     */
    public static boolean isSavedUrlRegister() {
        return !TextUtils.isEmpty(getUrlRegister());
    }

    public static boolean isSavedUrlRecoveryPassword() {
        // The recovery URL is built twice, once for each check, and each build reads the property
        // again; the two methods below do the same.
        return getUrlRecoveryPassword() != null && getUrlRecoveryPassword().length() > 0;
    }

    public static boolean isSavedProfileUrl() {
        return getProfileUrl() != null && getProfileUrl().length() > 0;
    }

    public static boolean isSavedAccountUrl() {
        return getAccountUrl() != null && getAccountUrl().length() > 0;
    }

    public static int getNormalizeLenght() {
        try {
            // A null property gives 5, and a number such as "7" gives 7. Text such as "abc" is
            // logged and also gives 5. The property is read twice, once for the null test and once
            // for parsing.
            return getProperty(PROP_NORMALIZE_PHONE) == null ? DEFAULT_NORMALIZE_VALUE : Integer.parseInt(getProperty(PROP_NORMALIZE_PHONE));
        } catch (NumberFormatException ex) {
            AppLogger.e(TAG, "Property normalize_phone doesn't contains number");
            return DEFAULT_NORMALIZE_VALUE;
        }
    }

    public static void showPropertiesForDebugIfNeed() {
        // Nothing is read or printed unless the run config turns on server property logging.
        if (VCEngine.getConfig().isLogServerProperties) {
            printPropertyValue(PROP_CURRENT_CLIENT_VERSION);
            printPropertyValue(PROP_MIN_CLIENT_VERSION);
            printPropertyValue(PROP_AUTOREG_URL);
            printPropertyValue(PROP_AUTHENTICATION_METHOD);
            printPropertyValue(PROP_RECOVERY_PASSWORD);
            printPropertyValue(PROP_ACCOUNTUPDATE_URL);
            printPropertyValue(PROP_EDITABLE_PROFILE_FIELDS);
            printPropertyValue(PROP_MEMBER_PROFILE);
            printPropertyValue(PROP_WEB_SEARCH_URL);
            printPropertyValue(PROP_SOCIAL_MANIFEST_URL);
            printPropertyValue(PUBLIC_CONFERENCE_URL);
            printPropertyValue(ABOUT_SERVER_URL);
            printPropertyValue(PROP_PROFILE_URL);
            printPropertyValue(PROP_VAD_SELECTOR_SUPPORTED);

            // The built URLs are printed after the raw values. The public conference URL uses the
            // current user's id as owner.
            printPropertyValue("getUrlSocialManifest", getUrlSocialManifest());
            printPropertyValue("getUrlMemberProfile", getUrlMemberProfile());
            printPropertyValue("getUrlWebSearch", getUrlWebSearch());
            printPropertyValue("getUrlRegister", getUrlRegister());
            printPropertyValue("getUrlRecoveryPassword", getUrlRecoveryPassword());
            printPropertyValue("getUrlPublicConference", getUrlPublicConference(MyProfile.getMyId()));

        }
    }

    private static void printPropertyValue(String propertyName) {

        String propertyValue = getProperty(propertyName);
        printPropertyValue(propertyName, propertyValue);
    }

    private static String getProperty(String propertyName) {
        // A new PreferencesManager is made on each call, so turning fake values on or off in
        // preferences takes effect on the next lookup.
        final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
        if (pm.isUseFakePropertyValues()) {
            // A name missing from the fake map gives null, which callers here treat as an absent
            // property.
            return pm.getServerPropertyFakeValues().get(propertyName);
        } else {
            return FSM.GetProperty(propertyName);
        }
    }

    public static String getPropCurrentClientVersion() {
        return getProperty(PROP_CURRENT_CLIENT_VERSION);
    }

    private static void printPropertyValue(String propertyName, String propertyValue) {
        // Null and empty values both print as the EMPTY_VALUE text.
        TraceHelper.printTraceMethodName(propertyName + " = " + (TextUtils.isEmpty(propertyValue) ? EMPTY_VALUE : propertyValue));
    }

    /**
     * True when the server's min_version is above the installed version, so the installed client
     * is older than the minimum.
     */
    public static boolean isClientDeprecated() {
        String minClientVersion = getProperty(PROP_MIN_CLIENT_VERSION);
        printPropertyValue(PROP_MIN_CLIENT_VERSION, minClientVersion);
        return isVersionAboveCurrent(minClientVersion);
    }

    public static boolean getVADSelectorSupported() {
        String vad = getProperty(PROP_VAD_SELECTOR_SUPPORTED);
        // Only the exact string "1" turns it on; null or any other text gives false.
        return "1".equals(vad);
    }

    /**
     * True when the server's current_version is newer than the installed one.
     */
    public static boolean isClientUpdatePossible() {
        String currentClientVersion = getProperty(PROP_CURRENT_CLIENT_VERSION);
        printPropertyValue(PROP_CURRENT_CLIENT_VERSION, currentClientVersion);
        return isVersionAboveCurrent(currentClientVersion);
    }

    /**
     * Returns true only when version is strictly greater than the installed version. Equal
     * versions, null or empty input, a wrong block count and parse failures all give false.
     */
    private static boolean isVersionAboveCurrent(String version) {
        if (version != null) {
            if (version.length() > 0) {
                try {
                    String[] versionStrArr = version.split("\\.");
                    // For example, "1.2.3" has three blocks and returns false here.
                    if (versionStrArr.length != APP_VERSION_BLOCKS_COUNT) return false;

                    // The installed version name must also have exactly four blocks.
                    String curVersion = VCEngine.appInfo().getVersionName();
                    String[] curVersionStrArr = curVersion.split("\\.");
                    if (curVersionStrArr.length != APP_VERSION_BLOCKS_COUNT) return false;

                    int[] versionIntArr = new int[APP_VERSION_BLOCKS_COUNT];
                    int[] curVersionIntArr = new int[APP_VERSION_BLOCKS_COUNT];
                    // Both arrays are parsed before any comparison, so a non-numeric block in
                    // either string throws and is caught below as false.
                    for (int i = 0; i < APP_VERSION_BLOCKS_COUNT; ++i) {
                        versionIntArr[i] = Integer.parseInt(versionStrArr[i]);
                        curVersionIntArr[i] = Integer.parseInt(curVersionStrArr[i]);
                    }

                    // Compare blocks from the most significant one
                    for (int i = 0; i < APP_VERSION_BLOCKS_COUNT; ++i) {
                        if (versionIntArr[i] > curVersionIntArr[i])
                            return true;
                        if (versionIntArr[i] < curVersionIntArr[i])
                            return false;
                    }
                } catch (Exception e) {
                    // Any exception yields false, including NumberFormatException or a null
                    // installed version name.
                    return false;
                }
            }
        }
        // Reached for null or empty input and for versions equal in every block.
        return false;
    }
}
