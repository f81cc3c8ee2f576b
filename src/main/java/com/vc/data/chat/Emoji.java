package com.vc.data.chat;

/**
 * The smiles offered in the emoji panel, in panel order.
 */
public class Emoji {
    /**
     * Code points of the smiles: smile, sad, lol, kiss, love, razz, wink, cry, angry, indecisive,
     * neutral, trouble, nerd, surprised, sing, headphones, rose, girl, devil, angel, vampire, buzz,
     * like, glasses, skeptic.
     */
    public static final int[] dataChars = {
            128578, 128577, 128514, 128516, 128525, 128539, 128521, 128546, 128544, 129325,
            128528, 128543, 129299, 128559, 127926, 127911, 127801, 128103, 128520, 128519,
            129499, 9889, 128077, 128526, 129320
    };

    /**
     * The same smiles as text, as they are put into a message.
     */
    public static final String[] emojiSecret = new String[dataChars.length];

    static {
        for (int i = 0; i < dataChars.length; i++) {
            emojiSecret[i] = new String(Character.toChars(dataChars[i]));
        }
    }
}
