/*
 * Polls a condition for up to 20 seconds. Before each check it runs all due main-looper work, and
 * it sleeps 20 ms between checks; a timeout or an interrupt fails the test with AssertionError.
 */
package com.activity.valexp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Drives the paused main looper until a condition holds (Volley and AsyncTask results). */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 20 s");
    }
}
