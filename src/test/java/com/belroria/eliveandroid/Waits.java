/*
 * Runs the Robolectric main looper over and over so that results posted back by background work
 * get delivered. `until` runs it until a condition holds, and `settle` runs it for a fixed quiet
 * period. Both sleep between passes so other threads can make progress.
 */
package com.belroria.eliveandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's requests go to the stand-in server, until a condition
 * holds.
 */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        // Gives up after 8 seconds with an `AssertionError`. The looper is idled before each
        // check, so anything posted since the last pass is delivered before the condition is read.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still counts as reached.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 8 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests that should change nothing finish. */
    public static void settle() {
        // Has no condition and always runs the full 1.5 seconds. It can only show that nothing
        // changed within that window, not that a request has finished.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
