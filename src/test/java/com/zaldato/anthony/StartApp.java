/*
 * The service is made bindable first, and the launcher is resolved from the package manager's
 * launch intent and built with that intent. Any service start the activity requested is then
 * delivered by hand. The main looper is run until the task list has an adapter, and the screen is
 * printed as text: one line per task with name, address and distance, or the empty-view text.
 */
package com.zaldato.anthony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldato.anthony.services.TaskMonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the launcher activity that the manifest names under Robolectric, the app's host
 * here, and prints what its screen shows. Surefire's default patterns skip this class; the README
 * runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, because the launcher binds in onCreate and its
        // task loading waits for that connection.
        final TaskMonitorService service = AppHost.createBindableService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Robolectric only records startService calls; handing the recorded intent to
        // onStartCommand is what runs the service's start work.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Flags 0 and start id 1, as for a first start.
            service.onStartCommand(started, 0, 1);
        }
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list is filled by a background thread posting to the main looper, so the looper runs
        // until an adapter appears.
        AppHost.idleUntil(() -> list.getAdapter() != null);

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
        System.out.println("[Add task] [Map] [Settings]   monitoring service started: " + (started != null));
        ListAdapter adapter = list.getAdapter();
        // An empty list prints the layout's empty-view text instead of rows.
        if (adapter.getCount() == 0) {
            System.out.println(((TextView) activity.findViewById(android.R.id.empty)).getText());
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.task_name_text) + " | " + text(row, R.id.address_text) + " | " + text(row, R.id.distance_text));
        }
    }

    private static CharSequence text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
