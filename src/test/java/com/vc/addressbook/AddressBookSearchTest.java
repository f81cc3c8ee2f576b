package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.vc.Harness;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

/** The address book's search on the server: a user outside the book is found, and "nothing found" is shown. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSearchTest {

    @Test
    public void carolFindsAUserOutsideHerBookAndSeesWhenNothingMatches() throws Exception {
        // The server publishes a search page (a server property of the stand-in's data).
        Field data = Class.forName("com.vc.standin.StandInServer").getDeclaredField("data");
        data.setAccessible(true);
        ((Properties) data.get(null)).setProperty("property.search_url", "https://server.example/search");

        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "carol", "carol-pass"));
        View list = main.findViewById(R.id.contacts_list);
        View nothingFound = main.findViewById(R.id.contacts_no_results);
        ShownRows.waitForNoGroup(list);
        MenuItem search = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(1);
        search.expandActionView();
        EditText query = search.getActionView().findViewById(R.id.search_edit_text);

        // Dave is not in carol's book: the server finds him, under the server's title, with the search page's row.
        query.setText("dave");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon") && shown.contains(main.getString(R.string.current_server_str).toUpperCase()));
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.menu_directory)));
        assertEquals(View.GONE, nothingFound.getVisibility());

        query.setText("zzzz");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shown = ShownRows.waitFor(list, t -> nothingFound.getVisibility() == View.VISIBLE);
        assertEquals(shown.toString(), View.VISIBLE, nothingFound.getVisibility());
        assertTrue(shown.toString(), !shown.contains("Dave Dixon"));
    }
}
