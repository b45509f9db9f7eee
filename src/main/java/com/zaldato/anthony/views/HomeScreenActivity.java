/*
 * Launcher list screen. On creation it starts TaskMonitorService when the application reports it
 * is not running, binds to it, and wires three buttons to their screens. Each onResume reloads the
 * tasks from the service and publishes them both to the application's current-task list and to a
 * TaskListAdapter. A long press remembers the pressed task in taskToDelete and shows a confirm
 * dialog. Its positive answer reloads the list after deleting that task's id.
 */
package com.zaldato.anthony.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaldato.anthony.Interfaces.SimpleAlertDialogNotifierInterface;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.utilities.ServiceBinderListActivity;

import java.util.ArrayList;

/**
 * The launcher: lists every task and leads to adding a task, the map and the settings. A long
 * press on a task asks whether to delete it.
 */
public class HomeScreenActivity extends ServiceBinderListActivity implements SimpleAlertDialogNotifierInterface {
	/**
	 * Set in each onCreate and returned by getApplicationInstance to callers without a Context; it
	 * stays null until this screen has been created once.
	 */
	private static LocationReminderApplication app;
	/**
	 * Held between the long press and the dialog's answer; positiveButtonClicked reads its id.
	 */
	private Task taskToDelete;

	public static LocationReminderApplication getApplicationInstance() {
		return app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		app = (LocationReminderApplication) getApplication();
		// A started service, unlike one that is only bound, does not stop when this screen
		// unbinds.
		if (!app.isMyServiceRunning(this)) {
			startService(new Intent(this, TaskMonitorService.class));
		}
		bindToService(this);

		setStartActivityListener(R.id.add_task_button, PickTaskActivity.class);
		setStartActivityListener(R.id.show_map_button, ShowTasksOnMapV2Activity.class);
		setStartActivityListener(R.id.settings_button, SettingsActivity.class);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are Task objects, so the row position maps straight to the
				// task shown there.
				taskToDelete = (Task) getListAdapter().getItem(position);
				SimpleAlertDialog.newInstance("Delete task", "Delete \"" + taskToDelete.getName() + "\"?",
						"Yes", "No", HomeScreenActivity.this, "deleteTaskDialog").show(getFragmentManager(), "deleteTaskDialog");
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	private void setStartActivityListener(int viewId, final Class<?> activityClass) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeScreenActivity.this, activityClass));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that returning from the add-task or map screens shows
		// the latest list.
		loadTasks(null);
	}

	/**
	 * getService waits for the connection, so the service is asked on a background thread, after
	 * deleting the given task if there is one, and the rows are shown on the UI thread.
	 */
	private void loadTasks(final String taskIdToDelete) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskMonitorService service = getService();
				if (taskIdToDelete != null) {
					service.deleteTask(taskIdToDelete);
				}
				final ArrayList<Task> currentTasks = service.getCurrentTasks();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The application and the adapter are given the same list object.
						app.setCurrentTasks(currentTasks);
						setListAdapter(new TaskListAdapter(HomeScreenActivity.this, currentTasks));
					}
				});
			}
		}).start();
	}

	@Override
	public void positiveButtonClicked(String tag) {
		loadTasks(taskToDelete.getId());
	}

	@Override
	public void negativeButtonClicked(String tag) {
	}

	private static class TaskListAdapter extends ArrayAdapter<Task> {
		TaskListAdapter(Context context, ArrayList<Task> tasks) {
			super(context, 0, tasks);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its task is replaced. Otherwise task_list_item is
			// inflated, and its root must be a TaskListItemAdvanced for the cast to hold.
			TaskListItemAdvanced item = convertView != null ? (TaskListItemAdvanced) convertView
					: (TaskListItemAdvanced) View.inflate(getContext(), R.layout.task_list_item, null);
			item.setTask(getItem(position));
			return item;
		}
	}
}
