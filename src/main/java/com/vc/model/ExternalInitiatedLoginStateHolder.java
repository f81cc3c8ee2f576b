/*
 * Holds, under the instance's lock, the state of two logins started outside the login form. One
 * comes after registering, with the login and password to use. The other uses a Google token, with
 * the parameters that came with a good token. Each getter and setter is a separate locked call, so
 * a caller that reads a state and then its data can see a change in between.
 */
package com.vc.model;

import com.vc.utils.network.UrlPair;

import java.util.List;

/**
 * State of a login that started outside the login form: after registering on the web, or with a
 * Google token.
 */
public class ExternalInitiatedLoginStateHolder {

    public enum LoginAfterRegisterState {
        NONE,
        REGISTER
    }

    public enum GoogleTokenState {
        NONE,
        GOOD,
        BAD,
        GET_CANCELED
    }

    private LoginAfterRegisterState mLoginAfterRegisterState = LoginAfterRegisterState.NONE;
    private GoogleTokenState mGoogleTokenState = GoogleTokenState.NONE;
    private String mRegisterLogin;
    private String mRegisterPassword;
    private List<UrlPair> mGoogleTokenParams;

    /**
     * Kept apart from the state: changing mLoginAfterRegisterState never clears the login or
     * password, which stay until set again.
     */
    public synchronized void setRegisterLoginData(String login, String password) {
        mRegisterLogin = login;
        mRegisterPassword = password;
    }

    public synchronized void setLoginAfterRegisterState(LoginAfterRegisterState state) {
        mLoginAfterRegisterState = state;
    }

    /**
     * Any state set here drops the stored params, so getGoogleTokenParams is non-null only after
     * setGoodGoogleTokenState and until the next call here; even GOOD set this way leaves params
     * null.
     */
    public synchronized void setGoogleTokenState(GoogleTokenState state) {
        mGoogleTokenState = state;
        mGoogleTokenParams = null;
    }

    /**
     * A token was got; params are the login parameters that came with it.
     */
    public synchronized void setGoodGoogleTokenState(List<UrlPair> params) {
        mGoogleTokenState = GoogleTokenState.GOOD;
        mGoogleTokenParams = params;
    }

    public synchronized LoginAfterRegisterState getLoginAfterRegisterState() {
        return mLoginAfterRegisterState;
    }

    public synchronized String getRegisterLogin() {
        return mRegisterLogin;
    }

    public synchronized String getRegisterPassword() {
        return mRegisterPassword;
    }

    public synchronized GoogleTokenState getGoogleTokenState() {
        return mGoogleTokenState;
    }

    public synchronized List<UrlPair> getGoogleTokenParams() {
        return mGoogleTokenParams;
    }
}
