/*
 * Lets the user pick a task location on a map, then passes its address, distance and coordinates
 * on to SelectRadiusActivity. The location can come from a typed address that the Geocoder
 * resolves into a choice list, from the device's current location, or from dragging the pin.
 * onResume starts and binds TaskMonitorService. The connection callback builds the autocomplete
 * adapter from the service's address cache and then runs setupViews, so all view and map setup
 * waits for binding. The search, current-location and drag paths all write the shared fields
 * taskAddress, taskLatitude, taskLongitude and distanceInMeters, which useLocation reads.
 */
package com.zaldato.anthony.views;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zaldato.anthony.Interfaces.SimpleAlertDialogNotifierInterface;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.utilities.AddressHelper;
import com.zaldato.anthony.utilities.UserPreferencesUtility;
import com.zaldato.anthony.utilities.VibratorUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs report their button clicks back through positiveButtonClicked and negativeButtonClicked,
 * each identified by the tag it was shown with.
 */
public class AddLocationMapV2Activity extends FragmentActivity implements SimpleAlertDialogNotifierInterface {
	/**
	 * Set only when the service supplies a current location during setup, and stays null
	 * otherwise. The use-current-location button returns early while it is null.
	 */
	private LatLng currentLatLong;
	/**
	 * These coordinates are handed on by useLocation. They are updated when an address is chosen,
	 * when a pin drag ends, or when the current-location button is pressed.
	 */
	private double taskLatitude;
	private double taskLongitude;
	private String mapType;
	private GoogleMap map;
	private TextView addressTextView;
	private AutoCompleteTextView addressAutoCompleteTextView;
	ArrayAdapter<String> addressAutoCompleteAdapter;
	private LinearLayout useLocationButton;
	/**
	 * Holds the Geocoder results from the last search. setSelectedAddressIndex indexes into this
	 * list, so it must still be the list that the choice dialog was built from.
	 */
	List<Address> addresses;
	/**
	 * A null value means there is no usable address, and useLocation then does nothing.
	 */
	private Address taskAddress;
	/**
	 * Straight-line distance from the current location to the pin, truncated to whole meters. It
	 * is 0 when the current location is unknown.
	 */
	private int distanceInMeters;
	private String markerDistanceText;
	private Location currentLocation;
	private Button findAddressButton;
	private LocationReminderApplication app;
	/**
	 * A new connection is made on every resume, and onPause unbinds the latest one.
	 */
	private MyServiceConnection connection;
	/**
	 * Extras from the launching intent. They are forwarded to PickAddressActivity, and forwarded
	 * again to SelectRadiusActivity with the chosen location added.
	 */
	private Bundle defaultBundle;
	private LinearLayout resetLocationButton;
	private RelativeLayout pinDragTipLayout;
	private TextView tipCancelButton;
	private LinearLayout useCurrentLocationButton;
	private LinearLayout earlierAddressesButton;
	private VibratorUtility vibratorUtility;

	/**
	 * Only reads state that needs no service. Views and the map are wired later, from
	 * onServiceConnected, because setupLocationAndMap needs the bound service.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_location);
		app = (LocationReminderApplication) getApplication();
		vibratorUtility = app.getVibratorUtility();

		// Read once here. In setupLocationAndMap the value "map_satellite" switches the map to
		// hybrid.
		mapType = UserPreferencesUtility.getMapType(this);
		Intent intent = getIntent();
		defaultBundle = intent.getExtras();
	}

	protected void onResume() {
		super.onResume();
		// In case service was killed when paused lets start again
		startAndBindToService();

	}

	/**
	 * The order matters. View references must exist before setDefaultVisibilityOfViews and
	 * setupListenersForViews use them. This runs after every service connection, so it runs again
	 * on each resume.
	 */
	private void setupViews() {
		issueAlertIfNoNetwork();
		setupViewReferences();
		setDefaultVisibilityOfViews();
		setupLocationAndMap();
		setupListenersForViews();
	}

