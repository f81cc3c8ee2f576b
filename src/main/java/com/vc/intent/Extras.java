/*
 * Renders the extras of an Intent or a Bundle as one readable string. The Intent overload unwraps
 * the extras Bundle and delegates to the Bundle overload. That overload walks the keys and asks
 * getValueText for each value's text, cut to a fixed length.
 */
package com.vc.intent;

import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

public class Extras {
    private static final int MAX_EXTRA_TEXT_LENGTH = 50;


    public static String getAllExtras(Intent intent){
        // A null Intent, or an Intent with no extras Bundle, yields null rather than an empty
        // list.
        if (intent==null) return null;
        Bundle extras = intent.getExtras();
        return getAllExtras(extras);
    }


    public static String getAllExtras(Bundle bundle){
        if (bundle==null) return null;

        Set<String> extrasKeySet = bundle.keySet();
        if (extrasKeySet==null) return null;

        String [] extrasKeys = extrasKeySet.toArray(new String[extrasKeySet.size()]);
        if (extrasKeys==null) return null;

        final String EXTRA_SEPARATOR = ", Extra [";
        final String EXTRA_NAME_VALUE_SEPARATOR = " : ";
        final String EXTRA_SUFFIX = "]";

        StringBuilder result = new StringBuilder();
        result.append("[");

        String extraString;
        String key;

        // With keys a=1 and b=2 the result is [Extra [a : 1], Extra [b : 2]], and an empty Bundle
        // gives []; key order follows the Bundle's key set.
        if (extrasKeys.length>0){
            key = extrasKeys[0];
            extraString = getValueText(bundle, key);
            result.append("Extra [").append(key).append(EXTRA_NAME_VALUE_SEPARATOR).append(extraString).append(EXTRA_SUFFIX);

            for (int i=1; i<extrasKeys.length; i++){
                key = extrasKeys[i];
                extraString = getValueText(bundle, key);
                result.append(EXTRA_SEPARATOR).append(key).append(EXTRA_NAME_VALUE_SEPARATOR).append(extraString).append(EXTRA_SUFFIX);
            }
        }
        result.append("]");

        return result.toString();
    }

    private static String getValueText(Bundle bundle, String key) {
        String extraString;
        Object object = bundle.get(key);
        extraString = object!=null ? object.toString() : null;
        // Texts longer than 50 characters keep their first 50 characters plus "...", so a
        // 60-character value becomes 53 characters. A null value stays null and is appended as the
        // text null.
        extraString = extraString!=null && extraString.length()>MAX_EXTRA_TEXT_LENGTH ? extraString.substring(0, MAX_EXTRA_TEXT_LENGTH) + "..." : extraString;
        return extraString;
    }
}
