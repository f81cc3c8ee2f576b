/*
 * Implements the clipboard operations of CompClipboardManager with the API level 11
 * ClipboardManager and ClipData classes. setText replaces the primary clip with a single
 * plain-text item, and getText reads text back from the primary clip.
 */
package com.vc.utils.txt;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

@TargetApi(11)
public class ClipboardManager11 extends CompClipboardManager {

	@Override
	public void setText(Context ctx, CharSequence label, CharSequence text) {
		
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	@Override
	public String getText(Context ctx) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboard.getPrimaryClip();
		
		// A missing clip, an empty clip or an item without text all yield null.
		if (clipData == null) return null;
		
		if (clipData.getItemCount() > 0) {
			// Takes the last item, so with several items only the final one's text is returned.
			ClipData.Item item = clipData.getItemAt(clipData.getItemCount() - 1);
			return item.getText() != null ? item.getText().toString() : null;
		} else return null;
	}
}
