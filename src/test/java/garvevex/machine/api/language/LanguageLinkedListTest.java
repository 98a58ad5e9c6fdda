/*
 * Builds a two-entry history, saves it through PrefMachine and reads it back, then checks
 * equality, hashing and re-adding on the stored copy.
 */
package garvevex.machine.api.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;

/** History keeps each translation once, newest first, also against entries read back from storage. */
@RunWith(RobolectricTestRunner.class)
public class LanguageLinkedListTest {

    @Before
    public void setUp() {
        Host.freshStorage();
    }

    /**
     * Source English text and French translation; a fresh wrapper is never favoured.
     */
    private static LanguageWrapper wrapper(String text, String translation) {
        return new LanguageWrapper(new BingLanguageWrapper(new BingLanguage("en", "English"), text),
                new BingLanguageWrapper(new BingLanguage("fr", "French"), translation));
    }

    @Test
    public void storedEntryEqualsFreshOneAndMovesFirstKeepingItsStar() {
        LanguageLinkedList list = new LanguageLinkedList();
        LanguageWrapper hello = wrapper("hello", "salut");
        // hello is starred and its fresh twin is not, yet the two compare equal below, so the star
        // is not part of equality.
        hello.setFavoured(true);
        list.addLanguage(hello);
        list.addLanguage(wrapper("cat", "chat"));
        PrefMachine.historyList.setValue(list);

        LanguageLinkedList stored = PrefMachine.historyList.getValue();
        // Index 1 because the later-added cat sits first.
        assertEquals(wrapper("hello", "salut"), stored.get(1));
        assertEquals(wrapper("hello", "salut").hashCode(), stored.get(1).hashCode());
        // Same source but a different translation counts as a different entry.
        assertEquals(-1, stored.indexOf(wrapper("hello", "bonjour")));

        // A duplicate does not grow the list: the stored entry moves to the front and keeps its
        // star.
        stored.addLanguage(wrapper("hello", "salut"));
        assertEquals(2, stored.size());
        assertEquals("hello", stored.getFirst().getSourceLang().getContent());
        assertTrue(stored.getFirst().isFavoured());
        assertEquals("cat", stored.get(1).getSourceLang().getContent());
    }
}
