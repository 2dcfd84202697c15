/*
 * Static helpers shared by the tests: fixed player identities, a polling wait that pumps the main
 * looper, and a way to seed players before a screen starts.
 */
package com.eldezo.bf3stats2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldezo.bf3statsfetch.PlayerIdentity;

import java.util.concurrent.Callable;

/**
 * Test helper: drives the app as Robolectric runs it, waiting for its background work.
 */
public final class AppRun {
    public static final PlayerIdentity ALPHA = new PlayerIdentity("Alpha", "pc");
    public static final PlayerIdentity BRAVO = new PlayerIdentity("Bravo", "pc");
    public static final PlayerIdentity CHARLIE = new PlayerIdentity("Charlie", "ps3");

    private AppRun() {
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before each pump, so a condition that is already true returns
        // after only the final idle. The timeout is checked only while the condition is false.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep lets the app's background threads progress between pumps of the main
            // looper.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores players through the store's own lookup, as the add screen does, and marks the data as
     * fresh so that a start does not update them again.
     */
    public static void addPlayers(PlayerIdentity... players) throws Exception {
        for (PlayerIdentity player : players) {
            // The listener ignores progress, and the lookup's result is not checked here.
            App.getInstance().getPlayerStore().lookupPlayer(player, (p, step, progress) -> { });
        }
        App.getInstance().getSettings().setLastUpdate(System.currentTimeMillis());
    }
}
