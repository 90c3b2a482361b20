/*
 * Runs the word book features end to end under Robolectric, opening each screen through the same
 * helper call the app uses. The helper records an intent on the host activity; `next` takes that
 * intent off the queue and builds the target activity from it. The tests then read adapters,
 * views, toasts and the local word database. Every test starts after `TranslateTestSupport.setUp`
 * with a fresh host. Loading happens off the main thread, so checks are guarded by `Wait.until` or
 * `untilLater` before any value is read.
 */
package com.tormevex.rwordbook;

import static com.tormevex.rtranslate.TranslateTestSupport.played;
import static com.tormevex.rtranslate.TranslateTestSupport.untilLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.WebActivity;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.TranslateTestSupport;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The word book jobs through the real screens, opened as the app opens them, against the stand-in
 * word book and dictionary servers.
 */
@RunWith(RobolectricTestRunner.class)
public class WordBookJobsTest {
    /**
     * A bare `FragmentActivity` used only as the launching context; the helpers queue their
     * started intents on its shadow, and `next` consumes them from there.
     */
    Activity host;

    @Before
    public void setUp() {
        TranslateTestSupport.setUp();
        // `setup()` runs create, start and resume, so the host is in a state where it can start
        // other activities.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Takes the screen the activity started and opens it with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeking leaves the intent queued, so the `getNextStartedActivity` call below still
        // receives it. The wait matters because some openers start the screen only after
        // background work, bounded by Wait's 10 s limit.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at the launch point if the helper started a different class than the test
        // expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the new screen exactly the extras the app
        // passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Writes each word straight through `WordBookSQLDataMan`, without any screen. Each word gets a
     * meaning built from the word itself, so every saved row is distinct and non-empty.
     */
    static void save(String... words) {
        for (String w : words) {
            WordBook book = new WordBook();
            book.setWord(w);
            book.setMeans(w + " 的释义");
            WordBookSQLDataMan.getDbDataManager().saveWordbook(book);
        }
    }

    /** The rows of a word list, headers in upper case as shown. */
    static List<String> rows(WordBookAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            WordBook b = adapter.getItem(i);
            // Header entries are the ones marked special. Upper-casing them lets an expected list
            // tell a header from a word: a header stored as "a" reads "A", while the word "apple"
            // stays as stored.
            out.add(b.isSpecial() ? b.getWord().toUpperCase() : b.getWord());
        }
        return out;
    }

