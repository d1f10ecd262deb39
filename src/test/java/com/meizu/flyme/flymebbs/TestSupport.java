package com.meizu.flyme.flymebbs;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server stand-in in its seeded state, a bounded wait, a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in (once per JVM) and puts its seeded state back. */
    public static void freshServer() {
        server.ForumServer.start();
        server.ForumServer.reset();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Stores a seeded user as a finished login does (seed: tok-alice is uid 1 "alice", tok-bob uid 2 "bob"). */
    public static Context signIn(String token, String uid, String name) {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.setAccessToken(token, context);
        Author author = new Author();
        author.setUid(uid);
        author.setAuthorname(name);
        AppConfig.setAuthor(context, author);
        return context;
    }
}
