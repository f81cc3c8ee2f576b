/*
 * Starts a user login through the native layer only when the native FSM is in a state that accepts
 * one, and offers an email-format check that helps decide whether the login name is remembered as
 * an email login.
 */
package com.vc.model;

import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.FSM;
import com.vc.utils.log.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class LoginManager
 * Manager to login user.
 */
public class LoginManager{
    private final static String TAG = LoginManager.class.getSimpleName();

    public static final long LOGIN_DELAY = 40000;

    private static String lastId = "";
    /**
     * Milliseconds from System.currentTimeMillis, set on each attempt that passes the FSM check,
     * even if the credentials later turn out to be empty.
     */
    private static long lastLoginCallTime = 0;

    public boolean loginUser(String login, String password,
            boolean encryptPassword) {

        ClientRights rights = ClientRights.DEFAULT_RIGHTS;
        if (!rights.validClientType || !rights.login) {
            AppLogger.w(TAG, "login denied. " + rights);
        }

        final FSM.State state = FSM.GetState();

        if (VCEngine.getConfig().isShowChangeFormsByFSMState) {
            AppLogger.e(TAG, "FSMState state: " + state);
        }

        // In any other FSM state the method returns false without updating lastLoginCallTime or
        // calling the native layer.
        final boolean needLogin =
                state == FSM.State.none ||
                state == FSM.State.connect ||
                state == FSM.State.login;

        if (!needLogin) {
            AppLogger.e(TAG, "Logining. No need login. last Id = " + lastId);
            return false;
        }

        lastLoginCallTime = System.currentTimeMillis();

        boolean loginCallResult = false;
        // An empty login or password skips the native call, so the method returns false.
        if (login.length() > 0 && password.length() > 0) {

            // The login is stored as the email login when the authentication method is "1", or
            // when it is email-shaped, outside the vendor domain and the email property is
            // present.
            if (PropertiesChecker.getAuthenticationMethod().equals("1") || //special case
                    (isEmailValid(login) && !(login.contains("vendor.example")) &&
                    PropertiesChecker.hasEmailProperty())) { //not a vendor account
                PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
                pm.putEmailLogin(login);
            }

            AppLogger.i(TAG,
            		"Logging in as " + login 
                    + " encryptPassword " + encryptPassword
                    + " (authentication_method =" + PropertiesChecker.getAuthenticationMethod() + ")");
            
            // The native LoginUser result is returned unchanged; the fourth argument is always
            // true here.
            loginCallResult = VCEngine.getManagers().getAppLogic().getJniManager().LoginUser(login, password, encryptPassword, true);
        }
        return loginCallResult;
    }
    
    public boolean isEmailValid(String email) {
    	if(email.isEmpty()){
    		return false;
    	}
        boolean isValid = false;
        String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private static final String REGEXP_ENCRYPTED_PASSWORD = "^\\$\\d+:[0-9,a-f,A-F]{32}$";

}
