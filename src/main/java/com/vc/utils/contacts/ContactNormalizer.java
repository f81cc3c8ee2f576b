/*
 * Normalizes phone numbers with libphonenumber and rewrites call and search strings. A contact's
 * numbers are deduplicated, parsed against a default region and kept only when valid, in
 * international format. A single number is returned in E.164 form, or as an empty string when it
 * can't be parsed or isn't valid. The other two helpers strip a leading call prefix and turn an
 * rtsp: address into a form whose slashes are percent-encoded.
 */
package com.vc.utils.contacts;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.vc.data.contacts.common.Contact;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactNormalizer {

    private static final String TAG = ContactNormalizer.class.getSimpleName();

    private static final String RTSP_PREFIX = "#rtsp:";
    private static final String RTSP_PREFIX_CUT = "rtsp:";
    private static final String SYMBOL_FOR_REGEX = "/";
    private static final String SYMBOL_FOR_REPLACEMENT = "%2f";

    private static final boolean PRINT_LOG = false;

    /**
     * Numbers up to this length pass through unchanged when short numbers are not dropped.
     */
    private static final int MIN_PHONE_NUMBER_LENGTH = 5;
    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();

    /**
     * Changes each contact in place; nothing is returned.
     */
    public static void normalizeOrDropNumbers(ArrayList<Contact> contacts, String defaultRegion) {
        for (Contact contact : contacts) {
            normalizeOrDropNumber(contact, defaultRegion);
        }
    }

    public static void normalizeOrDropNumber(Contact contact, String defaultRegion) {
        // Copying into a set removes exact duplicate strings before the contact's list is cleared,
        // and the original order is not kept.
        HashSet<String> phoneNumberList = new HashSet<>();

        phoneNumberList.addAll(contact.getPhoneNumberList());
        contact.clearPhones();
        for (String phoneNumberStr : phoneNumberList) {

            String formatedNumber = null;
            Phonenumber.PhoneNumber number = null;
            boolean isValidNumber = false;
            try {
                number = PHONE_UTIL.parse(phoneNumberStr, defaultRegion);
            } catch (NumberParseException e) {
                AppLogger.e(TAG, "not a number");
            }

            // A number that fails to parse or is not valid for its region is dropped from the
            // contact.
            if (number != null) {
                isValidNumber = PHONE_UTIL.isValidNumber(number);
                if (isValidNumber) {
                    formatedNumber = PHONE_UTIL.format(number,
                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                }
            }

            if (formatedNumber != null) {
                contact.addPhoneNumber(formatedNumber);
            }
        }
    }

    public static String normalizeOrDropPhoneNumber(String phoneNumberStr,
                                                    String defaultRegion, boolean dropShortNumbers) {

        // With dropShortNumbers false, "12345" has length 5 and is returned as typed; "123456"
        // goes on to be parsed.
        if (!dropShortNumbers) {
            if (phoneNumberStr.length() <= MIN_PHONE_NUMBER_LENGTH) {
                return phoneNumberStr;
            }
        }

        Phonenumber.PhoneNumber number = null;
        try {
            number = PHONE_UTIL.parse(phoneNumberStr, defaultRegion);
        } catch (NumberParseException e) {
            AppLogger.e(TAG, "not a number");
        }

        if (number != null) {
            boolean isValidNumber = PHONE_UTIL.isValidNumber(number);
            if (isValidNumber) {
                // E.164 has a plus sign and digits only; for region "US", a valid national number
                // comes back as "+1" followed by its digits.
                return PHONE_UTIL.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            } else {
                return "";
            }
        }
        // Reached when parsing threw, so empty means unusable here just as for an invalid number.
        return "";
    }

    public static String normalizeOrDropPhoneNumber(String phoneNumberStr,
                                                    String defaultRegion) {
        // Short numbers get no special case here, so they must be valid to survive.
        return normalizeOrDropPhoneNumber(phoneNumberStr, defaultRegion, true);
    }

    /**
     * The rest is trimmed only when the prefix matched; otherwise callId comes back exactly as
     * given.
     */
    public static String trimCallPrefix(String prefix, String callId){
        String result = callId;
        if(callId.startsWith(prefix)){
            result = callId.substring(prefix.length()).trim();
        }
        return result;
    }

    public static String mapSearchInputIfNeed(String input) {
        if (input.startsWith(RTSP_PREFIX_CUT)) {
            input = input.replace(RTSP_PREFIX_CUT, RTSP_PREFIX);
        }
        if (input.startsWith(RTSP_PREFIX) && input.contains(SYMBOL_FOR_REGEX)) {
            // The first "//" is removed before the remaining slashes are encoded, so the scheme's
            // slashes are not turned into "%2f%2f".
            input = input.replaceFirst("//", "");
            input = input.replaceAll(SYMBOL_FOR_REGEX, SYMBOL_FOR_REPLACEMENT);
        }
        return input;
    }
}
