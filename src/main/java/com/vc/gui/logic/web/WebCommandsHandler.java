/*
 * Parses JSON messages sent from web pages into typed callbacks. parseWebCallback reads the status
 * field. "success" selects a WebCommand from the command field, and "error" selects a WebError
 * from the error_code field. The chosen constant is filled from the same JSON by updateInfo and
 * wrapped in a TCWebCallback. Enum constants hold mutable per-message data, so each parse
 * overwrites the fields of the shared constant it picks. isWebCallBackValid is a lighter check
 * that only confirms a status key exists.
 */
package com.vc.gui.logic.web;

import android.content.res.Resources;
import android.text.TextUtils;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommandsHandler {
    private static final String TAG = WebCommandsHandler.class.getSimpleName();

    private static final String RESPONSE_TYPE = "status";
    private static final String COMMAND = "command";
    private static final String ERROR_CODE = "error_code";

    /**
     * NONE stands for an empty or missing status and UNKNOWN for an unmatched one; both have a
     * null string, so lookup can never match them.
     */
    public enum WebResponseType {
        NONE(null),
        UNKNOWN(null),

        ERROR("error"),
        COMMAND("success");

        private final String mStringValue;

        WebResponseType(String stringValue) {
            mStringValue = stringValue;
        }

        /**
         * For example, "error" gives ERROR, "pending" gives UNKNOWN, and null or "" gives NONE.
         */
        public static WebResponseType getType(String stringValue){
            if (TextUtils.isEmpty(stringValue)){
                return NONE;
            }
            final WebResponseType[] webCommands = WebResponseType.values();
            for (WebResponseType webResponseType : webCommands) {
                final String commandStringValue = webResponseType.getStringValue();
                if (TextUtils.isEmpty(commandStringValue)){
                    continue;
                }
                if (stringValue.equals(commandStringValue)){
                    return webResponseType;
                }
            }
            return UNKNOWN;
        }

        public String getStringValue() {
            return mStringValue;
        }
    }

    public static boolean isWebCallBackValid(String webCallBack) {
        try {
            // Only the presence of the status key is checked, not its value, so {"status":"other"}
            // is accepted.
            final JSONObject responceRoot = new JSONObject(webCallBack);
            if (!responceRoot.has(RESPONSE_TYPE)) {
                return false;
            }
            AppLogger.w(TAG, "Responce validation complite");
            return true;
        } catch (JSONException e) {
            AppLogger.w(TAG, "failed parse web response");
            return false;
        }
    }

    /**
     * Holds at most one of a command or an error. The public constructors set one or neither,
     * never both.
     */
    public final static class TCWebCallback{
        private final WebCommand mWebCommand;
        private final WebError mWebError;

        private TCWebCallback(WebCommand mWebCommand, WebError mWebError) {
            this.mWebCommand = mWebCommand;
            this.mWebError = mWebError;
        }
        public TCWebCallback() {
            this(null, null);
        }

        public TCWebCallback(WebError webError){
            this(null, webError);
        }

        public TCWebCallback(WebCommand webCommand){
            this(webCommand, null);
        }

        /**
         * False only for the no-argument form, which parseWebCallback returns when nothing could
         * be recognised.
         */
        public boolean isValid(){
            return mWebCommand != null || mWebError != null;
        }

        public WebCommand getWebCommand() {
            return mWebCommand;
        }

        public WebError getWebError() {
            return mWebError;
        }
    }

    public TCWebCallback parseWebCallback(String webCallBack) {
        // The empty callback is returned on bad JSON, on a missing status, and for NONE or
        // UNKNOWN, because the switch has no case for those.
        TCWebCallback response = new TCWebCallback();

        try {
            final JSONObject responseRoot = new JSONObject(webCallBack);


            if (responseRoot.has(RESPONSE_TYPE)) {
                final String statusString = responseRoot.getString(RESPONSE_TYPE);
                // проверяем тип отклика (команда/ошибка и т.п.)
                final WebResponseType webResponseType = WebResponseType.getType(statusString);
                switch (webResponseType){
                    case COMMAND:
                        // A missing command gives null, which getType maps to NONE. NONE still
                        // gets updateInfo and is wrapped, so the resulting callback counts as
                        // valid.
                        final String webCommandString  = responseRoot.has(COMMAND) ? responseRoot.getString(COMMAND) : null;
                        final WebCommand webCommand = WebCommand.getType(webCommandString);
                        webCommand.updateInfo(responseRoot);
                        response = new TCWebCallback(webCommand);
                        break;
                    case ERROR:
                        // Without error_code, NONE is wrapped without updateInfo, so its
                        // description and timestamp are not reset by this message.
                        WebError webError = WebError.NONE;
                        if (responseRoot.has(ERROR_CODE)) {
                            final String errorCodeString = responseRoot.getString(ERROR_CODE);
                            webError = WebError.getType(errorCodeString);
                            webError.updateInfo(responseRoot);
                        }
                        response = new TCWebCallback(webError);
                        break;
                }
            }

        } catch (JSONException e) {
            // response is assigned only at the end of each case, so a parse failure part-way
            // through still returns the empty callback.
            AppLogger.w(TAG, "failed parse web response");
        }
        return response;
    }

    public enum WebCommand {
        NONE(null),
        UNKNOWN(null),
        AUTHORIZE("authorize"),
        CLOSE_BROWSER("closeBrowser");
        private static final String LOGIN = "login";
        private static final String PASSWORD = "password";
        private static final String OPTIONS = "options";

        private static final String FIRST_LOGIN = "first_login";
        private static final String REGISTRATION = "registration";
        private final String mStringValue;
        /**
         * These fields live on the enum constant, so they hold whatever the most recent updateInfo
         * call on that constant stored.
         */
        private String mLogin;
        private String mPassword;

        private boolean mFirstLogin;
        private boolean mRegistration;

        WebCommand(String value) {
            this.mStringValue = value;
        }

        public static WebCommand getType(String stringValue){
            if (TextUtils.isEmpty(stringValue)){
                return NONE;
            }
            final WebCommand[] webCommands = WebCommand.values();
            for (WebCommand webCommand : webCommands) {
                final String commandStringValue = webCommand.getStringValue();
                if (TextUtils.isEmpty(commandStringValue)){
                    continue;
                }
                if (stringValue.equals(commandStringValue)){
                    return webCommand;
                }
            }
            return UNKNOWN;
        }

        public String getStringValue() {
            return mStringValue;
        }

        /**
         * All four fields are reset first, so values from an earlier message on the same constant
         * cannot carry over.
         */
        public void updateInfo(JSONObject rootJson){
            mLogin = null;
            mPassword = null;
            mFirstLogin = false;
            mRegistration = false;
            // If a read throws, fields read earlier keep their new values and the rest stay at
            // their reset values.
            try {
            if (rootJson.has(LOGIN)) {
                    this.mLogin = rootJson.getString(LOGIN);
                }
            if (rootJson.has(PASSWORD)) {
                    this.mPassword = rootJson.getString(PASSWORD);
                }
                if (rootJson.has(OPTIONS)) {
                    final String options = rootJson.getString(OPTIONS);
                    if (!TextUtils.isEmpty(options)){
                        // This is a substring match. For example, "first_login,registration" sets
                        // both flags, and "not_first_login" also sets mFirstLogin.
                        mFirstLogin = options.contains(FIRST_LOGIN);
                        mRegistration = options.contains(REGISTRATION);
                    }
                }
            } catch (JSONException e) {
                AppLogger.w(TAG, "failed parse web command");
            }
        }

        /**
         * AUTHORIZE needs a non-empty login and password; every other constant, including NONE and
         * UNKNOWN, is valid.
         */
        public boolean isValid() {
            final boolean commandIsValid;
            switch (this){
                case AUTHORIZE:
                    commandIsValid = !TextUtils.isEmpty(mLogin) && !TextUtils.isEmpty(mPassword);
                    break;
                default:
                    commandIsValid = true;
                    break;
            }
            return commandIsValid;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getPassword() {
            return mPassword;
        }

        public boolean isFirstLogin() {
            return mFirstLogin;
        }

        public boolean isRegistration() {
            return mRegistration;
        }

    }
    public enum WebError {
        NONE(null),
        UNKNOWN(null),
        WRONG_TIMESTAMP("408"),
        WRONG_HASH_ARG("400"),
        OPERATION_CANCELED("418");

        private static final String ERROR_DESC = "error_desc";
        private static final String TIMESTAMP = "timestamp";

        private final String mStringValue;
        private String mDesription;
        /**
         * -1 means no timestamp was supplied or it could not be read.
         */
        private long mTimestamp = -1;

        WebError(String value) {
            mStringValue = value;
        }

        public static WebError getType(String stringValue){
            if (TextUtils.isEmpty(stringValue)){
                return NONE;
            }
            final WebError[] webErrors = WebError.values();
            for (WebError webError : webErrors) {
                final String errorStringValue = webError.getStringValue();
                if (TextUtils.isEmpty(errorStringValue)){
                    continue;
                }
                if (stringValue.equals(errorStringValue)){
                    return webError;
                }
            }
            return UNKNOWN;
        }

        public String getStringValue() {
            return mStringValue;
        }

        /**
         * Fields are reset first for the same reason as in WebCommand.updateInfo.
         */
        public void updateInfo(JSONObject rootJson) {
            mDesription = null;
            mTimestamp = -1;
            try {
                if (rootJson.has(ERROR_DESC)) {
                    this.mDesription = rootJson.getString(ERROR_DESC);
                    // This exact description is replaced with the app's localized network_error
                    // string, read through the application context.
                    final String errorNameNotResolvedString = "net::ERR_NAME_NOT_RESOLVED";
                    if (mDesription.equals(errorNameNotResolvedString)) {
                        final Resources resources = VCEngine.appInfo().getAppCtx().getResources();
                        mDesription = resources.getString(R.string.network_error);
                    }
                }
                if (rootJson.has(TIMESTAMP)) {
                    // getLong fails on a non-numeric value, and the timestamp then stays -1.
                    this.mTimestamp = rootJson.getLong(TIMESTAMP);
                }
            } catch (JSONException e) {
                AppLogger.w(TAG, "failed parse web error");
            }
        }

        public String getDesription() {
            return mDesription;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public boolean isValid() {
             final boolean errorIsValid;
            switch (this) {
                case WRONG_TIMESTAMP:
                    // WRONG_TIMESTAMP is valid only with a timestamp present and not negative; all
                    // other errors are always valid.
                    errorIsValid = mTimestamp >= 0;
                    break;
                default:
                    errorIsValid = true;
                    break;
            }
            return errorIsValid;
        }

    }
}
