/*
 * Applies regular expressions to strings, returning null or false when there is no match or the
 * pattern is invalid, instead of throwing.
 */
package com.vc.utils;

import com.vc.utils.log.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexHelper {

    /**
     * @return first group of matching pattern, or null if there is no match
     */
    public static String getFirstMatchIfExist(String text, String patternStr) {
        // The pattern is compiled again on every call. find searches for the first match anywhere
        // in the text, not only at its start.
        try {
            Pattern MY_PATTERN = Pattern.compile(patternStr);
            Matcher m = MY_PATTERN.matcher(text);
            if (!m.find()) {
                return null;
            }
            // A pattern with no capturing group makes this throw, and the catch below turns that
            // into null; a group that did not take part in the match also gives null.
            return m.group(1);
        } catch (Exception e) {
            AppLogger.printStackTraceI(e);
            return null;
        }
    }

    /**
     * String.matches needs the whole string to match; an invalid pattern gives false after its
     * stack trace is printed.
     */
    public static boolean isMatches(String str, String regexpPattern){
        boolean res = false;

        try{
            res = str.matches(regexpPattern);
        }
        catch (PatternSyntaxException e){
            e.printStackTrace();
        }

        return res;

    }
}
