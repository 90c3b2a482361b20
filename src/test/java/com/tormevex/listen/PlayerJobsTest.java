/*
 * Robolectric tests that run the article players end to end against StubServer. They cover
 * ListenerPowerBrowser, the older ListenerBrowserActivity, the tabbed ListenerBrowserTabActivity,
 * the question screen and playback through ListenMgr and ListenService. Page actions are made by
 * calling the WebView's bridge methods by name, as the page script would, and runService returns
 * the intent given to the service, so PLAY_FILE shows which mp3 is playing. Player state is static
 * in ListenMgr (listenActicle, listenActicles, mp), so each test reads it straight after acting.
 */
package com.tormevex.listen;

import static com.tormevex.test.Wait.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.comment.CommentHomeActivity;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.readfollow.FollowReadMoreDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.test.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The article players with the stand-in server; the page bridge is called as the page would. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends PlayerTestBase {

    /** Opens article 101 as the lists do and starts its playback. */
    ListenerPowerBrowser openPower() {
        // ListenerBrowserActivity.open routes article 101 to ListenerPowerBrowser. The article
        // travels under "la", and its content already carries the line markup with an id and a
        // time for each line.
        ListenerBrowserActivity.open(article(101), host);
        Intent intent = next(host);
        assertEquals(ListenerPowerBrowser.class.getName(), intent.getComponent().getClassName());
        ListenActicle la = (ListenActicle) intent.getSerializableExtra("la");
        assertTrue(la.getContent().contains("<p class=\"line\" id=\"10102\" time=\"00:00:08\""));
        ListenerPowerBrowser player = Robolectric.buildActivity(ListenerPowerBrowser.class, intent).setup().get();
        // Building the player starts playback, and the service intent names 101's mp3.
        assertTrue(runService().getStringExtra(ListenMgr.PLAY_FILE).endsWith("/101.mp3"));
        return player;
    }

    @Test
    public void powerBrowserPlaysSyncsLinesAndSwitchesArticles() throws Exception {
        ListenerPowerBrowser player = openPower();
        assertTrue(ListenMgr.isPlaying());
        assertEquals("四级真题 2024年6月 Section A", ListenMgr.listenActicle.getTitle());

        Object api = bridge(player.mWebView);
        // addLine registers each line id with its start time. play then seeks to that line's
        // start, 8 s = 8000 ms, and the page is later told selectLine('10102').
        call(api, "addLine", "10101", "00:00:00");
        call(api, "addLine", "10102", "00:00:08");
        call(api, "addLine", "10103", "00:00:15");
        call(api, "play", "10102", "00:00:08");
        assertTrue(ListenMgr.getPlayPosition() >= 8000);
        Wait.until(() -> String.valueOf(lastUrl(player.mWebView)).contains("selectLine('10102')"));

        // playBtn toggles between pause and resume.
        click(player.getWindow().getDecorView(), R.id.playBtn);
        assertFalse(ListenMgr.isPlaying());
        click(player.getWindow().getDecorView(), R.id.playBtn);
        assertTrue(ListenMgr.isPlaying());

        // next in list order: 102 has no page text, it plays all the same with the cover shown
        click(player.getWindow().getDecorView(), R.id.playNextBtn);
        assertTrue(runService().getStringExtra(ListenMgr.PLAY_FILE).endsWith("/102.mp3"));
        assertEquals(Long.valueOf(102), player.news.getId());
        // Article 102 has no page text, so the cover panel rotataBarPanel is shown while it plays.
        assertEquals(View.VISIBLE, player.rotataBarPanel.getVisibility());
        assertTrue(ListenMgr.isPlaying());

        // the playlist dialog switches back to 101
        click(player.getWindow().getDecorView(), R.id.listBtn);
        ListView list = (ListView) popup().getContentView().findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        // The playlist popup lists the 3 articles, and tapping position 0 switches back to 101.
        list.performItemClick(null, 0, 0);
        Wait.until(() -> Long.valueOf(101).equals(player.news.getId()));
    }

    @Test
    public void powerBrowserPageActions() throws Exception {
        ListenerPowerBrowser player = openPower();
        Object api = bridge(player.mWebView);
        View root = player.getWindow().getDecorView();

        call(api, "showTranslate", "passport", "May I see your passport?", "0.5", "0.3");
        assertTrue(popup().isShowing());

        // a line note: the notes screen of the line, then the note stats of the line
        String text = "Section A. In this section you will hear two long conversations.";
        // The md5 of the line text is the key for that line's notes, passed both to showNote and
        // to showNoteInfo.
        String key = (String) call(api, "md5", text);
        call(api, "showNote", key, text);
        // The notes intent carries the line text as "quote". The notes screen starts with one
        // note, and sending adds a second.
        Intent noteIntent = next(player);
        assertEquals(text, noteIntent.getStringExtra("quote"));
        CommentHomeActivity notes = Robolectric.buildActivity(CommentHomeActivity.class, noteIntent).setup().get();
        ListView noteList = (ListView) notes.findViewById(R.id.listView);
        Wait.until(() -> noteList.getAdapter().getCount() == 1);
        ((EditText) notes.findViewById(R.id.contentEdit)).setText("两段长对话");
        click(notes.getWindow().getDecorView(), R.id.sendBtn);
        Wait.until(() -> noteList.getAdapter().getCount() == 2);
        // showNoteInfo takes a comma-ended list of keys. Its popup row starts with the note text
        // and a count of 2.
        call(api, "showNoteInfo", key + ",");
        Wait.until(() -> popup().getContentView().findViewById(R.id.listView) != null
                && ((ListView) popup().getContentView().findViewById(R.id.listView)).getAdapter().getItem(0).toString().startsWith("两段长对话  (2条"));

        // the more dialog: Chinese off, favourite, screen light off
        click(root, R.id.mBtn);
        View more = popup().getContentView();
        ((CheckBox) more.findViewById(R.id.chineseSwitch)).setChecked(false);
        // Unchecking chineseSwitch runs a script containing .hide() in the page.
        assertTrue(lastUrl(player.mWebView).contains(".hide()"));
        click(more, R.id.favorBtn);
        assertTrue(ListenDataMan.getListenDataMan().containFavor(player.news));
        ((CheckBox) more.findViewById(R.id.screenLightSwitch)).setChecked(false);
        // Turning the screen light off clears FLAG_KEEP_SCREEN_ON on the window.
        assertEquals(0, player.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(more, R.id.fontSize3);
        // fontSize3 sets the page font to 30px through a script.
        assertTrue(lastUrl(player.mWebView).contains("30px"));

        click(root, R.id.shareBtn);
        click(popup().getContentView(), R.id.shareBtn);
        // The share popup's button launches an ACTION_CHOOSER intent.
        assertEquals(Intent.ACTION_CHOOSER, next(player).getAction());

        click(root, R.id.playModelBtn);
        // From the model in effect here, one tap of playModelBtn changes the stored play model to
        // 2.
        assertEquals(2, ListenDataMan.getListenDataMan().getPlayModel());

        // follow-read of a line pauses the article
        call(api, "toFollowRead", "10101");
        // Follow-read of a line pauses the article before opening FollowReadMoreDetailActivity.
        assertFalse(ListenMgr.isPlaying());
        assertEquals(FollowReadMoreDetailActivity.class.getName(), next(player).getComponent().getClassName());
    }

    @Test
    public void olderBrowserCatchesWordsAndKeepsArticles() throws Exception {
        // openById keeps article 1001 on the older ListenerBrowserActivity, unlike open for 101.
        ListenerBrowserActivity.openById(1001L, host);
        Intent intent = next(host);
        ListenerBrowserActivity player = Robolectric.buildActivity(ListenerBrowserActivity.class, intent).setup().get();
        assertTrue(runService().getStringExtra(ListenMgr.PLAY_FILE).endsWith("/1001.mp3"));
        assertEquals("机场值机对话", ((TextView) player.findViewById(R.id.titleText)).getText().toString());
        View root = player.getWindow().getDecorView();

        // The older bridge's showTranslate takes the word and two coordinates, without the
        // sentence argument.
        call(bridge(player.mWebView), "showTranslate", "morning", "0.5", "0.3");
        Wait.until(() -> player.wordText.getText().length() > 0);
        // The word is removed first, so the first tap adds it to the word book and the second tap
        // removes it.
        WordBookSQLDataMan.getDbDataManager().deleteWordBook("morning");
        click(root, R.id.favorWordBtn);
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("morning"));
        click(root, R.id.favorWordBtn);
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("morning"));

        click(root, R.id.catchSwitchBtn);
        // catchSwitchBtn stores false under CATCH_WORD, whose default is true.
        assertFalse(SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true));
        click(root, R.id.favorBtn);
        assertTrue(ListenDataMan.getListenDataMan().containFavor(player.news));
        click(root, R.id.downloadBtn);
        assertTrue(ListenDataMan.getListenDataMan().containDownloadListen(player.news));
        // The download runs until DownloadMgr reports progress 100 for the article's mp3 path.
        Wait.until(() -> DownloadMgr.getAdAppMgr().getProgress(player.news.getMp3path()) == 100);

        click(root, R.id.commentBtn);
        assertEquals(CommentHomeActivity.class.getName(), next(player).getComponent().getClassName());
        click(root, R.id.listBtn);
        // On the older player, listBtn opens ListenActicleDetailActivity rather than a playlist
        // popup.
        assertEquals(ListenActicleDetailActivity.class.getName(), next(player).getComponent().getClassName());
        click(root, R.id.listModelBtn);
        assertEquals(ListenerSectionActivity.class.getName(), next(player).getComponent().getClassName());
    }

    @Test
    public void tabbedPlayerShowsTextWordsAndQuestions() throws Exception {
        ListenerBrowserTabActivity tabs = openTabs();
        assertEquals(3, tabs.adapter.getCount());
        assertEquals("原文", tabs.adapter.getPageTitle(0));
        // The tab's fragment is reached through its static listenBrowserFragment field.
        ListenerBrowserFragment page = ListenerBrowserFragment.listenBrowserFragment;
        assertTrue(runService().getStringExtra(ListenMgr.PLAY_FILE).endsWith("/1001.mp3"));

        call(bridge(page.mWebView), "addLine", "100101", "00:00:00");
        call(bridge(page.mWebView), "addLine", "100102", "00:00:06");
        call(bridge(page.mWebView), "addLine", "100103", "00:00:13");
        assertEquals("100102", page.getPlayLine(7000));

        tabs.contentPager.setCurrentItem(2);
        // The third tab shows the first of 3 questions.
        Wait.until(() -> tabs.findViewById(R.id.descText) != null
                && ((TextView) tabs.findViewById(R.id.descText)).getText().toString().endsWith("(1/3)"));

        click(tabs.getWindow().getDecorView(), R.id.moreBtn);
        ((CheckBox) popup().getContentView().findViewById(R.id.chineseSwitch)).setChecked(false);
        assertTrue(lastUrl(page.mWebView).contains(".hide()"));
    }

    @Test
    public void quizGoesOnOnlyAfterTheRightAnswer() {
        com.tormevex.listen.question.QuestionForwardHelper.toQuestionDetailActivity(host, article(1001), "1001");
        Intent intent = next(host);
        com.tormevex.listen.question.QuestionDetailActivity quiz =
                Robolectric.buildActivity(com.tormevex.listen.question.QuestionDetailActivity.class, intent).setup().get();
        TextView desc = (TextView) quiz.findViewById(R.id.descText);
        Wait.until(() -> desc.getText().toString().endsWith("(1/3)"));
        assertEquals("Where does the conversation take place?  (1/3)", desc.getText().toString());
        // q1 is wrong, so nextBtn stays on (1/3). q2 is right, so it moves to (2/3) with the
        // choice cleared and prevBtn shown.
        quiz.findViewById(R.id.q1).performClick();
        quiz.findViewById(R.id.nextBtn).performClick();
        assertTrue(desc.getText().toString().endsWith("(1/3)"));
        quiz.findViewById(R.id.q2).performClick();
        quiz.findViewById(R.id.nextBtn).performClick();
        assertTrue(desc.getText().toString().endsWith("(2/3)"));
        assertFalse(((android.widget.RadioButton) quiz.findViewById(R.id.q2)).isChecked());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.prevBtn).getVisibility());
    }

    @Test
    public void serviceKeepsPlayingPausesAndStops() {
        ListenMgr.startPlay(app, article(103));
        runService();
        assertTrue(ListenMgr.isPlaying());
        // Advancing the clock 3000 ms while playing leaves the position at 3000 ms or more after
        // the pause.
        idle(3000);
        ListenMgr.pausePlay(app);
        runService();
        assertFalse(ListenMgr.isPlaying());
        int at = ListenMgr.getPlayPosition();
        assertTrue(at >= 3000);
        // Calling start on mp directly resumes playback without going through the service.
        ListenMgr.mp.start();
        assertTrue(ListenMgr.isPlaying());
        ListenMgr.stopPlay(app);
        // stopPlay stops ListenService. After destroy nothing plays, and no service start is
        // pending.
        assertEquals(ListenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(ListenMgr.isPlaying());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
