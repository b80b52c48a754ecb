package com.fenvavia.batougongyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper, as the phone would, until the app reaches a state or 20 s have passed. */
public class Idle {
    /**
     * Polls every 50 ms for up to 20 s. The main looper is idled before each check so callbacks
     * posted to it run, and the test fails on timeout.
     */
    public static void until(String what, Callable<Boolean> reached) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reached.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until the latest toast shows this text. */
    public static void toast(final String text) throws Exception {
        until("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts. A match followed by another toast will not satisfy
                // the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
