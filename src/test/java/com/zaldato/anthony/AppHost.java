package com.zaldato.anthony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zaldato.anthony.services.TaskMonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The host's part that a device does and Robolectric does not: it creates the real
 * TaskMonitorService and hands its binder to the app's bindService calls.
 */
public class AppHost {

    /**
     * Must run before the activity under test binds, or its bindService finds no binder.
     */
    public static TaskMonitorService createBindableService() {
        Application app = RuntimeEnvironment.getApplication();
        TaskMonitorService service = Robolectric.buildService(TaskMonitorService.class).create().get();
        Intent intent = new Intent(app, TaskMonitorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaskMonitorService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper, where the app's background threads post their results, until done. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background threads posted with runOnUiThread, which the paused main looper
            // would otherwise hold.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // A short pause gives the background threads time to run between checks.
            Thread.sleep(20);
        }
    }
}
