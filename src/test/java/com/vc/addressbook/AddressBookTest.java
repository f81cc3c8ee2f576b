package com.vc.addressbook;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vc.Harness;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test
    public void signedInUserSeesHisContactsAndRemovesOne() throws Exception {
        MainActivity main = Harness.launch(Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass"));
        View list = main.findViewById(R.id.contacts_list);

        // The contacts come in the "No group" group, which opens on a tap.
        waitFor(list, t -> t.stream().anyMatch(s -> s.startsWith(main.getString(R.string.no_group))));
        rowWith(list, main.getString(R.string.no_group)).performClick();
        List<String> shown = waitFor(list, t -> t.contains("Bob Baker") && t.contains("Carol Cooper") && t.contains("Dave Dixon"));
        assertTrue(shown.toString(), shown.contains("Dave Dixon"));

        ContactActions.removeFromAb(main, "dave@server.example");
        shown = waitFor(list, t -> !t.contains("Dave Dixon"));
        assertTrue(shown.toString(), !shown.contains("Dave Dixon") && shown.contains("Bob Baker"));
    }

    /** Runs the main looper (contacts are sorted on worker threads) until the shown texts pass the test, or 5 s. */
    static List<String> waitFor(View list, Predicate<List<String>> test) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            Harness.idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            texts.clear();
            collect(list, texts);
            if (test.test(texts)) break;
            Thread.sleep(50);
        }
        return texts;
    }

    static View rowWith(View list, String prefix) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(rows.getChildAt(i), texts);
            if (texts.stream().anyMatch(s -> s.startsWith(prefix))) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + prefix);
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
