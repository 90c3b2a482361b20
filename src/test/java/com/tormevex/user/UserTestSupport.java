/*
 * Opens user screens the way the app starts them and keeps their controllers, so that closeAll can
 * destroy the screens after a test. It also offers view helpers to type, click, find text and wait
 * for toasts. It resets two static singletons by reflection, the default EventBus and the message
 * table's dbDataManager, so that no state crosses from one test's application to the next.
 */
package com.tormevex.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.msg.MsgSQLDataMan;
import com.tormevex.test.Wait;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Opens the user screens as the app does and closes them after each test (their timers run on). */
public class UserTestSupport {

    /**
     * Holds every controller that open builds, so closeAll and resume can reach the screen later.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** The message table's singleton holds the helper of an earlier test's application. */
    public static void freshMessageTable() throws Exception {
        Field f = MsgSQLDataMan.class.getDeclaredField("dbDataManager");
        f.setAccessible(true);
        // The field is static, hence the null target.
        f.set(null, null);
    }

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The login screen as UserForwardHelper.toLoginActivity starts it from the host. */
    public LoginActivity openLogin(Activity host) {
        UserForwardHelper.toLoginActivity(host);
        return open(LoginActivity.class, Wait.next(host));
    }

    /** Signs in with mobile and password through the login screen; it closes once LoginHandler answers. */
    public LoginActivity signIn(Activity host, String mobile, String passwd) {
        return signIn(openLogin(host), mobile, passwd);
    }

    public LoginActivity signIn(LoginActivity login, String mobile, String passwd) {
        type(login, R.id.mobileText, mobile);
        type(login, R.id.passwdText, passwd);
        login.findViewById(R.id.sendBtn).performClick();
        Wait.until(login::isFinishing);
        return login;
    }

    /**
     * Destroys the screens (stopping their timers), then drops the default EventBus: a delivery
     * the looper reset discards would leave its main-thread poster waiting for good (so each test
     * also starts with a fresh one).
     */
    public void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Pause, stop and destroy run in the platform's lifecycle order.
            controller.pause().stop().destroy();
        }
        // Cleared so that a later closeAll or resume never touches destroyed screens.
        opened.clear();
        // Runs the main-looper tasks still queued, such as event deliveries, before the bus they
        // were posted to is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        freshEventBus();
    }

    /** The screen comes to the front again, as when the screen it opened closes. */
    public void resume(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                // The screen is matched by identity, and the lifecycle steps are those of a screen
                // coming back to the front.
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    public UserTestSupport() {
        // JUnit builds a new test instance for each test, so a UserTestSupport field initialiser
        // runs this before each test's setUp.
        freshEventBus();
    }

    static void freshEventBus() {
        try {
            Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            // With defaultInstance null, EventBus.getDefault creates a new bus on its next call.
            f.set(null, null);
        } catch (Exception e) {
            // A failed reset fails the test instead of letting it run on the old bus.
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the whole text at once, without key events.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given text exactly, and
     * returns null when none matches.
     */
    public static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            View found = child instanceof ViewGroup ? findText((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the toast with this text (toasts from the http threads arrive through the main looper). */
    public static void waitToast(String text) {
        // Only the latest toast is compared, so if it already shows this text from an earlier
        // step, the wait ends at once.
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
