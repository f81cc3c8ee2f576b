/*
 * Finds the user's country code by trying the SIM, then the mobile network, then the default
 * Locale. It returns the code upper-cased, or null when none of the three gives one;
 * printUserCountry traces all three sources at once.
 */
package com.vc.utils.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vc.model.VCEngine;
import com.vc.utils.log.TraceHelper;

import java.util.Locale;

public class DefaultCountry {

    private static final String TAG = DefaultCountry.class.getSimpleName();

    /**
     * Constant false, so none of the trace calls in getUserCountry ever print.
     */
    private static final boolean PRINT_LOG = false;

    public static String getUserCountry() {
        String country = "";
        final TelephonyManager tm = (TelephonyManager)VCEngine.appInfo().getAppCtx().getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            country = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(country))
                if (PRINT_LOG)
                    TraceHelper.print(TAG + " from sim " + country);
        }
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(country))
                if (PRINT_LOG)
                    TraceHelper.print(TAG + " from network " + country);
        }
        if (TextUtils.isEmpty(country)){
            final Locale locale = Locale.getDefault();
            country = locale.getCountry();
            if (!TextUtils.isEmpty(country))
                if (PRINT_LOG)
                    TraceHelper.print(TAG + " locale " + country);
        }
        // e.g. "ru" from the SIM becomes "RU"; Locale.US keeps upper-casing independent of the
        // device language, and an empty result is returned as null.
        if (!TextUtils.isEmpty(country)) {
            country = country.toUpperCase(Locale.US);
        } else {
            country = null;
        }
        return country;
    }

    public static void printUserCountry() {
        final TelephonyManager tm = (TelephonyManager)VCEngine.appInfo().getAppCtx().getSystemService(Context.TELEPHONY_SERVICE);
        TraceHelper.print("form sim " + tm.getSimCountryIso() + " form network " + tm.getNetworkCountryIso() + " form locale " + Locale.getDefault().getCountry());
    }

}
