/*
 * Gives tests a polling wait. `until` drains the main looper, checks the condition, and sleeps 20
 * ms between tries so background threads can post their results. It throws an `AssertionError`
 * after 10 s. `next` uses it to wait for a started activity's intent.
 */
package com.tormevex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background threads finish their work. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, so time spent inside `idle` counts toward the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before every check runs tasks that background threads posted to the main
            // thread since the last try.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity started, waiting for openers that ask the server first. */
    public static Intent next(Activity activity) {
        final Intent[] found = new Intent[1];
        // `getNextStartedActivity` removes the intent from the queue. The one-element array keeps
        // the intent from the same call that found it, since a second call would return the next
        // one or null.
        until(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }
}
