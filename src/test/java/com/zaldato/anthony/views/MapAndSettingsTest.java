/*
 * Robolectric tests of the task map screen and the settings screen. The map tests read pins, info
 * window, map type and camera target from the GoogleMap held by the screen's SupportMapFragment.
 * They also check that, with no known location, the screen offers the location settings, including
 * after a pause and resume and after the activity is rebuilt. The settings test follows an alert
 * tone from its preference through FileDialog over a temporary folder, into stored preferences,
 * and then plays it through a shadow MediaPlayer.
 */
package com.zaldato.anthony.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zaldato.anthony.*;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MapAndSettingsTest {
    /**
     * A fresh folder per test, removed after it, holds the files that FileDialog browses.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final LocationReminderApplication app = (LocationReminderApplication) RuntimeEnvironment.getApplication();

    @Test
    public void mapPinsEveryTaskWithAnAddressAndCentresOnTheUser() {
        // commit() writes at once, so the map screen reads the satellite choice when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("map_type", "map_satellite").commit();
        Location here = new Location("gps");
        here.setLatitude(52.0);
        here.setLongitude(4.0);
        // The user's fix at 52.0, 4.0 is where the camera must end up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TaskMonitorService service = AppHost.createBindableService();
        service.addNewTask(task("Buy milk", "Main St 1", "Groceries", 52.01));
        // A task with no address gets no pin, yet it still counts toward the three tasks in the
        // header text.
        service.addNewTask(task("Call mum", null, "Other", 52.02));
        service.addNewTask(task("Get cash", "Station Rd 2", "ATM", 52.03));

        ShowTasksOnMapV2Activity activity = Robolectric.buildActivity(ShowTasksOnMapV2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(activity);

        List<Marker> pins = map.getMarkers();
        assertEquals(2, pins.size());
        // The title joins name and address with ":::", and the snippet carries the task type. Pins
        // keep the order in which the tasks were added.
        assertEquals("Buy milk:::Main St 1", pins.get(0).getTitle());
        assertEquals("Groceries", pins.get(0).getSnippet());
        assertEquals(R.drawable.show_on_map_pin, pins.get(0).getIcon().getResourceId());
        assertEquals("Get cash:::Station Rd 2", pins.get(1).getTitle());
        assertEquals("You have 3 tasks to complete.", text(activity, R.id.number_of_tasks_textview));

        // The info window splits that title back into name and address.
        View info = map.getInfoWindowAdapter().getInfoContents(pins.get(1));
        assertEquals("Get cash", ((TextView) info.findViewById(R.id.marker_task_name)).getText().toString());
        assertEquals("Station Rd 2", ((TextView) info.findViewById(R.id.marker_address)).getText().toString());

        // The stored "map_satellite" value leads to the hybrid map type, not plain satellite.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // LatLng equality compares both doubles exactly, so the camera must sit on the fix
        // unchanged.
        assertEquals(new LatLng(52.0, 4.0), map.getCameraTarget());

        activity.findViewById(R.id.add_sign).performClick();
        assertEquals(PickTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapWithoutLocationSendsTheUserToLocationSettings() {
        // No last known location is set in this test, so the screen has none and warns instead of
        // moving the camera.
        AppHost.createBindableService();
        ActivityController<ShowTasksOnMapV2Activity> controller = Robolectric.buildActivity(ShowTasksOnMapV2Activity.class).setup();
        ShowTasksOnMapV2Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Not Available", shadowOf(dialog).getTitle().toString());
        // With no fix the camera was never moved, so its target is still null.
        assertNull(map(activity).getCameraTarget());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Pausing and resuming must leave exactly one bound connection to the service, not a
        // second binding.
        controller.pause().resume(); // back from the settings
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // recreate() destroys the activity and builds a new one. The warning must come back as a
        // restored fragment tagged "locationAccessErrorDialog" in the platform fragment manager,
        // not in the support manager that holds the map.
        controller.recreate(); // the phone is turned while the warning shows
        SimpleAlertDialog restored = null;
        for (android.app.Fragment f : controller.get().getFragmentManager().getFragments()) {
            // The restored == null check keeps the first fragment with that tag.
            if (restored == null && "locationAccessErrorDialog".equals(f.getTag())) {
                restored = (SimpleAlertDialog) f;
            }
        }
        dialog = (AlertDialog) restored.getDialog();
        assertEquals("Location Not Available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog's button must act on the new activity, so the intent is read from
        // controller.get() rather than from the old instance.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void alertToneIsPickedFromAFolderStoredAndPlayed() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView prefs = settings.getListView();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < prefs.getCount(); i++) {
            keys.add(((Preference) prefs.getItemAtPosition(i)).getKey());
        }
        // The preference screen must list these six keys in this order. The click below finds
        // alert_tone by its key, not by a fixed position.
        assertEquals(Arrays.asList("location_settings", "alert_tone", "alert_sound_on_off", "vibrate_on_off", "map_type", "alert_type"), keys);
        click(prefs, keys.indexOf("alert_tone"));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), request.intent.getComponent().getClassName());
        // The tone picker asks FileDialog to start at /sdcard, to allow choosing folders and to
        // show only mp3 files.
        assertEquals("/sdcard", request.intent.getStringExtra("START_PATH"));
        assertTrue(request.intent.getBooleanExtra("CAN_SELECT_DIR", false));
        assertArrayEquals(new String[] {"mp3"}, request.intent.getStringArrayExtra("FORMAT_FILTER"));

        // Layout: the root holds tone.mp3, notes.txt and the folder tones, which holds bell.mp3.
        File tones = tmp.newFolder("tones");
        tmp.newFile("tone.mp3");
        tmp.newFile("notes.txt");
        File bell = new File(tones, "bell.mp3");
        assertTrue(bell.createNewFile());
        // A copy of the request with START_PATH moved to the temporary root, keeping the mp3
        // filter and the folder flag.
        Intent browse = new Intent(request.intent).putExtra("START_PATH", tmp.getRoot().getPath());
        FileDialog files = Robolectric.buildActivity(FileDialog.class, browse).setup().get();
        // notes.txt is dropped by the mp3 filter, and the folder is listed with a trailing slash.
        assertEquals(Arrays.asList("tone.mp3", "tones/"), items(files.getListView()));
        // Clicking a folder enters it: the path line changes and only bell.mp3 is listed.
        click(files.getListView(), 1);
        assertEquals(tones.getPath(), text(files, R.id.path_text));
        assertEquals(Arrays.asList("bell.mp3"), items(files.getListView()));
        // Clicking a file finishes the dialog with RESULT_OK and the file's full path under
        // RESULT_PATH.
        click(files.getListView(), 0);
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        Intent picked = shadowOf(files).getResultIntent();
        assertEquals(bell.getPath(), picked.getStringExtra("RESULT_PATH"));

        // Hands the result back to settings as for the original request. Settings stores the path
        // under AlertTonePath and shows the file name as the summary.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals(bell.getPath(), app.getSharedPreferences("LocalertSharedPref", 0).getString("AlertTonePath", null));
        assertEquals("bell.mp3", settings.findPreference("alert_tone").getSummary().toString());

        // Registers the tone's path with the shadow player as a 3000 ms clip with no preparation
        // delay, so it can be loaded and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, to prove that playing makes exactly
        // one, set to the stored tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app.getSoundUtility().playAlertSound(settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(bell.getPath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    /**
     * The map comes from the support fragment with id map, whose getMap() returns the same
     * GoogleMap on every call.
     */
    private static GoogleMap map(ShowTasksOnMapV2Activity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static Task task(String name, String address, String type, double lat) {
        Task t = new Task(name);
        t.setAddress(address);
        t.setTaskType(type);
        t.setLatitude(lat);
        return t;
    }

    /**
     * Passes a freshly built row, the position and the adapter's id to performItemClick. It then
     * idles the main looper so that work posted by the click finishes before the checks.
     */
    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses each item's toString(), which for FileDialog is the listed name, such as "tones/".
     */
    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
