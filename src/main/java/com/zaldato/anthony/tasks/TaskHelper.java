/*
 * Persists Task objects in the SQLite "tasks" table and rebuilds them from it, reading through
 * Android cursors and writing through ContentValues. Flags are stored as the text "true"/"false",
 * and dates are stored through Date.toString(), with an empty string for a null date. They are
 * read back with Boolean.parseBoolean and DateUtility.ParseStringToDate. Deletion is soft: the row
 * stays in the table with istaskDeleted set to "true", and retrieveTasksFromDB hides it, but the
 * two address queries do not filter on that flag. addTask inserts a new row, while saveTask and
 * deleteTask update the row with a matching id.
 */
package com.zaldato.anthony.tasks;

import static com.zaldato.anthony.LocationBasedReminderConstants.TASK_ID;
import static com.zaldato.anthony.LocationBasedReminderConstants.TASK_NAME;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldato.anthony.model.CustomAddress;
import com.zaldato.anthony.utilities.DateUtility;

import java.util.ArrayList;
import java.util.Date;

public class TaskHelper {
    /**
     * Builds one Task per row whose istaskDeleted holds exactly "false", ordered by the column
     * named by TASK_NAME; an empty table yields an empty list, and the cursor is closed before
     * returning.
     */
    public static ArrayList<Task> retrieveTasksFromDB(SQLiteDatabase database) {
        Task t;
        ArrayList<Task> currentTasks = new ArrayList<>();

        // The cursor indexes 0 to 16 used in the loop follow this order, so adding, removing or
        // reordering a column here means shifting every getX call below.
        String[] allColumns = {"id", "taskname",
                "address", "latitude", "longitude",
                "notes", "startdate", "enddate",
                "starttime", "endtime", "complete",
                "alerted1km", "alerted100m",
                "snoozedtime", "taskType", "taskRadius",
                "taskPriority"};
        String sort = String.format("%s", TASK_NAME);
        String whereClause = "istaskDeleted = ?";
        // Matches the literal text that addTask writes; a row holding any other value, including
        // null, is excluded.
        String[] whereArgs = new String[] { "false" };
        Cursor cursor = database.query("tasks", allColumns, whereClause, whereArgs,
                null, null, sort);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            String address = cursor.getString(2);
            float latitude = cursor.getFloat(3);
            float longitude = cursor.getFloat(4);
            String notes = cursor.getString(5);
            Date startDate = DateUtility.ParseStringToDate(cursor.getString(6));
            Date endDate = DateUtility.ParseStringToDate(cursor.getString(7));
            Date startTime = DateUtility.ParseStringToDate(cursor.getString(8));
            Date endTime = DateUtility.ParseStringToDate(cursor.getString(9));

            String taskCompleteString = cursor.getString(10);
            // parseBoolean returns true only for "true" in any letter case; null, the empty string
            // or any other text becomes false.
            boolean taskCompleteBoolean = Boolean.parseBoolean(taskCompleteString);
            String alerted1kmString = cursor.getString(11);
            boolean alerted1kmBoolean = Boolean.parseBoolean(alerted1kmString);
            String alerted100mString = cursor.getString(12);
            boolean alerted100mBoolean = Boolean.parseBoolean(alerted100mString);
            Date snoozedTime = DateUtility.ParseStringToDate(cursor.getString(13));
            String type = cursor.getString(14);

            int radius = cursor.getInt(15);
            String priority = cursor.getString(16);

            t = new Task(name);
            t.setId(id);
            t.setAddress(address);
            t.setLatitude(latitude);
            t.setLongitude(longitude);
            t.setNotes(notes);
            t.setComplete(taskCompleteBoolean);
            t.setUserAlertedAtFirstLevel(alerted1kmBoolean);
            t.setUserAlertedAtSecondLevel(alerted100mBoolean);
            t.setStartDate(startDate);
            t.setEndDate(endDate);
            t.setStartTime(startTime);
            t.setEndTime(endTime);
            t.setSnoozeDateTime(snoozedTime);
            t.setTaskType(type);
            t.setRadius(radius);
            t.setPriority(priority);

            currentTasks.add(t);

            cursor.moveToNext();
        }
        cursor.close();

