package com.vc.utils.network;

/**
 * One name=value parameter of a URL query.
 */
public class UrlPair {

    private static final String NAME_VALUE_SEPARATOR = "=";

    private final String mName;
    private final String mValue;

    private UrlPair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public static UrlPair createUrlPair(String name, String value) {
        return new UrlPair(name, value);
    }

    /**
     * Splits "name=value" at the first '='. Text without '=' or with an empty name gives a pair
     * that is not valid.
     */
    public static UrlPair convertToUrlPair(String param) {
        int index = param.indexOf(NAME_VALUE_SEPARATOR);
        if (index <= 0) {
            return new UrlPair(null, null);
        }
        return new UrlPair(param.substring(0, index), param.substring(index + 1));
    }

    public boolean isValid() {
        return mName != null;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
