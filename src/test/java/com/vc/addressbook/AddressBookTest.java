package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.vc.Harness;
import com.vc.data.contacts.common.Contact;
import com.vc.data.enums.ContactRowType;
import com.vc.gui.dialogs.menu.ListViewAdapter;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.MenuDialogFragment;
import com.vc.gui.dialogs.menu.MenuDialogItem;
import com.vc.gui.fragments.AddressBookFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.views.AvatarView;
import com.vc.intent.EventDismissDialog;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ContactGroupDescription;
import com.vc.model.VCEngine;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test
    public void signedInUserSeesHisContactsRemovesOneAndAddsItBack() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        AddressBookFragment book = (AddressBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View list = main.findViewById(R.id.contacts_list);

        // A group chat's menu, closed before the first-login avatar prompt comes: the prompt
        // shows Alice's own avatar, not the group chat icon.
        Bundle groupChat = new Bundle();
        groupChat.putInt(MenuDialogConfiguration.MENU_DIALOG_ROW_TYPE_EXTRA, ContactRowType.MULTI_RECIPIENT_CHAT);
        groupChat.putString(MenuDialogConfiguration.MENU_DIALOG_PEER_ID_EXTRA, "bob@server.example");
        MenuDialogFragment.showMenuDialog(book, MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID, groupChat).dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment avatarPrompt = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("menu_dialog_" + MenuDialogConfiguration.SET_AVATAR_DIALOG_ID);
        AvatarView promptIcon = avatarPrompt.requireView().findViewById(R.id.menuDialogTitleIcon);
        assertTrue(promptIcon.getDrawable() == null
                || shadowOf(promptIcon.getDrawable()).getCreatedFromResId() != R.drawable.ic_group_chat);
        avatarPrompt.dismiss();

        // The contacts come in the "No group" group, which opens on a tap.
        ShownRows.waitForNoGroup(list);
        ShownRows.rowWith(list, main.getString(R.string.no_group)).performClick();
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Bob Baker") && t.contains("Carol Cooper") && t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));

        // The row menu of a contact in the book offers its removal, confirmed in a dialog.
        ShownRows.rowWith(list, "Dave Dixon").performLongClick();
        Harness.idle();
        ShownRows.pickInMenu(book, "Delete from contacts");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown = ShownRows.waitFor(list, t -> !t.contains("Dave Dixon"));
        assertTrue(shown.toString(), !shown.contains("Dave Dixon") && shown.contains("Bob Baker"));

        ContactActions.addToAb(main, "dave@server.example");
        // The list shows an added contact once it is reloaded, as a pull-to-refresh does.
        book.updateContactList();
        shown = ShownRows.waitFor(list, t -> t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));

        // A long press on a row's call button offers both call types; the one picked goes out.
        ShownRows.rowWith(list, "Bob Baker").findViewById(R.id.call_btn).performLongClick();
        Harness.idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        // The call-type popup; the first-login avatar prompt may stand above it.
        View popup = windows.stream().filter(w -> w.findViewById(R.id.video_call) != null).reduce((a, b) -> b).get();
        List<String> entries = new ArrayList<>();
        ShownRows.collect(popup, entries);
        assertTrue(entries.toString(), entries.contains(main.getString(R.string.item_audio_call)) && entries.contains(main.getString(R.string.item_video_call)));
        popup.findViewById(R.id.video_call).performClick();
        Intent call = Harness.nextStarted();
        assertEquals("bob@server.example", call.getStringExtra("peerID"));
        assertFalse(call.getBooleanExtra("audioCall", true));

        // The book reloads by itself when a group is made or deleted (the group menu's delete).
        VCEngine.getManagers().getAppLogic().getJniManager().ContactGroupCreate("Team");
        shown = ShownRows.waitFor(list, t -> t.stream().anyMatch(s -> s.startsWith("Team")));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("Team")));
        ShownRows.rowWith(list, "Team").performLongClick();
        Harness.idle();
        ShownRows.pickInMenu(book, main.getString(R.string.group_delete_menu));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown = ShownRows.waitFor(list, t -> t.stream().noneMatch(s -> s.startsWith("Team")));
        assertTrue(shown.toString(), shown.stream().noneMatch(s -> s.startsWith("Team")) && shown.contains("Bob Baker"));

        // Bob is put in two groups; opened, each of them shows him.
        JniMethodConvention jni = VCEngine.getManagers().getAppLogic().getJniManager();
        jni.ContactGroupCreate("Team");
        jni.ContactGroupCreate("Friends");
        for (ContactGroupDescription g : jni.GetContactGroups(false)) jni.ContactGroupAddPeer(g.getID(), "bob@server.example");
        book.updateContactList();
        ShownRows.waitFor(list, t -> t.stream().anyMatch(s -> s.startsWith("Team")) && t.stream().anyMatch(s -> s.startsWith("Friends")));
        ShownRows.rowWith(list, main.getString(R.string.no_group)).performClick();
        ShownRows.rowWith(list, "Team").performClick();
        ShownRows.rowWith(list, "Friends").performClick();
        shown = ShownRows.waitFor(list, t -> t.stream().filter("Bob Baker"::equals).count() == 2);
        assertEquals(shown.toString(), 2, shown.stream().filter("Bob Baker"::equals).count());

        // A phone book contact read three times: under an older name, with its number, and without it.
        Contact before = new Contact(7);
        before.setDisplayName("Ann");
        Contact after = new Contact(7);
        after.setDisplayName("Ann Archer");
        after.addPhoneNumber("+1 650-253-0000");
        after.setHasPhoneNumber(true);
        Contact renamed = new Contact(7);
        renamed.setDisplayName("Ann Archer");

        HashSet<Contact> contacts = new HashSet<>(Arrays.asList(before, after, renamed));
        assertEquals(1, contacts.size());

        // Bob's row menu and the avatar menu are open when the book goes to the background; a
        // dismiss event then, as when a conference member leaves, closes both.
        ShownRows.rowWith(list, "Bob Baker").performLongClick();
        Harness.idle();
        DialogFragment rowMenu = (DialogFragment) book.getChildFragmentManager()
                .findFragmentByTag("menu_dialog_" + MenuDialogConfiguration.CONTACT_MENU_DIALOG_ID);
        DialogFragment avatarMenu = MenuDialogFragment.showMenuDialog(main, MenuDialogConfiguration.SET_AVATAR_DIALOG_ID, null);
        Harness.idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        EventBus.getDefault().post(new EventDismissDialog());
        Harness.idle();
        assertNull(book.getChildFragmentManager().findFragmentByTag(rowMenu.getTag()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(avatarMenu.getTag()));
    }

    /** A menu row with a custom image asks for the image at its icon's size as soon as it is made. */
    @Test
    public void customMenuImageIsAskedAtTheIconSize() {
        Harness.startProcess();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuDialogConfiguration config = new MenuDialogConfiguration().addMenuItem(1, "Photo");
        List<Integer> asked = new ArrayList<>();
        config.setmMenuCustomizer((id, width, height) -> {
            asked.add(width);
            asked.add(height);
            return null;
        });
        ListViewAdapter adapter = new ListViewAdapter(config, screen, null);
        ((MenuDialogItem) adapter.getItem(0)).setFlags(MenuDialogConfiguration.MENU_FLAG_CUSTOM_ICON);
        adapter.getView(0, null, new ListView(screen));
        int icon = screen.getResources().getDimensionPixelSize(R.dimen.icons_size);
        assertEquals(Arrays.asList(icon, icon), asked);
    }
}
