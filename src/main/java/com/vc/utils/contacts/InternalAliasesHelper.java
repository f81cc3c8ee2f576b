/*
 * Turns contacts into two parallel arrays, aliases and display names, where names[i] belongs to
 * aliases[i]. Email addresses become EMAIL_PREFIX plus the address, and phone numbers are cut down
 * to their allowed characters behind PHONE_PREFIX. Numbers first pass through
 * ContactNormalizer.normalizeOrDropNumbers with the given locale.
 */
package com.vc.utils.contacts;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class InternalAliasesHelper {
    public static final char PHONE_PREFIX = '+';
    public static final String EMAIL_PREFIX = "#mailto:";
    /**
     * Only these characters survive in a number; '+' is not among them and is put back at the
     * front afterwards.
     */
    private static final char[] ALLOWED_CHARS = "0123456789#*".toCharArray();
    /**
     * Constant false, so the minimum-length check in toInternalPhoneNumberFormat never runs; if
     * enabled, the length would count the '+' prefix.
     */
    private static final boolean HARD_NUMBER_VALIDATION = false;
    private static final int HARD_NUMBER_VALIDATION_MIN_LENGTH = 7;

    /**
     * Keeps duplicate aliases, each paired with its own contact's name.
     */
    public static Pair<String[], String[]> createAliases(ArrayList<Contact> contacts, String locale) {
        return createAliases(contacts, locale, false);
    }

    public static Pair<String[], String[]> createAliases(ArrayList<Contact> contacts, String locale, boolean useOnlyUniqueAliases) {
        ContactNormalizer.normalizeOrDropNumbers(contacts, locale);

        ArrayList<String> aliasesArray = new ArrayList<>();
        ArrayList<String> namesArray = new ArrayList<>();

        for (Contact curContact : contacts) {
            String name = curContact.getDisplayName();
            HashSet<String> emails = curContact.getEmailList();
            HashSet<String> numbers = curContact.getPhoneNumberList();

            // An empty email throws IllegalStateException, while a number that filters down to
            // nothing is only skipped.
            for (String email : emails) {
                if (TextUtils.isEmpty(email)) {
                    throw new IllegalStateException("Empty data not allowed");
                }

                String alias = EMAIL_PREFIX + email;
                // With the flag set, the first contact to claim an alias keeps it and later
                // duplicates are dropped; contains scans every alias collected so far.
                if (useOnlyUniqueAliases) {
                    if (aliasesArray.contains(alias)) {
                        continue;
                    }
                }
                aliasesArray.add(alias);
                namesArray.add(name);
            }

            for (String number : numbers) {
                String alias = toInternalPhoneNumberFormat(number);
                if (TextUtils.isEmpty(alias)) {
                    continue;
                }
                if (useOnlyUniqueAliases) {
                    if (aliasesArray.contains(alias)) {
                        continue;
                    }
                }
                aliasesArray.add(alias);
                namesArray.add(name);
            }
        }

        String[] aliases = aliasesArray.toArray(new String[aliasesArray.size()]);
        String[] names = namesArray.toArray(new String[namesArray.size()]);
        return new Pair<>(aliases, names);
    }

    private static String toInternalPhoneNumberFormat(String number) {
        if (TextUtils.isEmpty(number)) {
            throw new IllegalStateException("Empty data number not allowed");
        }

        StringBuilder validPhoneNumber = new StringBuilder();
        char[] phoneNumberChars = number.toCharArray();

        // e.g. "+7 (495) 123-45-67" keeps 74951234567 and returns "+74951234567"; a number with no
        // allowed character returns "", which createAliases skips.
        for (char curPhoneChar : phoneNumberChars) {
            for (char curAllowedChar : ALLOWED_CHARS) {
                if (curPhoneChar == curAllowedChar) {
                    validPhoneNumber.append(curPhoneChar);
                    break;
                }
            }
        }
        if (validPhoneNumber.length() > 0) {
            validPhoneNumber.insert(0, PHONE_PREFIX);
        }

        String validatedPhoneNumber = validPhoneNumber.toString();
        if (HARD_NUMBER_VALIDATION
                && (validatedPhoneNumber.length() < HARD_NUMBER_VALIDATION_MIN_LENGTH)) {
            return "";
        }
        return validatedPhoneNumber;
    }
}
