/*
 * Runs a chat between alice and bob through its composing features. The main test puts the device
 * on Wi-Fi, opens bob's chat, checks smile insertion and shortcut conversion in the input field,
 * sends a file through the attach sheet and the system document picker, polls the native chat
 * manager until the file message appears, and finally drives a standalone MediaAdapter grid to
 * check selection numbering. A second test checks that the contact sheet keeps its contact when
 * its activity is recreated. Helpers find the attach sheet among the chat fragment's children and
 * click attach entries by their tag.
 */
package com.vc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.Harness;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.data.contacts.PeerDescription;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.dialogs.menu.SendContactDialog;
import com.vc.gui.logic.adapters.MediaAdapter;
import com.vc.gui.views.attach_menu.AttachMenuButton;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.videochat.ChatActivity;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Writing with the smile panel, then sending a file through the attach sheet. */
@RunWith(RobolectricTestRunner.class)
public class ChatComposeTest {
    /**
     * Peer id used for the chat, the sent message lookup and the contact sheet.
     */
    private static final String BOB = "bob@server.example";

    @Test
    public void aliceTapsASmileThenSendsAFileToBob() throws Exception {
        // Set before sign-in so the network state is already Wi-Fi when the app starts using it.
        onWifi();
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        main.showChat(BOB, "");
        ChatActivity chat = Harness.launch(Harness.nextStarted());
        EditText input = chat.findViewById(R.id.et_chat_message);

        // A tapped smile is appended, and typed shortcuts turn into their smiles with it.
        input.setText("hi :)");
        // The smile grid is the first child of the hlw_smiles container.
        GridView smiles = (GridView) ((ViewGroup) chat.findViewById(R.id.hlw_smiles)).getChildAt(0);
        // getView builds the item at position 1 outside any layout, and clicking it appends that
        // smile.
        smiles.getAdapter().getView(1, null, smiles).performClick();
        // ":)" has become a single smile and the tapped smile follows it directly, with no space.
        assertEquals("hi " + new String(Character.toChars(128578)) + new String(Character.toChars(128577)), input.getText().toString());
        // The cursor sits after the appended smile, at the end of the text.
        assertEquals(input.getText().length(), input.getSelectionEnd());
        // The scream and spit shortcuts turn into their smiles too, not into nothing.
        input.setText("wow =O :spit:");
        // The same position-1 smile is tapped, so both expected strings end in the same code
        // point.
        smiles.getAdapter().getView(1, null, smiles).performClick();
        assertEquals("wow " + new String(Character.toChars(128561)) + " " + new String(Character.toChars(129320)) + new String(Character.toChars(128577)), input.getText().toString());
        // Clears the field so no leftover text goes out with the file.
        input.setText("");

        // The attach button opens the sheet; its File entry shows the file view.
        View attach = chat.findViewById(R.id.btn_chat_show_attach_panel);
        assertEquals(View.VISIBLE, attach.getVisibility());
        attach.performClick();
        Harness.idle();
        // The sheet is looked up again after each step because it is a child fragment of the chat
        // screen.
        Dialog sheet = attachSheet(chat).getDialog();
        // Entries are matched by their tag, which holds the entry's title string.
        clickAttachEntry(sheet.findViewById(R.id.attach_menu), chat.getString(R.string.file_str));
        assertNotNull(sheet.findViewById(R.id.btn_select_from_files));

        // "Select from files" starts the system picker; the file it hands back is selected in the
        // sheet, which opens again on its file view, and the send panel sends it.
        File file = new File(chat.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        }
        sheet.findViewById(R.id.btn_select_from_files).performClick();
        Harness.idle();
        // The system picker is started for a result, so it is read from the next activity started
        // for result.
        Intent picker = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Returns a file: URI to the app's own file as the picked document.
        Shadows.shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Harness.idle();
        // The sheet reopens on its file view after the pick, so it is fetched again before looking
        // for the send panel.
        sheet = attachSheet(chat).getDialog();
        View send = sheet.findViewById(R.id.btn_send);
        assertNotNull("send panel shown", send);
        send.performClick();

        // Sending completes off the main thread; this polls up to 400 times, 50 ms apart, idling
        // the looper each time.
        JniChatItem sent = null;
        for (int i = 0; i < 400 && sent == null; i++) {
            Thread.sleep(50);
            Harness.idle();
            sent = JniChatManager.GetInstance().GetLastMessage(BOB);
        }
        assertNotNull("file sent", sent);
        assertEquals(JniChatTypes.ItemType.ITFile, sent.type);
        assertEquals("notes.txt", sent.GetFileInfo().name);
        // The sent size equals the file's length on disk, and the next check shows sending did not
        // remove the file.
        assertEquals(file.length(), sent.GetFileInfo().size);
        assertTrue("original kept", file.exists());
        assertTrue("sheet closed", !sheet.isShowing());
        assertNotNull("file row shown", ChatScreen.row(chat, sent.id));

        // In the media grid three photos are picked in turn, then the first is dropped: the other
        // two are numbered again from 1.
        TCFolderEntry photos = new TCFolderEntry(1, "Camera");
        for (int id = 1; id <= 3; id++) {
            photos.addMediaEntry(new TCMediaEntry(true, Uri.fromFile(file), id, 1, "Camera", "p" + id + ".jpg", file.getPath(), id, 1, "image/jpeg", 0, 1, 1));
        }
        // The grid is built by hand with a three-column layout; a null item animator makes
        // selection changes rebind at once instead of after an animation.
        RecyclerView grid = new RecyclerView(chat);
        grid.setLayoutManager(new GridLayoutManager(chat, 3));
        grid.setItemAnimator(null);
        MediaAdapter media = new MediaAdapter();
        grid.setAdapter(media);
        media.setFolder(photos);
        // Taps positions 0, 1 and 2, then 0 again to drop it; the grid is laid out before each tap
        // so the layout manager has a view at that position.
        for (int i : new int[]{0, 1, 2, 0}) {
            layOut(grid);
            grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.clickable_area).performClick();
        }
        layOut(grid);
        // After dropping the first pick, position 0 shows no number and positions 1 and 2, which
        // had been 2 and 3, now show 1 and 2.
        assertEquals("", ((TextView) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.slide_count)).getText().toString());
        assertEquals("1", ((TextView) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.slide_count)).getText().toString());
        assertEquals("2", ((TextView) grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.slide_count)).getText().toString());
    }

    /**
     * Measures and lays the view out at exactly 480 by 800, which gives it children without
     * attaching it to a window.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** The sheet to send a contact still shows the contact after its screen is recreated, as on rotation. */
    @Test
    public void contactSheetSurvivesRecreation() {
        Harness.startProcess();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(SendContactDialog.getInstance(new PeerDescription(BOB, "Bob Baker")), "contact").commitNow();
        screen.recreate();
        Harness.idle();
        // Fetched by the tag it was added under, after the framework has recreated it.
        DialogFragment sheet = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("contact");
        assertEquals("Bob Baker", ((TextView) sheet.requireDialog().findViewById(R.id.tv_name)).getText().toString());
    }

    /** The device is on Wi-Fi (the host's default network has no type name). */
    private static void onWifi() {
        // NetworkInfo has no public setter for its type name, so "WIFI" is set by reflection on
        // the new connected Wi-Fi instance.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) Harness.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * Searches the chat fragment's child fragments for the attach sheet and fails the test with a
     * message when none is shown.
     */
    private static DialogFragment attachSheet(ChatActivity chat) {
        for (Fragment f : ChatScreen.fragment(chat).getChildFragmentManager().getFragments()) {
            if (f instanceof ChatAttachmentFragment) return (DialogFragment) f;
        }
        throw new AssertionError("attach sheet not shown");
    }

    /**
     * Walks the view tree depth first and clicks each AttachMenuButton whose tag equals the title;
     * after a match the search of the remaining siblings goes on, so every matching button is
     * clicked.
     */
    private static void clickAttachEntry(View v, String title) {
        if (v instanceof AttachMenuButton && title.equals(v.getTag())) {
            v.performClick();
            Harness.idle();
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickAttachEntry(((ViewGroup) v).getChildAt(i), title);
        }
    }
}
