/*
 * Checks the word book rules below the screens. It covers remembered-word counting per book, the
 * groups of unremembered words, first-letter headers, and saving and deleting words together with
 * the list sync. The `books` helper builds bare `WordBook` lists holding only a word. The `words`
 * helper renders them with header entries in brackets.
 */
package com.tormevex.rwordbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tormevex.rtranslate.TranslateTestSupport;
import com.tormevex.stub.WordBookRoutes;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The remembered counts, the 15-word groups, the A-Z headers and the saved-word sync. */
@RunWith(RobolectricTestRunner.class)
public class WordBookRulesTest {

    @Before
    public void setUp() {
        TranslateTestSupport.setUp();
    }

    static List<WordBook> books(String... words) {
        List<WordBook> out = new ArrayList<>();
        for (String w : words) {
            WordBook b = new WordBook();
            b.setWord(w);
            out.add(b);
        }
        return out;
    }

    static List<String> words(List<WordBook> books) {
        List<String> out = new ArrayList<>();
        // Brackets make a header distinguishable from a word with the same text, such as the
        // header "a" and a word "a".
        for (WordBook b : books) out.add(b.isSpecial() ? "[" + b.getWord() + "]" : b.getWord());
        return out;
    }

    @Test
    public void rememberedWordsCountOncePerBookAndGroupsSkipThem() {
        WordMenuDataMan data = WordMenuDataMan.getDataMan();
        List<WordBook> all = new ArrayList<>();
        for (int i = 0; i < 20; i++) all.addAll(books("w" + i));
        data.saveMenuWords("b1", all);
        // "W0" and "w0" count as one remembered word, so both the book count and the running total
        // stay at 1.
        data.addRememberedWords("b1", "W0");
        data.addRememberedWords("b1", "w0");
        assertEquals(1, data.getRememberedWordsCount("b1"));
        assertEquals(1, data.getRememberedCount());
        // With w0 remembered, the next group skips it, starting at w1 and taking 15 of the
        // remaining 19.
        List<WordBook> group = data.generateUnRememberedWords("b1");
        assertEquals(15, group.size());
        assertEquals("w1", group.get(0).getWord());
        for (int i = 1; i <= 10; i++) data.addRememberedWords("b1", "w" + i);
        // Once w1 to w10 are also remembered, 11 of 20 are done. The 9 left are fewer than 15, so
        // the group shrinks to 9.
        assertEquals(9, data.generateUnRememberedWords("b1").size());
        // The recent-day stats hold all 11 remembered words under the key "6".
        assertEquals(11, data.listRecentWordStats().get("6"));

        // the day stats are kept and read back (a fresh start loads them from the prefs)
        TranslateTestSupport.setUp();
        assertEquals(11, WordMenuDataMan.getDataMan().listRecentWordStats().get("6"));
        data = WordMenuDataMan.getDataMan();
        // Clearing a book resets its own count to 0 and gives back a full group of 15, but the
        // running total keeps its 11.
        data.clearRememberedWords("b1");
        assertEquals(0, data.getRememberedWordsCount("b1"));
        assertEquals(11, data.getRememberedCount()); // the running total stays
        assertEquals(15, data.generateUnRememberedWords("b1").size());
    }

    @Test
    public void wordListsGetAHeaderAtEachFirstLetter() {
        // The list activity keeps the word's case, so capital "Apple" sorts before "ant" and each
        // distinct first character, "A" and "a", gets its own header.
        assertEquals(List.of("[A]", "Apple", "[a]", "ant", "[b]", "bee"),
                words(new WordBookListActivity().orderWordBookByCharater(books("bee", "Apple", "ant"))));
        assertEquals(List.of("[a]", "ant", "apple", "[b]", "bee"),
                words(new WordBookByCharacterFragment().orderWordBookByCharater(books("bee", "apple", "ant"))));
    }

    @Test
    public void savingAWordSyncsTheListWithIt() {
        // Emptied first, so a word recorded by an earlier test cannot satisfy the wait below.
        WordBookRoutes.keptWords.clear();
        WordBookSQLDataMan db = WordBookSQLDataMan.getDbDataManager();
        db.saveWordbook(books("Apple").get(0));
        // The save reaches the sync routes as "apple", lower-cased from "Apple".
        Wait.until(() -> WordBookRoutes.keptWords.contains("apple"));
        // Saving the same word in another case adds no second row, and deleting "APPLE" removes
        // it, so stored words are matched without regard to case.
        db.saveWordbook(books("apple").get(0));
        assertEquals(1, db.listWordSize());
        db.deleteWordBook("APPLE");
        assertFalse(db.isExistWordBook("apple"));
        assertEquals(0, db.listWordSize());
    }
}
