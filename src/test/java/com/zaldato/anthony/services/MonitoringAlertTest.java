/*
 * Robolectric tests that drive TaskMonitorService, the manifest's receivers and
 * ProximityAlertActivity against the real database and shadowed system services. Before each test
 * the last known GPS fix is set to 52.0, 4.0 and a bindable service is created; after each test
 * the service is destroyed. The task helper places tasks at longitude 4.0 with a 100 m radius. A
 * latitude of 52.0005 lies about 56 m north of the user, inside that radius, and 52.1 lies about
 * 11 km away. deliver resolves the one manifest receiver for an intent and calls its onReceive
 * directly.
 */
package com.zaldato.anthony.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.*;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.zaldato.anthony.*;
import com.zaldato.anthony.tasks.*;
import com.zaldato.anthony.views.ProximityAlertActivity;
import com.zaldato.anthony.views.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MonitoringAlertTest {
    /**
     * The extra key under which alert broadcasts and the alert screen carry the Task.
     */
    private static final String TASK = "taskWithinSecondLevel";
    private final Application app = RuntimeEnvironment.getApplication();
    private TaskMonitorService service;

    @Before
    public void serviceAtTheUser() {
        // Set before the service is created, so the fix is already in place whenever the service
        // asks the location manager.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(4.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        service = AppHost.createBindableService();
    }

    @After
    public void stopTheService() {
        service.onDestroy();
    }

    @Test
    public void workerAlertsOnlyTheActiveTaskInsideItsRadiusAndTheReceiverNotifies() throws Exception {
        // Inside the radius but snoozed for an hour from now.
        Task snoozed = task("a snoozed", 52.0005);
        snoozed.setSnoozeDateTime(new Date(System.currentTimeMillis() + 3600000));
        Task offHours = task("b off hours", 52.0005);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 2); // a window from hh:00 to hh:59, two hours from now
        c.set(Calendar.MINUTE, 0);
        // The window lies two hours ahead, so the current time falls outside it.
        offHours.setStartTime(c.getTime());
        c.set(Calendar.MINUTE, 59);
        offHours.setEndTime(c.getTime());
        // "c far away" at 52.1 is about 11 km out, beyond its 100 m radius; only "d due" passes
        // every check.
        for (Task t : new Task[] {snoozed, offHours, task("c far away", 52.1), task("d due", 52.0005)}) {
            service.addNewTask(t); // the worker scans by name, so the due task comes last
        }

        // Starting the service starts the worker; the test then runs the main looper until a
        // broadcast is recorded.
        service.onStartCommand(new Intent(app, TaskMonitorService.class), 0, 1);
        AppHost.idleUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast shows that the snoozed, off-hours and distant tasks were all
        // skipped.
        assertEquals(1, broadcasts.size());
        Task alerted = broadcasts.get(0).getParcelableExtra(TASK);
        assertEquals("d due", alerted.getName());
        TasksSQLiteOpenHelper db = new TasksSQLiteOpenHelper(app);
        for (Task t : TaskHelper.retrieveTasksFromDB(db.getReadableDatabase())) {
            // The message names the task; only the alerted task may have its second-level flag
            // stored as true.
            assertEquals(t.getName(), t.getName().equals("d due"), t.isUserAlertedAtSecondLevel());
        }
        db.close();

        deliver(broadcasts.get(0)); // notify mode is the default
        List<Notification> notes = notifications();
        assertEquals(1, notes.size());
        Notification n = notes.get(0);
        assertEquals("d due", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is the address, a newline, and TaskUtil's distance text for the broadcast task.
        assertEquals("d due street\n" + TaskUtil.getDistanceText(alerted), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProximityAlertActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the alert screen with is_notify_mode set to true.
        assertTrue(open.getBooleanExtra("is_notify_mode", false));

        deliver(new Intent(broadcasts.get(0)).putExtra(TASK, task("e next", 52.0005))); // a second alert
        // After the second delivery, the content intent must carry the second task, not the first
        // one.
        open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("e next", ((Task) open.getParcelableExtra(TASK)).getName());
    }

    @Test
    public void oneWorkerRunsPerServiceUntilItIsDestroyed() throws Exception {
        // Threads already present are removed from the count later, so only workers started by
        // this test remain.
        Set<Thread> before = workers();
        service.onStartCommand(new Intent(app, TaskMonitorService.class), 0, 1);
        service.onStartCommand(null, 0, 2); // a second start, as after a restart
        AppHost.idleUntil(() -> workers().size() > before.size());
        // The pause gives a second worker time to appear if the repeated start spawned one.
        Thread.sleep(300);
        Set<Thread> started = workers();
        started.removeAll(before);
        assertEquals(1, started.size());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // While running, the service itself is registered as a location listener.
        assertTrue(locations.getLocationUpdateListeners().contains(service));

        service.onDestroy();
        Thread worker = started.iterator().next();
        // Destroying the service must end the worker thread and remove the listener.
        AppHost.idleUntil(() -> !worker.isAlive());
        assertFalse(locations.getLocationUpdateListeners().contains(service));
    }

    /**
     * Finds threads by any stack frame whose class name ends in $ServiceWorkerThread.
     */
    private static Set<Thread> workers() {
        Set<Thread> workers = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("$ServiceWorkerThread")) {
                    workers.add(thread);
                }
            }
        });
        return workers;
    }

    @Test
    public void taskDataClosesEveryCursorItReads() {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor the in-memory database hands out, so each one
        // can be checked for closing afterwards.
        SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        });
        // Creates the tables in this database rather than in the helper's own file.
        new TasksSQLiteOpenHelper(app).onCreate(db);
        Task t = task("Buy milk", 52.0);
        t.setId("1");
        TaskHelper.addTask(t, db);

        assertEquals(1, TaskHelper.retrieveTasksFromDB(db).size());
        assertEquals(List.of("Buy milk street"), TaskHelper.retrieveAllAddressesFromDB(db));
        assertEquals(1, TaskHelper.getAddressesOfType("Groceries", db).size());
        // One cursor per helper call, three calls in all.
        assertEquals(3, cursors.size());
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }
        db.close();
    }

    @Test
    public void alertTypeScreenFromSettingsOpensTheAlertScreenInsteadOfNotifying() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("alert_type")).setValue("alert_screen");

        // stored gives the service's copy of the task after saving it.
        deliver(new Intent(LocationBasedReminderConstants.PROX_ALERT_INTENT_SECOND_LEVEL).putExtra(TASK, stored(task("Buy milk", 52.0005))));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProximityAlertActivity.class.getName(), started.getComponent().getClassName());
        // The default of true means a missing extra fails the check as well.
        assertFalse(started.getBooleanExtra("is_notify_mode", true));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void bootCompletedStartsTheMonitoringService() throws Exception {
        // The boot broadcast, resolved through the manifest, must lead to a start of the service.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskMonitorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void alertScreenShowsTheTaskSpeaksItAndDismissClearsTheSnooze() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH); // the phone speaks English
        Task t = task("Buy milk", 52.0005);
        // A snooze time a minute in the past, so that dismissing can be seen to clear it.
        t.setSnoozeDateTime(new Date(System.currentTimeMillis() - 60000));
        Task stored = stored(t);
        ActivityController<ProximityAlertActivity> controller = openAlert(stored, true);
        ProximityAlertActivity alert = controller.get();

        assertEquals("Buy milk", text(alert, R.id.taskname));
        assertEquals("Buy milk street", text(alert, R.id.alert_address_text));
        assertEquals("You are just " + stored.getDistanceToTaskInMeters() + " meters away from this point!", text(alert, R.id.alert_distance_text));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speak button stays disabled until the engine reports success.
        assertFalse(alert.findViewById(R.id.speak_task_button).isEnabled());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine reports ready
        alert.findViewById(R.id.speak_task_button).performClick();
        // The spoken text is the name, a full stop and the notes, with no space between.
        assertEquals("Buy milk.2 litres", shadowOf(tts).getLastSpokenText());
        assertFalse(shadowOf(vibrator()).isVibrating()); // notify mode is silent

        alert.findViewById(R.id.dismiss).performClick();
        assertTrue(alert.isFinishing());
        // The service's list is checked only after the screen has gone through its whole shutdown.
        controller.pause().stop().destroy();
        assertNull(service.getCurrentTasks().get(0).getSnoozeDateTime());
    }

    @Test
    public void dismissWithoutABoundServiceIsSavedToo() {
        Task t = task("Buy milk", 52.0005);
        t.setSnoozeDateTime(new Date(System.currentTimeMillis() - 60000));
        Task stored = stored(t);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TaskMonitorService.class)); // not running
        ActivityController<ProximityAlertActivity> controller = openAlert(stored, true);

        controller.get().findViewById(R.id.dismiss).performClick();
        controller.pause().stop().destroy();
        TasksSQLiteOpenHelper db = new TasksSQLiteOpenHelper(app);
        // The cleared snooze must reach the database even though no service could be bound.
        assertNull(TaskHelper.retrieveTasksFromDB(db.getReadableDatabase()).get(0).getSnoozeDateTime());
        db.close();
    }

    @Test
    public void snoozeSavesTheChosenTimeAndBackKeySnoozesOneMinute() {
        Task t = task("Buy milk", 52.0005);
        // Both flags start true so the snooze can be seen to reset them.
        t.setUserAlertedAtFirstLevel(true);
        t.setUserAlertedAtSecondLevel(true);
        ActivityController<ProximityAlertActivity> controller = openAlert(stored(t), true);

        controller.get().findViewById(R.id.snooze).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The list shows exactly the constants' snooze names, in their order.
        assertArrayEquals(LocationBasedReminderConstants.snoozeTimesNames, shadowOf(list).getItems());
        long before = System.currentTimeMillis();
        shadowOf(list).clickOnItem(2); // "1 Hour"
        long after = System.currentTimeMillis();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        Task saved = service.getCurrentTasks().get(0);
        // The saved snooze must lie about 60 minutes after the moment of the click.
        assertAbout(before, after, 60, saved.getSnoozeDateTime());
        assertFalse(saved.isUserAlertedAtFirstLevel() || saved.isUserAlertedAtSecondLevel());

        controller = openAlert(saved, true);
        controller.get().findViewById(R.id.snooze).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // the phone is turned while the list shows
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the dialog is found again through its fragment tag; its click must
        // still save the snooze.
        list = (AlertDialog) ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("snoozeTimeSelector")).getDialog();
        before = System.currentTimeMillis();
        shadowOf(list).clickOnItem(2);
        after = System.currentTimeMillis();
        controller.pause().stop().destroy();
        assertAbout(before, after, 60, service.getCurrentTasks().get(0).getSnoozeDateTime());

        controller = openAlert(saved, true);
        before = System.currentTimeMillis();
        // The back key counts as a one-minute snooze.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertAbout(before, System.currentTimeMillis(), 1, service.getCurrentTasks().get(0).getSnoozeDateTime());
    }

    @Test
    public void screenModePlaysTheAlertToneAndVibratesUntilDismissed() {
        // The phone has the bundled tone and no custom one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.locationalert),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the last one is the alert tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<ProximityAlertActivity> controller = openAlert(stored(task("Buy milk", 52.0005)), false);

        MediaPlayer tone = players.get(players.size() - 1);
        assertEquals(R.raw.locationalert, shadowOf(tone).getSourceResId());
        assertTrue(tone.isPlaying());
        assertTrue(shadowOf(vibrator()).isVibrating());

        controller.get().findViewById(R.id.dismiss).performClick();
        assertFalse(tone.isPlaying());
        // Dismiss must stop both the tone and the vibration.
        assertTrue(shadowOf(vibrator()).isCancelled());
        controller.pause().stop().destroy();
    }

    private ActivityController<ProximityAlertActivity> openAlert(Task task, boolean notifyMode) {
        // The screen's static service field is cleared so that no service is left over from an
        // earlier screen.
        ProximityAlertActivity.service = null;
        Intent intent = new Intent(app, ProximityAlertActivity.class).putExtra(TASK, task).putExtra("is_notify_mode", notifyMode);
        ActivityController<ProximityAlertActivity> controller = Robolectric.buildActivity(ProximityAlertActivity.class, intent).setup();
        // Runs whatever the screen posted to the main looper during setup before the test inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The host's part: hands the intent to the receiver the manifest declares for it. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must be declared for the intent.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    private Task stored(Task t) {
        service.addNewTask(t);
        // Index 0 is the task just added only while it is the sole task the service holds.
        return service.getCurrentTasks().get(0);
    }

    private static Task task(String name, double lat) {
        Task t = new Task(name);
        t.setAddress(name + " street");
        t.setLatitude(lat);
        t.setLongitude(4.0);
        t.setNotes("2 litres");
        t.setTaskType("Groceries");
        t.setRadius(100);
        return t;
    }

    private static void assertAbout(long before, long after, int minutes, Date snooze) {
        // For example, with before at 1,000,000 ms and 60 minutes, a snooze at 4,601,000 gives t =
        // 1,001,000. That lies within the window, which allows one second of slack below before.
        long t = snooze.getTime() - minutes * 60000L;
        assertTrue("snooze " + snooze, t >= before - 1000 && t <= after);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static String text(ProximityAlertActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
