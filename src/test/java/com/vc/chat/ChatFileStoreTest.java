package com.vc.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.data.chat.Files.ChatFileManager;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.standin.FileStore;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Bob's file reaches alice through the server's file store and opens; alice answers with her location. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileStoreTest {
    private static final String BOB = "bob@server.example";

    @Test
    public void aliceDownloadsBobsFileAndSendsHerLocation() throws Exception {
        // The device is on Wi-Fi (the host's default network has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) Harness.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        byte[] agenda = "1. budget 2. plans".getBytes(StandardCharsets.UTF_8);
        String id = FileStore.receiveFile("bob", "agenda.txt", agenda);
        Harness.idle();
        main.showChat(BOB, "");
        ChatActivity chat = Harness.launch(Harness.nextStarted());

        // The shown row fetches the small document from the file store by itself; a tap opens it.
        JniChatItem item = JniChatManager.GetInstance().GetItem(BOB, id);
        shown(chat, id);
        File got = null;
        for (int i = 0; i < 400 && got == null; i++) {
            Thread.sleep(50);
            Harness.idle();
            got = ChatFileManager.getInstance().getFileHolder(item).getFile();
        }
        assertNotNull("file downloaded", got);
        shadowOf(Harness.app()).clearNextStartedActivities();
        tap(chat, id, R.id.chat_item_cloud);
        Intent view = Harness.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream in = chat.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(agenda, in.readAllBytes());
        }

        // What the location panel sends with the map's snapshot; a tap on the map opens the place.
        JniChatManager.GetInstance().SendGeo(BOB, "", 55755826L, 37617300L, "Red Square", BOB,
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        Harness.idle();
        JniChatItem sent = JniChatManager.GetInstance().GetLastMessage(BOB);
        assertEquals(JniChatTypes.ItemType.ITLocation, sent.type);
        assertEquals("Red Square", sent.GetGeoInfo().location);
        tap(chat, sent.id, R.id.wv_map);
        assertEquals("geo:55.755826,37.617300?z=13", Harness.nextStarted().getDataString());
    }

    /** Waits for the message's row: the list loads on a worker thread after a delay. */
    private static RecyclerView.ViewHolder shown(ChatActivity chat, String msgId) throws InterruptedException {
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < 400 && row == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            row = ChatScreen.row(chat, msgId);
        }
        assertNotNull("row of " + msgId, row);
        return row;
    }

    /** Taps a view of the message's row, in its incoming or outgoing part as the message is. */
    private static void tap(ChatActivity chat, String msgId, int view) throws InterruptedException {
        boolean mine = JniChatManager.GetInstance().GetItem(BOB, msgId).isMy;
        View part = shown(chat, msgId).itemView.findViewById(mine ? R.id.chat_item_outgoing_content : R.id.chat_item_incoming_content);
        part.findViewById(view).performClick();
    }
}
