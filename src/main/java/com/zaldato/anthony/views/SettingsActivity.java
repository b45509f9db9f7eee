/*
 * Sets up a settings screen from an XML preference resource with two clickable entries: one opens
 * the system location source settings, the other starts a file picker filtered to mp3 files. The
 * picked path comes back through onActivityResult, is committed to the "LocalertSharedPref"
 * preferences under "AlertTonePath", and its last path segment becomes the alert tone summary. On
 * each launch, getAlertToneName reads that same key, so the summary always reflects the last saved
 * pick.
 */
package com.zaldato.anthony.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Request code for the alert tone picker; onActivityResult stores a path only for this code.
	 */
	protected static final int REQUEST_SAVE = 0;
	private static final int REQUEST_LOAD = 1;
	private Preference locationSettings;
	private Preference alertToneSettings;
	private LocationReminderApplication app;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		app = (LocationReminderApplication) getApplication();
		
		// Configure the link to Location Source Settings menu
		locationSettings = findPreference("location_settings");
		locationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				return true;
			}
		});
		
		// Configure the function for Alert Tone
		alertToneSettings = findPreference("alert_tone");
		alertToneSettings.setSummary(getAlertToneName());
		alertToneSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Start the dialog
				Intent intent = new Intent(getBaseContext(), FileDialog.class);
		    	intent.putExtra("START_PATH", "/sdcard");
		         
		        //can user select directories or not
		    	intent.putExtra("CAN_SELECT_DIR", true);
		         
		        //only show mp3 files
		    	intent.putExtra("FORMAT_FILTER", new String[] { "mp3" });
		 
		    	// The picked path arrives in onActivityResult tagged with REQUEST_SAVE.
		    	startActivityForResult(intent, REQUEST_SAVE);
				
				return true;
			}
		});
		
	}
	
	/**
	 * Returns the text after the last "/" of the stored path, e.g. "/sdcard/tones/bell.mp3" gives
	 * "bell.mp3"; with nothing stored, the slash-free default "NoAlertTone" is returned whole.
	 */
	private String getAlertToneName() {
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("LocalertSharedPref", MODE_PRIVATE);		
		String alertTonePath = sharedPref.getString("AlertTonePath", "NoAlertTone");		
		String[] tokens = alertTonePath.split("/");
		int lastElement = tokens.length - 1;

		String alertName = tokens[lastElement];
		return alertName;		
	}
	
	@Override
	public synchronized void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any result other than RESULT_OK, such as backing out of the picker, leaves the stored
		// path and summary unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SAVE) {
				filePath = data.getStringExtra("RESULT_PATH");
				
				SharedPreferences sharedPref = getSharedPreferences("LocalertSharedPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("AlertTonePath", filePath);
				editor.commit();
				
				// Same last-segment rule as getAlertToneName, so the summary matches what the next
				// launch shows.
				String[] tokens = filePath.split("/");
				int lastElement = tokens.length - 1;
				String alertName = tokens[lastElement];
				alertToneSettings.setSummary(alertName);
				
			} else if (requestCode == REQUEST_LOAD) {
				System.out.println("Loading...");
			}
		}
	}
}
