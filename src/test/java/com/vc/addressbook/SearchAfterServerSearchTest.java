package com.vc.addressbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.vc.Harness;
import com.vc.data.contacts.MyProfile;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** After a typed query the server answered, a typed short query shows its own local results. */
@RunWith(RobolectricTestRunner.class)
public class SearchAfterServerSearchTest {

    @Test
    public void shortQueryAfterServerSearchShowsItsLocalMatches() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        View list = main.findViewById(R.id.contacts_list);
        ShownRows.waitForNoGroup(list);
        MenuItem search = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(1);
        search.expandActionView();
        EditText query = search.getActionView().findViewById(R.id.search_edit_text);

        // "carol" goes to the server once typing pauses; its answer is shown.
        query.setText("carol");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = ShownRows.waitFor(list, t -> t.contains("Carol Cooper") && !MyProfile.getSearchHandler().isInProgress());
        assertTrue(shown.toString(), shown.contains("Carol Cooper") && !MyProfile.getSearchHandler().isInProgress());

        // "ix" is too short for the server: the book's match replaces the old answer.
        query.setText("ix");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shown = ShownRows.waitFor(list, t -> t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon") && !shown.contains("Carol Cooper"));
    }
}
