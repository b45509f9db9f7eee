/*
 * Tests helper code against controlled inputs: a driving-distance task fed by a local HTTP server,
 * navigation intent formatting under a German default locale, geocoding JSON parsing, task hint
 * and distance text, and task deletion plus the radius check in the service. Small builders make
 * tasks with a place and a stored distance. The id and distance projections turn task lists into
 * plain lists, so a whole result is checked with one equality assertion.
 */
package com.zaldato.anthony.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.zaldato.anthony.AppHost;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.tasks.TaskHelper;
import com.zaldato.anthony.tasks.TaskUtil;
import com.zaldato.anthony.tasks.TasksSQLiteOpenHelper;
import com.zaldato.anthony.views.AddLocationMapV2Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {
    /**
     * Cast to the app class so tests can call setCurrentTasks; the distance test puts its tasks
     * there for the async task to update.
     */
    private final LocationReminderApplication app = (LocationReminderApplication) RuntimeEnvironment.getApplication();

    private static Task task(String name, double latitude, double longitude, int distance) {
        Task t = new Task(name);
        t.setLatitude(latitude);
        t.setLongitude(longitude);
        t.setDistanceToTaskInMeters(distance);
        return t;
    }

    private static List<String> ids(List<Task> tasks) {
        return tasks.stream().map(Task::getId).toList();
    }

    /** Runs the task as DrivingDistanceHelper does, for 48.8566,2.3522, until its onPostExecute has run. */
    private void runDistanceTask(String url) throws Exception {
        GetDrivingDistanceAsyncTask task = new GetDrivingDistanceAsyncTask(app);
        // Arguments are the URL, then latitude and longitude as strings; this origin matches the
        // first two tasks but not the third, whose longitude is 2.4.
        task.execute(url, Double.toString(48.8566), Double.toString(2.3522));
        AppHost.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void drivingDistanceGoesToTheTasksAtTheGivenPlaceOnly() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address; the chosen port is
        // read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path /ok returns 200 with one route whose leg distance value is 1234; every
            // other path returns 500 with a plain-text body.
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "{\"routes\":[{\"legs\":[{\"distance\":{\"value\":1234}}]}]}" : "Internal error").getBytes();
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        int closedPort;
        // The socket is closed as soon as its port is read, so a request to closedPort is expected
        // to fail to connect, a different failure from an HTTP 500.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            List<Task> tasks = List.of(task("there", 48.8566, 2.3522, 10), task("also there", 48.8566, 2.3522, 20),
                    task("elsewhere", 48.8566, 2.4, 30));
            // Copied because List.of is immutable; the Task objects themselves are shared, so
            // updates made through the app show in tasks.
            app.setCurrentTasks(new ArrayList<>(tasks));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            Location there = new Location("task"); // without a network fix there is no origin
            there.setLatitude(48.8566);
            there.setLongitude(2.3522);
            DrivingDistanceHelper.getDrivingDistanceInMeters(there, app);

            // The 500 reply and the refused connection must both leave every distance at its
            // starting value.
            runDistanceTask(base + "/fail");
            runDistanceTask("http://127.0.0.1:" + closedPort + "/ok");
            assertEquals(List.of(10, 20, 30), distances(tasks));
            runDistanceTask(base + "/ok");
            // Only the two tasks at the requested place get 1234; the task at longitude 2.4 keeps
            // 30.
            assertEquals(List.of(1234, 1234, 30), distances(tasks));
        } finally {
            server.stop(0);
        }
    }

    private static List<Integer> distances(List<Task> tasks) {
        return tasks.stream().map(Task::getDistanceToTaskInMeters).toList();
    }

    @Test
    public void navigationIntentUsesADecimalPointInAnyLocale() {
        Locale saved = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, so the expected "52.520000"
        // shows the intent is built with a point and six decimals whatever the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent intent = NavigationHelper.getNavigationIntent(52.52, -13.405);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("google.navigation:ll=52.520000,-13.405000", intent.getData().toString());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void latLngIsReadFromTheFirstGeocodingResult() throws Exception {
        // Two results are given so the assertion proves the first one wins.
        LatLng found = AddLocationMapV2Activity.getLatLng(new JSONObject("{\"results\":["
                + "{\"geometry\":{\"location\":{\"lat\":40.7128,\"lng\":-74.006}}},"
                + "{\"geometry\":{\"location\":{\"lat\":1.0,\"lng\":2.0}}}],\"status\":\"OK\"}"));
        assertEquals(new LatLng(40.7128, -74.006), found);
        // An empty results array yields (0, 0) rather than an exception.
        assertEquals(new LatLng(0, 0), AddLocationMapV2Activity.getLatLng(
                new JSONObject("{\"results\":[],\"status\":\"ZERO_RESULTS\"}")));
    }

    @Test
    public void taskHintsAndDistanceText() {
        assertEquals("Buy groceries", TaskUtil.getTaskNameHint("Groceries", app));
        assertEquals("Whom do you want to meet or pick up?", TaskUtil.getTaskNameHint("Pick Up Person", app));
        assertEquals("Enter task name here", TaskUtil.getTaskNameHint("Other", app));
        assertEquals("What do you want to buy?", TaskUtil.getTaskNotesHint("Shopping", app));
        assertEquals("Which cake did you order?", TaskUtil.getTaskNotesHint("Pick Cake", app));
        assertEquals("Enter notes", TaskUtil.getTaskNotesHint("Bank", app));

        int[] meters = {0, 10, 11, 999, 1000, 1250, 12345};
        String[] texts = {"A few meters away", "A few meters away", "11 meters away", "999 meters away",
                "1 km away", "1.2 km away", "12.3 km away"};
        for (int i = 0; i < meters.length; i++) {
            // Expected pairs: 0 and 10 give "A few meters away", 11 to 999 give whole meters, 1000
            // gives "1 km", and 1250 and 12345 give one decimal, "1.2" and "12.3".
            assertEquals(texts[i], TaskUtil.getDistanceText(task("t", 0, 0, meters[i])));
        }
    }

    @Test
    public void serviceDeletesTheGivenTasksAndChecksRadius() {
        TaskMonitorService service = AppHost.createBindableService();
        Task a = task("a", 1, 1, 0), b = task("b", 2, 2, 0), c = task("c", 3, 3, 0);
        for (Task t : List.of(a, b, c)) {
            t.setTaskType("Bank");
            service.addNewTask(t);
        }
        // Deletion must reach both the service's in-memory list and the database, as the next two
        // assertions check.
        service.deleteTasks(new String[]{a.getId(), c.getId()});

        assertEquals(List.of(b.getId()), ids(service.getCurrentTasks()));
        assertEquals(List.of(b.getId()), ids(TaskHelper.retrieveTasksFromDB(new TasksSQLiteOpenHelper(app).getReadableDatabase())));

        Task near = task("near", 0, 0, 150);
        // The radius check is inclusive: a stored distance of 150 is within 150 but not within
        // 149.
        assertTrue(service.isTaskWithinGivenRadius(near, 150));
        assertFalse(service.isTaskWithinGivenRadius(near, 149));
    }
}
