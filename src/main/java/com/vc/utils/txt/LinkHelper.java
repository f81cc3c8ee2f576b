/*
 * Finds web addresses, e-mail addresses and phone numbers in chat text with Android's Patterns and
 * Linkify filters, and turns them into HTML anchors. findFirstLink is the single matcher.
 * getAllLinks calls it repeatedly, deleting each hit from a working copy, to collect distinct
 * matches. restructMessege uses those lists to rewrite a message, and getLinks packs the first
 * match of each kind into a ChatMsgLink. The remaining helpers build and recognize profile anchors
 * and extract the id they carry.
 */
package com.vc.utils.txt;

import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;

import com.vc.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHelper {
	private static final String TAG  = "LinkHelper";
	
	/**
	 * Holds the first link of each kind found in a message. email, phone and url are null when
	 * nothing matched, and file is never null because it falls back to "".
	 */
	public static final class ChatMsgLink {
		public final String email;
		public final String phone;
		public final String url;
		public final String file;

        public ChatMsgLink(String email, String phone, String url) {
			this.email = email;
			this.phone = phone;
			this.url = url;
			this.file = "";
		}


        public ChatMsgLink(String email, String phone, String url, String file) {
			this.email = email;
			this.phone = phone;
			this.url = url;
			this.file = file == null ? "" : file;
		}

        @Override
		public String toString() {
            return "ChatMsgLink [email=" + email + ", phone=" + phone
					+ ", url=" + url + ", file=" + file + "]";
		}
	}
	
	public static ChatMsgLink getLinks(String msgText) {
		// find all entities

        final String url   = findFirstLink(msgText, Patterns.WEB_URL,     Linkify.sUrlMatchFilter);
        final String email = findFirstLink(msgText, Patterns.EMAIL_ADDRESS, null);
		final String phone = findFirstLink(msgText, Patterns.PHONE,       Linkify.sPhoneNumberMatchFilter);
        // This is not a path: it is the message text after HTML rendering, linkified first when it
        // has no anchors.
        final String file  = findFileName(msgText);

        return new ChatMsgLink(email, phone, url, file);
	}

	// wraps web, e-mail and phone links of the message in HTML anchors
	public static String restructMessege(String msgText){
        String result = msgText;

        ArrayList<String> arrayUrl = getAllLinks(msgText, Patterns.WEB_URL, Linkify.sUrlMatchFilter);
		for (int i = 0 ; i < arrayUrl.size() ; i++){
			// URLs are removed from the scan copy before e-mails are searched, and e-mails before
			// phones. This keeps parts of an address from being found again as an e-mail or a
			// phone number.
			msgText = msgText.replace(arrayUrl.get(i),"");
		}

		ArrayList<String> arrayEmail = getAllLinks(msgText, Patterns.EMAIL_ADDRESS, null);
		for (int i = 0 ; i < arrayEmail.size() ; i++){
			msgText = msgText.replace(arrayEmail.get(i),"");
		}

		ArrayList<String> arrayPhone = getAllLinks(msgText, Patterns.PHONE, Linkify.sPhoneNumberMatchFilter);

		for(int i=0;i<arrayUrl.size();i++)
            result = result.replace(arrayUrl.get(i), newWebUrl(arrayUrl.get(i)));
		for(int i=0;i<arrayEmail.size();i++)
            result = result.replace(arrayEmail.get(i),newEmailUrl(arrayEmail.get(i)));
		for(int i=0;i<arrayPhone.size();i++)
            result = result.replace(arrayPhone.get(i),newTelUrl(arrayPhone.get(i)));

        return result;
	}

	/**
	 * Goes through a HashSet, so the original order of the list is not kept.
	 */
	public static ArrayList<String> removeDuplicates(ArrayList<String> list){
		ArrayList<String> tempList = new ArrayList<>();
		Set<String> set = new HashSet<>();
		set.addAll(list);
		tempList.addAll(set);

		return tempList;
	}

	private static ArrayList<String> getAllLinks(String str, Pattern pattern, Linkify.MatchFilter filter){
		ArrayList<String> result = new ArrayList<>();
		String tmpStr = str;

		String link = findFirstLink(str, pattern, filter);
		while (link != null) {
			result.add(link);
			// Pattern.quote makes the link match literally, since links can contain regex
			// characters such as '.' or '?'. Removing the hit lets the next search reach the
			// following match, and the loop stops once no accepted match remains.
			tmpStr = tmpStr.replaceFirst(Pattern.quote(link),"");
			link = findFirstLink(tmpStr, pattern, filter);
		}

		result = removeDuplicates(result);
		return result;
	}

	private static String newWebUrl(String url){
		String http = url.startsWith("http")?"":"http://";
        return "<a href=\""+http+url+"\">"+url+"</a>";
	}

	private static String newTelUrl(String url){
		return "<a href=\"tel:"+url+"\">"+url+"</a>";
	}

	private static String newEmailUrl(String url){
		return "<a href=\"mailto:"+url+"\">"+url+"</a>";
	}

	public static String newProfileUrl(String userId,String displayName){
		// Both values are HTML-escaped, and the "&do=profile" suffix is what hasProfileAction
		// looks for.
		return "<a href=\"trueconf:"+TextUtils.htmlEncode(userId)+"&do=profile\">"+TextUtils.htmlEncode(displayName)+"</a>";
	}

    private static String findFirstLink(String msgText, Pattern pattern, Linkify.MatchFilter filter) {
    	Matcher m = pattern.matcher(msgText);
    	
    	while (m.find()) {
	    	int start = m.start();
	    	int end = m.end();
	    	
	    	// A match rejected by the filter does not end the search: the matcher moves on to the
	    	// next candidate.
	    	if (filter == null || filter.acceptMatch(msgText, start, end))
                return m.group(0);
    	}
    	
    	return null;
	}
    private static String findFileName(String msgText) {
        String result = "";

        // Newlines become <br> so that Html.fromHtml keeps the line breaks.
        msgText = msgText.replaceAll("\\n", "<br>");

        if(!msgText.contains("<a href"))
            result = String.valueOf(Html.fromHtml(restructMessege(msgText)));
        else
            result = String.valueOf(Html.fromHtml(msgText));

        return result;
    }

    private static String findShareContact(String msgText) {
        msgText = msgText.replaceAll("\\n", "<br>");

        return msgText;
    }

	public static boolean hasProfileAction(String msgText){
		// Matches the suffix that newProfileUrl writes, including the closing quote and '>'.
		return msgText.contains("&do=profile\">");
	}

	public static String getShareContact(String str){
		String tpmStr = "";
		String trueconf = "trueconf:";
		if(str.contains(trueconf)){
			try {
				tpmStr = str.replace(trueconf,"");
				// The id runs from the removed scheme prefix to the first '&', so
				// "trueconf:alice&do=profile" gives "alice". Without an '&', indexOf returns -1,
				// substring throws, and "" is returned.
				tpmStr = tpmStr.substring(0, tpmStr.indexOf("&"));
			}catch (Exception e){
                AppLogger.w(TAG, e.getMessage());
                tpmStr = "";
			}
		}
		return tpmStr;
	}

	public static boolean isValidWebUrl(String content){
		Pattern p = Patterns.WEB_URL;
		// The text is lowercased and must match as a whole, unlike findFirstLink, which accepts a
		// match anywhere in the text.
		Matcher m = p.matcher(content.toLowerCase());
		return m.matches();
	}
}
