/*
 * Turns typed emoticon shortcuts in chat text into Unicode emoji, and lists the smile icons that
 * exist as drawables. A static initializer fills the shared smiles table of icon-key and shortcut
 * pairs. It copies into smilesUniqueIcons the first pair of each key whose ic_chat_smile_ drawable
 * resolves, and builds replaceOrder so that longer shortcuts are tried before shorter ones.
 * makeSmiles passes text to convertSmileToEmoji, which walks replaceOrder and asks getEmojiUnicode
 * for each replacement, while iconsSize and getSmileIconId read smilesUniqueIcons by position. All
 * three tables are filled once, on first use of the class, and are only read afterwards.
 */
package com.vc.data.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChatSmiles {
    /**
     * Log tag for the replace-order dump and the missing-drawable message.
     */
    private static final String TAG = ChatSmiles.class.getSimpleName();

    /**
     * Shortcut for the buzz icon. It is listed under set2_buzz twice in smiles, and the second
     * copy never matches because the first copy has already replaced every occurrence.
     */
    public static final String BUZZ = ":!:";

    /**
     * Icon key (first) to typed shortcut (second), in insertion order. A shortcut may occur under
     * several keys, such as ":-)" under set_smile and set2_smile, and replaceOrder decides which
     * entry acts on it.
     */
    private static final ArrayList<Pair<String, String>> smiles = new ArrayList<>();
    /**
     * One pair per icon key, and only for keys whose drawable resource was found; its positions
     * are the ones getSmileIconId takes.
     */
    private static final ArrayList<Pair<String, String>> smilesUniqueIcons = new ArrayList<>();
    /**
     * Indices into smiles sorted by shortcut length, longest first, with ties kept in list order;
     * convertSmileToEmoji follows this order.
     */
    private static final int[] replaceOrder;

    static {
        // Each set_ entry is added before its set2_ twin, so when two shortcuts have equal length
        // the set_ entry is placed first in replaceOrder.
        smiles.add(new Pair<>("set_smile", ":-)"));
        smiles.add(new Pair<>("set_smile", ":)"));
        smiles.add(new Pair<>("set_smile", ":smile:"));
        smiles.add(new Pair<>("set_sad", ":-("));
        smiles.add(new Pair<>("set_sad", ":sad:"));
        smiles.add(new Pair<>("set_sad", ":("));
        smiles.add(new Pair<>("set_lol", ":-D"));
        smiles.add(new Pair<>("set_lol", ":D"));
        smiles.add(new Pair<>("set_lol", ":lol:"));
        smiles.add(new Pair<>("set_lol", ":-))"));
        smiles.add(new Pair<>("set_lol", ":))"));
        smiles.add(new Pair<>("set_kiss", ":-*"));
        smiles.add(new Pair<>("set_kiss", ":*"));
        smiles.add(new Pair<>("set_kiss", ":kiss:"));
        smiles.add(new Pair<>("set_love", ":in_love:"));
        smiles.add(new Pair<>("set_love", ":love:"));
        smiles.add(new Pair<>("set_razz", ":-p"));
        smiles.add(new Pair<>("set_razz", ":p"));
        smiles.add(new Pair<>("set_razz", ":-P"));
        smiles.add(new Pair<>("set_razz", ":P"));
        smiles.add(new Pair<>("set_razz", ":razz:"));
        smiles.add(new Pair<>("set_wink", ";-)"));
        smiles.add(new Pair<>("set_wink", ";)"));
        smiles.add(new Pair<>("set_wink", ":wink:"));
        smiles.add(new Pair<>("set_cry", ":'-("));
        smiles.add(new Pair<>("set_cry", ":'("));
        smiles.add(new Pair<>("set_cry", ":cry:"));
        smiles.add(new Pair<>("set_angry", ">:-["));
        smiles.add(new Pair<>("set_angry", ">:-("));
        smiles.add(new Pair<>("set_angry", ":angry:"));
        smiles.add(new Pair<>("set_indecisive", ":-["));
        smiles.add(new Pair<>("set_indecisive", ":["));
        smiles.add(new Pair<>("set_indecisive", ":shy:"));
        smiles.add(new Pair<>("set_neutral", ":-|"));
        smiles.add(new Pair<>("set_neutral", ":neutral:"));
        smiles.add(new Pair<>("set_neutral", ":|"));
        smiles.add(new Pair<>("set_trouble", "%-|"));
        smiles.add(new Pair<>("set_trouble", "%|"));
        smiles.add(new Pair<>("set_trouble", ":trouble:"));
        smiles.add(new Pair<>("set_nerd", "8-|"));
        smiles.add(new Pair<>("set_nerd", "8|"));
        smiles.add(new Pair<>("set_nerd", "B-|"));
        smiles.add(new Pair<>("set_nerd", "B|"));
        smiles.add(new Pair<>("set_nerd", ":nerd:"));
        smiles.add(new Pair<>("set_surpriset", ":surprise:"));
        smiles.add(new Pair<>("set_surpriset", "oO"));
        smiles.add(new Pair<>("set_surpriset", "\u043e_\u041e"));
        smiles.add(new Pair<>("set_sing", ":-O"));
        smiles.add(new Pair<>("set_sing", ":O"));
        smiles.add(new Pair<>("set_sing", ":sing:"));
        smiles.add(new Pair<>("set_headphones", "[:-)"));
        smiles.add(new Pair<>("set_headphones", "[:)"));
        smiles.add(new Pair<>("set_headphones", ":headphones:"));
        smiles.add(new Pair<>("set_rose", "@}->-"));
        smiles.add(new Pair<>("set_rose", "@}>-"));
        smiles.add(new Pair<>("set_rose", "@}->--"));
        smiles.add(new Pair<>("set_rose", "@}>--"));
        smiles.add(new Pair<>("set_rose", ":rose:"));
        smiles.add(new Pair<>("set_girl", "8:-)"));
        smiles.add(new Pair<>("set_girl", "8:)"));
        smiles.add(new Pair<>("set_girl", ":girl:"));
        smiles.add(new Pair<>("set_devil", "]:-)"));
        smiles.add(new Pair<>("set_devil", ":devil:"));
        smiles.add(new Pair<>("set_devil", "]:)"));
        smiles.add(new Pair<>("set_angel", "o:-)"));
        smiles.add(new Pair<>("set_angel", "o:)"));
        smiles.add(new Pair<>("set_angel", ":angel:"));
        smiles.add(new Pair<>("set_vampire", ":-E"));
        smiles.add(new Pair<>("set_vampire", ":E"));
        smiles.add(new Pair<>("set_vampire", ":vampire:"));
        smiles.add(new Pair<>("set2_buzz", BUZZ));
        smiles.add(new Pair<>("set2_buzz", ":buzz:"));
        smiles.add(new Pair<>("set_like", ":like:"));
        smiles.add(new Pair<>("set_like", ":+1:"));
        smiles.add(new Pair<>("set_like", ":thumbsup:"));
        smiles.add(new Pair<>("set_like", ":thumb:"));
        smiles.add(new Pair<>("set_glasses", "8-)"));
        smiles.add(new Pair<>("set_glasses", "B-)"));
        smiles.add(new Pair<>("set_glasses", "B)"));
        smiles.add(new Pair<>("set_glasses", ":cool:"));

        smiles.add(new Pair<>("set2_smile", ":-)"));
        smiles.add(new Pair<>("set2_smile", ":)"));
        smiles.add(new Pair<>("set2_smile", ":smile:"));
        smiles.add(new Pair<>("set2_lol", ":-D"));
        smiles.add(new Pair<>("set2_lol", ":D"));
        smiles.add(new Pair<>("set2_lol", ":lol:"));
        smiles.add(new Pair<>("set2_lol", ":-))"));
        smiles.add(new Pair<>("set2_lol", ":))"));
        smiles.add(new Pair<>("set2_razz", ":-p"));
        smiles.add(new Pair<>("set2_razz", ":p"));
        smiles.add(new Pair<>("set2_razz", ":-P"));
        smiles.add(new Pair<>("set2_razz", ":P"));
        smiles.add(new Pair<>("set2_razz", ":razz:"));
        smiles.add(new Pair<>("set2_wink", ";-)"));
        smiles.add(new Pair<>("set2_wink", ";)"));
        smiles.add(new Pair<>("set2_wink", ":wink:"));
        smiles.add(new Pair<>("set2_kiss", ":-*"));
        smiles.add(new Pair<>("set2_kiss", ":*"));
        smiles.add(new Pair<>("set2_kiss", ":kiss:"));
        smiles.add(new Pair<>("set2_love", ":in love:"));
        smiles.add(new Pair<>("set2_love", ":love:"));
        smiles.add(new Pair<>("set2_sad", ":-("));
        smiles.add(new Pair<>("set2_sad", ":("));
        smiles.add(new Pair<>("set2_sad", ":sad:"));
        smiles.add(new Pair<>("set2_cry", ":'-("));
        smiles.add(new Pair<>("set2_cry", ":'("));
        smiles.add(new Pair<>("set2_cry", ":cry:"));
        smiles.add(new Pair<>("set2_neutral", ":-|"));
        smiles.add(new Pair<>("set2_neutral", ":neutral:"));
        smiles.add(new Pair<>("set2_neutral", ":|"));
        smiles.add(new Pair<>("set2_indecisive", ":-["));
        smiles.add(new Pair<>("set2_indecisive", ":["));
        smiles.add(new Pair<>("set2_indecisive", ":shy:"));
        smiles.add(new Pair<>("set2_trouble", "%-|"));
        smiles.add(new Pair<>("set2_trouble", "%|"));
        smiles.add(new Pair<>("set2_trouble", ":trouble:"));
        smiles.add(new Pair<>("set2_spit", ":-'"));
        smiles.add(new Pair<>("set2_spit", ":'"));
        smiles.add(new Pair<>("set2_spit", ":spit:"));
        smiles.add(new Pair<>("set2_scream", "=-O"));
        smiles.add(new Pair<>("set2_scream", "=O"));
        smiles.add(new Pair<>("set2_scream", ":scream:"));
        smiles.add(new Pair<>("set2_sing", ":-O"));
        smiles.add(new Pair<>("set2_sing", ":O"));
        smiles.add(new Pair<>("set2_sing", ":sing:"));
        smiles.add(new Pair<>("set2_rose", "@}->-"));
        smiles.add(new Pair<>("set2_rose", "@}>-"));
        smiles.add(new Pair<>("set2_rose", "@}->--"));
        smiles.add(new Pair<>("set2_rose", "@}>--"));
        smiles.add(new Pair<>("set2_rose", ":rose:"));
        smiles.add(new Pair<>("set2_devil", "]:-)"));
        smiles.add(new Pair<>("set2_devil", "]:)"));
        smiles.add(new Pair<>("set2_devil", ":devil:"));
        smiles.add(new Pair<>("set2_angel", "o:-)"));
        smiles.add(new Pair<>("set2_angel", "o:)"));
        smiles.add(new Pair<>("set2_angel", ":angel:"));
        smiles.add(new Pair<>("set2_headphones", "[:-)"));
        smiles.add(new Pair<>("set2_headphones", "[:)"));
        smiles.add(new Pair<>("set2_headphones", ":headphones:"));
        smiles.add(new Pair<>("set2_nerd", "8-|"));
        smiles.add(new Pair<>("set2_nerd", "8|"));
        smiles.add(new Pair<>("set2_nerd", "B-|"));
        smiles.add(new Pair<>("set2_nerd", "B|"));
        smiles.add(new Pair<>("set2_nerd", ":nerd:"));
        smiles.add(new Pair<>("set2_girl", "8:-)"));
        smiles.add(new Pair<>("set2_girl", "8:)"));
        smiles.add(new Pair<>("set2_girl", ":girl:"));
        smiles.add(new Pair<>("set2_vampire", ":-E"));
        smiles.add(new Pair<>("set2_vampire", ":E"));
        smiles.add(new Pair<>("set2_vampire", ":vampire:"));
        smiles.add(new Pair<>("set2_buzz", BUZZ));
        smiles.add(new Pair<>("set2_buzz", ":buzz:"));
        // set_skeptic shares ":spit:" with set2_spit. set2_spit sits earlier in the list, so it is
        // ordered first, and both keys map to the same code point.
        smiles.add(new Pair<>("set_skeptic", ":spit:"));

        // Keys that already have an icon. A key is added only after its lookup succeeds, so a
        // failed lookup is tried again on that key's next pair.
        Set<String> smileIcons = new HashSet<>();

        for (int i = 0; i < smiles.size(); i++) {
            Pair<String, String> pair = smiles.get(i);
            // Dumps every pair while the engine config's isShowChatSmilesSet flag is on.
            if (VCEngine.getConfig().isShowChatSmilesSet) {
                AppLogger.e(i + "", pair.first + " = " + pair.second);
            }

            if (!smileIcons.contains(pair.first)) {
                int smileImg = 0;
                try {
                    // getIdentifier returns 0 when no such resource exists. Any exception here is
                    // swallowed and likewise leaves smileImg at 0.
                    Resources resources = VCEngine.appInfo().getAppCtx().getResources();
                    smileImg = resources.getIdentifier("drawable/ic_chat_smile_" + pair.first, null, VCEngine
                            .appInfo().getAppCtx().getPackageName());
                } catch (Exception ignore) {

                }
                // Only the first pair of a key with a resolved drawable enters smilesUniqueIcons.
                // For example (set_smile, ":-)") gets in, but (set_smile, ":)") does not.
                if (smileImg > 0) {
                    smileIcons.add(pair.first);
                    smilesUniqueIcons.add(pair);
                }
            }
        }

        // Selection sort by shortcut length: each pass picks the longest index not yet used, and
        // the strict > keeps the earliest index on ties. Longest-first matters because replacement
        // works on substrings. If ":-)" came first, ":-))" would become a smile emoji followed by
        // ")", while this order turns it into the lol emoji. The quadratic cost is paid once.
        replaceOrder = new int[smiles.size()];
        Set<Integer> expendedStrSet = new HashSet<>();
        for (int i = 0; i < replaceOrder.length; i++) {
            int maxLengh = 0;
            int index = 0;
            String maxStr = null;
            for (int j = 0; j < smiles.size(); j++) {
                Pair<String, String> pair = smiles.get(j);
                // Because maxLengh starts at 0, an empty shortcut can never be picked.
                if (!expendedStrSet.contains(j) && pair.second.length() > maxLengh) {
                    maxStr = pair.second;
                    maxLengh = maxStr.length();
                    index = j;
                }
            }
            if (VCEngine.getConfig().isShowChatSmilesSet) {
                AppLogger.e(TAG, "l = " + maxLengh + " i = " + i + " j = " + index + " set size = " + expendedStrSet.size() + " val = " + maxStr + " list size = " + smiles.size() + " arr size = " + replaceOrder.length);
            }
            // maxStr stays null only when every unused entry has an empty shortcut; the
            // initializer then throws, and loading of the class fails.
            if (maxStr != null) {
                expendedStrSet.add(index);
                replaceOrder[i] = index;
            } else {
                throw new IllegalStateException("Failed to determine replace order");
            }
        }
    }

    /**
     * Maps an icon key to a Unicode code point. Returns -1 for any key not listed.
     */
    private static int getEmojiUnicode(String smile) {
        // The set_ and set2_ forms of a key map to the same code point. Every key put into smiles
        // has a case here, so for the table built above -1 is never reached.
        switch (smile) {
            case "set_smile":
            case "set2_smile":
                return 128578;
            case "set_sad":
            case "set2_sad":
                return 128577;
            case "set_lol":
            case "set2_lol":
                return 128514;
            case "set_kiss":
            case "set2_kiss":
                return 128536;
            case "set_love":
            case "set2_love":
                return 128525;
            case "set_razz":
            case "set2_razz":
                return 128539;
            case "set_wink":
            case "set2_wink":
                return 128521;
            case "set_cry":
            case "set2_cry":
                return 128546;
            case "set_angry":
            case "set2_angry":
                return 128544;
            case "set_indecisive":
            case "set2_indecisive":
                return 129325;
            case "set_neutral":
            case "set2_neutral":
                return 128528;
            case "set_trouble":
            case "set2_trouble":
                return 128543;
            case "set_nerd":
            case "set2_nerd":
                return 129299;
            case "set_surpriset":
            case "set2_surpriset":
                return 128559;
            case "set_sing":
            case "set2_sing":
                return 127926;
            case "set_headphones":
            case "set2_headphones":
                return 127911;
            case "set_rose":
            case "set2_rose":
                return 127801;
            case "set_girl":
            case "set2_girl":
                return 128103;
            case "set_devil":
            case "set2_devil":
                return 128520;
            case "set_angel":
            case "set2_angel":
                return 128519;
            case "set_vampire":
            case "set2_vampire":
                return 129499;
            case "set_buzz":
            case "set2_buzz":
                return 9889;
            case "set_like":
            case "set2_like":
                return 128077;
            case "set_glasses":
            case "set2_glasses":
                return 128526;
            case "set2_scream":
                return 128561;
            case "set_skeptic":
            case "set2_spit":
                return 129320;
        }
        return -1;
    }

    /**
     * Replaces every occurrence of each shortcut, longest first, with its emoji; originTxt must be
     * non-null because contains is called on it. Example: in "hi :-))" the first match is ":-))"
     * (length 4) under set_lol. It becomes "hi " followed by that emoji, so the later ":-)" and
     * ":)" passes find nothing.
     */
    private static String convertSmileToEmoji(String originTxt) {
        for (int i = 0; i < smiles.size(); i++) {
            Pair<String, String> pair = smiles.get(replaceOrder[i]);
            String smile = pair.second;
            // The contains check only skips building a replacement for shortcuts absent from the
            // text; calling replace alone would give the same result.
            if (originTxt.contains(smile)) {
                String emojiStr = "";
                int unicode = getEmojiUnicode(pair.first);
                // A key without a code point (-1) deletes its shortcut from the text, because the
                // shortcut is replaced by an empty string.
                if (unicode > 0) {
                    // Character.toChars yields a surrogate pair for code points above 0xFFFF, so
                    // one emoji may take two chars.
                    emojiStr = new String(Character.toChars(unicode));
                }
                originTxt = originTxt.replace(smile, emojiStr);
            }
        }
        return originTxt;
    }

    /**
     * Returns originTxt with shortcuts replaced by emoji, as produced by convertSmileToEmoji.
     */
    public static String makeSmiles(String originTxt, Context ctx) {
        return convertSmileToEmoji(originTxt);

    }

    /**
     * Number of icon keys that resolved to a drawable at class load; valid positions for
     * getSmileIconId run from 0 to this count minus one.
     */
    public static int iconsSize() {
        return smilesUniqueIcons.size();
    }

    /**
     * position indexes Emoji.emojiSecret directly, not smilesUniqueIcons, so it is bounded by the
     * length of that array.
     */
    public static String getSmileIconText(int position) {
        return Emoji.emojiSecret[position];
    }

    /**
     * Resolves the drawable again through ctx for the key at position. A position outside
     * 0..iconsSize()-1 throws IndexOutOfBoundsException, because the list access sits outside the
     * try. Returns 0 when the resource is absent, and the log line is written only when
     * getIdentifier throws.
     */
    public static int getSmileIconId(Context ctx, int position) {
        int smile = 0;
        String file = smilesUniqueIcons.get(position).first;
        try {
            Resources resources = ctx.getResources();
            smile = resources.getIdentifier("drawable/ic_chat_smile_" + file, null, ctx.getPackageName());
        } catch (Exception ignore) {
            AppLogger.e(TAG, "not found image: " + file);
        }
        return smile;
    }
}
