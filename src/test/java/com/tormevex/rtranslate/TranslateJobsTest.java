/*
 * Runs translate features through real screens against StubServer routes: the home screen's
 * translate tab, voice input on TranslateActivity, and the player's word popup. Each test starts
 * from TranslateTestSupport.setUp, which nulls the static data managers and hooks media player
 * creation. The tests click the real views, wait with Wait.until for asynchronous answers, and
 * then check the lists, stored data, started intents and the requests recorded by the stub routes.
 */
package com.tormevex.rtranslate;

import static com.tormevex.rtranslate.TranslateTestSupport.played;
import static com.tormevex.rtranslate.TranslateTestSupport.untilLater;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.publish.view.PublishAudioRecorder;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.stub.Seed;
import com.tormevex.stub.TranslateRoutes;
import com.tormevex.stub.WordBookRoutes;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The translation jobs through the real screens against the stand-in Youdao and app servers: the
 * 翻译 tab, voice input on TranslateActivity, and the word popup of the player.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobsTest {

    @Before
    public void setUp() {
        TranslateTestSupport.setUp();
    }

    /**
     * Waits on peek and then consumes with get, so repeated calls return successive started
     * intents.
     */
    static Intent started(Activity from) {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Depth-first and pre-order, with root itself checked first; returns the first match, or null
     * if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Long-presses a history row and picks an entry of its menu. */
    static void longPressMenu(ListView list, int row, int entry) {
        // Calls the long-click listener directly with a null view, then clicks the given entry in
        // the ListView inside the latest dialog's window.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, entry, 0);
    }

    @Test
    public void translateTabGreetsTranslatesAndKeepsHistory() {
        // first use: "hello", one English word, answered at once by the local dictionary
        TranslateFragment tab = TranslateTestSupport.openTab();
        Activity home = tab.getActivity();
        // On first use the tab adds "hello", answered at once by the local dictionary.
        assertEquals("hello", tab.list.get(0).getContent());
        assertTrue(tab.list.get(0).getMeans().startsWith("int. 喂；你好;\n"));

        View v = tab.getView();
        ((EditText) v.findViewById(R.id.tv_comment_fake)).setText("I like English");
        v.findViewById(R.id.tv_publish).performClick();
        // The translated line is added as list index 1, and the input field is cleared afterwards.
        Wait.until(() -> tab.list.size() == 2);
        assertEquals("我喜欢英语", tab.list.get(1).getMeans());
        assertEquals("", text(v, R.id.tv_comment_fake));

        ListView list = (ListView) v.findViewById(R.id.commentList);
        // Position 2 is list index 1 because the list has one header. Menu entry 2 copies
        // "content\nmeans" to the clipboard, and entry 3 deletes the row from the store, leaving
        // one stored row.
        longPressMenu(list, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I like English\n我喜欢英语", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPressMenu(list, 2, 3);
        assertEquals(1, TranslateDataMan.getDataMan().listTranslate().size());

        // Tapping the hello row opens the word book detail; the WordBook it carries has the
        // bracketed UK and US spells.
        list.performItemClick(null, 1, 0);
        Intent detail = started(home);
        assertEquals(WordBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        WordBook book = (WordBook) detail.getSerializableExtra("wordBook");
        assertEquals("英[həˈləʊ]", book.getSpell());
        assertEquals("美[həˈloʊ]", book.getSpellUS());

        // Reloading from the store shows the single row left after the delete.
        tab.onRefresh();
        assertEquals(1, tab.list.size());
        // Delete-all asks first; pressing the positive button and idling empties both the list and
        // the store.
        v.findViewById(R.id.deletetranslate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.list.isEmpty());
        assertTrue(TranslateDataMan.getDataMan().listTranslate().isEmpty());
    }

    @Test
    public void voiceInputIsRecognisedUploadedAndReported() throws Exception {
        // Marks the translator as used before the screen opens.
        TranslateDataMan.getDataMan().setTranslateUsed();
        // reports is static and shared across tests, so it is emptied to make the last entry this
        // test's.
        TranslateRoutes.reports.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TranslateActivity screen = Robolectric.buildActivity(TranslateActivity.class,
                new Intent(host, TranslateActivity.class)).setup().get();
        // The microphone button reveals the recorder.
        screen.findViewById(R.id.im_record_voice).performClick();
        PublishAudioRecorder recorder = (PublishAudioRecorder) screen.findViewById(R.id.lv_record);
        assertEquals(View.VISIBLE, recorder.getVisibility());

        View recordButton = recorder.getChildAt(0);
        // The first click starts a take and the speech recognizer with language en-US; the second
        // click stops it.
        recordButton.performClick();
        SpeechRecognizer engine = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en-US", shadowOf(engine).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recordButton.performClick();
        File audio = recorder.getAudio();
        byte[] sound = Seed.bytes("media/placeholder.mp3");
        // Fills the take with seeded bytes, then delivers recognition results, which become the
        // text to translate and show the new-voice icon.
        Files.write(audio.toPath(), sound); // what the platform recorder wrote
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("good morning")));
        shadowOf(engine).triggerOnResults(results);
        assertEquals("good morning", screen.publishView.getTranslateText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.im_new_voice).getVisibility());

        // Sending gives 好早上. The report reaches the server only through a delayed main-thread
        // task, hence untilLater; its speakUrl keys the upload whose bytes equal the take.
        screen.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> screen.list.size() == 1);
        Translate t = screen.list.get(0);
        assertEquals("good morning", t.getContent());
        assertEquals("好早上", t.getMeans());
        untilLater(() -> !TranslateRoutes.reports.isEmpty());
        Map<String, String> report = TranslateRoutes.reports.get(TranslateRoutes.reports.size() - 1);
        assertEquals("good morning", report.get("content"));
        assertEquals("好早上", report.get("result"));
        assertEquals(String.valueOf(t.getSpeakTime()), report.get("speakTime"));
        assertTrue(report.get("speakUrl").startsWith("http://filesystem.example/files/"));
        assertArrayEquals(sound, TranslateRoutes.uploads.get(report.get("speakUrl")));
    }

    @Test
    public void wordPopupShowsPlaysSavesAndOpens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WordQuery word = new WordQuery();
        word.setWord("abandon");
        word.setSentence("She decided to abandon the plan.");
        WordLookupDialog dialog = new WordLookupDialog(host, word);
        dialog.showShare(host.getWindow().getDecorView(), 0, 0, 0);
        View v = dialog.popupWindow.getContentView();
        // abandon is not in the local dictionary, so its meaning arrives from the network.
        Wait.until(() -> text(v, R.id.wordMeans).startsWith("v. 放弃；抛弃"));
        assertEquals("abandon", text(v, R.id.word));
        assertEquals("英[əˈbændən]", text(v, R.id.wordSpell));

        // The read button plays the dictionary voice url with type=2.
        v.findViewById(R.id.readBtn).performClick();
        assertTrue(played("http://dict.youdao.com/dictvoice?audio=abandon&type=2"));
        // The favour button toggles: the first press stores the word locally and sends it to the
        // server, and the second press removes it locally.
        v.findViewById(R.id.favorWordBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("abandon"));
        Wait.until(() -> WordBookRoutes.keptWords.contains("abandon"));
        v.findViewById(R.id.favorWordBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("abandon"));

        // More opens the word book detail; line lookup starts TranslateActivity, which translates
        // the popup's sentence once opened from that intent.
        v.findViewById(R.id.moreBtn).performClick();
        Intent detail = started(host);
        assertEquals("abandon", ((WordBook) detail.getSerializableExtra("wordBook")).getWord());
        v.findViewById(R.id.lineLookupBtn).performClick();
        Intent line = shadowOf(host).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), line.getComponent().getClassName());
        TranslateActivity screen = Robolectric.buildActivity(TranslateActivity.class, line).setup().get();
        Wait.until(() -> screen.list.stream().anyMatch(t -> "She decided to abandon the plan.".equals(t.getContent())
                && "She decided to 放弃这 plan.".equals(t.getMeans())));
    }
}
