/*
 * Holds a login URL together with a network type and name; all three are set once in the
 * constructor and are exposed only through getters.
 */
package com.vc.intent;

public class EventSocialLogin {

    private String mLoginUrl;
    private String mNetworkType;
    private String mNetworkName;

    public EventSocialLogin(String url, String type, String name){
        mLoginUrl = url;
        mNetworkType = type;
        mNetworkName = name;
    }

    public String getLoginUrl(){
        return mLoginUrl;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getNetworkName(){
        return mNetworkName;
    }
}
