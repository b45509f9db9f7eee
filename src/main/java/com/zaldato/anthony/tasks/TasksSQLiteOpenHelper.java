/*
 * Opens or creates the tasks_db.sqlite database at schema version APP_VERSION and defines the
 * single tasks table.
 */
package com.zaldato.anthony.tasks;

import static com.zaldato.anthony.LocationBasedReminderConstants.APP_VERSION;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TasksSQLiteOpenHelper extends SQLiteOpenHelper {

    public TasksSQLiteOpenHelper(Context context) {
        super(context, "tasks_db.sqlite", null, APP_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Runs the same two ALTER statements on every upgrade, whatever oldVersion is. They add the
     * columns that createTable already includes for a fresh install.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("alter table tasks add column taskRadius integer");
        db.execSQL("alter table tasks add column taskPriority text");
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("create table tasks (id text primary key not null, taskname text, address text, latitude real, longitude real,notes text, startdate text,enddate text,starttime text,endtime text,complete text, alerted1km text, alerted100m text, snoozedtime text,taskType text,istaskDeleted text,taskRadius integer,taskPriority text);");
    }
}
