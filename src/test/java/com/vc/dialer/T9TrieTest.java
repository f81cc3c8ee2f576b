/*
 * Builds a T9Trie by hand with the same alphabet layout the dialer uses, and checks how digit
 * strings find contacts. Each alphabet is a "-"-separated list of groups; the group at position n
 * holds the letters of key n. For example "--ABC-DEF" leaves keys 0 and 1 empty and puts A–C on 2.
 * Names are inserted word by word, and numbers as they are.
 */
package com.vc.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager.SearchContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** T9 matching as the dialer's dictionary does it: the alphabets of the dialer_* strings, names and numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class T9TrieTest {

    private final SearchContact erin = contact("Erin Evans");
    private final SearchContact bob = contact("Bob Baker");

    private static SearchContact contact(String name) {
        // The id comes from the name's hash, so two contacts with the same name would get the same
        // id.
        SearchContact c = new SearchContact(name.hashCode());
        c.setDisplayName(name);
        return c;
    }

    private T9Trie<SearchContact> dictionary(String localAlphabet) {
        T9Trie<SearchContact> t9 = new T9Trie<>();
        t9.addT9Alphabet("--ABC-DEF-GHI-JKL-MNO-PQRS-TUV-WXYZ", "-");
        t9.addT9Alphabet(localAlphabet, "-");
        // The digit alphabet puts each digit on its own key, so numbers can be matched by their
        // digits.
        t9.addT9Alphabet("0-1-2-3-4-5-6-7-8-9", "-");
        for (String word : "Erin Evans".split(" ")) t9.insert(word, erin);
        for (String word : "Bob Baker".split(" ")) t9.insert(word, bob);
        t9.insert("+16502530000", erin);
        return t9;
    }

    @Test
    public void digitsFindNamesByTheirLettersOncePerContactWithTheMatchedLetters() {
        T9Trie<SearchContact> t9 = dictionary("");
        assertEquals(Arrays.asList(erin), t9.retrieve("37"));
        // After retrieve, the contact holds the letters that matched: "37" gives "er".
        assertEquals("er", erin.getSearchPattern());
        // "3" reaches Erin by two words; the contact comes once.
        assertEquals(Arrays.asList(erin), t9.retrieve("3"));
        assertEquals(Arrays.asList(bob), t9.retrieve("262"));
        // "99" would need a word that starts with two letters from W–Z, and no inserted word does.
        assertTrue(t9.retrieve("99").isEmpty());
        assertTrue(t9.retrieve("").isEmpty());
        assertTrue(t9.retrieve(null).isEmpty());
        // A word that begins a longer one is found too, before it.
        SearchContact eva = contact("Eva");
        t9.insert("Eva", eva);
        // "382" spells "Eva", which is the whole of Eva's word and the start of "Evans", so Eva
        // comes before Erin.
        assertEquals(Arrays.asList(eva, erin), t9.retrieve("382"));
    }

    @Test
    public void numbersMatchDigitsAndPlusLiterallyAndALocalAlphabetAddsToTheLatinOne() {
        T9Trie<SearchContact> t9 = dictionary("--АБВГ-ДЕЖЗ-ИЙКЛ-МНОП-РСТУ-ФХЦЧ-ШЩЪЫ-ЬЭЮЯ");
        // No alphabet holds "+", and the number is still found by "+1650".
        assertEquals(Arrays.asList(erin), t9.retrieve("+1650"));
        SearchContact vera = contact("Вера");
        t9.insert("Вера", vera);
        // В is in the key-2 group of the Cyrillic alphabet, so "2" finds Вера as well as Bob by B.
        List<SearchContact> two = t9.retrieve("2");
        assertTrue(two.toString(), two.contains(bob) && two.contains(vera));

        // clearTree drops the words and keeps the alphabets.
        t9.clearTree();
        assertTrue(t9.retrieve("2").isEmpty());
        t9.insert("Bob", bob);
        assertEquals(Arrays.asList(bob), t9.retrieve("2"));
    }
}
