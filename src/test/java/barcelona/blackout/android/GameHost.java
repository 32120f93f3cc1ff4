/*
 * Serves as the Robolectric base class that each ad test extends. Before each test it clears every
 * stub.* system property, resets shared static flags, starts an HTTP server on a free loopback
 * port, points blackout.endpoint at it and writes an empty Remote Config; after each test it stops
 * the server. A test calls remoteConfig to set other values before it calls start. It then moves
 * time forward with waitFor and pass, and checks results through the captured log, the views added
 * over the activity's content and the requests the server recorded.
 */
package barcelona.blackout.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.tracking.TrackingServer;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part for the tests: the activity, the tracking-server stand-in on loopback,
 * Remote Config values and the passing of time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected TrackingServer server;
    protected ActivityController<MessagingUnityPlayerActivity> activity;
    protected BlackoutManager manager;

    @Before
    public void startHost() {
        // System properties live for the whole JVM, so any stub.* setting a previous test made
        // (stub.fill, stub.remoteConfig and others) would otherwise carry into this one.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.")) System.clearProperty(key);
        }
        Locale.setDefault(Locale.US);
        // These static fields outlive a single test, so they are put back to known values before
        // the game starts again.
        AdjustManager.instance = null;
        MessagingUnityPlayerActivity.canRefreshBanner = true;
        MessagingUnityPlayerActivity.scheduleRefreshBanner = false;
        // Port 0 lets the system pick a free port; endpoint() then reads the port that was
        // actually bound.
        server = TrackingServer.start(0);
        System.setProperty("blackout.endpoint", server.endpoint());
        // Every test begins with an empty config; a test that needs other values calls
        // remoteConfig again before start().
        remoteConfig("{}");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected void remoteConfig(String json) {
        try {
            // Each call writes a new temp file and repoints stub.remoteConfig at it, so the latest
            // call wins; the file is deleted when the JVM exits.
            File file = File.createTempFile("remote-config", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.getBytes("UTF-8"));
            System.setProperty("stub.remoteConfig", file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the game as Unity does: the activity, then BlackoutManager, and waits for its setup. */
    protected BlackoutManager start() {
        // A second start() in the same test first tears down the previous activity through pause,
        // stop and destroy, in lifecycle order.
        if (activity != null) activity.pause().stop().destroy();
        activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup();
        manager = new BlackoutManager();
        // start() returns only after the Unity log shows RemoteConfigCallback; waitFor fails the
        // test if that does not happen.
        waitFor(() -> logged("Unity", "RemoteConfigCallback"));
        return manager;
    }

    /** Lets real time and the main looper's clock pass until the condition holds (30 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // 1500 rounds of 0.02 s give the 30 s limit; the condition is checked once more after the
        // loop so the assert sees the final state.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) pass(0.02);
        assertTrue(condition.getAsBoolean());
    }

    protected static void pass(double seconds) {
        try {
            // Sleeping real time lets other threads such as the HTTP server make progress. Idling
            // the main looper by the same amount then runs posted and delayed tasks that have
            // fallen due; for example, pass(1.5) sleeps 1500 ms and then advances the looper clock
            // by 1500 ms.
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    protected static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    protected static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    protected static long count(String tag, String text) {
        // Each message that contains the text anywhere counts once, even if the text appears in it
        // twice.
        return log(tag).stream().filter(msg -> msg.contains(text)).count();
    }

    /** The views of the given class that were added over the activity's content. */
    protected <T extends View> List<T> views(Class<T> type) {
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        List<T> found = new ArrayList<>();
        // Only direct children of android.R.id.content are checked; views nested deeper are not
        // returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) found.add(type.cast(content.getChildAt(i)));
        }
        return found;
    }

    /** The requests that the tracking server got on one path. */
    protected List<String> requests(String path) {
        // Matching on "/path?" counts only requests that carry a query string, and keeps one path
        // from matching another that merely starts with it; for example, requests("adimpression")
        // matches "/adimpression?t=..." but not "/adimpressions?..." or a bare "/adimpression".
        return server.requests().stream().filter(uri -> uri.startsWith("/" + path + "?")).collect(Collectors.toList());
    }
}
