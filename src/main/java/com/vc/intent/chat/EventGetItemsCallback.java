/*
 * Event payload holding its own copied list of chat items, built from either an array or a list.
 */
package com.vc.intent.chat;

import com.vc.jnilib.chat.JniChatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class EventGetItemsCallback {
	public final ArrayList<JniChatItem> items;

	public EventGetItemsCallback(JniChatItem[] chat_items) {
		items = new ArrayList<JniChatItem>(Arrays.asList(chat_items));
		// Only the array constructor reverses the order, so array input ends up reversed while a
		// list passed to the other constructor keeps its order.
		Collections.reverse(items);
	}
	
	public EventGetItemsCallback(ArrayList<JniChatItem> itemsArray) {
		items = new ArrayList<JniChatItem>(itemsArray);
	}
}
