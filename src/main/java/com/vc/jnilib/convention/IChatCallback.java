/*
 * Declares the chat-side callback contract: incoming messages in a flat peer/kind/text/timestamp
 * form or as one ChatV2MessageJni, record and message requests, slide-show play and stop, and
 * file-transfer events keyed by ChatV2MessageJni.MessageId.
 */
package com.vc.jnilib.convention;

import com.vc.jnilib.data.ChatV2MessageJni;

/**
 * Interface for chat callbacks invoked from native code.
 */
public interface IChatCallback {

	String REG_TAG = "com.trueconf.videochat.VSJActivityChatHelper";

	/**
	 * This is the only method here with a return value, so its int answer goes back to the caller.
	 */
	int GetVideoRecordState(String fromId);
	void OnChatMessageReceived(String peerId, String kind, String text, long timestamp);
	void OnChatMessageReceived(ChatV2MessageJni message);
	/*
	 *	REQUESTS
	 */
	void OnRecordRequestReceived(String peer);
	void OnChatMessageRequest(final String peerId);
	void OnChatGroupMessageRequest();

	void OnSlideShowPlay(String peerId, String slideShowId, String filename, String slideUri, int page, int pages, int width, int height);
	void OnSlideShowStop(String slideShowId);

	/*
	 *	FILE TRANSFER
	 */
	void OnFileMessageSent(ChatV2MessageJni message, ChatV2MessageJni.MessageId serverMsgId);
	void OnFileDownloadStarted(ChatV2MessageJni.MessageId messageId, String fileId, String name);
	void OnChatFileTransferStatusUpdate(ChatV2MessageJni.MessageId messageId, int rcvdchunks, int maxchunks, boolean isForced);

}
