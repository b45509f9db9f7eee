/*
 * Runs as a background Android service that keeps the stored location reminders in memory, tracks
 * the device position and broadcasts an alert when the device comes within a task's radius during
 * the task's active dates and hours. onCreate subscribes to network and GPS fixes, opens the task
 * database and loads the tasks, and the first start command launches a worker that rescans every
 * ten seconds. onLocationChanged keeps the best fix in currentLocation for the worker to read.
 * Bound clients reach this instance through TaskMonitorBinder and change tasks through methods
 * that write the database and then reload the list under lockObject. GPS is dropped, leaving
 * network updates, while no due task is within 1500 meters beyond its radius.
 */
package com.zaldato.anthony.services;

import static com.zaldato.anthony.LocationBasedReminderConstants.TEN_METERS;
import static com.zaldato.anthony.LocationBasedReminderConstants.TEN_SECONDS;
import static com.zaldato.anthony.LocationBasedReminderConstants.THIRTY_SECONDS;
import static com.zaldato.anthony.LocationBasedReminderConstants.TWO_MINUTES;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zaldato.anthony.model.CustomAddress;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.tasks.TaskHelper;
import com.zaldato.anthony.tasks.TasksSQLiteOpenHelper;
import com.zaldato.anthony.utilities.DateUtility;
import com.zaldato.anthony.utilities.TaskDistanceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TaskMonitorService extends Service implements LocationListener {
    // Fields
    private Object lockObject = new Object();
    private TaskMonitorBinder binder = null;
    private LocationManager locationManager;
    // Written by location updates on the main thread and read by the worker.
    private volatile Location currentLocation;
    ArrayList<String> addressCache;
    ArrayList<Task> currentTasks;
    private Handler handler;
    private SQLiteDatabase database;
    /**
     * Set at once on the worker thread, while the matching subscribe or unsubscribe runs later on
     * the handler's thread, so repeated passes do not post the same change twice.
     */
    private boolean isGpsUpdatesEnabled;
    private Thread workerThread;

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler is tied to the looper of the thread running onCreate, which is the main
        // thread, so every runnable posted to it runs there.
        handler = new Handler();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    THIRTY_SECONDS, TEN_METERS, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    THIRTY_SECONDS, TEN_METERS, this);
            // Prefers the last GPS fix and falls back to the network one; both may be null until
            // the first update arrives.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Matches the GPS request just made, so the first worker pass can turn GPS off if no
            // task is near.
            isGpsUpdatesEnabled = true;
            if (currentLocation == null) {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        database = openDatabase();

        loadCurrentTasks();
    }

    @Override
    public void onDestroy() {
        // Stops the worker, drops its pending location requests and the location listener.
        if (workerThread != null) {
            workerThread.interrupt();
        }
        // A null token removes every pending subscribe and unsubscribe runnable, so none of them
        // touch the location manager after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Called from the worker thread; posting moves the location manager calls onto the handler's
     * thread, where the listener was registered.
     */
    private void subscribeGpsLocationUpdates() {
        isGpsUpdatesEnabled = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                subscribeGpsUpdates();
            }
        });
    }

    private void unsubscribeGpsLocationUpdates() {
        isGpsUpdatesEnabled = false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                unsubscribeGpsUpdates();
            }
        });
    }

    private void subscribeGpsUpdates() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, THIRTY_SECONDS, TEN_METERS, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, THIRTY_SECONDS, TEN_METERS, this);
    }

    private void unsubscribeGpsUpdates() {
        // Removing the listener cancels both providers, so the network provider is requested
        // again, leaving network-only tracking.
        locationManager.removeUpdates(this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, THIRTY_SECONDS, TEN_METERS, this);
    }

    private void loadCurrentTasks() {
        // The address cache is replaced outside the lock; only the task list and its distances are
        // swapped under it, so the worker sees either the old list or the complete new one.
        addressCache = TaskHelper.retrieveAllAddressesFromDB(database);
        synchronized (lockObject) {
            currentTasks = TaskHelper.retrieveTasksFromDB(database);
            for (Task task : currentTasks) {
                task.setDistanceToTaskInMeters(TaskDistanceHelper.getDistanceToTask(task, currentLocation));
            }
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        // Repeated binds while a binder exists share the same instance.
        if (binder == null) {
            binder = new TaskMonitorBinder();
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent i) {
        binder = null;
        // Returning false tells the system not to call onRebind; the next bind goes through onBind
        // and gets a new binder.
        return false;
    }

    public ArrayList<Task> getCurrentTasks() {
        synchronized (lockObject) {
            // Returns a copy so callers can iterate without the lock while a reload replaces
            // currentTasks; the Task objects inside are the same instances the worker updates.
            return new ArrayList<>(currentTasks);
        }
    }

    public ArrayList<String> getAddressCache() {
        return addressCache;
    }

    public ArrayList<CustomAddress> getAddressesOfType(String addressName) {
        return TaskHelper.getAddressesOfType(addressName, database);
    }

    private SQLiteDatabase openDatabase() {
        TasksSQLiteOpenHelper helper = new TasksSQLiteOpenHelper(this);
        return helper.getWritableDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command launches the worker loop, which runs until onDestroy;
        // START_STICKY asks the system to recreate the service if it is killed.
        if (workerThread == null) {
            workerThread = new Thread(new ServiceWorkerThread());
            workerThread.start();
        }
        return START_STICKY;
    }

    class ServiceWorkerThread implements Runnable {
        Location taskLocation;

        @Override
        public void run() {
            // Each pass holds lockObject for the whole scan so the task list cannot be swapped by
            // loadCurrentTasks mid-iteration. It then sleeps 10 seconds outside the lock so other
            // callers can get in. An interrupt from onDestroy ends the loop.
            while (true) {
                synchronized (lockObject) {
                    boolean shouldRaiseAlert = false;
                    boolean isAnyActiveTaskWithinBufferRadius = false;
                    // Placeholder only; it is broadcast only when shouldRaiseAlert is set, after
                    // being replaced by the matched task.
                    Task taskWithinAlertRadius = new Task("sample");

                    // With no fix, no task is checked, the buffer flag stays false and the GPS
                    // check below turns GPS off.
                    if (currentLocation != null) {
                        for (Task task : currentTasks) {
                            if (isTaskWithinDateAndTimeRange(task)) {
                                // The second-level flag is saved once an alert fires, so that task
                                // is never checked again.
                                if (!task.isUserAlertedAtSecondLevel()) {
                                    int alertRadius = task.getRadius();
                                    // With a 100 meter radius the buffer is 1600 meters: at 800
                                    // meters the task keeps GPS on without alerting, and at 90
                                    // meters it alerts.
                                    int bufferRadius = alertRadius + 1500;
                                    int distanceToTask = TaskDistanceHelper.getDistanceToTask(task, currentLocation);
                                    task.setDistanceToTaskInMeters(distanceToTask);

                                    // Check if the currentTask is in the alert radius
                                    boolean isCurrentTaskWithinAlertRadius = (distanceToTask <= alertRadius);
                                    boolean isCurrentTaskWithinBufferRadius = (distanceToTask <= bufferRadius);

                                    isAnyActiveTaskWithinBufferRadius = isAnyActiveTaskWithinBufferRadius || isCurrentTaskWithinBufferRadius;

                                    if (isCurrentTaskWithinAlertRadius && !task.isUserAlertedAtSecondLevel()) {
                                        task.setUserAlertedAtSecondLevel(true);
                                        saveTaskToDatabase(task);
                                        taskWithinAlertRadius = task; // assign task
                                        shouldRaiseAlert = true;
                                        // Only one alert per pass; tasks after this one keep their
                                        // previous distance until the next pass.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    handleGpsLocationUpdates(isAnyActiveTaskWithinBufferRadius);

                    if (shouldRaiseAlert) {
                        // Raise intent to display current task details
                        Intent intent = new Intent("com.zaldato.anthony.locationbasedreminder.ProximityAlert100m");
                        intent.putExtra("taskWithinSecondLevel", taskWithinAlertRadius);
                        sendBroadcast(intent);
                    }
                }

                try {
                    Thread.sleep(TEN_SECONDS);
                } catch (InterruptedException stopped) {
                    return;
                }
            }
        }
    }

    private boolean isTaskActive(Task task) {
        return !(task.isUserAlertedAtFirstLevel() && task.isUserAlertedAtSecondLevel());
    }

    private void handleGpsLocationUpdates(boolean isAnyActiveTaskWithinBufferRadius) {
        // With an empty list the buffer flag is also false, so the first and third checks both aim
        // at unsubscribing; the flag cleared by the first stops the third from posting again.
        if (currentTasks.size() == 0) {
            if (isGpsUpdatesEnabled) {
                unsubscribeGpsLocationUpdates();
            }
        }

        if (isAnyActiveTaskWithinBufferRadius) {
            if (!isGpsUpdatesEnabled) {
                subscribeGpsLocationUpdates();
            }
        }

        if (!isAnyActiveTaskWithinBufferRadius) {
            if (isGpsUpdatesEnabled) {
                unsubscribeGpsLocationUpdates();
            }
        }
    }

    /**
     * A snooze that has not yet ended makes the task inactive whatever its hours; otherwise the
     * date range is checked by calendar day and the time by hour and minute, with a separate
     * branch for ranges crossing midnight.
     */
    private static boolean isTaskWithinDateAndTimeRange(Task task) {
        boolean isTaskActive = false;
        boolean isSnoozeTimeSpentFully = true;
        Date nowDate = new Date();

        if (task.getSnoozeDateTime() != null) {
            // Zero or positive means now is at or after the snooze end, so the snooze is over.
            if (nowDate.compareTo(task.getSnoozeDateTime()) >= 0) {
                isSnoozeTimeSpentFully = true; // snooze time has been fully spent
            } else {
                isSnoozeTimeSpentFully = false; // user has snoozed and snooze time has not yet been spent
            }
        }

        if (isSnoozeTimeSpentFully) {
            if (isTaskSplittedBetweenTwoDays(task)) {
                // task time range crosses midnight
                if (task.getStartDate() == null ||
                        task.getEndDate() == null ||
                        (DateUtility.getZeroTimeDate(nowDate).compareTo(DateUtility.getZeroTimeDate(task.getStartDate())) >= 0 &&
                                DateUtility.getZeroTimeDate(nowDate).compareTo(DateUtility.getZeroTimeDate(task.getEndDate())) <= 0)) {

                    // For 22:30 to 06:15: at 22:40 the hour matches the start and 40 > 30, at
                    // 06:10 the hour matches the end and 10 < 15, and at 23:10 or 05:50 the hour
                    // lies outside 07 to 21, so each is active.
                    if (nowDate.getHours() == task.getStartTime().getHours() &&
                            nowDate.getMinutes() > task.getStartTime().getMinutes()) {

                        isTaskActive = true;

                    } else if (nowDate.getHours() == task.getEndTime().getHours() &&
                            nowDate.getMinutes() < task.getEndTime().getMinutes()) {
                        isTaskActive = true;

                    } else if (nowDate.getHours() > task.getStartTime().getHours() ||
                            nowDate.getHours() < task.getEndTime().getHours()) {

                        isTaskActive = true;
                    }
                }
            } else {
                if (task.getStartDate() == null ||
                        task.getEndDate() == null ||
                        (DateUtility.getZeroTimeDate(nowDate).compareTo(DateUtility.getZeroTimeDate(task.getStartDate())) >= 0 &&
                                DateUtility.getZeroTimeDate(nowDate).compareTo(DateUtility.getZeroTimeDate(task.getEndDate())) <= 0)) {

                    Date nowTime = new Date();
                    // For 09:15 to 17:45: 12:00 is active, while 09:10 fails the start-minute test
                    // and 17:50 fails the end-minute test; a task missing either time is active
                    // all day.
                    if (task.getStartTime() == null || task.getEndTime() == null ||
                            (nowTime.getHours() >= task.getStartTime().getHours()
                                    && nowTime.getHours() <= task.getEndTime().getHours())
                                    && !(nowTime.getHours() == task.getStartTime().getHours()
                                    && nowTime.getMinutes() < task.getStartTime().getMinutes())
                                    && !(nowTime.getHours() == task.getEndTime().getHours()
                                    && nowTime.getMinutes() > task.getEndTime().getMinutes())) {

                        isTaskActive = true;
                    }
                }
            }
        }

        return isTaskActive;
    }

    private static boolean isTaskSplittedBetweenTwoDays(Task task) {
        // Only hours are compared, so 22:00 to 06:00 counts as crossing midnight while 09:40 to
        // 09:10, in a single hour, does not.
        return (task.getStartTime() != null && task.getEndTime() != null && task.getStartTime().getHours() > task.getEndTime().getHours() &&
                // Start date, if given, must not be after the end date
                (task.getStartDate() == null || task.getEndDate() == null ||
                        DateUtility.getZeroTimeDate(task.getStartDate()).compareTo(DateUtility.getZeroTimeDate(task.getEndDate())) <= 0));
    }

    public boolean isTaskWithinGivenRadius(Task task, int radius) {
        // Uses the distance stored by the last scan or reload, not a fresh measurement.
        return task.getDistanceToTaskInMeters() <= radius;
    }

    public void addNewTask(Task task) {
        // A new random id is given before insertion, overwriting any id the caller set.
        task.setId(UUID.randomUUID().toString());
        TaskHelper.addTask(task, database);
        // Reloading puts the new task into the list the worker scans.
        loadCurrentTasks();
    }

    public void deleteTask(String taskId) {
        deleteTaskInternal(taskId);
        loadCurrentTasks();
    }

    public void deleteTasks(String[] taskIds) {
        for (String taskId : taskIds) {
            deleteTaskInternal(taskId);
        }
        // The list is reloaded once after all deletions rather than per id.
        loadCurrentTasks();
    }

    private void deleteTaskInternal(String taskId) {
        // Every task with the given id is deleted from the database; an unknown id does nothing,
        // and the in-memory list changes only on the caller's reload.
        synchronized (lockObject) {
            for (Task task : currentTasks) {
                if (task.getId().equals(taskId)) {
                    TaskHelper.deleteTask(task, database);
                }
            }
        }
    }

    public void saveTask(Task task) {
        TaskHelper.saveTask(task, database);
        loadCurrentTasks();
    }

    /**
     * Writes without reloading, because the worker calls it while iterating currentTasks and
     * relies on the in-memory task keeping its updated flag.
     */
    private void saveTaskToDatabase(Task task) {
        TaskHelper.saveTask(task, database);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix that is older or less accurate than the current one is dropped, so currentLocation
        // only moves to better fixes.
        if (isBetterLocation(location, currentLocation)) {
            currentLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public Location getCurrentLocation() {
        // Falls back to the last GPS fix, then the network fix, and returns null if neither
        // exists.
        if (currentLocation == null) {
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentLocation == null) {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return currentLocation;
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetterLocation = false;
        if (currentBestLocation == null) {
            isBetterLocation = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Fix times are in milliseconds, as is TWO_MINUTES (120000 ms).
            // A fix more than two minutes newer always wins, and one more than two minutes older
            // always loses, whatever its accuracy.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                isBetterLocation = true;
            } else if (isSignificantlyOlder) {
                isBetterLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // Example: old 10 meters, new 30 meters gives 20, less accurate but not
                // significantly, so a newer fix from the same provider still wins, while 250
                // meters would lose.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetterLocation = true;
                }
            }
        }
        return isBetterLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same, and a null on one side only does not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public class TaskMonitorBinder extends Binder {
        /**
         * Lets a client bound in the same process call this service's public methods directly.
         */
        public TaskMonitorService getService() {
            return TaskMonitorService.this;
        }
    }
}
