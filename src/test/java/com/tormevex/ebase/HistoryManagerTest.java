/*
 * Records one listen article and one radio through the HistoryManager singleton, then looks them
 * up by uuid strings made of the id, a hash sign and the type. The adds can become readable only
 * later, so the test first waits until both uuids resolve and only then checks the results in
 * full.
 */
package com.tormevex.ebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.test.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The read marks of the course screens: articles recorded in the history are found again by
 * their "id#type" uuids (getArticlesByUuids), through the real DbContext and wordbook.db.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    @Test
    public void recordedArticlesAreFoundByUuids() {
        final HistoryManager history = HistoryManager.getInstance();
        ListenActicle la = new ListenActicle();
        la.setId(9101L);
        la.setTitle("Lesson one");
        la.setMenuName("VOA");
        la.setMp3path("http://static.example/a/1.mp3");
        history.addListenArticle(la);
        Radio radio = new Radio();
        radio.setId(9102L);
        radio.setName("BBC");
        radio.setRemark("news");
        history.addRadio(radio);

        // Polling is needed because the add calls return before their rows can be read back.
        Wait.until(() -> history.getArticlesByUuids(Arrays.asList("9101#listen", "9102#radio")).size() == 2);
        // The ids and types are mixed: 9102#listen and 9101#radio pair a real id with the wrong
        // type, and 9103#listen does not exist, so only the two exact matches may come back.
        List<TataActicle> found = history.getArticlesByUuids(
                Arrays.asList("9101#listen", "9102#listen", "9101#radio", "9102#radio", "9103#listen"));
        assertEquals(2, found.size());
        Set<String> uuids = new HashSet<String>();
        for (TataActicle a : found) {
            uuids.add(a.getId() + "#" + a.getType());
            // A positive createTime shows that a record time was stored with each entry.
            assertTrue(a.getCreateTime() > 0);
            if (a.isListen()) {
                assertEquals("Lesson one", a.getTitle());
                // For a listen entry the menu name serves as subtitle and the mp3 path is kept in
                // a map in target; for a radio the name and remark serve as title and subtitle.
                assertEquals("VOA", a.getSubtitle());
                assertEquals("http://static.example/a/1.mp3", ((Map) a.getTarget()).get("mp3path"));
            } else {
                assertTrue(a.isRadio());
                assertEquals("BBC", a.getTitle());
                assertEquals("news", a.getSubtitle());
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("9101#listen", "9102#radio")), uuids);

        // An empty uuid list and an unknown type both give an empty list, not an error.
        assertTrue(history.getArticlesByUuids(new ArrayList<String>()).isEmpty());
        assertTrue(history.getArticlesByUuids(Arrays.asList("9101#read")).isEmpty());
    }
}
