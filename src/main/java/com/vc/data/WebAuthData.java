/*
 * Holds login credentials and a Facebook login action, with toString masking the password as "***"
 * when it is set.
 */
package com.vc.data;

import com.vc.data.enums.FacebookLoginActions;

public class WebAuthData {
    public String login;
    public String password;
    public FacebookLoginActions inviteFb = FacebookLoginActions.NONE;
    
    @Override
    public String toString() {
        return "WebAuthData [login=" + login + ", password=" + (password == null ? null : "***") + ", inviteFb=" + inviteFb + "]";
    }
    
    
}
