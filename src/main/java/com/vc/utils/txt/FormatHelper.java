/*
 * Gathers small text helpers: resource formatting with arguments, expand/collapse labels framed by
 * "--" or "++" markers, truncation to a length, underlining, and integer parsing with a fallback.
 */
package com.vc.utils.txt;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class FormatHelper {

	public static String format(Context context, int formatterId, Object... args) {
		return context.getString(formatterId, args);
	}
	
	private static final String MINUS_MINUS_START = "--  ";
	private static final String MINUS_MINUS_END   = "  --";
	private static final Object PLUS_PLUS_START   = "++  ";
	private static final Object PLUS_PLUS_END     = "  ++";
	
	/**
	 * The resource must take two arguments: an opened section is framed with the minus markers and
	 * a closed one with the plus markers.
	 */
	public static String formatPseudographicsOpener(Context context, int rid, boolean opened) {
		return opened
				? context.getString(rid, MINUS_MINUS_START, MINUS_MINUS_END)
				: context.getString(rid, PLUS_PLUS_START,   PLUS_PLUS_END);
	}
	
	/**
	 * Unlike the single-resource form, this uses rid1 when opened and rid2 when closed.
	 */
	public static String formatPseudographicsOpener(Context context, int rid1, int rid2, boolean opened) {
		return opened
				? context.getString(rid1, MINUS_MINUS_START, MINUS_MINUS_END)
				: context.getString(rid2, PLUS_PLUS_START,   PLUS_PLUS_END);
	}
		
	public static String cropText(String text, int count, boolean add_ellipsize) {
		
		// A count of zero or less turns cropping off. Otherwise "abcdef" with count 4 gives
		// "abcd", or "abcd..." with add_ellipsize, so the result can be three characters longer
		// than count.
		if (count <= 0) return text;
		
		if (text.length() <= count) return text;
		
		String res = text.substring(0, count);
		if (add_ellipsize) res += "...";
		
		return res;
	}

	public static SpannableString getUnderlingString(String data){
		 SpannableString content = new SpannableString(data);
		 // The span runs from 0 to the string's length, underlining the whole text.
		 content.setSpan(new UnderlineSpan(), 0, data.length(), 0);		 
		 return content;
    }
	
	private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    public static final int parseIntSafe(String s, int default_value) {
        // Integer.parseInt also throws NumberFormatException for null, so null input returns
        // default_value too.
        try { return Integer.parseInt(s); } catch(NumberFormatException e) {}
        return default_value;
    }
}
