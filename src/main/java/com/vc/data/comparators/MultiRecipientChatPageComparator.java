/*
 * Orders group chat pages by ascending date and throws IllegalArgumentException if either page is
 * not a group.
 */
package com.vc.data.comparators;

import com.vc.data.chat.ChatPage;

import java.util.Comparator;

public class MultiRecipientChatPageComparator implements Comparator<ChatPage> {

	@Override
	public int compare(ChatPage c1, ChatPage c2) {
		if(!c1.isGroup) throw new IllegalArgumentException();
		if(!c2.isGroup) throw new IllegalArgumentException();
		
		Long c1Date = c1.getDate();
		Long c2Date = c2.getDate();
		return c1Date.compareTo(c2Date);
	}

}
