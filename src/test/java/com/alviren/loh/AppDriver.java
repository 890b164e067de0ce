package com.alviren.loh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import lib.net.http.NetClient;
import server.StubServer;

/** Drives the app as Android would under Robolectric: the stand-in server, intents and the main looper. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stand-in server on a free port and points the app at it through the setting. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start(0);
        System.setProperty(NetClient.SETTING, server.setting());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The launcher intent the manifest declares. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Waits for the next activity the app asks to start, and starts it. Null when none came. */
    public static Activity followNext(long millis) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return next[0] == null ? null : start(next[0]);
    }
}
