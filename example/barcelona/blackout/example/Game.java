// Plays the Unity game's part: starts the activity and the tracking-server stand-in, creates
// BlackoutManager and calls its public methods from the lines read on standard input.
//
// Lines: a method and its arguments (`ShowRewarded`, `IAP 4990000 EUR order-1`,
// `SetUserProperty ["level","5"]`), or `wait N` (seconds), `pause`, `resume`, `restart` (a
// returning launch), `device` (the views laid over the game, the vibrator), `quit`. Lines
// starting with # are skipped.
//
// Run settings (-D): stub.remoteConfig (JSON file of Remote Config values), stub.fill (false: no
// ad fills), stub.paidMicros (paid value of each ad impression), stub.adjustNetwork and
// stub.adjustCampaign (Adjust attribution), stub.server.cc, stub.server.c7 and
// stub.server.property ("key,value"), what the tracking server answers, stub.server.fail (how
// many newuser/newsession requests it fails first), stub.locale (the device's locale, e.g. de-DE).
package barcelona.blackout.example;

import barcelona.blackout.android.BlackoutManager;
import barcelona.blackout.tracking.TrackingServer;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import static org.robolectric.Shadows.shadowOf;

public class Game {
    public static void main(String[] args) {
        // Only the plain android-all jar is in the local repository (surefire sets the same).
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Runs inside Robolectric's Android host; the test thread is the main (UI) thread.
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        ActivityController<MessagingUnityPlayerActivity> activity;
        boolean paused;
        BlackoutManager manager;

        @Test
        public void play() throws Exception {
            ShadowLog.stream = System.out;
            TrackingServer server = TrackingServer.start(0);
            System.setProperty("blackout.endpoint", server.endpoint());
            String locale = System.getProperty("stub.locale");
            if (locale != null) Locale.setDefault(Locale.forLanguageTag(locale));
            launch();

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            server.stop();
        }

        void command(String line) throws Exception {
            String[] words = line.split("\\s+");
            if (words[0].equals("wait") && words.length == 2) pass(Double.parseDouble(words[1]));
            else if (line.equals("pause")) {
                activity.pause();
                paused = true;
            }
            else if (line.equals("resume")) {
                activity.resume();
                paused = false;
            }
            else if (line.equals("restart")) launch();
            else if (line.equals("device")) device();
            else {
                call(words[0], line, words.length - 1);
                pass(0.5);
            }
        }

        // A fresh start of the game with the preferences left by the previous one.
        void launch() {
            if (activity != null) {
                if (!paused) activity.pause();
                activity.stop().destroy();
            }
            activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup();
            paused = false;
            manager = new BlackoutManager();
            pass(1.0);
        }

        // Prints each view the plug-in laid over the game's content, then the vibrator's state.
        void device() {
            ViewGroup content = activity.get().findViewById(android.R.id.content);
            for (int i = 0; i < content.getChildCount(); i++) {
                View view = content.getChildAt(i);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                System.out.println("view " + view.getClass().getName() + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "gone")
                        + ", " + ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? "bottom" : "top")
                        + ", margins left " + params.leftMargin + " top " + params.topMargin + " right " + params.rightMargin + " bottom " + params.bottomMargin);
            }
            ShadowVibrator vibrator = shadowOf((Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE));
            System.out.println("vibrator: " + (vibrator.isVibrating() ? "vibrating" : "not vibrating") + ", " + vibrator.getMilliseconds() + " ms");
        }

        // Lets time pass in steps of 100 ms: real time for timers and Volley's threads, then the
        // main looper's clock, so posted and delayed tasks run.
        void pass(double seconds) {
            for (long step = Math.round(seconds * 10); step > 0; step--) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }

        // Finds the public method by name and argument count; a JSONArray takes the rest of the line.
        void call(String name, String line, int count) throws Exception {
            for (Method method : BlackoutManager.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                boolean json = types.length > 0 && types[types.length - 1] == JSONArray.class;
                if (method.getDeclaringClass() != BlackoutManager.class || !method.getName().equals(name)) continue;
                if (json ? count < types.length : count != types.length) continue;

                String[] words = line.split("\\s+", types.length + 1);
                Object[] args = new Object[types.length];
                try {
                    for (int i = 0; i < types.length; i++) args[i] = convert(words[i + 1], types[i]);
                } catch (Exception e) {
                    System.out.println("bad arguments for " + name + ": " + e.getMessage());
                    return;
                }
                try {
                    Object result = method.invoke(manager, args);
                    if (method.getReturnType() != void.class) System.out.println("=> " + result);
                } catch (InvocationTargetException e) {
                    System.out.println(name + " threw " + e.getCause());
                }
                return;
            }
            System.out.println("no public method " + name + " with " + count + " argument(s)");
        }

        static Object convert(String text, Class<?> type) throws Exception {
            if (type == String.class) return text;
            if (type == int.class || type == Integer.class) return Integer.valueOf(text);
            if (type == long.class || type == Long.class) return Long.valueOf(text);
            if (type == double.class || type == Double.class) return Double.valueOf(text);
            if (type == boolean.class || type == Boolean.class) {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("not a boolean: " + text);
                return Boolean.valueOf(text);
            }
            if (type == JSONArray.class) return new JSONArray(text);
            throw new IllegalArgumentException("cannot give a " + type.getSimpleName() + " from the command line");
        }
    }
}
