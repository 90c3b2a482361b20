/*
 * Checks through the RadioDataMan singleton how saved radios form the listening history and the
 * favourites list. Radios are built with RadioJobsTest.radio and compared only by name.
 */
package com.tormevex.tradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The history order and the favourite rules of RadioDataMan. */
@RunWith(RobolectricTestRunner.class)
public class RadioRulesTest {

    /**
     * Maps radios to their names, so that one string such as [C, B, A2] checks both content and
     * order.
     */
    static List<String> names(List<Radio> radios) {
        List<String> names = new ArrayList<String>();
        for (Radio r : radios) names.add(r.getName());
        return names;
    }

    @Test
    public void historyKeepsFirstListeningOrderAndWalksIt() {
        RadioDataMan man = RadioDataMan.getDataMan();
        man.saveRadio(RadioJobsTest.radio(1, "A", "x"));
        man.saveRadio(RadioJobsTest.radio(2, "B", "x"));
        man.saveRadio(RadioJobsTest.radio(3, "C", "x"));
        // Saving id 1 again renames its entry but keeps its first place, and the empty Radio on
        // the next line never enters the history.
        man.saveRadio(RadioJobsTest.radio(1, "A2", "x"));
        man.saveRadio(new Radio());

        assertEquals("[C, B, A2]", names(man.listHistoryRadio()).toString());
        // Prev walks toward older entries and next toward newer ones; past either end, or for an
        // unknown id, the result is null.
        assertEquals("A2", man.listHistoryPrev("2").getName());
        assertNull(man.listHistoryPrev("1"));
        assertEquals("C", man.listHistoryNext("2").getName());
        assertNull(man.listHistoryNext("3"));
        assertNull(man.listHistoryPrev("99"));

        man.clearRadioQueue();
        assertTrue(man.listHistoryRadio().isEmpty());
        assertNull(man.listHistoryNext("1"));
    }

    @Test
    public void favouritesAreKeptOnceLatestFirstAndNeedTheSavedRadio() {
        RadioDataMan man = RadioDataMan.getDataMan();
        man.saveRadio(RadioJobsTest.radio(1, "A", "x"));
        man.saveRadio(RadioJobsTest.radio(2, "B", "x"));
        man.addFavorRadio("1");
        man.addFavorRadio("2");
        // The second add of id 1 neither duplicates it nor moves it ahead of id 2, and id 7 counts
        // as a favourite although it is not listed, having no saved radio.
        man.addFavorRadio("1");
        man.addFavorRadio("7");
        assertTrue(man.isFavor("7"));
        assertEquals("[B, A]", names(man.listFavorRadio()).toString());

        // Clearing the queue leaves favourites alone, and removing the same id twice is harmless.
        man.clearRadioQueue();
        assertEquals(2, man.listFavorRadio().size());
        man.removeFavor("2");
        man.removeFavor("2");
        assertFalse(man.isFavor("2"));
        assertEquals("[A]", names(man.listFavorRadio()).toString());
    }
}
