package com.vc.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.Harness;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.PeerDescription;
import com.vc.intent.EventSearchResultReceived;
import com.vc.model.SearchHandler;
import com.vc.model.SearchMatch;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The address book search rules: what matches, where, and when a typed id becomes a pseudo contact. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /** The name of a peer comes from the engine (the server knows bob as Bob Baker). */
    private static PeerDescription peer(String id) {
        return new PeerDescription(id, 0, "", false);
    }

    @Test
    public void matchingPseudoContactsAndMergingWithServerResults() throws Exception {
        Harness.signIn(Harness.startToLogin(), "server.example", "alice", "alice-pass");
        SearchHandler search = new SearchHandler();
        PeerDescription bob = peer("bob@server.example");
        PeerDescription carol = peer("carol@server.example");

        // The id wins over the name, case is ignored, and the matched range is kept for highlighting.
        assertTrue(search.userHasMatch(bob, "BOB"));
        assertMatch(bob, SearchMatch.SearchMatchType.BY_ID, 0, 3);
        assertTrue(search.userHasMatch(bob, "baker"));
        assertMatch(bob, SearchMatch.SearchMatchType.BY_DISPLAY_NAME, 4, 9);
        assertFalse(search.userHasMatch(bob, "carol"));

        // A typed number, conference or full id that no result holds becomes a pseudo contact.
        ArrayList<PeerDescription> found = new ArrayList<>(Arrays.asList(bob, carol));
        for (String typed : new String[]{"#tel:123", "+15550100", "\\c\\weekly", "dave@server.example"}) {
            assertTrue(typed, search.isNeedPseudoContact(found, typed));
        }
        for (String typed : new String[]{"CAROL@server.example", "dave@", "+", "+1 555", "dave"}) {
            assertFalse(typed, search.isNeedPseudoContact(found, typed));
        }

        // Server results come first without those found locally; the pseudo contact heads the list.
        ArrayList<PeerDescription> server = new ArrayList<>(Arrays.asList(peer("bob@server.example"), carol));
        List<PeerDescription> merged = search.combineLocalSearchResultsWithServer(new ArrayList<>(Arrays.asList(bob)), server, "#tel:1").getPeerList();
        assertEquals(3, merged.size());
        assertEquals(AddressBookItem.ItemType.SEARCH_PLACEHOLDER, merged.get(0).getType());
        assertEquals("carol@server.example", merged.get(1).getId());
        assertEquals("bob@server.example", merged.get(2).getId());

        // The call history search ignores the case of the id too.
        List<PeerDescription> history = Arrays.asList(new PeerDescription("zed@server.example", 0, "Zed", false));

        search.searchInLocalHistory(history, "ZED@server");

        List<PeerDescription> shown = EventBus.getDefault().getStickyEvent(EventSearchResultReceived.class).getSearchResult();
        assertEquals(1, shown.size());
        assertEquals("zed@server.example", shown.get(0).getId());
    }

    private static void assertMatch(PeerDescription p, SearchMatch.SearchMatchType type, int first, int last) {
        assertEquals(type, p.getSearchMatch().matchType);
        assertEquals(first, p.getSearchMatch().firstCharIndex);
        assertEquals(last, p.getSearchMatch().lastCharIndex);
    }
}
