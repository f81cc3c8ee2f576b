/*
 * Supplies app-wide values: name, account name and type, version, host, run configuration,
 * application context and the activity class for each ActivityType. It also holds settable login
 * state (the Google login flag and the Facebook deep link) and hands out the GUI and
 * customizable-behaviour helpers.
 */
package com.vc.interfaces;

import android.content.Context;
import android.net.Uri;

import com.vc.model.ActivitySwitcher;
import com.vc.model.RunConfig;

public interface IAppInfoProvider {
    String getAppName();

    String getAccountName();

    String getAccountType();

    String getVersionName();

    RunConfig getConfig();

    Context getAppCtx();

    Class<?> getActivity(ActivitySwitcher.ActivityType activityType);

    boolean isMainProcess();

    String getHost();

    boolean isGoogleLogin();

    void setGoogleLogin(boolean googleLogin);

    Uri getFacebookDeepLink();

    void setFacebookDeepLink(Uri data);

    AppGuiCompatibilityHelper getGuiHelper();

    AppCustomizableBehavior getCustomizableLogicHelper();
}
