/*
 * Robolectric tests follow the course path against StubServer: level buttons open course lists, a
 * course opens its detail catalog, and a lesson opens its practice and dictation sentence cards;
 * answer matching is also checked. setUp starts StubServer, builds a bare host activity, and
 * registers media info for sentence audio ids 80001 to 80200 so ShadowMediaPlayer can prepare
 * them. A create listener records every player shadow, so tests can read the most recent one.
 * Tests move between screens by passing the intent obtained from Wait.next to open. sentences
 * fetches a lesson's sentences through LazyListenDataMan, and card locates the pager page that
 * shows a given sentence.
 */
package com.tormevex.listenline;

import static com.tormevex.test.Wait.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.CourseDetailActivity;
import com.calmetra.tingli.CourseListActivity;
import com.calmetra.tingli.LazyListenDataMan;
import com.calmetra.tingli.LazyListenForwardHelper;
import com.calmetra.tingli.TataCourseListActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.FlowLayout;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.tools.imageviewer.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Courses by level, course detail and sentence practice, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    Activity host;
    /**
     * Player shadows in creation order; the last element belongs to the player created by the most
     * recent tap.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The loop is inclusive at both ends, so it registers 200 sources. MediaInfo(3000, 0)
        // gives each a 3000 ms duration and zero preparation delay. Audio URLs outside this range
        // have no registered media info.
        for (int id = 80001; id <= 80200; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.example/followread/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names of the component, so it only holds for explicit intents that name a
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void clickItem(ListView list, int position) {
        // The row view comes from the adapter with a null convertView. The position is also passed
        // as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The sentences of a lesson as the practice list fetches them (and keeps them). */
    static List<FollowRead> sentences(String lesson) {
        // Filled only in onComplete; onFail does nothing. If the request fails, the wait below
        // never sees a non-empty list.
        final List<FollowRead> got = new ArrayList<FollowRead>();
        LazyListenDataMan.getDataMan().listFollowReads(lesson, "listen", new com.tormevex.base.http.HttpModuleHandleListener() {
            public void onFail(Object key, String msg) {
            }

            public void onComplete(Object key, Object value) {
                // Unchecked cast, so the completed value must be a List of FollowRead.
                got.addAll((List<FollowRead>) value);
            }
        });
        Wait.until(() -> got.size() > 0);
        return got;
    }

    /** The card of the pager page that shows this sentence. */
    static View card(ViewGroup pager, FollowRead sentence) {
        // Only the pages the pager has built are children, so the sentence's card must be within
        // that range. Practice cards hold the full sentence in the content view's tag, because
        // their visible text may be masked. Dictation cards use a FlowLayout with one child per
        // space-separated word. These are matched by child count and first word, where a blank is
        // an EditText carrying its word as its tag and any other word is a text view whose text is
        // trimmed.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View content = pager.getChildAt(i).findViewById(R.id.content);
            if (content instanceof TextView && sentence.getContent().equals(content.getTag())) return pager.getChildAt(i);
            // Example: "The rain stopped" splits into 3 words, so only a FlowLayout with 3
            // children whose first child gives "The" matches.
            if (content instanceof FlowLayout && ((FlowLayout) content).getChildCount() == sentence.getContent().split(" ").length) {
                View first = ((FlowLayout) content).getChildAt(0);
                String word = first instanceof EditText ? (String) first.getTag() : ((TextView) first).getText().toString().trim();
                if (word.equals(sentence.getContent().split(" ")[0])) return pager.getChildAt(i);
            }
        }
        // Failing here tells which sentence had no built card, instead of a null reaching the
        // caller.
        throw new AssertionError("no card for " + sentence.getContent());
    }

    @Test
    public void levelButtonsOpenTheCoursesOfTheirCode() {
        LazyListenForwardHelper.toCourseListActivity(host);
        CourseListActivity screen = open(CourseListActivity.class, next(host));
        // The six buttons are checked in order against these pairs: the "type" extra gets the
        // code, and "showType" gets the label shown on the next screen.
        String[][] levels = {{"chuzhong", "初中"}, {"gaozhong", "高中"}, {"siji", "四级"}, {"liuji", "六级"}, {"tuofu", "托福"}, {"yasi", "雅思"}};
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
        for (int i = 0; i < 6; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent intent = next(screen);
            assertOpens(TataCourseListActivity.class, intent);
            assertEquals(levels[i][0], intent.getStringExtra("type"));
            assertEquals(levels[i][1], intent.getStringExtra("showType"));
        }
        // the listenline twin, reached by its intent, opens the same list
        CourseActivity twin = open(CourseActivity.class, new Intent(host, CourseActivity.class));
        // btn3 is the third button, so its code is the third pair's, siji.
        twin.findViewById(R.id.btn3).performClick();
        assertEquals("siji", next(twin).getStringExtra("type"));
    }

    @Test
    public void levelListsItsCoursesAndATapKeepsTheMenuAndOpensTheCourse() {
        // The code picks the five courses and the label becomes the banner title. Tapping row 1
        // both opens the detail and saves the course JSON under "tingshu_article_" plus the course
        // target.
        LazyListenForwardHelper.toTataCourseListActivity(host, "siji", "四级");
        TataCourseListActivity screen = open(TataCourseListActivity.class, next(host));
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        Wait.until(() -> list.getAdapter().getCount() == 5);
        assertEquals("四级", ((TextView) screen.findViewById(R.id.bannerTitle)).getText().toString());
        clickItem(list, 1);
        Intent detail = next(screen);
        assertOpens(CourseDetailActivity.class, detail);
        TataActicle course = (TataActicle) detail.getSerializableExtra("collection");
        assertEquals("四级听力短对话", course.getTitle());
        assertTrue(SuperDataMan.getPref("tingshu_article_" + course.getTarget(), "").contains("四级听力短对话"));
    }

    @Test
    public void courseDetailShowsHeaderCatalogWithReadMarksAndDescription() {
        TataActicle course = new TataActicle();
        course.setId(5107L);
        course.setTitle("四级听力短对话");
        course.setSubtitle("四级英语听力课程，逐句精听与听写练习");
        course.setNum(4);
        course.setViewTimes(307);
        course.setImgUrl("http://static.example/tingli/course/5107.png");
        TataActicle read = new TataActicle();
        read.setId(6126L);
        read.setType("listen");
        // Lesson 6126 is recorded as listened, so its catalog row should get the history
        // background while lesson 6125 does not.
        HistoryManager.getInstance().recordHistory(read);

        CourseDetailActivity.toCourseDetailActivity(host, course);
        CourseDetailActivity screen = open(CourseDetailActivity.class, next(host));
        // The header text is built from num (4) and viewTimes (307) of the course passed in the
        // intent.
        assertEquals("包含课程4个", ((TextView) screen.findViewById(R.id.mainCatagoryText)).getText().toString());
        assertEquals("307次下载", ((TextView) screen.findViewById(R.id.downloadText)).getText().toString());
        screen.findViewById(R.id.mainImage).performClick();
        assertOpens(ImagePagerActivity.class, next(screen));

        ListView catalog = (ListView) screen.findViewById(R.id.xListView);
        Wait.until(() -> catalog.getAdapter().getCount() == 4);
        // getView with a null convertView builds a fresh row. Its background's resource id tells
        // the read style (row 1, 6126) from the plain one (row 0, 6125).
        Drawable readRow = catalog.getAdapter().getView(1, null, catalog).getBackground();
        Drawable unreadRow = catalog.getAdapter().getView(0, null, catalog).getBackground();
        assertEquals(R.drawable.selector_bg_list_item_history, shadowOf(readRow).getCreatedFromResId());
        assertEquals(R.drawable.selector_bg_list_item, shadowOf(unreadRow).getCreatedFromResId());
        clickItem(catalog, 0);
        Intent lesson = next(screen);
        assertOpens(CourseListenDetailActivity.class, lesson);
        assertEquals("6125", lesson.getStringExtra("code"));

        screen.findViewById(R.id.introBtn).performClick();
        // introBtn moves the pager to page 1, where the content view shows the course subtitle.
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(course.getSubtitle(), ((TextView) screen.findViewById(R.id.content)).getText().toString());
        // a rotation rebuilds both pages, which keep their course
        CourseDetailActivity turned = Robolectric.buildActivity(CourseDetailActivity.class, screen.getIntent()).setup().recreate().get();
        ListView turnedCatalog = (ListView) turned.findViewById(R.id.xListView);
        Wait.until(() -> turnedCatalog.getAdapter().getCount() == 4);
        assertEquals(course.getSubtitle(), ((TextView) turned.findViewById(R.id.content)).getText().toString());

        // the listenline twin, reached by its intent, also keeps the lesson ids to count what was read
        com.tormevex.listenline.CourseDetailActivity twin = open(com.tormevex.listenline.CourseDetailActivity.class,
                new Intent(host, com.tormevex.listenline.CourseDetailActivity.class).putExtra("collection", course));
        ListView twinCatalog = (ListView) twin.findViewById(R.id.xListView);
        // loadMenuInfos("5107") is read by index. Index 1 reaches 4 once the catalog's four
        // lessons are kept, and index 0 is 1 because one lesson (6126) was recorded as read.
        Wait.until(() -> twinCatalog.getAdapter().getCount() == 4
                && TingShuHistoryDataMan.getDataMan().loadMenuInfos("5107")[1] == 4);
        assertEquals(1, TingShuHistoryDataMan.getDataMan().loadMenuInfos("5107")[0]);
        com.tormevex.listenline.CourseDetailActivity twinTurned = Robolectric.buildActivity(com.tormevex.listenline.CourseDetailActivity.class,
                twin.getIntent()).setup().recreate().get();
        ListView twinTurnedCatalog = (ListView) twinTurned.findViewById(R.id.xListView);
        Wait.until(() -> twinTurnedCatalog.getAdapter().getCount() == 4);
        assertEquals(course.getSubtitle(), ((TextView) twinTurned.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void lessonHasPracticeAndTestPagesOfItsSentences() {
        // The lesson screen holds two CourseListenLineListFragment pages for lesson 6101. The one
        // whose category is "练习" opens CourseListenLineDetailActivity, and the other opens
        // CourseListenLinePracticeDetailActivity.
        CourseListenDetailActivity screen = open(CourseListenDetailActivity.class,
                new Intent(host, CourseListenDetailActivity.class).putExtra("code", "6101").putExtra("title", "第1课"));
        assertEquals("第1课", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        ListView practice = null;
        ListView test = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The cast expects every fragment in the manager to be one of these pages; any other
            // fragment would throw ClassCastException.
            CourseListenLineListFragment page = (CourseListenLineListFragment) f;
            ListView list = (ListView) page.getView().findViewById(R.id.xListView);
            if ("练习".equals(page.category)) practice = list; else test = list;
        }
        // The loop variables are not effectively final, so these copies let the lambdas read them.
        ListView practiceList = practice;
        Wait.until(() -> practiceList.getAdapter().getCount() == 3);
        assertEquals("句子1", ((TextView) practice.getAdapter().getView(0, null, practice).findViewById(R.id.title)).getText().toString());
        clickItem(practice, 0);
        Intent card = next(screen);
        assertOpens(CourseListenLineDetailActivity.class, card);
        // The opened sentence carries its lesson code as fromId, so the card screen can locate the
        // rest of the lesson.
        assertEquals("6101", ((FollowRead) card.getSerializableExtra("news")).getFromId());

        ListView testList = test;
        Wait.until(() -> testList.getAdapter().getCount() == 3);
        clickItem(test, 2);
        assertOpens(CourseListenLinePracticeDetailActivity.class, next(screen));

        // after a rotation each page still lists its lesson and opens its own screen
        CourseListenDetailActivity turned = Robolectric.buildActivity(CourseListenDetailActivity.class, screen.getIntent()).setup().recreate().get();
        // After recreate, each rebuilt page must reload its three sentences and still open its own
        // screen type.
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
            CourseListenLineListFragment page = (CourseListenLineListFragment) f;
            ListView list = (ListView) page.getView().findViewById(R.id.xListView);
            Wait.until(() -> list.getAdapter().getCount() == 3);
            clickItem(list, 0);
            assertOpens("练习".equals(page.category) ? CourseListenLineDetailActivity.class : CourseListenLinePracticeDetailActivity.class, next(turned));
        }
    }

    @Test
    public void sentenceCardsPlayMaskShowAndStep() {
        // Sentences are fetched first so their exact content and audio URLs are known. The first
        // one starts the card screen at "1/3", with the previous button hidden.
        List<FollowRead> lesson = sentences("6102");
        CourseListenLineDetailActivity screen = open(CourseListenLineDetailActivity.class,
                new Intent(host, CourseListenLineDetailActivity.class).putExtra("news", lesson.get(0)));
        assertEquals("1/3", screen.progressText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.prevBtn).getVisibility());

        View card = card(screen.mViewPager, lesson.get(0));
        TextView content = (TextView) card.findViewById(R.id.content);
        // The card starts masked with ■ characters. The toggle reveals the sentence and a second
        // tap masks it again.
        assertTrue(content.getText().toString().matches("■+"));
        card.findViewById(R.id.toggleBtn).performClick();
        assertEquals(lesson.get(0).getContent(), content.getText().toString());
        card.findViewById(R.id.toggleBtn).performClick();
        assertTrue(content.getText().toString().matches("■+"));

        card.findViewById(R.id.readBtn).performClick();
        // The read tap created a new player, so the last recorded shadow is the one whose data
        // source is the sentence's speakUrl.
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(lesson.get(0).getSpeakUrl()), played.getDataSource());
        // Idling the main looper runs the posted preparation, which completes at once because of
        // the zero delay, so playback reaches STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());

        screen.findViewById(R.id.nextBtn).performClick();
        // The page change settles asynchronously, so the progress text is waited for instead of
        // asserted right after the click.
        Wait.until(() -> "2/3".equals(screen.progressText.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.prevBtn).getVisibility());
        screen.findViewById(R.id.prevBtn).performClick();
        Wait.until(() -> "1/3".equals(screen.progressText.getText().toString()));
    }

    @Test
    public void sentencesNotKeptYetAreFetched() {
        // The fetch in sentences saves the lesson, and saving an empty list then clears it. The
        // card screen must fetch the three sentences itself, and it stores them again.
        FollowRead first = sentences("6103").get(0);
        FollowReadDataMan.getDataMan().saveFollowReads(new ArrayList<FollowRead>(), "6103", "listen");
        CourseListenLineDetailActivity screen = open(CourseListenLineDetailActivity.class,
                new Intent(host, CourseListenLineDetailActivity.class).putExtra("news", first));
        Wait.until(() -> screen.viewPageDatas.size() == 3);
        assertEquals("1/3", screen.progressText.getText().toString());
        assertEquals(3, FollowReadDataMan.getDataMan().loadFollowReads("6103", "listen").size());
    }

    @Test
    public void dictationChecksWordsLiveAndScores() {
        // Dictation on lesson 6104's first sentence: one EditText per blank word, each recoloured
        // as the user types.
        List<FollowRead> lesson = sentences("6104");
        FollowRead sentence = lesson.get(0);
        CourseListenLinePracticeDetailActivity screen = open(CourseListenLinePracticeDetailActivity.class,
                new Intent(host, CourseListenLinePracticeDetailActivity.class).putExtra("news", sentence));
        assertEquals("1/3", screen.progressText.getText().toString());
        View card = card(screen.mViewPager, sentence);
        FlowLayout words = (FlowLayout) card.findViewById(R.id.content);
        List<EditText> blanks = new ArrayList<EditText>();
        for (int i = 0; i < words.getChildCount(); i++) {
            if (words.getChildAt(i) instanceof EditText) blanks.add((EditText) words.getChildAt(i));
        }
        assertEquals(sentence.getBlankWords().size(), blanks.size());

        blanks.get(0).setText("wrong");
        // The colour is read right after setText, so the check runs synchronously on each text
        // change: red for a mismatch, and 0xFF191919 for the answer typed in upper case, which
        // shows case is ignored.
        assertEquals(0xFFFF0000, blanks.get(0).getCurrentTextColor());
        blanks.get(0).setText(sentence.getBlankWords().get(0).getContent().toUpperCase());
        assertEquals(0xFF191919, blanks.get(0).getCurrentTextColor());
        card.findViewById(R.id.toggleBtn).performClick();
        // Trace: the first blank is right and the second is still empty, so the toggle scores 1
        // error of 2 blanks.
        assertEquals("错误个数:1/2", screen.scoresText.getText().toString());
        assertEquals(View.VISIBLE, screen.scoresText.getVisibility());

        // A trailing space still matches. The answer is stored exactly as typed, keyed by the
        // sentence id and the word's offset.
        blanks.get(1).setText(sentence.getBlankWords().get(1).getContent() + " ");
        card.findViewById(R.id.toggleBtn).performClick();
        assertEquals("perfect! 通过!", screen.scoresText.getText().toString());
        // typed answers are kept per sentence and word, so a rebuilt card gets them back
        assertEquals(sentence.getBlankWords().get(1).getContent() + " ",
                LazyListenDataMan.getDataMan().getAnswer(String.valueOf(sentence.getId()), sentence.getBlankWords().get(1).getOffset()));
    }

    @Test
    public void answerMatchingRules() {
        // Rules traced below: surrounding spaces and case are ignored, and trailing punctuation on
        // the expected word is ignored. An empty or misspelt answer fails, and a null on either
        // side returns false instead of throwing.
        assertTrue(CourseUtils.matchAnswer("world", "world"));
        assertTrue(CourseUtils.matchAnswer(" World ", "world"));
        assertTrue(CourseUtils.matchAnswer("friday", "Friday."));
        assertTrue(CourseUtils.matchAnswer("London", "London,"));
        assertFalse(CourseUtils.matchAnswer("", "school"));
        assertFalse(CourseUtils.matchAnswer("schol", "school"));
        assertFalse(CourseUtils.matchAnswer("school", null));
        assertFalse(CourseUtils.matchAnswer(null, "school"));
    }
}
