/*
 * Receives the extras of the previous step and binds to TaskMonitorService. On a worker thread it
 * loads the stored addresses for the taskType extra, along with the service's current location.
 * Tapping an address copies the address text, its coordinates and the distance from
 * TaskDistanceHelper into that same bundle. The whole bundle is then passed on to
 * SelectRadiusActivity.
 */
package com.zaldato.anthony.views;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaldato.anthony.R;
import com.zaldato.anthony.adapter.AddressListAdapter;
import com.zaldato.anthony.model.CustomAddress;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.utilities.ServiceBinderListActivity;
import com.zaldato.anthony.utilities.TaskDistanceHelper;

import java.util.ArrayList;

/**
 * Lists the addresses of earlier tasks of the same type; a tap goes on to SelectRadiusActivity
 * with that address, as "use this location" does on the map.
 */
public class PickAddressActivity extends ServiceBinderListActivity {
	/**
	 * The incoming extras, kept and extended so the next screen gets the earlier choices plus the
	 * chosen address.
	 */
	private Bundle defaultBundle;
	private Location currentLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultBundle = getIntent().getExtras();
		bindToService(this);

		// getService waits for the connection, so the addresses are fetched off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskMonitorService service = getService();
				final ArrayList<CustomAddress> addresses = service.getAddressesOfType(defaultBundle.getString("taskType"));
				// Written before the adapter is posted to the UI thread, so rows, and therefore
				// taps, exist only after it is set.
				currentLocation = service.getCurrentLocation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setListAdapter(new AddressListAdapter(addresses, PickAddressActivity.this, PickAddressActivity.this));
					}
				});
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CustomAddress address = (CustomAddress) getListAdapter().getItem(position);
		defaultBundle.putString("addressString", address.getAddress());
		defaultBundle.putDouble("latitude", address.getLatitude());
		defaultBundle.putDouble("longitude", address.getLongitude());
		// The distance from the current location to the chosen address, in whole metres, is stored
		// under taskDistance.
		defaultBundle.putInt("taskDistance", TaskDistanceHelper.getDistanceToLocationInMeters(
				address.getLatitude(), address.getLongitude(), currentLocation));
		Intent intent = new Intent(this, SelectRadiusActivity.class);
		intent.putExtras(defaultBundle);
		startActivity(intent);
		// Called right after startActivity so the new screen slides in from the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
