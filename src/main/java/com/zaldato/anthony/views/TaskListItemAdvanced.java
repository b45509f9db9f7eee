/*
 * One row of a task list, showing a task's type icon, name, priority color, distance or state, and
 * address. onFinishInflate looks up the child views once after inflation, so setTask can only be
 * called after that. setTask fills or resets every child from the given Task, so the same row can
 * be reused to show another task.
 */
package com.zaldato.anthony.views;

import static com.zaldato.anthony.LocationBasedReminderConstants.UNKNOWN_DISTANCE;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.tasks.Task;

public class TaskListItemAdvanced extends LinearLayout {

	private TextView taskname;
	private TextView addressText;
	private TextView distanceText;
	private ImageButton taskTypeIcon;
	private TextView taskPriorityIndicator;
	private Task task;
	private LocationReminderApplication app;
	private Context context;

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public TaskListItemAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		taskname = (TextView) findViewById(R.id.task_name_text);
		addressText = (TextView) findViewById(R.id.address_text);
		distanceText = (TextView) findViewById(R.id.distance_text);
		taskTypeIcon = (ImageButton) findViewById(R.id.task_type_indicator);
		taskPriorityIndicator = (TextView) findViewById(R.id.task_priority_indicator);
	}

	public void setTask(Task task) {
		this.task = task;
		// The application comes from HomeScreenActivity's static accessor and is needed here for
		// the task type icon helper.
		app = HomeScreenActivity.getApplicationInstance();

		taskTypeIcon.setBackground(app.getTaskTypeiconHelper()
				.getIconDrawableForTaskType(task.getTaskType()));
		taskname.setText(task.getName());
		// Priorities other than "High" and "Low" get the layout's background color, also in a
		// recycled row.
		taskPriorityIndicator.setBackgroundColor(this.getResources()
				.getColor(R.color.app_primary_dark_color));
		if (task.getPriority() != null) {
			if (task.getPriority().equals("High")) {
				taskPriorityIndicator.setBackgroundColor(this.getResources()
						.getColor(R.color.priority_red_color));
			} else if (task.getPriority().equals("Low")) {
				taskPriorityIndicator.setBackgroundColor(this.getResources()
						.getColor(R.color.priority_yellow_color));
			}
		}

		// The label is picked in order: snoozed, then done once the second-level alert has fired,
		// then meters below 1000, else whole kilometers. For example 999 gives "999m away", 1499
		// gives 1.499 and so "1km away", and 1500 rounds to "2km away".
		int distanceInMeters = task.getDistanceToTaskInMeters();
		String distanceString = "";
		if (task.getSnoozeDateTime() != null) {
			distanceString = "SNOOZED";
		} else if (task.isUserAlertedAtSecondLevel()) {
			distanceString = "DONE";
		} else if (distanceInMeters < 1000) {
			distanceString = distanceInMeters + "m away";
		} else {
			float distanceinKm = distanceInMeters / 1000f;
			int distanceInKmRounded = Math.round(distanceinKm);
			distanceString = distanceInKmRounded + "km away";
		}
		// UNKNOWN_DISTANCE is shown as such. It overrides even SNOOZED and DONE, because
		// this check runs last.
		if (distanceInMeters == UNKNOWN_DISTANCE) {
			distanceString = "UNKNOWN DISTANCE";
		}
		distanceText.setText(distanceString);

		// Visibility is set in both branches because a reused row may have hidden the address for
		// an earlier task.
		if (task.hasAddress()) {
			addressText.setText(task.getAddress());
			addressText.setVisibility(VISIBLE);
		} else {
			addressText.setVisibility(GONE);
		}
	}

	public Task getTask() {
		return task;
	}

}
