package nl.sydabex.coastwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import nl.sydabex.coastwatch.database.DatabaseHelper;
import nl.sydabex.coastwatch.model.StaticItemCountModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared steps of the tests: a fresh database per test, background tasks run in place, the stub
 * server from stubs/server in its own process, and the activities the app starts.
 */
final class Harness {

    private static Process sStub;

    /** Call first in each test: no database or counts left from another test. */
    static void reset() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        StaticItemCountModel.clearItemCount();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    /** Starts the stub server on a free port and points the app at it. */
    static void startStub() throws Exception {
        stopStub();
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        sStub = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(sStub.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("stub server on")) {
        }
        System.setProperty("coastwatch.server", "http://127.0.0.1:" + port);
    }

    /** Stops the stub; the app's address then points at a closed port on this machine. */
    static void stopStub() throws Exception {
        if (sStub != null) {
            sStub.destroy();
            sStub.waitFor();
            sStub = null;
        }
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("coastwatch.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Launches the app from its launcher activity through the splash to the dashboard. */
    static DashboardActivity launch() {
        return launchController().get();
    }

    static ActivityController<DashboardActivity> launchController() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle();
        return start(splash, DashboardActivity.class);
    }

    /** The texts of the visible text views below the given view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static String text(Activity activity) {
        return texts(activity.getWindow().getDecorView()).toString();
    }

    private Harness() {
    }
}