    /**
     * Returns the first attached fragment of the requested type. It throws instead of returning
     * null, so a missing tab fails at the lookup rather than later with a NullPointerException.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The cast is unchecked, so the id must name a `TextView` in the activity's current layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedWordsByLetterAndByDay() {
        // The words are saved with mixed case, yet the letter list shows "Apple" as "apple",
        // sorted between "abandon" and "book". An "A" header comes before the first a-word and a
        // "B" header before "book".
        save("book", "Apple", "abandon");
        WordBookForwardHelper.toWordBookTabActivity(host);
        WordBookTabActivity tab = next(host, WordBookTabActivity.class);
        // The tab activity attaches its two fragments after it starts, so the lookups below would
        // fail before both are present.
        untilLater(() -> tab.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals(List.of("A", "abandon", "apple", "B", "book"),
                rows(fragment(tab, WordBookByCharacterFragment.class).mAdapter));
        WordBookAdapter byDay = fragment(tab, WordBookByDayFragment.class).mAdapter;
        // All three words were saved today, so the by-day list is one date header plus three
        // words, 1 + 3 = 4. The header carries today's date as `TimeUtil` formats it.
        assertEquals(4, byDay.getCount());
        assertEquals(TimeUtil.getDate(System.currentTimeMillis()), byDay.getItem(0).getWord());
        // Clicking `webTab` moves the pager to its second page, index 1.
        tab.findViewById(R.id.webTab).performClick();
        assertEquals(1, tab.contentPager.getCurrentItem());

        // The plain word book screen, opened from the same host, groups the same three words under
        // the same letter headers as the tab.
        WordBookForwardHelper.toWordBookActivity(host);
        WordBookActivity all = next(host, WordBookActivity.class);
        assertEquals(List.of("A", "abandon", "apple", "B", "book"), rows(all.mAdapter));
    }

    @Test
    public void wordDetailShowsPhoneticsExamplesAndDictionary() {
        // The line and news id set here are what the saved record must still carry after the
        // favour button stores the word.
        WordBook word = new WordBook();
        word.setWord("abandon");
        word.setLine("We abandon ship.");
        word.setNewsId(7L);
        WordBookDetailActivity.open(word, host);
        WordBookDetailActivity detail = next(host, WordBookDetailActivity.class);
        // The phonetics and the examples arrive asynchronously. Waiting on both the US spelling
        // and the example panel's visibility means the whole lookup has finished before the other
        // fields are read.
        Wait.until(() -> text(detail, R.id.wordUsSpell).equals("美[əˈbændən]")
                && detail.demoPanel.getVisibility() == View.VISIBLE);
        assertEquals("英[əˈbændən]", text(detail, R.id.wordSpell));
        assertEquals("v. 放弃；抛弃;\nn. 放任;", text(detail, R.id.wordMeans));
        assertEquals("1. She decided to abandon the plan.\n她决定放弃这个计划。", text(detail, R.id.demoText).trim());

        // The two read buttons play pronunciation addresses that differ only in the type
        // parameter: 1 for `readBtn`, 2 for `readUsBtn`.
        detail.findViewById(R.id.readBtn).performClick();
        assertTrue(played("http://dict.youdao.com/dictvoice?audio=abandon&type=1"));
        detail.findViewById(R.id.readUsBtn).performClick();
        assertTrue(played("http://dict.youdao.com/dictvoice?audio=abandon&type=2"));
        // `favorBtn` is a toggle: this click stores the word, and the second click below removes
        // it.
        detail.findViewById(R.id.favorBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("abandon"));
        // the looked-up word keeps the line and article it was caught in
        WordBook saved = WordBookSQLDataMan.getDbDataManager().listWord(0, 1).get(0);
        assertEquals("We abandon ship.", saved.getLine());
        assertEquals(Long.valueOf(7), saved.getNewsId());
        // The same button pressed again deletes the stored word, so the lookup reports it as
        // absent.
        detail.findViewById(R.id.favorBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("abandon"));

        // `dictBtn` starts `WebActivity` at once, with the dictionary page for the word in the
        // "url" extra. That is why the intent is read without waiting.
        detail.findViewById(R.id.dictBtn).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.youdao.com/dict?le=eng&q=abandon", web.getStringExtra("url"));
    }

    @Test
    public void wordBooksDownloadListGroupAndFlashcards() {
        WordBookForwardHelper.toWordBookMenuActivity(host);
        WordBookMenuActivity menus = next(host, WordBookMenuActivity.class);
        // The menu of three word books loads asynchronously; the count reaching 3 shows it has
        // arrived.
        Wait.until(() -> menus.mAdapter.getCount() == 3);
        assertEquals("四级核心词汇", menus.mAdapter.getItem(0).getTitle());
        ListView list = (ListView) menus.findViewById(R.id.topicList);
        // List position 1 is adapter item 0, the book downloaded below. Tapping it before any
        // download only shows the toast, and no screen starts.
        list.performItemClick(null, 1, 0);
        Wait.until(() -> "请先下载单词库".equals(ShadowToast.getTextOfLatestToast()));

        // The download button lives inside the row view, so the test builds row 0 from the adapter
        // and clicks its button there.
        menus.mAdapter.getView(0, null, list).findViewById(R.id.worddownload).performClick();
        Wait.until(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // Downloaded words are cached under the book's code, cet4_core. The first word reads
        // "abandon" once loaded back.
        List<WordBook> words = WordMenuDataMan.getDataMan().loadCacheMenuWords("cet4_core");
        assertEquals(18, words.size());
        assertEquals("abandon", words.get(0).getWord()); // decrypted
        list.performItemClick(null, 1, 0);
        WordBookMenuDetailActivity book = next(menus, WordBookMenuDetailActivity.class);
        // The count line shows remembered words over the total: 0 of 18 right after the download.
        assertEquals("背诵了   0/18  个单词", text(book, R.id.totalNumText));

        // `wordBtn` opens the A-Z list. Its 18 words plus 5 letter headers, A to E, give 23 rows,
        // so the last two rows are the "E" header and its only word.
        book.findViewById(R.id.wordBtn).performClick();
        WordBookListActivity az = next(book, WordBookListActivity.class);
        List<String> rows = rows(az.mAdapter);
        assertEquals(23, rows.size());
        assertEquals(List.of("A", "abandon", "ability"), rows.subList(0, 3));
        assertEquals(List.of("E", "efficient"), rows.subList(21, 23));

        // `listenBtn` opens the group screen, whose adapter holds 15 entries for this 18-word
        // book.
        book.findViewById(R.id.listenBtn).performClick();
        WordBookGroupActivity group = next(book, WordBookGroupActivity.class);
        assertEquals(15, group.mAdapter.getCount());
        group.findViewById(R.id.startBtn).performClick();
        WordBookRememberActivity cards = next(group, WordBookRememberActivity.class);
        // Starting the flashcards counts the first shown word as remembered, so the count becomes
        // 1, the progress reads 1/15, and the word is played aloud.
        untilLater(() -> WordMenuDataMan.getDataMan().getRememberedWordsCount("cet4_core") == 1);
        assertEquals("1/15", text(cards, R.id.progressText));
        assertTrue(played("http://dict.youdao.com/dictvoice?audio=abandon&type=2"));
        View card = card(cards, "abandon");
        TextView content = (TextView) card.findViewById(R.id.content);
        // The card masks the word with one block per letter, 7 for "abandon", until the toggle
        // button reveals it.
        assertEquals("■■■■■■■", content.getText().toString());
        card.findViewById(R.id.toggleBtn).performClick();
        assertEquals("abandon", content.getText().toString());
        // Moving to the second page marks a second word remembered, bringing the progress to 2/15.
        cards.mViewPager.setCurrentItem(1);
        untilLater(() -> WordMenuDataMan.getDataMan().getRememberedWordsCount("cet4_core") == 2);
        assertEquals("2/15", text(cards, R.id.progressText));

        // The book screen is not resumed by the test, so `refreshStatus` is called directly to
        // reread the count.
        book.refreshStatus();
        assertEquals("背诵了   2/18  个单词", text(book, R.id.totalNumText));
        // Reset asks for confirmation first. Only the positive button clears the remembered words,
        // and idling runs the posted update that brings the line back to 0/18.
        book.findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("背诵了   0/18  个单词", text(book, R.id.totalNumText));
    }

    /**
     * Searches only the pages the pager has already built as children. The word must be on one of
     * those pages, tagged on its content view, or the lookup throws.
     */
    static View card(WordBookRememberActivity cards, String word) {
        for (int i = 0; i < cards.mViewPager.getChildCount(); i++) {
            View v = cards.mViewPager.getChildAt(i);
            if (word.equals(v.findViewById(R.id.content).getTag())) return v;
        }
        throw new AssertionError("no card for " + word);
    }

