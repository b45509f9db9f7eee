/*
 * Drives the add-task screens end to end under Robolectric. Each step is built from the Intent the
 * previous one started (PickTaskActivity, EnterTaskDetailsActivity, AddLocationMapV2Activity,
 * SelectRadiusActivity, SetAlertDateTime, AddTaskConfirmationActivity, then HomeScreenActivity).
 * Results are checked by reading the SQLite store back. The Geocoder is replaced by FixedGeocoder,
 * whose static answers a test sets before each look-up, and setUp places the user's GPS fix before
 * the service is created. Other tests cover cancel confirmation, the location screen without a
 * fix, confirming before the service binding completes, same-day date ranges, and Task parcel and
 * DateUtility rules.
 */
package com.zaldato.anthony.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zaldato.anthony.AppHost;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.*;
import com.zaldato.anthony.utilities.DateUtility;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddTaskFlowTest.FixedGeocoder.class)
public class AddTaskFlowTest {

    /** ShadowGeocoder answers per instance, and the app makes a new Geocoder for each look-up. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so every Geocoder instance sees it; it is not reset between tests, so each test
         * sets it before a look-up.
         */
        static List<Address> answers;
        /**
         * Forward and reverse look-ups both return the same list, ignoring the name, coordinates
         * and max.
         */
        @Implementation protected List<Address> getFromLocationName(String name, int max) { return answers; }
        @Implementation protected List<Address> getFromLocation(double lat, double lng, int max) { return answers; }
    }

    /** The user's last fix, read when the service is created; PickAddressActivityTest uses it too. */
    static void placeUser(Context app) {
        // The fix is stamped with the current time, and its latitude is the base for the roughly
        // 1112 m distance expected after the pin moves to 52.53.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before createBindableService, so the service finds this fix when it is created.
        placeUser(app);
        AppHost.createBindableService();
    }

    @Test
    public void addsTaskFromPickToStoredTask() {
        PickTaskActivity pick = Robolectric.buildActivity(PickTaskActivity.class).setup().get();
        ListView types = pick.getListView();
        // performItemClick needs a row view, so the adapter builds one; position 0 is expected to
        // be the "Meet Person" type.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        EnterTaskDetailsActivity details = next(pick, EnterTaskDetailsActivity.class);
        assertEquals("Meet Person", details.getIntent().getStringExtra("taskType"));

        EditText name = details.findViewById(R.id.task_name_text);
        // Both an empty name and a whitespace-only name are refused with the same toast, and no
        // next screen starts.
        name.setText("");
        details.findViewById(R.id.next).performClick();
        assertRefused(details, "Please enter a task name");
        name.setText("   ");
        details.findViewById(R.id.next).performClick();
        assertRefused(details, "Please enter a task name");
        // Entered in lower case; the stored name is expected with its first letter capitalized.
        name.setText("lunch with Ann");
        ((EditText) details.findViewById(R.id.task_details_text)).setText("bring the book");
        // Tapping this layout is what makes the stored priority "High".
        details.findViewById(R.id.high_priority_layout).performClick();
        details.findViewById(R.id.next).performClick();

        AddLocationMapV2Activity location = next(details, AddLocationMapV2Activity.class);
        // Answers are set before the search click because the geocoder returns whatever answers
        // holds at look-up time.
        FixedGeocoder.answers = Arrays.asList(address(52.5219, 13.4132, "Alexanderplatz 1"), address(52.519, 13.418, "Alexanderstr. 7"));
        ((EditText) location.findViewById(R.id.task_address)).setText("Alexander");
        location.findViewById(R.id.map_location_button).performClick();
        idle();
        // Item 1 picks the second candidate, which the marker position check confirms (latitude
        // 52.519).
        shadowOf((AlertDialog) ((DialogFragment) location.getFragmentManager().findFragmentByTag("fragment_edit_name"))
                .getDialog()).clickOnItem(1);
        GoogleMap map = ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Marker pin = map.getMarkers().get(0);
        assertEquals(52.519, pin.getPosition().latitude, 1e-9);
        // Changed before the drag so the reverse look-up after the drag returns the new street;
        // the stored address joins both address lines with spaces and ends in a space.
        FixedGeocoder.answers = Arrays.asList(address(52.53, 13.405, "Karl-Liebknecht-Str. 9"));
        map.dragMarker(pin, new LatLng(52.53, 13.405));
        location.findViewById(R.id.use_this_location).performClick();

        SelectRadiusActivity radius = next(location, SelectRadiusActivity.class);
        // From the fix at 52.52 to the pin at 52.53, about 1112 m, with 5 m tolerance.
        assertEquals(1112, radius.getIntent().getIntExtra("taskDistance", -1), 5); // 0.01 degree north
        // This button is what gives the stored radius of 1000.
        radius.findViewById(R.id.button_1km).performClick();
        radius.findViewById(R.id.next).performClick();

        SetAlertDateTime when = next(radius, SetAlertDateTime.class);
        when.findViewById(R.id.alert_date_switch).performClick();
        // A start of April 1 after an end of March 20 must be refused.
        pick(when, R.id.calendar_from_image, 2031, Calendar.APRIL, 1);
        pick(when, R.id.calendar_to_image, 2031, Calendar.MARCH, 20);
        when.findViewById(R.id.next).performClick();
        assertRefused(when, "Start date cannot be later than end date. Please set a valid date.");
        // Only the start is picked again; the end stays March 20.
        pick(when, R.id.calendar_from_image, 2031, Calendar.MARCH, 10);
        when.findViewById(R.id.alert_time_switch).performClick();
        // For time icons, pick reads x as the hour and y as the minute and ignores z.
        pick(when, R.id.from_time_icon, 8, 30, 0);
        pick(when, R.id.to_time_icon, 17, 45, 0);
        when.findViewById(R.id.next).performClick();

        AddTaskConfirmationActivity confirm = next(when, AddTaskConfirmationActivity.class);
        confirm.findViewById(R.id.next).performClick();
        idle();
        // Confirming saves the task and then starts the home screen.
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        List<Task> stored = storedTasks();
        assertEquals(1, stored.size());
        Task t = stored.get(0);
        assertEquals(Arrays.asList("Lunch with Ann", "bring the book", "Meet Person", "Karl-Liebknecht-Str. 9 10178 Berlin ",
                        1000, "High", "2031-03-10", "2031-03-20", "08:30", "17:45"),
                Arrays.asList(t.getName(), t.getNotes(), t.getTaskType(), t.getAddress(), t.getRadius(), t.getPriority(),
                        fmt("yyyy-MM-dd", t.getStartDate()), fmt("yyyy-MM-dd", t.getEndDate()),
                        fmt("HH:mm", t.getStartTime()), fmt("HH:mm", t.getEndTime())));
        assertEquals(52.53, t.getLatitude(), 1e-4);
        assertEquals(13.405, t.getLongitude(), 1e-4);
    }

    @Test
    public void rangeChosenAloneIsKeptAloneAndCancelAsksThenGoesHome() {
        // The time-only task is expected to get 06:00 to 23:00 with no dates, and the date-only
        // task today to one month ahead with no times.
        Calendar c = Calendar.getInstance();
        String today = fmt("yyyy-MM-dd", c.getTime());
        c.add(Calendar.MONTH, 1);
        // Each task turns on exactly one switch before confirming.
        addVia("time only", R.id.alert_time_switch);
        addVia("date only", R.id.alert_date_switch);
        Map<String, List<String>> got = new HashMap<>();
        for (Task t : storedTasks()) {
            got.put(t.getName(), Arrays.asList(fmt("yyyy-MM-dd", t.getStartDate()), fmt("yyyy-MM-dd", t.getEndDate()),
                    fmt("HH:mm", t.getStartTime()), fmt("HH:mm", t.getEndTime())));
        }
        assertEquals(Arrays.asList(null, null, "06:00", "23:00"), got.get("Time only"));
        assertEquals(Arrays.asList(today, fmt("yyyy-MM-dd", c.getTime()), null, null), got.get("Date only"));

        // Each cancellable step is built directly with the same extras and then cancelled.
        Class<?>[] steps = {EnterTaskDetailsActivity.class, SelectRadiusActivity.class,
                SetAlertDateTime.class, AddTaskConfirmationActivity.class};
        for (Class<?> step : steps) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) step, extras("cancelled")).setup().get();
            // The details screen uses a different view id for cancel than the other steps.
            a.findViewById(step == EnterTaskDetailsActivity.class ? R.id.cancel_layout : R.id.cancel).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(step.getSimpleName(), ask.isShowing());
            // Cancel only asks; nothing starts until the positive button is pressed.
            assertNull(shadowOf(a).getNextStartedActivity());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent home = shadowOf(a).getNextStartedActivity();
            assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
            // The home intent must carry FLAG_ACTIVITY_CLEAR_TOP for every step.
            assertTrue(step.getSimpleName(), (home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(a.isFinishing());
        }
        // Cancelled flows store nothing, so only the two tasks added above remain.
        assertEquals(2, storedTasks().size());
    }

    @Test
    public void addLocationWithoutAFixSearchesAndKeepsTheChosenAddressOnReturn() {
        // Clears the fix, then recreates the service so it starts without one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AppHost.createBindableService();
        ActivityController<AddLocationMapV2Activity> controller = Robolectric.buildActivity(AddLocationMapV2Activity.class, extras("no fix")).setup();
        idle();
        AddLocationMapV2Activity location = controller.get();
        location.findViewById(R.id.use_current_location).performClick(); // no fix: nothing to show
        View use = location.findViewById(R.id.use_this_location);
        assertEquals(View.GONE, use.getVisibility());

        FixedGeocoder.answers = Arrays.asList(address(52.5219, 13.4132, "Alexanderplatz 1"));
        ((EditText) location.findViewById(R.id.task_address)).setText("Alexander");
        location.findViewById(R.id.map_location_button).performClick();
        idle();
        shadowOf((AlertDialog) ((DialogFragment) location.getFragmentManager().findFragmentByTag("fragment_edit_name"))
                .getDialog()).clickOnItem(0);
        // Simulates coming back from the next screen; the chosen address must survive this, and
        // the use and reset buttons must be shown.
        controller.pause().stop().restart().start().resume(); // back from the next screen
        idle();
        assertEquals(View.VISIBLE, use.getVisibility());
        assertTrue(use.isEnabled());
        assertEquals(View.VISIBLE, location.findViewById(R.id.reset_location).getVisibility());
        use.performClick();
        // The address string is the two address lines joined with spaces, with a trailing space.
        assertEquals("Alexanderplatz 1 10178 Berlin ", next(location, SelectRadiusActivity.class).getIntent().getStringExtra("addressString"));

        location.findViewById(R.id.reset_location).performClick();
        // Reset makes the address field visible again for a new search.
        assertEquals(View.VISIBLE, location.findViewById(R.id.task_address).getVisibility());
    }

    @Test
    public void nextBeforeTheBindingCompletesAddsTheTaskOnce() {
        // A fake running-service entry; the "running" pass lists it, the "starting" pass gets an
        // empty list.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TaskMonitorService.class);
        info.pid = 1;
        for (String name : new String[] {"running", "starting"}) {
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(name.equals("running") ? List.of(info) : new ArrayList<>());
            // Only create() runs, so start and resume do not, and Next is clicked earlier than in
            // screens built with setup().
            AddTaskConfirmationActivity confirm = Robolectric.buildActivity(AddTaskConfirmationActivity.class, extras(name)).create().get();
            confirm.findViewById(R.id.next).performClick();
            idle();
        }
        List<String> names = new ArrayList<>();
        for (Task t : storedTasks()) {
            names.add(t.getName());
        }
        // Each pass must store its task exactly once, with the name capitalized.
        assertEquals(Arrays.asList("Running", "Starting"), names);
    }

    @Test
    public void sameDayRangeIsTakenAndARangeSwitchedOffIsNotSentAgain() throws Exception {
        SetAlertDateTime when = Robolectric.buildActivity(SetAlertDateTime.class, extras("same day")).setup().get();
        when.findViewById(R.id.alert_date_switch).performClick();
        // The end is picked first; after the sleep the start has the same date but a later time of
        // day, and it must still be accepted.
        pick(when, R.id.calendar_to_image, 2031, Calendar.MARCH, 20);
        Thread.sleep(5); // the start is picked later in the day
        pick(when, R.id.calendar_from_image, 2031, Calendar.MARCH, 20);
        when.findViewById(R.id.next).performClick();
        Intent confirm = shadowOf(when).getNextStartedActivity();
        // The start date travels as epoch milliseconds in the "startdate" long extra.
        assertEquals("2031-03-20", fmt("yyyy-MM-dd", new Date(confirm.getLongExtra("startdate", 0))));

        when.findViewById(R.id.alert_date_switch).performClick(); // back, and any day after all
        when.findViewById(R.id.next).performClick();
        // Once the date switch is off, the next intent must not carry "startdate".
        assertFalse(shadowOf(when).getNextStartedActivity().hasExtra("startdate"));
    }

    @Test
    public void taskParcelAndDateUtilityRules() {
        // snooze has a non-zero millisecond part (123), which the parse check below relies on.
        Date start = new Date(1900000000000L), end = new Date(1900500000000L), snooze = new Date(1700000000123L);
        Task full = new Task("Full");
        full.setId("id-1"); full.setAddress("Street 1"); full.setLatitude(52.5); full.setLongitude(-13.25);
        full.setNotes("n"); full.setStartDate(start); full.setEndDate(end); full.setStartTime(end);
        full.setEndTime(start); full.setSnoozeDateTime(snooze); full.setComplete(true);
        full.setUserAlertedAtFirstLevel(true); full.setTaskType("Bank");
        full.setRadius(250); full.setPriority("Low"); full.setDistanceToTaskInMeters(77);
        // A fully set task and a task built from null must both survive a parcel round trip with
        // all fields equal.
        for (Task in : new Task[] {full, new Task(null)}) {
            Parcel p = Parcel.obtain();
            in.writeToParcel(p, 0);
            // The read must start from the beginning of the parcel, where writeToParcel began
            // writing.
            p.setDataPosition(0);
            Task t = Task.CREATOR.createFromParcel(p);
            p.recycle();
            assertEquals(fields(in), fields(t));
        }
        // Date.toString drops milliseconds, so parsing it back gives the value cut to whole
        // seconds: 1700000000123 becomes 1700000000000.
        assertEquals(new Date(snooze.getTime() / 1000 * 1000), DateUtility.ParseStringToDate(snooze.toString()));
        // Empty and null strings both parse to null.
        assertNull(DateUtility.ParseStringToDate(""));
        assertNull(DateUtility.ParseStringToDate(null));
        // getZeroTimeDate keeps the calendar day and sets the time to midnight in the default time
        // zone.
        assertEquals(fmt("yyyy-MM-dd", snooze) + " 00:00:00.000",
                fmt("yyyy-MM-dd HH:mm:ss.SSS", DateUtility.getZeroTimeDate(snooze)));
    }

    /**
     * Lists every getter, including second-level alerted, which is never set, so one equality
     * covers the whole Task.
     */
    private static List<Object> fields(Task t) {
        return Arrays.asList(t.getId(), t.getName(), t.getAddress(), t.getLatitude(), t.getLongitude(), t.getNotes(),
                t.getStartDate(), t.getEndDate(), t.getStartTime(), t.getEndTime(), t.getSnoozeDateTime(),
                t.isComplete(), t.isUserAlertedAtFirstLevel(), t.isUserAlertedAtSecondLevel(),
                t.getTaskType(), t.getRadius(), t.getPriority(), t.getDistanceToTaskInMeters());
    }

    /**
     * Adds a task straight from the date and time screen with one switch clicked, then asserts
     * that confirming started the next screen.
     */
    private void addVia(String name, int switchId) {
        SetAlertDateTime when = Robolectric.buildActivity(SetAlertDateTime.class, extras(name)).setup().get();
        when.findViewById(switchId).performClick();
        when.findViewById(R.id.next).performClick();
        AddTaskConfirmationActivity confirm = next(when, AddTaskConfirmationActivity.class);
        confirm.findViewById(R.id.next).performClick();
        idle();
        assertNotNull(shadowOf(confirm).getNextStartedActivity());
    }

    /**
     * The extras each step reads, so a screen can be built without walking the earlier ones;
     * taskname becomes the stored name.
     */
    private Intent extras(String name) {
        return new Intent().putExtra("taskType", "Groceries").putExtra("taskname", name).putExtra("notes", "")
                .putExtra("taskPriority", "Med").putExtra("addressString", "Market 1 ").putExtra("latitude", 52.5)
                .putExtra("longitude", 13.4).putExtra("taskRadius", 100).putExtra("taskRadiusString", "100m");
    }

    /**
     * Reads the Intent the given activity started, checks its target class, and builds that
     * activity from it; idling lets its posted work run before returning.
     */
    private <T extends Activity> T next(Activity from, Class<T> to) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(to, i).setup().get();
        idle();
        return a;
    }

    /**
     * Checks the latest toast, and that the activity did not move on.
     */
    private static void assertRefused(Activity a, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * x, y and z are year, month and day for a date icon, or hour and minute for a time icon;
     * pressing the positive button applies the value through the screen's listener.
     */
    private static void pick(Activity a, int icon, int x, int y, int z) {
        a.findViewById(icon).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(x, y, z);
        else ((TimePickerDialog) d).updateTime(x, y);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens a fresh helper for each read and closes it afterwards.
     */
    private List<Task> storedTasks() {
        TasksSQLiteOpenHelper helper = new TasksSQLiteOpenHelper(app);
        List<Task> tasks = TaskHelper.retrieveTasksFromDB(helper.getReadableDatabase());
        helper.close();
        return tasks;
    }

    private static Address address(double lat, double lng, String street) {
        // Two address lines; the second is the same for every address built here.
        Address a = new Address(Locale.GERMANY);
        a.setAddressLine(0, street);
        a.setAddressLine(1, "10178 Berlin");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    private static String fmt(String pattern, Date d) {
        // Passes null through, so an unset date compares as null; it formats with the default
        // locale and time zone.
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }

    private static void idle() {
        // Runs the work queued on the main looper, such as dialogs, started activities and async
        // results, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
