package com.vc.addressbook;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.vc.Harness;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Reads the texts a list shows, as a user sees them. */
public final class ShownRows {

    private ShownRows() {
    }

    /** Runs the main looper (lists are filled from worker threads) until the shown texts pass the test, or 5 s. */
    public static List<String> waitFor(View list, Predicate<List<String>> test) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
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

    /** Waits until the list shows the "No group" group, which the contacts come in. */
    public static void waitForNoGroup(View list) throws InterruptedException {
        String noGroup = list.getContext().getString(R.string.no_group);
        waitFor(list, t -> t.stream().anyMatch(s -> s.startsWith(noGroup)));
    }

    /** The shown row with a text that starts with the prefix. */
    public static View rowWith(View list, String prefix) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(rows.getChildAt(i), texts);
            if (texts.stream().anyMatch(s -> s.startsWith(prefix))) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + prefix);
    }

    /** Picks the entry with this text in the menu dialog the fragment shows. */
    public static void pickInMenu(Fragment owner, String entry) {
        for (Fragment f : owner.getChildFragmentManager().getFragments()) {
            Dialog menu = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (menu == null || !menu.isShowing()) continue;
            ListView list = menu.findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> texts = new ArrayList<>();
                View v = list.getAdapter().getView(i, null, list);
                collect(v, texts);
                if (texts.contains(entry)) {
                    list.performItemClick(v, i, list.getAdapter().getItemId(i));
                    Harness.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
