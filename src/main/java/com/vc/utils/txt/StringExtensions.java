/*
 * Looks up a string resource by id through the application context held by VCEngine.
 */
package com.vc.utils.txt;

import androidx.annotation.StringRes;

import com.vc.model.VCEngine;

public class StringExtensions {


    public static String obtainString(@StringRes int resId) {
        return VCEngine.appInfo().getAppCtx().getResources().getString(resId);
    }
}
