/*
 * Sends chat content through the JniChatManager singleton: text, replies, edits, forwards and
 * files. Text, reply, edit and forward calls go straight to the manager on the calling thread.
 * File sends are queued on one single-thread executor, so files go out one after another after any
 * comment text has already been handed over. Each file passes through sendFile, which chooses a
 * compressed image, an uncompressed image or a plain file, and first copies files that lie outside
 * the chat directory. Apart from sendTxtMessage and the public sendCompressImage, the public send
 * methods do nothing unless ChatManagerHelper reports the new chat API.
 */
package com.vc.jnilib.chat;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.vc.data.ImageData;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.gui.logic.view.ImageCompressor;
import com.vc.gui.logic.view.ImageContract;
import com.vc.utils.FileManager;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MessageSender implements ChatMessageSender {
	private static final String TAG = "MessageSender";
	private static MessageSender instance;
	/**
	 * One worker thread handles every file send of this sender, so file messages keep their
	 * submission order and never run at the same time as each other.
	 */
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	public static MessageSender getInstance() {
		if (instance == null) {
			synchronized (MessageSender.class) {
				instance = new MessageSender();
			}
		}
		return instance;
	}

	/***
	 * Отправка текствого сообщения
	 * @param toChatId
	 * @param txt
	 * @param isGroup
	 */
	@Override
	public void sendTxtMessage(@NonNull String toChatId, @NonNull String txt, boolean isGroup) {
		// The log records only whether the text is non-empty, never the text itself.
		AppLogger.i(TAG, "sendTxtMessage to chat id:" + toChatId + ", is group:" + isGroup + ", with text:"+!txt.isEmpty());
		// Text made only of whitespace, such as "  ", is dropped without sending.
		if (txt.trim().isEmpty()){
			TraceHelper.printTraceMethodName("text is empty");
			return;
		}
		String peerId = "";

		// Under the new API the message always goes to the chat id. The peer id is looked up only
		// for one-to-one chats, and groups send an empty peer id.
		if (ChatManagerHelper.isNewChatApi()) {
			if (!isGroup){
				peerId = ChatManagerHelper.getPeerIdByChatId(toChatId);
			}
			JniChatManager.GetInstance().SendMessage(toChatId, txt, peerId);
		} else {
			// Old API: group chat id goes in the last argument, p2p id in the first
			peerId = isGroup ? toChatId : "";
			toChatId = !isGroup ? toChatId : "";
			JniChatManager.GetInstance().SendMessage(toChatId, txt, peerId);
		}
	}

	@Override
	public void replyToMessage(JniChatItem item, String txt) {
		AppLogger.i(TAG, "replyToMessage, to chat id:" + item.chatId + ", item id:"+item.id);
		// Only an exactly empty string is rejected, so unlike sendTxtMessage a reply of only
		// whitespace is sent.
		if (txt.isEmpty()){
			AppLogger.i(TAG, "reply text is empty");
			return;
		}
		// The original item's text is passed along with the reply. The peer id comes from the item
		// only for a P2P chat and is empty otherwise. Under the old API nothing is sent.
		if (ChatManagerHelper.isNewChatApi()){
			JniChatManager.GetInstance().ReplyToMessage(
					item.chatId,
					item.id,
					txt,
					item.text,
					ChatManagerHelper.isP2PChat(item.chatId) ? ChatManagerHelper.getPeerIdByP2PChatItem(item) : "");
		}
	}

	@Override
	public void editMessage(JniChatItem item, String txt) {
		AppLogger.i(TAG, "editMessage chat id:" + item.id);
		// There is no empty-text check here, and the peer id is always taken from the item,
		// whether or not the chat is P2P.
		if (ChatManagerHelper.isNewChatApi()){
			String peer = ChatManagerHelper.getPeerIdByP2PChatItem(item);
			JniChatManager.GetInstance().EditMessage(item.chatId, item.id, txt, peer);
		}
	}

	@Override
	public void sendForwardMessages(String toChatId, List<JniChatItem> items, String txt, String peerId) {
		AppLogger.i(TAG, "sendForwardMessages to chat id:" + toChatId + ", items count:" + items.size()+ ", with text:"+!txt.isEmpty());
		if (ChatManagerHelper.isNewChatApi()){
			if (toChatId.isEmpty()){
				AppLogger.i(TAG, "chat id is empty!");
				return;
			}
			for (JniChatItem item : items){
				// Each item is read again from the manager by chat id and item id, and that
				// returned item, not the passed object, is the one forwarded.
				JniChatItem originItem = JniChatManager.GetInstance().GetItem(item.chatId, item.id);
				JniChatManager.GetInstance().SendForwardMessage(toChatId, originItem, peerId);
			}
			// The accompanying text goes after all forwards as a separate message. The target
			// counts as a group whenever ChatManagerHelper says it isn't P2P.
			if (!txt.isEmpty())
				sendTxtMessage(toChatId, txt, !ChatManagerHelper.isP2PChat(toChatId));
		}
	}

	@Override
	public void sendFileMessages(String toChatId, String msdId, ArrayList<TCFileEntry> fileEntries, String commentTxt, boolean compress) {
		AppLogger.i(TAG, "sendFileMessages to chat id:" + toChatId + ", files count:" + fileEntries.size()+ ", with text:"+!commentTxt.isEmpty());
		if (ChatManagerHelper.isNewChatApi()) {
			if (toChatId.isEmpty()){
				AppLogger.i(TAG, "chat id is empty!");
				return;
			}
			// The comment is sent on the calling thread before the files are queued, so the
			// manager receives it before any file.
			if (!commentTxt.trim().isEmpty()){
				sendTxtMessage(toChatId, commentTxt, !ChatManagerHelper.isP2PChat(toChatId));
			}

			// All files run in one task in list order, and this path never deletes a source file.
			sendExecutor.execute(() -> {
						for (TCFileEntry tcFileEntry : fileEntries) {
							sendFile(toChatId, tcFileEntry, compress, false);
						}
					}
			);
		}
	}

	@Override
	public void sendFileMessage(String toChatId, String msdId, TCFileEntry tcFileEntry,String commentTxt, boolean compress,boolean deleteOriginal) {
		if (ChatManagerHelper.isNewChatApi()) {
			AppLogger.i(TAG, "send file message to chat id:" + toChatId + ", msg id:"+msdId + ", file:"+ tcFileEntry.name + ", with text:"+!commentTxt.isEmpty());
			if (toChatId.isEmpty()) {
				AppLogger.i(TAG, "chat id is empty!");
				return;
			}
			if (!commentTxt.trim().isEmpty()) {
				sendTxtMessage(toChatId, commentTxt, !ChatManagerHelper.isP2PChat(toChatId));
			}
			// Only this single-file path can delete the source file after sending.
			sendExecutor.execute(() -> sendFile(toChatId, tcFileEntry, compress, deleteOriginal));
		}
	}

	private void sendFile(String toChatId, TCFileEntry tcFileEntry, boolean compress,boolean deleteOriginal) {
		// Only a TCMediaEntry marked as a photo counts as an image, and only if ImageContract
		// accepts its width-to-height ratio. Anything else is sent as a plain file.
		boolean isImage = tcFileEntry instanceof TCMediaEntry && ((TCMediaEntry) tcFileEntry).isPhoto;
		// A file whose path contains the chat directory's absolute path is used in place; any
		// other file is first copied by FileManager.
		boolean needCopy = !tcFileEntry.path.contains(FileManager.getINSTANCE().getChatDir().getAbsolutePath());
		if (isImage && !ImageContract.aspectRatioExceedsLimit(((TCMediaEntry) tcFileEntry).width, ((TCMediaEntry) tcFileEntry).height)) {
			if (compress) {
				sendCompressImage(toChatId, tcFileEntry);
			} else {
				sendImage(toChatId, tcFileEntry, needCopy);
			}
		} else {
			sendAsFile(toChatId, tcFileEntry, needCopy);
		}
		
		// Deletion runs on the executor thread after the send call returns, whichever branch ran.
		if (deleteOriginal){
			FileManager.getINSTANCE().deleteFile(tcFileEntry.path);
		}
	}

	private void sendImage(String toChatId, TCFileEntry tcFileEntry, boolean needCopy) {
		File file;
		if (needCopy) {
			file = FileManager.getINSTANCE().copyTcEntryFile(tcFileEntry, "");
		} else {
			file = new File(tcFileEntry.path);
		}

		// A failed copy (null) and a missing file both end in a warning, with nothing sent.
		if (file != null && file.exists()) {
			// The preview is made at 48 and then forced to exactly 48x48 with filtering, so a
			// non-square source is stretched. The message carries a fixed image/jpeg type and 0
			// for width and height.
			Bitmap preview = ImageCompressor.getScaleImagePreview(file, 48); // Get bitmap preview
			if (preview != null) {
				preview = Bitmap.createScaledBitmap(preview, 48, 48, true); // Scale to min size
			}
			JniChatManager.GetInstance().SendFileMessage(toChatId, file.getAbsolutePath(), ChatManagerHelper.getPeerIdByChatId(toChatId), "image/jpeg", preview, 0,0);
		} else {
			AppLogger.w(TAG, "Can't send, file not exists");
		}
	}

	private void sendAsFile(String toChatId, TCFileEntry tcFileEntry, boolean needCopy) {
		File file;
		if (needCopy) {
			file = FileManager.getINSTANCE().copyTcEntryFile(tcFileEntry, "");
		} else {
			file = new File(tcFileEntry.path);
		}

		if (file != null && file.exists()) {
			String filePath = file.getAbsolutePath();
			String peerId = ChatManagerHelper.getPeerIdByChatId(toChatId);
			// Plain files go with an empty MIME type, no preview and zero dimensions.
			JniChatManager.GetInstance().SendFileMessage(toChatId, filePath, peerId, "", null, 0,0);
		} else {
			AppLogger.w(TAG, "Can't send, file not exists");
		}
	}

	public void sendCompressImage(String toChatId, TCFileEntry tcFileEntry) {

		// If compression returns no data or no file, nothing is sent and nothing is logged.
		ImageData compressData = ImageCompressor.compressImage(tcFileEntry);
		if (compressData != null && compressData.file != null) {

			File srcFile = compressData.file; // File to send
			// Unlike sendImage, the preview is requested at 96 and not rescaled. The MIME type
			// comes from the compressed file's name, and the compressed width and height are
			// passed on.
			Bitmap preview = ImageCompressor.getScaleImagePreview(srcFile, 96); // Get bitmap preview
			String filePath = compressData.file.getAbsolutePath();
			String peerId = ChatManagerHelper.getPeerIdByChatId(toChatId);
			String mime = FileType.getFullMimeType(compressData.file.getName());
			JniChatManager.GetInstance().SendFileMessage(toChatId, filePath, peerId, mime, preview, compressData.width, compressData.height);
		}
	}

}
