/*
 * Opens follow-read screens the way their openers start them and signs a user in or out through
 * the UserDataMan singleton. open and next record every controller in one list, which closeAll
 * tears down; call closeAll after each test. record and publish work the publish panel by child
 * position, so they depend on the panel's view layout. freshTable, image and rows cover a reset
 * singleton, a photo file and the text of a list's rows.
 */
package com.tormevex.readfollow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.publish.view.PublishFollowReadView;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Opens the follow-read screens as their openers start them and signs a user in as UserDataMan keeps one. */
class FollowReadTestSupport {

    /**
     * One entry per open call, in order; emptied by closeAll.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * Saves a user with a fixed open id and the nickname 跟读者, which reply labels later show.
     */
    static User login() {
        User user = new User();
        user.setOpenId("open-fr-1");
        user.setNickname("跟读者");
        user.setHeadImgUrl("http://static.example/avatar/1.png");
        UserDataMan.getUserDataMan().saveUser(user);
        return user;
    }

    static void logout() {
        UserDataMan.getUserDataMan().unLogin();
    }

    /** The table's singleton holds the database helper of an earlier test's application. */
    static void freshTable() throws Exception {
        // Nulls the static dbDataManager so the next access builds a helper for the current test's
        // application.
        Field f = FollowReadHSQLDataMan.class.getDeclaredField("dbDataManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screen the host (or screen) started last, opened from the intent it built. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent. A null intent short-circuits before
        // getComponent and fails with the AssertionError, as does an intent for another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getName() + " but got " + intent);
        }
        return open(screen, intent);
    }

    void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Records a take with the panel's recorder; the recorder's file gets bytes as a device's would. */
    static void record(PublishFollowReadView view) throws Exception {
        // The panel is the view's second child, and its first child's first child is the record
        // button; the first click starts a take and the second stops it.
        ViewGroup panel = (ViewGroup) view.getChildAt(1);
        View recordButton = ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        recordButton.performClick();
        recordButton.performClick();
        // Overwrites the recorder's file so the later upload has content.
        FileOutputStream out = new FileOutputStream(view.getAudio());
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        out.close();
    }

    /**
     * The send button is the second child of the view's first child.
     */
    static void publish(PublishFollowReadView view) {
        ((ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
    }

    static File image(Activity activity) throws Exception {
        // nanoTime in the name keeps files from separate calls apart.
        File file = new File(activity.getFilesDir(), "photo" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        return file;
    }

    /** The text of every row's content view in a comment list. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Starts at the header count, so header rows are skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(com.tormevex.base.R.id.contentText)).getText().toString());
        }
        return out;
    }
}
