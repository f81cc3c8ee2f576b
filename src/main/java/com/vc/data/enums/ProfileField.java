/*
 * Maps profile fields to the lowercase keys given in their constructors, and turns a
 * comma-separated list of those keys into a set of fields. toString returns the key, so getField
 * and parseFieldsSet both match on it.
 */
package com.vc.data.enums;

import java.util.HashSet;
import java.util.Set;

public enum ProfileField {
    DISPLAY_NAME("displayname"),
    NAME("firstname"),
    LAST_NAME("lastname"),
    ORGANIZATION("company"),
    PHONE("phone");

    private String value;

    ProfileField(String str) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Illegal value " + str);
        }
        value = str;
    }

    /**
     * The match is exact and case-sensitive on the key, and null is returned rather than a
     * default, so "Phone" gives null.
     */
    public static ProfileField getField(String str) {
        ProfileField[] values = values();
        for (ProfileField value : values) {
            if (value.toString().equals(str)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Unknown and empty entries are skipped and duplicates collapse, so "phone, company,,x" yields
     * {PHONE, ORGANIZATION}; null or empty input gives an empty set, never null.
     */
    public static Set<ProfileField> parseFieldsSet(String str) {
        Set<ProfileField> resultSet = new HashSet<ProfileField>();

        if (str != null && str.length() > 0) {
            String[] fieldsStrArr = str.split(",");
            if (fieldsStrArr != null) {
                for (String fieldStr : fieldsStrArr) {
                    if (fieldStr != null && fieldStr.length() > 0) {
                        ProfileField field = getField(fieldStr.trim());
                        if (field != null) {
                            resultSet.add(field);
                        }
                    }
                }
            }
        }
        return resultSet;
    }

    @Override
    public String toString() {
        return value;
    }
}
