/*
 * Parses a link of the form peerid, peerid&action or peerid&action&param into an action and a
 * target string, returned as an android.util.Pair. The address-book and ban actions, and every
 * three-part link, are recognised only when isWebRTC is true.
 */
package com.vc.data.enums;

import android.util.Pair;

public enum WebActions {
    CHAT, CALL, HISTORY, UNKNOWN, CONFERENCE, ADD_TO_AB, REMOVE_FROM_AB, BAN, UNBAN,
    BAN_ABUSE, PROFILE;

    /**
     * Returned for every unrecognised link, so no new Pair is built when parsing fails.
     */
    private static final Pair<WebActions, String> UNKNOWN_ACTION = new Pair<WebActions, String>(UNKNOWN, "");

    /**
     * Accepts "peerid", "peerid&action" or "peerid&action&param". A link without '&' is a CALL to
     * the whole trimmed string. Null, blank or unrecognised links return the shared UNKNOWN_ACTION
     * with an empty string.
     */
    public static Pair<WebActions, String> getWebActionCommand(String inLink, boolean isWebRTC) {
        Pair<WebActions, String> resultLink = UNKNOWN_ACTION;
        if (inLink != null) {
            inLink = inLink.trim();
            if (inLink.length() != 0) {
                if (!inLink.contains("&")) {
                    resultLink = new Pair<WebActions, String>(CALL, inLink);
                }
                else {
                    // split drops trailing empty strings, so "id&" gives one element and matches
                    // neither branch, which returns UNKNOWN. "&x" fails the non-empty check, and
                    // four or more parts are not handled.
                    String[] params = inLink.split("&");
                    if (params.length == 2 && params[0] != null && params[1] != null && params[0].length() > 0
                            && params[1].length() > 0) {
                        String peerid = params[0];
                        String action = params[1];
                        // A multi-conference link prefixes the peer id with backslash, c,
                        // backslash, so "room1&conftype=multi" gives CONFERENCE with that prefix
                        // before room1.
                        if (action.equals("conftype=multi")) {
                            resultLink = new Pair<WebActions, String>(CONFERENCE, "\\c\\" + peerid);
                        }
                        else if (action.equals("conftype=hotquery")) {
                            resultLink = new Pair<WebActions, String>(CALL, peerid);
                        }
                        else if (action.equals("do=chat")) {
                            resultLink = new Pair<WebActions, String>(CHAT, peerid);
                        }
                        else if (action.equals("do=history")) {
                            resultLink = new Pair<WebActions, String>(HISTORY, peerid);
                        }
                        else if (action.equals("do=profile")) {
                            resultLink = new Pair<WebActions, String>(PROFILE, peerid);
                        }
                        else if (isWebRTC) {
                            if (action.equals("do=add_to_addressbook")) {
                                resultLink = new Pair<WebActions, String>(ADD_TO_AB, peerid);
                            }
                            else if (action.equals("do=remove_from_addressbook")) {
                                resultLink = new Pair<WebActions, String>(REMOVE_FROM_AB, peerid);
                            }
                            else if (action.equals("do=ban")) {
                                resultLink = new Pair<WebActions, String>(BAN, peerid);
                            }
                            else if (action.equals("do=unban")) {
                                resultLink = new Pair<WebActions, String>(UNBAN, peerid);
                            }
                        }
                    }
                    else if (isWebRTC && params.length == 3 && params[0] != null && params[1] != null && params[2] != null
                            && params[0].length() > 0 && params[1].length() > 0 && params[2].length() > 0) {
                        String peerid = params[0];
                        String action = params[1];
                        String actionParam1 = params[2];
                        if (action.equals("do=ban") && actionParam1.equals("abuse=1")) {
                            resultLink = new Pair<WebActions, String>(BAN_ABUSE, peerid);
                        }
                        else if (action.equals("do=add_to_addressbook")) {
                            resultLink = new Pair<WebActions, String>(ADD_TO_AB, peerid);
                        }
                    }
                }
            }
        }
        return resultLink;
    }
}
