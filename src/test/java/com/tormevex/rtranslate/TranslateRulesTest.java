/*
 * Checks the parsing rules of YDLocalDictEntity, DictLookUp's local answers and spell forms, the
 * history adapter's handling of recycled rows, and the order in which TranslateDataMan and
 * SpeakDataMan answer: the local dictionary first for single words, the network otherwise. Each
 * test starts from TranslateTestSupport.setUp. Network answers come through a Result listener,
 * whose value stays null until a callback fires.
 */
package com.tormevex.rtranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.test.Wait;
import com.youdao.dict.common.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.local.SYDDictResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The dictionary record format, the local dictionary, the local-before-network rule and the history rows. */
@RunWith(RobolectricTestRunner.class)
public class TranslateRulesTest {

    @Before
    public void setUp() {
        TranslateTestSupport.setUp();
    }

    @Test
    public void dictionaryRecordsParse() throws Exception {
        // Traced by the asserts: _1_ is the type field, then the UK and US phonetics, then
        // escaped-newline lines of translations, and after $#@ the form apples of type 4 and a
        // study type of 2.
        YDLocalDictEntity apple = YDLocalDictEntity.parseFromRaw(
                new SYDDictResult("apple", "_1_/æpl/ˈæpəl/\\nn. 苹果\\nn. 苹果树$#@4:apples[2]"));
        assertEquals("1", apple.phoneticType);
        assertEquals("æpl", apple.phoneticUK);
        assertEquals("ˈæpəl", apple.phoneticUS);
        assertEquals(Arrays.asList("n. 苹果", "n. 苹果树"), apple.translations);
        assertEquals(2, apple.studyType);
        assertEquals("apples", apple.wordForms.get(0).wordForm);
        assertEquals(4, apple.wordForms.get(0).type);

        // Type 0 carries a single phonetic instead of UK and US ones.
        YDLocalDictEntity chinese = YDLocalDictEntity.parseFromRaw(
                new SYDDictResult("苹果", "_0_/píng guǒ/\\napple\\napple tree"));
        assertEquals("píng guǒ", chinese.phonetic);
        assertEquals(Arrays.asList("apple", "apple tree"), chinese.translations);
        // an English record needs a three-character type field and at least four fields
        assertNull(YDLocalDictEntity.parseFromRaw(new SYDDictResult("x", "1/a/b/\\nn. x")));
        assertNull(YDLocalDictEntity.parseFromRaw(new SYDDictResult("x", "_1_/a/\\nn. x")));

        // The JSON form keys speech as word&type=1, and reading the ec object back restores the
        // translations and sets PTYPE_UK.
        JSONObject json = YDLocalDictEntity.converToJSON(apple);
        assertEquals("apple&type=1", json.getJSONObject("ec").getJSONArray("word").getJSONObject(0).getString("ukspeech"));
        YDLocalDictEntity back = YDLocalDictEntity.parseFromJSON(json.getJSONObject("ec").toString(), "apple");
        assertEquals(apple.translations, back.translations);
        assertEquals(YDLocalDictEntity.PTYPE_UK, back.phoneticType);
    }

    @Test
    public void localDictionaryGivesUkAndUsPhonetics() {
        // The lookup ignores case, and its spells use slashes; a word missing from the local
        // dictionary gives null.
        WordQuery hello = DictLookUp.query("Hello");
        assertEquals("int. 喂；你好;\nn. 问候;\n", hello.getMean());
        assertEquals("英/həˈləʊ/", hello.getSpell());
        assertEquals("美/həˈloʊ/", hello.getUsSpell());
        assertNull(DictLookUp.query("abandon"));
        // Empty bracketed spells read back as empty strings.
        WordQuery empty = new WordQuery();
        empty.setSpell("英[]");
        empty.setUsSpell("美[]");
        assertEquals("", empty.getSpell());
        assertEquals("", empty.getUsSpell());
    }

    @Test
    public void aRecycledHistoryRowWithoutAMeaningHidesTheTranslation() {
        TranslateFragment tab = TranslateTestSupport.openTab(); // the first-use "hello", with its meaning
        View v = tab.getView();
        ((EditText) v.findViewById(R.id.tv_comment_fake)).setText("  ");
        v.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> tab.list.size() == 2);
        assertEquals("", tab.list.get(1).getMeans());
        ListView list = (ListView) v.findViewById(R.id.commentList);
        // Row 2 is built by recycling row 1's view, which shows the hello translation; the adapter
        // must hide it again for a row without a meaning.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.GONE, row.findViewById(R.id.translateText).getVisibility());
    }

    /**
     * Holds either the completed value or the failure message in one field; null means no callback
     * yet.
     */
    static class Result implements HttpModuleHandleListener {
        Object value;

        @Override
        public void onComplete(Object key, Object value) {
            this.value = value;
        }

        @Override
        public void onFail(Object key, String msg) {
            this.value = msg;
        }
    }

    @Test
    public void singleEnglishWordsAreLookedUpLocallyBeforeTheNetwork() {
        Result local = new Result();
        TranslateDataMan.getDataMan().queryLine("hello", local);
        // A word in the local dictionary is answered synchronously, before queryLine returns.
        assertTrue(((WordQuery) local.value).getMean().startsWith("int. 喂；你好")); // answered at once
        Result word = new Result();
        TranslateDataMan.getDataMan().queryLine("abandon", word);
        // Words missing locally and multi-word lines are null on return and answered later from
        // the network.
        assertNull(word.value);
        Wait.until(() -> word.value != null);
        assertEquals("放弃", ((WordQuery) word.value).getMean());
        Result phrase = new Result();
        TranslateDataMan.getDataMan().queryLine("hello world", phrase);
        assertNull(phrase.value);
        Wait.until(() -> phrase.value != null);
        assertEquals("你好世界", ((WordQuery) phrase.value).getMean());

        Result dict = new Result();
        // SpeakDataMan answers with a map whose wordResult holds the online entry.
        SpeakDataMan.getSpeakDataMan().query("abandon", dict);
        assertNull(dict.value);
        Wait.until(() -> dict.value != null);
        WordQuery online = (WordQuery) ((Map<?, ?>) dict.value).get("wordResult");
        assertEquals("英[əˈbændən]", online.getSpell());
        assertEquals("v. 放弃；抛弃;\nn. 放任;\n", online.getMean());
    }
}