	// In here we set up all the listener for the view. Some listeners are set
	// in showonMap(Latlng latlng) because some views are not on screen when the
	// activity is first launched
	private void setupListenersForViews() {
		findAddressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Removes any earlier pin before the new search result is drawn.
				map.clear();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard so that the result dialog is not covered.
				imm.hideSoftInputFromWindow(addressAutoCompleteTextView.getWindowToken(), 0);
				// The text is read after the keyboard is hidden and passed as typed. An empty
				// string goes to the Geocoder as well.
				final String addressString = addressAutoCompleteTextView.getText().toString();
				findAddress(addressString);

			}
		});

		useLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				useLocation();

			}
		});

		resetLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetLocation();

			}
		});

		tipCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clears the slide-in animation set in showOnMap before hiding the tip.
				pinDragTipLayout.setAnimation(null);
				pinDragTipLayout.setVisibility(View.GONE);

			}
		});

		useCurrentLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a current location found during setup there is nothing to show.
				if (currentLatLong == null)
					return;
				// Unlike the search path, this reverse-geocodes the point to fill taskAddress and
				// the address text.
				map.clear();
				showOnMap(currentLatLong);
				updateAddressfromLatLng(currentLatLong);
				// The coordinates come from the device position rather than from the geocoded
				// address, so they stay exact even if the reverse lookup fails.
				taskLatitude = currentLatLong.latitude;
				taskLongitude = currentLatLong.longitude;
				showUseAndResetLocationButton();
				addressAutoCompleteTextView.setVisibility(View.GONE);
				findAddressButton.setVisibility(View.GONE);
				addressTextView.setVisibility(View.VISIBLE);
				
			}
		});

		earlierAddressesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the launch extras unchanged so the picker receives the same task data.
				Intent intent = new Intent(AddLocationMapV2Activity.this, PickAddressActivity.class);
				intent.putExtras(defaultBundle);
				startActivity(intent);
			}
		});

	}

	private void setupLocationAndMap() {
		// Needs the bound service, because getService reads the service set in onServiceConnected.
		// Calling this before binding would fail.
		currentLocation = getService().getCurrentLocation(); // Try to get
																// last known
																// location

		if (currentLocation == null) {
			// The alert only warns the user. Setup continues, and currentLatLong stays null.
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog
					.newInstance(
							"Location Not Available",
							"This app needs to know your current Location."
									+ " Please set 'Access to my Location' to ON in Location Settings",
							"OK", null, this, "locationAccessErrorDialog").show(fm, "locationAccessErrorDialog");
		}
		// The map is needed by the search and reset buttons even when no location is known;
		// currentLatLong is assigned only when one is.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (currentLocation != null) {
			currentLatLong = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			// The my-location layer, the hybrid map type and the camera move apply only when a
			// location is known.
			map.setMyLocationEnabled(true);
			if (mapType.equals("map_satellite")) {
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			// Zoom 15 frames the user's surroundings. showOnMap zooms closer, to 16, on a chosen
			// pin.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLong, 15));
		}

	}

	/**
	 * Only warns when there is no connected network. Setup continues, and the Geocoder calls
	 * report their own failures later.
	 */
	private void issueAlertIfNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog
					.newInstance(
							"No data connection",
							"This app needs a data connection. Please enable data over WiFi or your mobile network",
							"OK", null, this, "NetworkErrorDialog").show(fm, "NetworkErrorDialog");
		}

	}

	private void setDefaultVisibilityOfViews() {
		// These buttons stay hidden until a location is chosen.
		useLocationButton.setVisibility(View.GONE);
		resetLocationButton.setVisibility(View.GONE);
		pinDragTipLayout.setVisibility(View.GONE);
		// Views keep their state while the screen is away. An address chosen before it stays
		// usable when setupViews runs again on resume.
		if (addressTextView.getVisibility() == View.VISIBLE) {
			showUseAndResetLocationButton();
			useLocationButton.setEnabled(true);
		}

	}

	/**
	 * The adapter assigned here was just built in onServiceConnected. The use button starts
	 * disabled until showOnMap or setDefaultVisibilityOfViews enables it.
	 */
	private void setupViewReferences() {
		addressAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.task_address);
		addressAutoCompleteTextView.setAdapter(addressAutoCompleteAdapter);
		useLocationButton = (LinearLayout) findViewById(R.id.use_this_location);
		useLocationButton.setEnabled(false);
		resetLocationButton = (LinearLayout) findViewById(R.id.reset_location);

		findAddressButton = (Button) findViewById(R.id.map_location_button);
		addressTextView = (TextView) findViewById(R.id.address_textview);
		pinDragTipLayout = (RelativeLayout) findViewById(R.id.tip_linear_layout);
		tipCancelButton = (TextView) findViewById(R.id.tip_cancel_button);
		useCurrentLocationButton = (LinearLayout) findViewById(R.id.use_current_location);
		earlierAddressesButton = (LinearLayout) findViewById(R.id.earlier_addresses);
	}

	private LatLng getLatLong(Address address) {
		double latitude = address.getLatitude();
		double longitude = address.getLongitude();

		return new LatLng(latitude, longitude);

	}

	/**
	 * Asks the Geocoder for at most 15 matches and keeps them in addresses. A non-empty result
	 * opens ChooseDialog with one text line per match, and the chosen index comes back through
	 * setSelectedAddressIndex. An empty or null result shows the not-found alert. An IOException
	 * shows the connection alert and leaves addresses as it was.
	 */
	private void findAddress(String addressString) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		try {
			addresses = geocoder.getFromLocationName(addressString, 15);
			if (addresses != null && addresses.size() > 0) {
				FragmentManager fm = getFragmentManager();
				CharSequence[] addressSequence = getAddressCharacterSequence(addresses);
				ChooseDialog.newInstance("Select Location", addressSequence).show(fm, "fragment_edit_name");

			} else {
				FragmentManager fm = getFragmentManager();
				SimpleAlertDialog
						.newInstance(
								"Location Not Found",
								"Please check if you have spelt your location correctly."
										+ " Try entering Street, City and State name for better accuracy.", "OK", null, this,
								"locationNotFoundDialog").show(fm, "locationNotFoundDialog");
			}

		} catch (IOException e) {
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog
					.newInstance(
							"Cannot coonect to Google Server",
							"Make sure you have a data connection. If problem still persists restart your device.",
							"OK", null, this, "cannotConnectToGoogleServer").show(fm, "cannotConnectToGoogleServer");
			e.printStackTrace();
		}
	}

	private CharSequence[] getAddressCharacterSequence(List<Address> addresses) {
		CharSequence[] addressSequence = new CharSequence[addresses.size()];
		String stringAddress = "";
		for (int i = 0; i < addresses.size(); i++) {
			Address temp = addresses.get(i);
			int maxAddressLines = temp.getMaxAddressLineIndex();
			for (int j = 0; j <= maxAddressLines; j++) {
				stringAddress = stringAddress + temp.getAddressLine(j) + " ";
			}
			addressSequence[i] = stringAddress;
			// Resets the string so the next address does not start with this one's lines.
			stringAddress = "";

		}
		return addressSequence;

	}

	/**
	 * Requests at most one match and takes the first, showing its full text via AddressHelper. On
	 * IOException, taskAddress keeps its earlier value while only the coordinates change.
	 */
	private void updateAddressfromLatLng(LatLng latLong) {
		Geocoder geocoder = new Geocoder(this);

		try {
			List<Address> addresses = geocoder.getFromLocation(latLong.latitude, latLong.longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				taskAddress = addresses.get(0);
				addressTextView.setText(AddressHelper.getCompleteAddress(taskAddress));

			} else {
				// The pin has moved away from the earlier address, which no longer applies.
				taskAddress = null;
				FragmentManager fm = getFragmentManager();
				SimpleAlertDialog
						.newInstance(
								"Address Not Found",
								"No adddress found for the location where you dragged the pin. Try dragging it to some other nearby location.",
								"OK", null, this, "locationNotFoundDialog").show(fm, "locationNotFoundDialog");
			}

		} catch (IOException e) {
			FragmentManager fm = getFragmentManager();
			SimpleAlertDialog
					.newInstance(
							"Cannot coonect to Google Server",
							"Make sure you have a data connection. If problem still persists restart your device.",
							"OK", null, this, "cannotConnectToGoogleServer").show(fm, "cannotConnectToGoogleServer");
			e.printStackTrace();
		}

	}

	private void showOnMap(LatLng latLng) {
		// Measures distance from the device position. The marker title reads 0m when that position
		// is unknown.
		distanceInMeters = getDistanceToLocationInMeters(latLng);
		markerDistanceText = getDistanceText(distanceInMeters);
		map.addMarker(new MarkerOptions().position(latLng).draggable(true).title(markerDistanceText));
		// Slides the tip down from 45 pixels above over 300 ms. Fill-after keeps it at its end
		// position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -45, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		
		pinDragTipLayout.setAnimation(anim);
		pinDragTipLayout.setVisibility(View.VISIBLE);
		// Each call replaces the previous drag listener, so only the newest marker's handler is
		// active.
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			LatLng newMarkerPosition;

			@Override
			public void onMarkerDragStart(Marker marker) {
				vibratorUtility.vibrateMapPinDragAndDropPattern();

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				vibratorUtility.vibrateMapPinDragAndDropPattern();
				// The position is read only when the drag ends. Coordinates, distance, title and
				// address then all follow the dropped point.
				newMarkerPosition = marker.getPosition();
				taskLatitude = newMarkerPosition.latitude;
				taskLongitude = newMarkerPosition.longitude;
				distanceInMeters = getDistanceToLocationInMeters(newMarkerPosition);
				markerDistanceText = getDistanceText(distanceInMeters);
				marker.setTitle(markerDistanceText);

				updateAddressfromLatLng(newMarkerPosition);

			}

			@Override
			public void onMarkerDrag(Marker marker) {

			}
		});

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		// Enables the use button once a pin is placed. Whether it works still depends on
		// taskAddress being non-null.
		useLocationButton.setEnabled(true);
	}

	/**
	 * Values under 1000 are shown in meters. Larger ones are rounded to one decimal in km: 850
	 * gives "Distance to Task : 850m", 1234 gives "1.2km", and 2000 formats as "2", which is
	 * parsed back and printed as "2.0km". Locale.US forces a dot as the separator so that
	 * Double.valueOf can parse the text.
	 */
	private String getDistanceText(int distanceInMeters) {
		DecimalFormat oneDForm = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		double distanceInKm = Double.valueOf(oneDForm.format(distanceInMeters / 1000.0));
		return distanceInMeters < 1000 ? "Distance to Task : " + distanceInMeters + "m" : "Distance to Task : "
				+ distanceInKm + "km";

	}

	private int getDistanceToLocationInMeters(LatLng latLng) {
		Location taskLocation = new Location("TaskPoint");
		taskLocation.setLatitude(latLng.latitude);
		taskLocation.setLongitude(latLng.longitude);
		// The cast truncates, so 12.9 m becomes 12. It returns 0 when no current location is
		// known.
		return currentLocation != null ? (int) currentLocation.distanceTo(taskLocation) : 0;

	}

	public void setSelectedAddressIndex(int index) {
		taskAddress = addresses.get(index);
		taskLatitude = taskAddress.getLatitude();
		taskLongitude = taskAddress.getLongitude();

		addressAutoCompleteTextView.setVisibility(View.GONE);
		findAddressButton.setVisibility(View.GONE);
		showUseAndResetLocationButton();

		addressTextView.setVisibility(View.VISIBLE);
		addressTextView.setText(taskAddress.getAddressLine(0));
		showOnMap(getLatLong(taskAddress));

	}

	private void showUseAndResetLocationButton() {
		useLocationButton.setVisibility(View.VISIBLE);
		resetLocationButton.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void positiveButtonClicked(String tag) {
		
        // Only the location-access dialog acts on OK, by opening the system location settings. The
        // other alerts just close.
        if(tag == "locationAccessErrorDialog") {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }
       
		
	}

	@Override
	public void negativeButtonClicked(String tag) {
		

	}

	/**
	 * The service is started explicitly when it is not running, because bindService with flags 0
	 * does not create it. The started service keeps running after onPause unbinds.
	 */
	private void startAndBindToService() {
		Intent intent = new Intent(this, TaskMonitorService.class);
		if (!app.isMyServiceRunning(this)) {
			startService(intent);
		}
		connection = new MyServiceConnection();
		bindService(intent, connection, 0);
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
			TaskMonitorService.TaskMonitorBinder binder = (TaskMonitorService.TaskMonitorBinder) service;
			set_service(binder.getService());
			ArrayList<String> cachedAddresses = _service.getAddressCache();
			// The service is used as the adapter's Context. The dropdown suggests addresses cached
			// by the service.
			addressAutoCompleteAdapter = new ArrayAdapter<String>(_service,
					android.R.layout.simple_dropdown_item_1line, cachedAddresses);
			setupViews();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	public TaskMonitorService getService() {
		// Returns null until onServiceConnected has run for the current connection.
		return connection._service;
	}

	protected void onPause() {

		// Unbinds the connection created in the matching onResume, so binds and unbinds stay
		// paired.
		unbindService(connection);
		super.onPause();
	}
	
	/**
	 * Looks up an address through the Google geocode web API and returns its JSON reply. On a
	 * failed request or an unparsable body, it returns an empty JSONObject. The address is
	 * URL-encoded as UTF-8 before it is placed in the query string.
	 */
	public static JSONObject getLocationInfo(String address) {

	     try {
			address = URLEncoder.encode(address, "utf-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	     HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "&sensor=false");
	     HttpClient client = new DefaultHttpClient();
	     HttpResponse response;
	     StringBuilder stringBuilder = new StringBuilder();
	     // Replaces the calling thread's policy with one that permits all operations, so the
	     // blocking request below can run on whichever thread calls this.
	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     StrictMode.setThreadPolicy(policy);

	     try {
	    	 
	       response = client.execute(httpGet);
	       HttpEntity entity = response.getEntity();
	       InputStream stream = entity.getContent();
	       int b;
	       // Reads the body one byte at a time, appending each byte as a char.
	       while ((b = stream.read()) != -1) {
	         stringBuilder.append((char) b);
	       }
	     } catch (ClientProtocolException e) {
	     } catch (IOException e) {
	    	 
	     }

	     JSONObject jsonObject = new JSONObject();
	     try {
	       jsonObject = new JSONObject(stringBuilder.toString());
	     } catch (JSONException e) {

	       e.printStackTrace();
	     }

	     return jsonObject;
	  }
	
	/**
	 * Reads lat and lng from the first result's geometry.location. When the results or keys are
	 * missing, both stay 0.0 and (0, 0) is returned.
	 */
	public static LatLng getLatLng(JSONObject jsonObject) {

	     double lon = 0.0d;
	     double lat = 0.0d;

	     try {

	 lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	  .getJSONObject("geometry").getJSONObject("location")
	  .getDouble("lng");

	 lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	  .getJSONObject("geometry").getJSONObject("location")
	  .getDouble("lat");

	     } catch (JSONException e) {
	 
	       e.printStackTrace();
	     }
	     
	     return new LatLng(lat, lon);

	  }
	
	/**
	 * Chains the web lookup and JSON parsing, then drops a pin. An address that is not found puts
	 * the pin at (0, 0).
	 */
	private void LocateOnMap(String address) {
	    JSONObject jsonObject = getLocationInfo(address);

	    LatLng latlng = getLatLng(jsonObject);
	    showOnMap(latlng);
	   }
	
	private void useLocation() {
		// Does nothing without an address, for example after a reverse lookup found none.
		if (taskAddress != null) {
			
			Intent intent = new Intent(this, SelectRadiusActivity.class);
			StringBuffer stringBuffer = new StringBuffer("");
			int maxAddressLine = taskAddress.getMaxAddressLineIndex();

			for (int i = 0; i <= maxAddressLine; i++) {
				// Builds the same space-joined text as getAddressCharacterSequence, including the
				// trailing space.
				stringBuffer.append(taskAddress.getAddressLine(i) + " ");

			}
			String addressString = stringBuffer.toString();
			// Adds the chosen location to the launch extras under the keys that
			// SelectRadiusActivity receives.
			defaultBundle.putString("addressString", addressString);
			defaultBundle.putInt("taskDistance", distanceInMeters);
			defaultBundle.putDouble("latitude", taskLatitude);
			defaultBundle.putDouble("longitude", taskLongitude);
			setResult(RESULT_OK, intent);
			
			intent.putExtras(defaultBundle);		
			
			startActivity(intent);
			// Slides the next screen in from the right.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
		}

	}

	/**
	 * Returns the screen to search mode and removes the pin. taskAddress and the coordinates are
	 * left unchanged, but the use button is hidden until a new location is chosen.
	 */
	private void resetLocation() {
		addressTextView.setVisibility(View.GONE);
		addressAutoCompleteTextView.setVisibility(View.VISIBLE);
		addressAutoCompleteTextView.setText("");
		findAddressButton.setVisibility(View.VISIBLE);
		pinDragTipLayout.setAnimation(null);
		pinDragTipLayout.setVisibility(View.GONE);
		useLocationButton.setVisibility(View.GONE);
		resetLocationButton.setVisibility(View.GONE);
		map.clear();
		
		
	}



}