    @Test
    public void articleWordsInThePlayerTabAndTheirOwnScreen() {
        // The fragment is added to this activity without arguments, so the article id "101" and
        // type "listen" reach it through the activity's intent extras.
        Intent article = new Intent().putExtra("id", "101").putExtra("type", "listen");
        FragmentActivity player = Robolectric.buildActivity(FragmentActivity.class, article).setup().get();
        WordListFragment words = new WordListFragment();
        // `commitNow` attaches the fragment synchronously, so its loading starts before the wait.
        player.getSupportFragmentManager().beginTransaction().add(android.R.id.content, words).commitNow();
        Wait.until(() -> words.mAdapter.getCount() == 6);
        assertEquals("listen", words.mAdapter.getItem(0).getWord());
        assertEquals("美[ˈlɪsn]", words.mAdapter.getItem(0).getSpellUS());
        // The six loaded words are also cached under the article id and type.
        assertEquals(6, WordMenuDataMan.getDataMan().loadCacheActicleWords("101", "listen").size());

        // A different article, "102", opens the standalone word list screen, and its first word
        // differs from article 101's.
        WordBookForwardHelper.toWordbookListenListActivity("102", "listen", host);
        ListenWordListActivity screen = next(host, ListenWordListActivity.class);
        Wait.until(() -> screen.mAdapter.getCount() == 6);
        assertEquals("family", screen.mAdapter.getItem(0).getWord());
    }
}
