package com.zaldato.anthony.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.zaldato.anthony.R;
import com.zaldato.anthony.utilities.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for choosing an optional date range and an optional daily time window for a task. Each
 * range is either fully set or absent; the chosen values are added to the extras this activity was
 * started with and passed on to AddTaskConfirmationActivity.
 */
public class SetAlertDateTime extends Activity implements CalendarDatePickerDialog.OnDateSetListener,
		RadialTimePickerDialog.OnTimeSetListener {
	/* Note that below variables of TextView and ImageView, to be named with a type qualifier, 
	 * e.g. icon or text(Label) */
	private ToggleButton alertDateSwitch;
	private TextView dateFromText, dateToText, dateHeader, dateFromPrefix, dateToPrefix;
	private ImageView dateFromIcon, dateToIcon;
	private SimpleDateFormat dateFormat;
	/**
	 * The task* fields are null while their switch is off; the default* fields are filled once in
	 * setDefaultDateAndTime and reused each time a switch is turned on.
	 */
	private Date defaultStartDate, defaultEndDate, taskStartDate, taskEndDate;
	
	private ToggleButton alertTimeSwitch;
	private TextView timeFromText, timeToText, timeHeader, timeFromPrefix, timeToPrefix;
	private ImageView timeFromIcon, timeToIcon;
	private SimpleDateFormat timeFormat;
	/**
	 * Time values keep only hour and minute; they are pinned to 1 January 1980 so two times
	 * compare and store consistently no matter which day they were picked on.
	 */
	private Date defaultStartTime, defaultEndTime, taskStartTime, taskEndTime;
	
	private Bundle defaultBundle;
	private LinearLayout cancelLayout;
	private RelativeLayout alertTimeOnCard;
	private TextView alertAnydayText1, alertAnydayText2, alertAnytimeText1, alertAnytimeText2;
	
	// Constants
	private static final String FRAG_TAG_START_TIME_PICKER = "startTimePicker";
	/**
	 * The tags double as the key telling onTimeSet and onDateSet which field a picker result
	 * belongs to, so each must stay unique and match the checks there.
	 */
	private static final String FRAG_TAG_END_TIME_PICKER 	= "endTimePicker";
	private static final String FRAG_TAG_START_DATE_PICKER = "start_date_picker";
	private static final String FRAG_TAG_END_DATE_PICKER 	= "end_date_picker";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alert_time_date);
		
		// Views must be looked up before listeners are attached, and setupViewReferences also
		// builds the formats and defaults that the switch handlers read.
		setupViewReferences();
		setListenersForViews();
		
		Intent intent = getIntent();
		// The incoming extras are kept and later extended with the chosen range; if the activity
		// was started without extras this stays null and onNextClicked would fail when it adds to
		// it.
		this.defaultBundle = intent.getExtras();
	} // end onCreate

	/**
	 * set up references for all the views
	 */
	private void setupViewReferences() {
		// Get view resources
		alertTimeOnCard = (RelativeLayout) findViewById(R.id.alert_time_on_card);
		// date views
		alertDateSwitch = (ToggleButton) findViewById(R.id.alert_date_switch);
		dateFromIcon = (ImageView) findViewById(R.id.calendar_from_image);
		dateToIcon = (ImageView) findViewById(R.id.calendar_to_image);
		dateFromText = (TextView) findViewById(R.id.from_date_text);
		dateToText = (TextView) findViewById(R.id.to_date_text);
		dateFromPrefix = (TextView) findViewById(R.id.from_date_prefix);
		dateToPrefix = (TextView) findViewById(R.id.to_date_prefix);
		dateHeader = (TextView) findViewById(R.id.alert_date_header);
		alertAnydayText1 = (TextView) findViewById(R.id.alert_me_anyday_text1);
		alertAnydayText2 = (TextView) findViewById(R.id.alert_me_anyday_text2);
		// time views
		alertTimeSwitch = (ToggleButton) findViewById(R.id.alert_time_switch);
		timeFromIcon = (ImageView) findViewById(R.id.from_time_icon);
		timeToIcon = (ImageView) findViewById(R.id.to_time_icon);
		timeFromText = (TextView) findViewById(R.id.from_time_text);
		timeToText = (TextView) findViewById(R.id.to_time_text);
		timeFromPrefix = (TextView) findViewById(R.id.from_time_prefix);
		timeToPrefix = (TextView) findViewById(R.id.to_time_prefix);
		timeHeader = (TextView) findViewById(R.id.alert_time_header);
		alertAnytimeText1 = (TextView) findViewById(R.id.alert_me_anytime_text1);
		alertAnytimeText2 = (TextView) findViewById(R.id.alert_me_anytime_text2);
		// cancel
		cancelLayout = (LinearLayout) findViewById(R.id.cancel);
		
		// switch off date and time field UI
		switchOffDateControls();
		// The off state is applied first and the switches forced unchecked so the screen always
		// opens with both ranges disabled and task values null.
		switchOffTimeControls();
		
		// Make sure switch is turned off
		alertDateSwitch.setChecked(false);
		alertTimeSwitch.setChecked(false);
		
		// Setup default values for semantic time and date
		setDefaultDateAndTime();
	}
	

	/**
	 * set up view listeners
	 */
	private void setListenersForViews() {
		// Turning a switch off clears both task values so onNextClicked sends nothing for that
		// range; turning it on resets both to the defaults and drops earlier picks.
		alertTimeSwitch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (alertTimeSwitch.isChecked()) {
					switchOnTimeControls();
				} else {
					taskStartTime = null;
					taskEndTime = null;
					switchOffTimeControls();
				}
			}
		});
		
		alertDateSwitch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (alertDateSwitch.isChecked()) {
					switchOnDateControls();
				} else {
					taskStartDate = null;
					taskEndDate = null;
					switchOffDateControls();
				}
			}
		});
		
		// The pickers open even while the date switch is off; onNextClicked then sends no range.
		dateFromIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPicker(FRAG_TAG_START_DATE_PICKER);
			}
			
		});
		
		dateToIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPicker(FRAG_TAG_END_DATE_PICKER);
			}
			
		});
		
		timeFromIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePicker(FRAG_TAG_START_TIME_PICKER);
			}
		});
		
		timeToIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePicker(FRAG_TAG_END_TIME_PICKER);
			}
		});
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder taskCancelAlertBuilder = new AlertDialog.Builder(SetAlertDateTime.this)
				.setTitle("Cancel task")
				.setMessage("Are you sure you want to cancel this task?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit task and return to the home screen
						Intent intent = new Intent(SetAlertDateTime.this, HomeScreenActivity.class); 
					    // CLEAR_TOP removes the task screens stacked above an existing home screen
					    // instead of adding another copy.
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
					    
						finish();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				AlertDialog taskCancelAlert = taskCancelAlertBuilder.create();
				taskCancelAlert.show();
			}
		});
	}
	

	/**
	 * switch off UI elements associated with the time controls
	 */
	private void switchOffTimeControls() {
		// Adapt card wording
		alertAnytimeText1.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
		alertAnytimeText2.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
		// Time-related
		timeFromText.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	timeToText.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	timeFromPrefix.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	timeToPrefix.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	timeHeader.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	timeFromIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_icon_greyed));
  		timeToIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_icon_greyed));
	}

	/**
	 * switch on UI elements associated with the time controls
	 * (the default values are applied)
	 */
	private void switchOnTimeControls() {
		// Adapt card wording
		alertAnytimeText1.setTextColor(this.getResources().getColor(R.color.medium_grey));
		alertAnytimeText2.setTextColor(this.getResources().getColor(R.color.medium_grey));
		// Time-related
		timeFromText.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	timeToText.setTextColor(this.getResources().getColor(R.color.app_primary_very_dark_color));
    	timeFromPrefix.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	timeToPrefix.setTextColor(this.getResources().getColor(R.color.app_primary_very_dark_color));
    	timeHeader.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	timeFromIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_icon));
  		timeToIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_icon));
  		
  		// Assigning the shared default objects rather than copies is harmless only because picks
  		// replace the reference and never mutate the Date.
  		timeFromText.setText(timeFormat.format(defaultStartTime));
  		taskStartTime = defaultStartTime;
  		timeToText.setText(timeFormat.format(defaultEndTime));
  		taskEndTime = defaultEndTime;
	}

	/**
	 * switch off UI elements associated with the date controls
	 */
	private void switchOffDateControls() {
		// Adapt card wording
		alertAnydayText1.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
		alertAnydayText2.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
		// Date-related
		dateFromText.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	dateToText.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	dateFromPrefix.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	dateToPrefix.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	dateHeader.setTextColor(this.getResources().getColor(R.color.medium_grey));
    	dateFromIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.calendar_icon_greyed));
  		dateToIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.calendar_icon_greyed));
	}
	
	/**
	 * switch on UI elements associated with the date controls
	 * (the default values are applied)
	 */
	private void switchOnDateControls() {
		// Adapt card wording
		alertAnydayText1.setTextColor(this.getResources().getColor(R.color.medium_grey));
		alertAnydayText2.setTextColor(this.getResources().getColor(R.color.medium_grey));
		// Date-related
		dateFromText.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	dateToText.setTextColor(this.getResources().getColor(R.color.app_primary_very_dark_color));
    	dateFromPrefix.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	dateToPrefix.setTextColor(this.getResources().getColor(R.color.app_primary_very_dark_color));
    	dateHeader.setTextColor(this.getResources().getColor(R.color.app_primary_dark_color));
    	dateFromIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.calendar_icon));
  		dateToIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.calendar_icon));
  		
  		dateFromText.setText(dateFormat.format(defaultStartDate));
  		taskStartDate = defaultStartDate;
  		dateToText.setText(dateFormat.format(defaultEndDate));
  		taskEndDate = defaultEndDate;
	}
	
	/**
	 * invokes a widget to pick time
	 * 
	 * @param fragmentTag
	 */
	private void showTimePicker(String fragmentTag) {
		FragmentManager fm = this.getFragmentManager();
        
        // initialize viewing of default/suggested time
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // The picker opens at the current time, not at the value already in the field.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        
        boolean is24HourFormat = DateFormat.is24HourFormat(SetAlertDateTime.this);
            
            RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(SetAlertDateTime.this, 
            hour, minute, is24HourFormat);
            timePickerDialog.show(fm, fragmentTag);

	}

	/**
	 * invokes a widget to pick date
	 * 
	 * @param fragmentTag
	 */
	private void showCalendarPicker(String fragmentTag) {
		FragmentManager fm = SetAlertDateTime.this.getFragmentManager();
		
		// initialize viewing of today's date
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), the same base the date picker passes back
		// to onDateSet.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
			CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(SetAlertDateTime.this, 
			year, month, day);
		calendarDatePickerDialog.show(fm, fragmentTag);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onNextClicked(View v) {
		// Clear dates if either is null or the switch is off
		if (!alertDateSwitch.isChecked() || taskStartDate == null || taskEndDate == null) {
			taskStartDate = null;
			taskEndDate = null;
		}
		
		if (taskStartDate != null && taskEndDate != null) {
			// Check start and end dates by day; a pick carries the time of day it was made
			if (DateUtility.getZeroTimeDate(taskStartDate).compareTo(DateUtility.getZeroTimeDate(taskEndDate)) > 0) {
				Toast.makeText(getBaseContext(), "Start date cannot be later than end date. Please set a valid date.",
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Clear times if either is null or the switch is off
		if (!alertTimeSwitch.isChecked() || taskStartTime == null || taskEndTime == null) {
			taskStartTime = null;
			taskEndTime = null;
		}
		
		// Go to the Confirm activity
		Intent intent = new Intent(this, AddTaskConfirmationActivity.class);
		if (taskStartDate != null && taskEndDate != null) {
			// Values go in as epoch milliseconds; absent ranges take these keys out of the reused
			// bundle, so the next screen must handle their absence.
			defaultBundle.putLong("startdate", taskStartDate.getTime());
			defaultBundle.putLong("enddate", taskEndDate.getTime());
		} else {
			defaultBundle.remove("startdate");
			defaultBundle.remove("enddate");
		}
		if (taskStartTime != null && taskEndTime != null) {
			defaultBundle.putLong("starttime", taskStartTime.getTime());
			defaultBundle.putLong("endtime", taskEndTime.getTime());

		} else {
			defaultBundle.remove("starttime");
			defaultBundle.remove("endtime");
		}
		intent.putExtras(defaultBundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * A callback method for calendar widget
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Get the date
		Calendar c = Calendar.getInstance();
		// set keeps the hour, minute and second of the current moment; only year, month and day
		// change.
		c.set(year, monthOfYear, dayOfMonth);
		Date d = c.getTime();
		java.text.DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
		if (dialog.getTag().equals(FRAG_TAG_START_DATE_PICKER)) {
			taskStartDate = d;
			dateFromText.setText(dateFormat.format(d));
		} else if (dialog.getTag().equals(FRAG_TAG_END_DATE_PICKER)) {
			taskEndDate = d;
			dateToText.setText(dateFormat.format(d));
		}
	}
	
	/**
	 * A callback method for the time widget
	 */
	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
		// Get the time
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are not cleared, so two picks of the same hour and minute can
		// differ by under a minute.
		c.set(1980, Calendar.JANUARY, 1, hourOfDay, minute);
		Date d = c.getTime();
		java.text.DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		if (dialog.getTag().equals(FRAG_TAG_START_TIME_PICKER)) {
			taskStartTime = d;
			timeFromText.setText(dateFormat.format(d));
		} else if (dialog.getTag().equals(FRAG_TAG_END_TIME_PICKER)) {
			taskEndTime = d;
			timeToText.setText(dateFormat.format(d));
		}
	}
	
	// These are the values used to pre-populate the fields even if toggle is off. 
	/**
	 * Set up the default dates and times
	 */
	private void setDefaultDateAndTime() {
		// Date
		Calendar c = Calendar.getInstance();
		
		//   start date default val: today
		defaultStartDate = c.getTime();
		dateFormat = new SimpleDateFormat("dd MMM yyyy");
		dateFromText.setText(dateFormat.format(defaultStartDate));
		
		//   end date default val: a month from today
		c.add(Calendar.MONTH, 1);
		defaultEndDate = c.getTime();
		dateToText.setText(dateFormat.format(defaultEndDate));
		
		// Time
		timeFormat = new SimpleDateFormat("hh:mm a");

		//   start time default val: 06:00
		c.set(1980, Calendar.JANUARY, 1, 6, 0);		
		defaultStartTime = c.getTime();
		timeFromText.setText(timeFormat.format(defaultStartTime));
		
		//   end time default val: 23:00
		c.set(1980, Calendar.JANUARY, 1, 23, 0);
		defaultEndTime = c.getTime();
		timeToText.setText(timeFormat.format(defaultEndTime));		
	}
	
}
