/*
 * Bridges native chat callbacks into the app. Each method runs when the native layer calls it and
 * then forwards to a singleton, posts an EventBus event, or only writes a log line. New-style
 * messages and file-sent notices go to JniChatManager, and the plain-text variant becomes an
 * EventChatMessageReceived. GetVideoRecordState is the only method that returns a value, answering
 * synchronously from the stored preferences.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventChatMessageReceived;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.command.JniCommandManager;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

/**
 * Receives chat callbacks from the native layer. Messages go on to the chat manager, record
 * requests to the command manager, and the old-style text message is posted as an event.
 */
public class ChatCallback extends ContextWrapper implements IChatCallback {
    private static final String TAG = ChatCallback.class.getSimpleName();

    public ChatCallback(Context base) {
        super(base);
    }

    /**
     * Answers with the stored recording preference (its ordinal) for a request from fromId.
     */
    @Override
    public int GetVideoRecordState(String fromId) {
        // The enum ordinal is the value the native side receives, so reordering that enum's
        // constants changes the answer. fromId plays no part in it.
        return VCEngine.getManagers().getData().getPreferenceHolder().getAllowVideoRecordingType().ordinal();
    }

    @Override
    public void OnChatMessageReceived(String peerId, String kind, String text, long timestamp) {
        AppLogger.i(TAG, "OnChatMessageReceived from " + peerId + " kind " + kind);
        // peerId is passed twice, alongside the local user's id from MyProfile and the native
        // timestamp; receivers get it through the EventBus default instance.
        EventBus.getDefault().post(new EventChatMessageReceived(peerId, text, MyProfile.getMyId(), timestamp, peerId, false));
    }

    @Override
    public void OnChatMessageReceived(ChatV2MessageJni message) {
        // All handling of a new-style message, including storing it and raising events, is left to
        // JniChatManager.
        JniChatManager.GetInstance().OnChatMessageReceived(message);
    }

    @Override
    public void OnRecordRequestReceived(String peer) {
        JniCommandManager.GetInstance().OnRecordRequestReceived(peer);
    }

    /**
     * Requests, slide shows, download starts and transfer progress are only logged here; no other
     * work is done for them.
     */
    @Override
    public void OnChatMessageRequest(String peerId) {
        AppLogger.i(TAG, "OnChatMessageRequest " + peerId);
    }

    @Override
    public void OnChatGroupMessageRequest() {
        AppLogger.i(TAG, "OnChatGroupMessageRequest");
    }

    @Override
    public void OnSlideShowPlay(String peerId, String slideShowId, String filename, String slideUri, int page, int pages, int width, int height) {
        AppLogger.i(TAG, "OnSlideShowPlay " + slideShowId + " from " + peerId + " page " + page + "/" + pages);
    }

    @Override
    public void OnSlideShowStop(String slideShowId) {
        AppLogger.i(TAG, "OnSlideShowStop " + slideShowId);
    }

    @Override
    public void OnFileMessageSent(ChatV2MessageJni message, ChatV2MessageJni.MessageId serverMsgId) {
        // The changed message is named by the server-assigned id, turned into a string, rather
        // than by any id held in message itself.
        JniChatManager.GetInstance().OnFileMessageChanged(message.getChatId(), serverMsgId.toString());
    }

    @Override
    public void OnFileDownloadStarted(ChatV2MessageJni.MessageId messageId, String fileId, String name) {
        AppLogger.i(TAG, "OnFileDownloadStarted " + messageId + " file " + fileId + " " + name);
    }

    @Override
    public void OnChatFileTransferStatusUpdate(ChatV2MessageJni.MessageId messageId, int rcvdchunks, int maxchunks, boolean isForced) {
        AppLogger.i(TAG, "OnChatFileTransferStatusUpdate " + messageId + " " + rcvdchunks + "/" + maxchunks);
    }
}
