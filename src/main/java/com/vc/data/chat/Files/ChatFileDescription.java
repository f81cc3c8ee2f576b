/*
 * Builds an immutable description of a chat file from a native chat item, whose extInfo must be a
 * JniFileInfo, and derives from it the file type, a cache key and an extension for naming the
 * local copy. getLocalName returns the empty string until genLocalName has run.
 */
package com.vc.data.chat.Files;

import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniFileInfo;

public class ChatFileDescription {
    public final String id; //JniChatItem chatItem.id
    public final String chatId;//JniChatItem chatItem.chatId
    public final JniFileInfo jniFileInfo;
    public final FileType.Type fType;
    private final String  hash;
    private final String  fileMime;
    public final String url;
    public final String name;
    private String localName = "";

    public ChatFileDescription(JniChatItem jniChatItem){
        this.id = jniChatItem.id;
        this.chatId = jniChatItem.chatId;
        jniFileInfo = (JniFileInfo) jniChatItem.extInfo;
        url = jniFileInfo.url;
        name = jniFileInfo.name;
        fType = FileType.determineTypeByExtension(FileType.getExtension(name));
        // Cache key: the native hash, or when that is empty the absolute hash code of the url, so
        // items with the same url share one local name.
        hash = !jniFileInfo.hash.isEmpty() ? jniFileInfo.hash : String.valueOf(Math.abs(url.hashCode()));
        // Falls back to the text after the last dot of the name, so "report.pdf" gives "pdf"; a
        // name with no dot gives the whole name, because lastIndexOf returns -1 and the substring
        // starts at 0.
        fileMime = !jniFileInfo.mime.isEmpty() ? jniFileInfo.mime : name.substring(name.lastIndexOf(".")+1);
    }

    /**
     * Takes the part after the last slash of the mime: hash "abc" with mime "image/png" gives
     * "abc.png", or "abc_preview_.png" for a preview. The result is kept for getLocalName.
     */
    public String genLocalName(boolean isPreview) {
        String fileExt = "";
        if(fileMime.contains("/") && fileMime.lastIndexOf("/")<fileMime.length()+1) {
            fileExt = fileMime.substring(fileMime.lastIndexOf("/") + 1);
        }else
            fileExt = fileMime;
        localName = isPreview ? hash.concat("_preview_").concat(".").concat(fileExt) : hash.concat(".").concat(fileExt);
        return localName;
    }

    public String getLocalName() {return localName;}
}