        return currentTasks;
    }

    // Retrieves the distinct addresses of all tasks, reading only the address column.
    public static ArrayList<String> retrieveAllAddressesFromDB(SQLiteDatabase database) {
        ArrayList<String> addresses = new ArrayList<>();
        String[] allColumns = {"address"};
        String sort = String.format("%s", TASK_NAME);

        // Grouping by address collapses tasks that share an address into one row. With no where
        // clause, soft-deleted tasks still contribute addresses.
        Cursor cursor = database.query("tasks", allColumns, null,
                null, "address", null, sort);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String address = cursor.getString(0);
            addresses.add(address);
            cursor.moveToNext();
        }
        cursor.close();
        return addresses;
    }

    /**
     * Returns one CustomAddress per distinct address among tasks whose taskType equals type
     * exactly, soft-deleted ones included. Latitude and longitude are not aggregated, so SQLite
     * takes them from one row of each group. Two tasks at the same address with different
     * coordinates therefore yield only one of the pairs.
     */
    public static ArrayList<CustomAddress> getAddressesOfType(String type, SQLiteDatabase database) {
        ArrayList<CustomAddress> addresses = new ArrayList<>();

        String[] allColumns = {"address", "latitude",
                "longitude"};
        String sort = String.format("%s", TASK_NAME);
        String whereClause = "taskType = ?";

        Cursor cursor = database.query("tasks", allColumns, whereClause, new String[] {
            type}, "address", null, sort);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String address = cursor.getString(0);
            float latitude = cursor.getFloat(1);
            float longitude = cursor.getFloat(2);
            CustomAddress ca = new CustomAddress();
            ca.setAddress(address);
            ca.setLatitude(latitude);
            ca.setLongitude(longitude);
            addresses.add(ca);
            cursor.moveToNext();
        }
        cursor.close();

        return addresses;
    }

    /**
     * Inserts a fresh row with istaskDeleted set to "false" so that retrieveTasksFromDB will
     * return it. Because id is the table's primary key, the task must carry an id not already
     * stored.
     */
    public static void addTask (Task t, SQLiteDatabase database) {
        assert (t != null);
        ContentValues values = new ContentValues();
        values.put("taskname", t.getName());
        values.put("id", t.getId());
        values.put("address", t.getAddress());
        values.put("latitude", t.getLatitude());
        values.put("longitude", t.getLongitude());
        values.put("notes", t.getNotes());

        // A null date is stored as the empty string rather than SQL null, so the read path always
        // hands DateUtility.ParseStringToDate either "" or a Date.toString() value.
        if(t.getStartDate() != null)
            values.put("startdate", t.getStartDate().toString());
        else
            values.put("startdate", "");

        if(t.getEndDate() != null)
            values.put("enddate", t.getEndDate().toString());
        else
            values.put("enddate", "");

        if(t.getStartTime() != null)
            values.put("starttime", t.getStartTime().toString());
        else
            values.put("starttime", "");

        if(t.getEndTime() != null)
            values.put("endtime", t.getEndTime().toString());
        else
            values.put("endtime", "");

        if(t.getSnoozeDateTime() != null)
            values.put("snoozedtime", t.getSnoozeDateTime().toString());
        else
            values.put("snoozedtime", "");

        values.put("taskRadius", t.getRadius());
        values.put("taskPriority", t.getPriority());

        values.put("istaskDeleted", "false");

        // Flags are written as "true" or "false" to match the Boolean.parseBoolean reads in
        // retrieveTasksFromDB.
        values.put("complete", Boolean.toString(t.isComplete()));
        values.put("alerted1km", Boolean.toString(t.isUserAlertedAtFirstLevel()));
        values.put("alerted100m", Boolean.toString(t.isUserAlertedAtSecondLevel()));
        values.put("taskType", t.getTaskType());
        database.insert("tasks", null, values);
    }

    /**
     * Rewrites every column from the task's current state and sets istaskDeleted to "true". The
     * row stays in the table but drops out of retrieveTasksFromDB. If no row has the task's id,
     * nothing changes.
     */
    public static void deleteTask (Task task, SQLiteDatabase database){
        ContentValues values = getContentValues(task);
        values.put("istaskDeleted", "true");
        String id = task.getId();
        String whereClause = String.format("%s = ?", TASK_ID);
        database.update("tasks", values, whereClause, new String[]{id});
    }

    /**
     * Overwrites the row with the same id from the task's fields. istaskDeleted is left out of the
     * values, so saving keeps whatever deleted flag the row already has.
     */
    public static void saveTask(Task t, SQLiteDatabase database) {
        assert (t != null);
        ContentValues values = getContentValues(t);
        String id = t.getId();
        String whereClause = String.format("%s = ?", TASK_ID);
        database.update("tasks", values, whereClause, new String[]{id});
    }

    /**
     * Holds the same columns as addTask except istaskDeleted, leaving that flag to each caller. A
     * newly persisted Task field must be added both here and in addTask.
     */
    private static ContentValues getContentValues(Task t) {
        ContentValues values = new ContentValues();
        values.put("taskname", t.getName());
        values.put("id", t.getId());
        values.put("address", t.getAddress());
        values.put("latitude", t.getLatitude());
        values.put("longitude", t.getLongitude());
        values.put("notes", t.getNotes());

        if(t.getStartDate() != null)
            values.put("startdate", t.getStartDate().toString());
        else
            values.put("startdate", "");

        if(t.getEndDate() != null)
            values.put("enddate", t.getEndDate().toString());
        else
            values.put("enddate", "");

        if(t.getStartTime() != null)
            values.put("starttime", t.getStartTime().toString());
        else
            values.put("starttime", "");

        if(t.getEndTime() != null)
            values.put("endtime", t.getEndTime().toString());
        else
            values.put("endtime", "");

        if(t.getSnoozeDateTime() != null)
            values.put("snoozedtime", t.getSnoozeDateTime().toString());
        else
            values.put("snoozedtime", "");

        values.put("taskRadius", t.getRadius());
        values.put("taskPriority", t.getPriority());

        values.put("complete", Boolean.toString(t.isComplete()));
        values.put("alerted1km", Boolean.toString(t.isUserAlertedAtFirstLevel()));
        values.put("alerted100m", Boolean.toString(t.isUserAlertedAtSecondLevel()));
        values.put("taskType", t.getTaskType());
        return values;
    }
}
