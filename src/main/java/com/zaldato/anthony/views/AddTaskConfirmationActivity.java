/*
 * Shows a summary of a new task whose details arrive as intent extras, and when the user confirms,
 * builds a Task and hands it to the bound TaskMonitorService before opening the home screen.
 * onCreate reads the extras, fills the views, then starts and binds the service. onNextClicked
 * builds the Task and either adds it at once or leaves addTaskClicked set, so that the
 * connection's onServiceConnected adds it when binding completes. The single connection object is
 * shared by binding, getService and the unbind in onDestroy. Cancel asks for confirmation and then
 * clears back to the home screen.
 */
package com.zaldato.anthony.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddTaskConfirmationActivity extends Activity {

    private String taskType;
    private String taskName;
    private ImageView taskIcon;
    private TextView taskNameTextView;
    private TextView taskNotesTextView;
    private TextView taskAddressTextView;
    private TextView taskRadiusTextView;
    private TextView dateRange;
    private TextView timeRange;
    private LinearLayout cancelLayout;

    private String taskNotes;
    private String addressString;
    /**
     * Numeric radius stored into the Task; the display text uses taskRadiusString instead.
     */
    private int taskRadius;
    private String taskRadiusString;
    /**
     * Passed to setDistanceToTaskInMeters; 0 when the extra is absent.
     */
    private int taskDistance;
    private double taskLatitude;
    private double taskLongitude;
    private LocationReminderApplication app;
    private Date taskStartDate;
    private Date taskEndDate;
    private Date taskStartTime;
    private Date taskEndTime;
    /**
     * Built in onNextClicked and kept in a field so onServiceConnected can add it if binding
     * finishes after the click.
     */
    private Task t;
    private String taskPriority;
    /**
     * Created on the first startAndBindToService call, from onCreate, so it is non-null by the
     * time onDestroy or getService use it.
     */
    private MyServiceConnection connection;
    /**
     * Set by onNextClicked so that onServiceConnected can add the task if the binding finishes
     * after the click; cleared once the task is added, so it is added only once.
     */
    private boolean addTaskClicked;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_task_confirmation);

        app = (LocationReminderApplication) getApplication();

        Intent intent = getIntent();
        taskType = intent.getStringExtra("taskType");
        taskName = intent.getStringExtra("taskname");
        taskNotes = intent.getStringExtra("notes");
        // Absent numeric extras read as 0 and absent strings as null; these values go into the
        // Task unchanged.
        taskDistance = intent.getIntExtra("taskDistance", 0);
        taskLatitude = intent.getDoubleExtra("latitude", 0);
        taskLongitude = intent.getDoubleExtra("longitude", 0);
        taskRadiusString = intent.getStringExtra("taskRadiusString");
        taskRadius = intent.getIntExtra("taskRadius", 0);
        taskPriority = intent.getStringExtra("taskPriority");
        addressString = intent.getStringExtra("addressString");

        long startDateLong = intent.getLongExtra("startdate", 0);
        // A value of 0 means "not sent", and taskStartDate is then left null.
        if (startDateLong != 0) {
            taskStartDate = new Date(startDateLong);
        } else {
            taskStartDate = null;
        }

        long endDateLong = intent.getLongExtra("enddate", 0);
        // The end date is kept or nulled on whether startdate was sent, and the times on whether
        // starttime was sent: SetAlertDateTime sends each range whole or not at all.
        if (startDateLong != 0) {
            taskEndDate = new Date(endDateLong);
        } else {
            taskEndDate = null;
        }

        long startTimeLong = intent.getLongExtra("starttime", 0);
        if (startTimeLong != 0) {
            taskStartTime = new Date(startTimeLong);
        } else {
            taskStartTime = null;
        }

        long endTimeLong = intent.getLongExtra("endtime", 0);
        if (startTimeLong != 0) {
            taskEndTime = new Date(endTimeLong);
        } else {
            taskEndTime = null;
        }

        setupViewReferences();
        setListenersForViews();
        startAndBindToService();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made through connection; if onDestroy skipped this, the Activity
        // would keep the service connection open.
        unbindService(connection);
        super.onDestroy();
    }

    private void setupViewReferences() {
        taskIcon = (ImageView) findViewById(R.id.task_icon);
        taskNameTextView = (TextView) findViewById(R.id.task_name_text);
        taskNotesTextView = (TextView) findViewById(R.id.task_notes_text);
        taskAddressTextView = (TextView) findViewById(R.id.task_address_text);
        taskRadiusTextView = (TextView) findViewById(R.id.radius_text);
        dateRange = (TextView) findViewById(R.id.date_range_text);
        timeRange = (TextView) findViewById(R.id.time_range_text);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel);

        // set icon
        taskIcon.setImageResource(app.getTaskTypeiconHelper().getIconResourceForTaskType(taskType));
        taskNameTextView.setText(taskName);
        taskNotesTextView.setText(taskNotes);
        taskAddressTextView.setText(addressString);
        // Only the preformatted string is shown here; a missing extra makes the text end in
        // "null".
        taskRadiusTextView.setText("Alert me when I'm within " + taskRadiusString);

        // Both are null only when startdate was not sent, because the end date follows the start
        // date; otherwise both ends are formatted.
        if (taskStartDate == null && taskEndDate == null) {
            dateRange.setText("Any Day");
        } else {
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            String dateRangeText = dateFormat.format(taskStartDate) + " - " + dateFormat.format(taskEndDate);
            dateRange.setText(dateRangeText);    
        }
        
        if (taskStartTime == null && taskEndTime == null) {
            timeRange.setText("Any Time");
        } else {
            // A 12-hour clock with an AM/PM marker in the default locale and time zone, so a start
            // time of 14:30 shows as "02:30 PM".
            DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String timeRangeText = timeFormat.format(taskStartTime) + " - " + timeFormat.format(taskEndTime);
            timeRange.setText(timeRangeText);    
        }
        
        // Yes opens the home screen with CLEAR_TOP, which drops the activities above an existing
        // home screen instance, and then finishes this one; No leaves the screen as it is.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder taskCancelAlertBuilder = new AlertDialog.Builder(AddTaskConfirmationActivity.this)
                        .setTitle("Cancel task")
                        .setMessage("Are you sure you want to cancel this task?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(AddTaskConfirmationActivity.this, HomeScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                AlertDialog taskCancelAlert = taskCancelAlertBuilder.create();
                taskCancelAlert.show();
            }
        });
    }

    /**
     * Adds no listeners; the cancel listener is attached in setupViewReferences.
     */
    private void setListenersForViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * taskName must hold at least one character, because substring(0, 1) throws on an empty
     * string; for example "buy milk" becomes "Buy milk" before it is given to the Task.
     */
    public void onNextClicked(View v) {
        addTaskClicked = true;
        
        // make the first character a capital
        taskName = taskName.substring(0, 1).toUpperCase() + taskName.substring(1);

        t = new Task(taskName);
        t.setAddress(addressString);
        t.setNotes(taskNotes);
        t.setStartDate(taskStartDate);
        t.setEndDate(taskEndDate);
        t.setStartTime(taskStartTime);
        t.setEndTime(taskEndTime);
        t.setDistanceToTaskInMeters(taskDistance);
        t.setLatitude(taskLatitude);
        t.setLongitude(taskLongitude);
        t.setTaskType(taskType);
        t.setRadius(taskRadius);
        t.setPriority(taskPriority);

        // getService() is null until the binding has finished, whether or not the service runs.
        if (getService() != null) {
            addTaskClicked = false;
            getService().addNewTask(t);
        } else {
            // The task is not added here; onServiceConnected adds it once the binding is ready,
            // because addTaskClicked is already true.
            startAndBindToService();
        }
        // The home screen is opened in both branches without waiting for the task to be added, and
        // this method does not finish the activity.
        Intent i = new Intent(AddTaskConfirmationActivity.this, HomeScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Binding uses flag 0, without BIND_AUTO_CREATE, so bindService does not create the service
     * itself; startService runs first when the service is not running, and the connection fires
     * once the service exists.
     */
    private void startAndBindToService() {
        Intent intent = new Intent(AddTaskConfirmationActivity.this, TaskMonitorService.class);
        if (!app.isMyServiceRunning(this)) {
            AddTaskConfirmationActivity.this.startService(intent);
        }
        // A second bind reuses the connection, so onDestroy's unbind releases both.
        if (connection == null) {
            connection = new MyServiceConnection();
        }
        bindService(intent, connection, 0);
    }

    /**
     * Returns null until onServiceConnected has stored the service.
     */
    protected TaskMonitorService getService() {
        return connection.get_service();
    }

    
    /**
     * An inner class, so its callback can read and clear the activity's addTaskClicked and t
     * fields.
     */
    protected class MyServiceConnection implements ServiceConnection {
   
        /** The service. */
        private TaskMonitorService _service = null;

        /**
         * Gets the service.
         * 
         * @return the service
         */
        public TaskMonitorService get_service() {
            return this._service;
        }

        /**
         * Sets the service.
         * 
         * @param _service
         *            the new service
         */
        public void set_service(TaskMonitorService _service) {
            this._service = _service;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            // The cast needs the service's onBind to return a
            // TaskMonitorService.TaskMonitorBinder; any other binder throws ClassCastException.
            TaskMonitorService.TaskMonitorBinder bind = (TaskMonitorService.TaskMonitorBinder) binder;
            set_service(bind.getService());
            // add the task once the service is bound if "next" was clicked before binding completed
            if (addTaskClicked){
                addTaskClicked = false;
                getService().addNewTask(t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {

        }
    }


}
