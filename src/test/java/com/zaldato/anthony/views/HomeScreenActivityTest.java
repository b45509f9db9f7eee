/*
 * Robolectric tests of the app's launcher screen. The screen lists stored tasks with a distance or
 * a status, deletes one after a long-press confirmation, starts the monitoring service and opens
 * the add, map and settings screens from its buttons. Each test fills a TaskMonitorService from
 * AppHost before launching the screen, so the first list load already sees those tasks. The tests
 * then compare the rendered rows with both the service's and the application's task lists. The
 * user's position comes from the shadow LocationManager's last known GPS fix.
 */
package com.zaldato.anthony.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldato.anthony.AppHost;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
    /**
     * Robolectric gives each test a fresh application, so tasks and preferences set by one test
     * don't reach the other.
     */
    private final LocationReminderApplication app = (LocationReminderApplication) RuntimeEnvironment.getApplication();

    /**
     * Starts the activity that the manifest marks as launcher, found through the package manager's
     * launch intent, and runs it through create, start and resume with setup().
     */
    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * Every task sits on longitude 13.0, the user's longitude in the first test, so only latitude
     * sets its distance.
     */
    private static Task task(String name, String address, double latitude) {
        Task t = new Task(name);
        t.setAddress(address);
        t.setLatitude(latitude);
        t.setLongitude(13.0);
        t.setTaskType("Groceries");
        return t;
    }

    /** Each row as "name | address or - when hidden | distance text". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // never share a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            TextView address = row.findViewById(R.id.address_text);
            rows.add(((TextView) row.findViewById(R.id.task_name_text)).getText() + " | "
                    + (address.getVisibility() == View.VISIBLE ? address.getText() : "-") + " | "
                    + ((TextView) row.findViewById(R.id.distance_text)).getText());
        }
        return rows;
    }

    private static List<String> names(List<Task> tasks) {
        return tasks.stream().map(Task::getName).toList();
    }

    /**
     * Calls the long-click listener directly with a null view and the position as id. It then
     * idles the main looper so that a dialog shown through posted work exists before the latest
     * one is read.
     */
    private static AlertDialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsStoredTasksAndDeletesOneByLongPress() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(13.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Tasks go into the service before launch so the screen's first load already holds them.
        TaskMonitorService service = AppHost.createBindableService();
        service.addNewTask(task("Alpha", "1 Main St", 52.0045));
        // Bravo has a null address, so its row hides the address view.
        Task bravo = task("Bravo", null, 52.024);
        service.addNewTask(bravo);
        Task charlie = task("Charlie", "2 Side St", 52.0);
        // Snoozed an hour ahead, Charlie shows SNOOZED instead of a distance, though it stands on
        // the user's own latitude.
        charlie.setSnoozeDateTime(new Date(System.currentTimeMillis() + 3600000));
        service.addNewTask(charlie);
        Task delta = task("Delta", "3 Far St", 52.0);
        // Delta is flagged as alerted at the second level and shows DONE.
        delta.setUserAlertedAtSecondLevel(true);
        service.addNewTask(delta);

        Activity activity = launch();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter may arrive after launch returns, so the test waits for it instead of reading
        // the list at once.
        AppHost.idleUntil(() -> list.getAdapter() != null);

        // Distances north of 52.0: Alpha is 0.0045 degree away, about 0.0045 × 111 km ≈ 500 m,
        // shown as 500m. Bravo is 0.024 degree away, about 2.7 km, shown rounded as 3km.
        assertEquals(List.of("Alpha | 1 Main St | 500m away", "Bravo | - | 3km away",
                "Charlie | 2 Side St | SNOOZED", "Delta | 3 Far St | DONE"), rows(list));
        // The application keeps its own task list, in the same order as the rows.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), names(app.getCurrentTasks()));

        // Position 1 is Bravo. The cancel path must close the dialog and leave both the list and
        // the service at four tasks.
        AlertDialog dialog = longPress(list, 1);
        assertEquals("Delete \"Bravo\"?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, service.getCurrentTasks().size());

        // A second long press builds a new dialog. Confirming it deletes Bravo, but the list
        // shrinks only once posted work has run, hence the wait.
        dialog = longPress(list, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Alpha | 1 Main St | 500m away",
                "Charlie | 2 Side St | SNOOZED", "Delta | 3 Far St | DONE"), rows(list));
        assertEquals(List.of("Alpha", "Charlie", "Delta"), names(service.getCurrentTasks()));
        // The deletion must reach both the service and the application's copy.
        assertEquals(List.of("Alpha", "Charlie", "Delta"), names(app.getCurrentTasks()));
    }

    @Test
    public void startsTheServiceAndItsButtonsLeadToTheOtherScreens() throws Exception {
        AppHost.createBindableService();
        Activity activity = launch();

        // Launching also starts TaskMonitorService through startService, which the shadow
        // application records.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskMonitorService.class.getName(), started.getComponent().getClassName());

        // Buttons and expected screens pair by index. Each click's intent is taken off the
        // shadow's queue before the next click, so every check sees only its own button's intent.
        int[] buttons = {R.id.add_task_button, R.id.show_map_button, R.id.settings_button};
        Class<?>[] screens = {PickTaskActivity.class, ShowTasksOnMapV2Activity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
