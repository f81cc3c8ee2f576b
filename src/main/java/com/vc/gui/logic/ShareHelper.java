/*
 * Opens the system share sheet for a chat item. Text items are sent directly as text. Images,
 * videos and files are first resolved to a local file through FileManager's callback, then exposed
 * through a FileProvider content URI.
 */
package com.vc.gui.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.utils.FileManager;

import java.io.File;

public class ShareHelper {
    public static void shareMsg(Context context, JniChatItem item) {
        // Text needs no file lookup, so it goes out at once with the message text as EXTRA_TEXT.
        if (JniChatTypes.ItemType.ITText.equals(item.type)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, item.text);
            context.startActivity(share);
        } else {
            // The share happens inside the callback, so it may run after shareMsg has returned.
            // Nothing is shared when the callback reports no file.
            FileManager.getINSTANCE().getFile(item, localFileWrapper -> {
                File mediaPath = localFileWrapper.getFile();
                if (mediaPath != null) {
                    // A content URI from the fixed FileProvider authority lets the receiving app
                    // read the file without direct access to the path.
                    Uri contentUri = FileProvider.getUriForFile(context, "com.trueconf.videochat.fileprovider", mediaPath);
                    if (contentUri != null) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type comes from the item type. An item type not covered by
                        // these branches leaves the intent without a type.
                        if (JniChatTypes.ItemType.ITImage.equals(item.type)) {
                            shareIntent.setType("image/*");
                        } else if (JniChatTypes.ItemType.ITVideo.equals(item.type)) {
                            shareIntent.setType("video/*");
                        } else if (JniChatTypes.ItemType.ITFile.equals(item.type)) {
                            shareIntent.setType("application/*");
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        context.startActivity(shareIntent);
                    }
                }
            });
        }
    }
}
