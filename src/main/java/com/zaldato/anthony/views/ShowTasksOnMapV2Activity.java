/*
 * Shows the tasks kept by TaskMonitorService as pins on a Google map. On each resume the activity
 * starts the service if it is not running and binds to it. When the binding connects, the
 * connection copies the current task list and location from the service and only then builds the
 * map, markers, add button and task count. Each marker's title joins the task name and address
 * with ":::", and its snippet holds the task type. The activity is the info window adapter and
 * splits the title back into one reused view. A missing network or location is reported through
 * SimpleAlertDialog, whose OK on the location dialog opens the system location settings.
 */
package com.zaldato.anthony.views;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zaldato.anthony.Interfaces.SimpleAlertDialogNotifierInterface;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.utilities.UserPreferencesUtility;

import java.util.ArrayList;

public class ShowTasksOnMapV2Activity extends FragmentActivity implements
		SimpleAlertDialogNotifierInterface, GoogleMap.InfoWindowAdapter {
	private ImageView addTaskButton;
	private GoogleMap map;
	private LatLng currentLatLong;
	private String mapType;
	private LocationReminderApplication app;
	private Location currentLocation;
	/**
	 * taskList and currentLocation are set by the service connection just before setupViews runs,
	 * and setupViews reads both.
	 */
	private ArrayList<Task> taskList;
	/**
	 * The current binding, replaced on each resume; its service stays null until
	 * onServiceConnected runs.
	 */
	private MyServiceConnection connection;
	/**
	 * Inflated once per setupViews and shared by every marker's info window, so it always holds
	 * the contents of the last marker asked for.
	 */
	private View mapMarkerView;
	private TextView taskCountTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tasks_on_map_v2);
		app = (LocationReminderApplication) getApplication();
		mapType = UserPreferencesUtility.getMapType(this);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume and replaces the stored connection each time, unbinding the
		// one before; the latest is unbound in onDestroy.
		startAndBindToService();
	}

	private void setupViews() {

		// The map comes from the layout's SupportMapFragment, and the activity itself supplies the
		// info window contents.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.setInfoWindowAdapter(this);
		// Runs again on each resume, so the earlier markers are removed first.
		map.clear();

		// warn the user when there is no data connection
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network at all; a network that exists but is
		// not connected is treated the same way.
		if (networkInfo == null || networkInfo.isConnected() == false) {
			// no data connection
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog.newInstance(
					"No data connection",
					"This app needs a data connection. Please enable data over WiFi or your mobile network",
					"OK", null, this, "NetworkErrorDialog").show(fm,
					"NetworkErrorDialog");
		}

		mapMarkerView = getLayoutInflater().inflate(
				R.layout.map_marker_content, null);

		addTaskButton = (ImageView) findViewById(R.id.add_sign);
		addTaskButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowTasksOnMapV2Activity.this,
						PickTaskActivity.class);
				startActivity(intent);
			}
		});

		taskCountTextView = (TextView) this
				.findViewById(R.id.number_of_tasks_textview);
		// With an empty list the count text keeps whatever the layout gives it.
		if (taskList.size() > 0) {
			taskCountTextView.setText("You have " + taskList.size()
					+ " tasks to complete.");
		}

		// The camera moves to the user at zoom 11 only when the service has a location; otherwise
		// the map keeps its default view and a dialog asks for location access.
		if (currentLocation != null) {
			currentLatLong = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			map.setMyLocationEnabled(true);

			// Only the preference value "map_satellite" switches to hybrid; any other value leaves
			// the default map type.
			if (mapType.equals("map_satellite")) {
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLong,
					11f));
		} else {
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog
					.newInstance(
							"Location Not Available",
							"This app needs to know your current Location. Please set 'Access to my Location' to ON in Location Settings",
							"OK", null, this, "locationAccessErrorDialog")
					.show(fm, "locationAccessErrorDialog");
		}

		BitmapDescriptor taskIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.show_on_map_pin);

		for (Task t : taskList) {
			// Tasks with no address get no marker. The ":::" join lets getInfoContents split the
			// title back, e.g. "Buy milk:::Station Road" gives ["Buy milk", "Station Road"].
			if (t.getAddress() != null) {
				LatLng taskLatLong = new LatLng(t.getLatitude(),
						t.getLongitude());
				map.addMarker(new MarkerOptions().position(taskLatLong)
						.icon(taskIcon).snippet(t.getTaskType())
						.title(t.getName() + ":::" + t.getAddress()));
			}
		}
	}

	private void startAndBindToService() {
		Intent intent = new Intent(this, TaskMonitorService.class);

		// The service is started explicitly so that it outlives this binding; bindService with
		// flags 0 does not create the service itself.
		if (app.isMyServiceRunning(this) == false) {
			startService(intent);
		}
		// The previous binding is dropped before the new one is made, so the activity holds only
		// one binding at a time.
		if (connection != null) {
			unbindService(connection);
		}
		connection = new MyServiceConnection();
		bindService(intent, connection, 0);
	}

	/**
	 * Returns null until the current connection has received the service from onServiceConnected.
	 */
	public TaskMonitorService getService() {
		return connection._service;
	}

	protected class MyServiceConnection implements ServiceConnection {
		private TaskMonitorService _service = null;

		public TaskMonitorService get_service() {
			return _service;
		}

		public void set_service(TaskMonitorService _service) {
			this._service = _service;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be the service's TaskMonitorBinder, since the cast fails on any
			// other type.
			TaskMonitorService.TaskMonitorBinder bind = (TaskMonitorService.TaskMonitorBinder) service;
			set_service(bind.getService());
			// Loads fresh data, then rebuilds the views. Each reconnect sets the markers and click
			// listener again.
			taskList = _service.getCurrentTasks();
			currentLocation = _service.getCurrentLocation();
			setupViews();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	public void positiveButtonClicked(String tag) {
		// Only the location dialog leads to the settings screen; OK on the network dialog just
		// dismisses it.
		if (tag == "locationAccessErrorDialog") {
			startActivityForResult(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		}
	}

	@Override
	public void negativeButtonClicked(String tag) {
	}

	@Override
	public View getInfoContents(Marker marker) {

		ImageView markerImage = (ImageView) mapMarkerView
				.findViewById(R.id.marker_image);
		TextView markerTask = (TextView) mapMarkerView
				.findViewById(R.id.marker_task_name);
		TextView markerAddress = (TextView) mapMarkerView
				.findViewById(R.id.marker_address);


		// Setting the title and address

		String taskCategory = marker.getSnippet();
		// Index 0 is the task name and index 1 the address, in the order setupViews packed them.
		String[] nameAddressArray = marker.getTitle().split(":::");

		markerTask.setText(nameAddressArray[0]);
		markerAddress.setText(nameAddressArray[1]);
		// The snippet carries the task type, which selects the icon.
		markerImage.setImageDrawable(app.getTaskTypeiconHelper()
				.getIconDrawableForTaskType(taskCategory));

		return mapMarkerView;
	}

	/**
	 * Returning null makes the map keep its default window frame and ask getInfoContents for the
	 * inner view.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

}
