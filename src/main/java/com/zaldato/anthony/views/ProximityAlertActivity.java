/*
 * Shows a full-screen alert for the task carried in the launching intent, waking the device and
 * showing over the lock screen, and lets the user dismiss the alert, hear the task spoken, or
 * snooze it. onCreate fills the views and binds to TaskMonitorService without starting it.
 * onResume starts sound and vibration unless in notify mode, and every button handler and onStop
 * stops them under the same test. Dismiss clears the snooze time and saves the task. Snooze opens
 * ListDialog, which calls back setSelectedItemIndex. If the activity is destroyed with
 * alertHandledBy still at its default, onDestroy snoozes the task for one minute.
 */
package com.zaldato.anthony.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldato.anthony.Interfaces.ListDialogNotifierInterface;
import com.zaldato.anthony.LocationBasedReminderConstants;
import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.tasks.TaskHelper;
import com.zaldato.anthony.tasks.TasksSQLiteOpenHelper;
import com.zaldato.anthony.utilities.AlertHandledType;
import com.zaldato.anthony.utilities.DateUtility;
import com.zaldato.anthony.utilities.SoundUtility;
import com.zaldato.anthony.utilities.UserPreferencesUtility;
import com.zaldato.anthony.utilities.VibratorUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProximityAlertActivity extends Activity implements
		TextToSpeech.OnInitListener, ListDialogNotifierInterface {

	private TextToSpeech tts;

	/**
	 * Read from the "taskWithinSecondLevel" extra; onCreate uses it at once with no null check, so
	 * the launching intent must carry it.
	 */
	private Task alertTask;
	private TextView taskNameText, addressTextView, taskDistance;
	private Button speakTaskbutton;
	private LinearLayout dismissAlarmButton, snoozeTaskbutton;
	private String taskType;
	/**
	 * When true, no sound or vibration is started, and every stop call is skipped to match.
	 */
	private boolean isNotifyMode;
	private MyServiceConnection connection;

	/**
	 * Refreshed on each onResume. soundUtility and vibratorUtility are only assigned when the
	 * matching flag is on and notify mode is off, so each stop call repeats that exact test.
	 */
	private boolean isAlertSoundOn, isVibrateOn;
	private SoundUtility soundUtility;
	private VibratorUtility vibratorUtility;
	private LocationReminderApplication app;
	/**
	 * Read by onDestroy: only BackKeyPress leads to the automatic one-minute snooze.
	 */
	private AlertHandledType alertHandledBy;
	/**
	 * Static so the click handlers and snoozeAlert can reach the bound service. It stays null
	 * until onServiceConnected runs; saveAlertTask then writes to the database instead.
	 */
	public static TaskMonitorService service;

	/**
	 * Acquired once in onCreate and released in onStop.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set alert handled by as back key press by default. will change to
		// other if update is by button click.
		alertHandledBy = AlertHandledType.BackKeyPress;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness; it is acquired with no timeout,
		// so it is held until onStop.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Tag");
		wakeLock.acquire();

		// Passing the same bits as value and mask turns on exactly these four flags and leaves the
		// rest unchanged.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.proximity_alert);
		// The engine starts asynchronously and reports to onInit; the speak button stays disabled
		// until then.
		tts = new TextToSpeech(this, this);
		tts.setPitch(1);
		tts.setSpeechRate(1);

		app = (LocationReminderApplication) this.getApplication();

		Intent intent = this.getIntent();
		alertTask = intent.getParcelableExtra("taskWithinSecondLevel");

		isNotifyMode = intent.getBooleanExtra("is_notify_mode", false);

		taskNameText = (TextView) findViewById(R.id.taskname);
		Typeface myfont = Typeface.createFromAsset(this.getAssets(),
				"Roboto-Regular.ttf");
		taskNameText.setTypeface(myfont);
		taskNameText.setText(alertTask.getName());

		addressTextView = (TextView) findViewById(R.id.alert_address_text);
		addressTextView.setText(alertTask.getAddress());

		taskDistance = (TextView) findViewById(R.id.alert_distance_text);
		taskDistance.setText("You are just " + alertTask.getDistanceToTaskInMeters() + " meters away from this point!");

		taskType = alertTask.getTaskType();

		Intent serviceIntent = new Intent(this, TaskMonitorService.class);
		connection = new MyServiceConnection();
		// Flag 0 binds without creating the service, so service stays null unless
		// TaskMonitorService is already running; saveAlertTask covers that case.
		this.bindService(serviceIntent, connection, 0);

		dismissAlarmButton = (LinearLayout) findViewById(R.id.dismiss);

		dismissAlarmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isAlertSoundOn && !isNotifyMode)
					soundUtility.stopAlertSound();
				if (isVibrateOn && !isNotifyMode)
					vibratorUtility.stopVibrating();

				// dismiss the proximity alert, clearing any pending snooze
				alertTask.setSnoozeDateTime(null);
				// Saved before finish(), so the cleared snooze time is stored even though
				// onDestroy runs later.
				saveAlertTask();

				// Marking the alert Dismissed keeps onDestroy from snoozing it again.
				alertHandledBy = AlertHandledType.Dismissed;
				ProximityAlertActivity.this.finish();
			}
		});

		speakTaskbutton = (Button) findViewById(R.id.speak_task_button);
		speakTaskbutton.setEnabled(false);
		speakTaskbutton.setBackgroundDrawable(app.getTaskTypeiconHelper()
				.getIconDrawableForTaskType(taskType));

		speakTaskbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isAlertSoundOn && !isNotifyMode)
					soundUtility.stopAlertSound();
				if (isVibrateOn && !isNotifyMode)
					vibratorUtility.stopVibrating();
				// Speaking does not finish the activity, so the alert stays on screen.
				speakOutTask();
			}
		});

		snoozeTaskbutton = (LinearLayout) findViewById(R.id.snooze);
		snoozeTaskbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isAlertSoundOn && !isNotifyMode)
					soundUtility.stopAlertSound();
				if (isVibrateOn && !isNotifyMode)
					vibratorUtility.stopVibrating();

				FragmentManager fm = getFragmentManager();
				// The dialog lists snoozeTimesNames and reports the chosen position to
				// setSelectedItemIndex on this activity.
				final ListDialog listDialog = ListDialog.newInstance("Select Snooze Duration", LocationBasedReminderConstants.snoozeTimesNames, ProximityAlertActivity.this);
				listDialog.show(fm, "snoozeTimeSelector");
			}
		});

	}

	@Override
	protected void onResume() {
		isAlertSoundOn = UserPreferencesUtility.isAlertSoundOn(this);
		isVibrateOn = UserPreferencesUtility.isVibrationOn(this);
		// if user has enabled alert sound and is not in notify mode
		if (isAlertSoundOn && !isNotifyMode) {
			this.soundUtility = app.getSoundUtility();
			soundUtility.playAlertSound(this);
		}

		// if user has enabled vibration and is not in notify mode
		if (isVibrateOn && !isNotifyMode) {
			this.vibratorUtility = app.getVibratorUtility();
			vibratorUtility.vibrateAlertPattern();
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		// kill the alert sound if its playing

		if (isAlertSoundOn && !isNotifyMode)
			soundUtility.stopAlertSound();

		// kill the vibration if its running

		if (isVibrateOn && !isNotifyMode)
			vibratorUtility.stopVibrating();

		super.onStop();
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Throwable th) {
				// ignoring this exception, probably wakeLock was already
				// released
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Bind flag 0 still registers the connection, so it is unbound here whether or not the
		// service ever connected.
		this.unbindService(connection);

		// Close the Text to Speech Library
		if (tts != null) {

			tts.stop();
			tts.shutdown();

		}
		// Only the default case matches; Dismissed and Snoozed skip it. This runs after unbinding,
		// and the static service field is never cleared, so saveAlertTask may still use a
		// reference set by an earlier binding.
		if (alertHandledBy == AlertHandledType.BackKeyPress) {
			snoozeAlert(1);
		}

		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			// If English data is missing or unsupported, the speak button stays disabled.
			int result = tts.setLanguage(Locale.ENGLISH);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				speakTaskbutton.setEnabled(true);
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	protected void speakOutTask() {
		// Name and notes are joined with a period, e.g. "Buy milk" and "2 litres" give "Buy milk.2
		// litres"; QUEUE_FLUSH drops any speech still queued.
		String utterance = this.alertTask.getName() + "."
				+ this.alertTask.getNotes();
		tts.speak(utterance, TextToSpeech.QUEUE_FLUSH, null);

	}

	/**
	 * Copies the service from the binder into the static field so the handlers and saveAlertTask
	 * can reach it.
	 */
	protected class MyServiceConnection implements ServiceConnection {

		private TaskMonitorService _service = null;

		public TaskMonitorService get_service() {
			return _service;
		}

		public void set_service(TaskMonitorService _service) {
			this._service = _service;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			TaskMonitorService.TaskMonitorBinder binder = (TaskMonitorService.TaskMonitorBinder) service;
			// now there is a link to the Service, calling local service
			set_service(binder.getService());
			ProximityAlertActivity.service = get_service();

		}

		/**
		 * Leaves the static service field as it is.
		 */
		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

	}

	@Override
	public void setSelectedItemIndex(int index) {
		// index is a position in the list built from snoozeTimesNames; the minutes are taken from
		// the same position in snoozeTimesValues.
		int snoozeTimeMinutes = LocationBasedReminderConstants.snoozeTimesValues[index];
		snoozeAlert(snoozeTimeMinutes);
		// snoozeAlert has already set Snoozed, so onDestroy will not snooze a second time.
		ProximityAlertActivity.this.finish();				
		
	}

	private void snoozeAlert(int snoozeTimeInMinutes) {
		// Current time plus the minutes, e.g. 10:00:30 plus 5 gives 10:05:30; it is turned into
		// text with this pattern, which has no milliseconds, and parsed back by
		// DateUtility.ParseStringToDate.
		DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, snoozeTimeInMinutes);				
		Date snoozedDateTime = DateUtility.ParseStringToDate(formatter.format(c.getTime()));
						
		this.alertTask.setSnoozeDateTime(snoozedDateTime);
		// set the task to not alerted mode, so that it gets fetched for
		// monitoring in loadTasks
		this.alertTask.setUserAlertedAtSecondLevel(false);
		// Clearing both alert levels lets the task be alerted at each level again after the
		// snooze.
		this.alertTask.setUserAlertedAtFirstLevel(false);
		saveAlertTask();
		// Set after saving; on the back-key path this replaces BackKeyPress while onDestroy is
		// still running.
		alertHandledBy = AlertHandledType.Snoozed;
		
	}

	/**
	 * Saves through the bound service. Before the binding has completed, or while the service is
	 * not running, there is none, and the task is written to the database that the service loads.
	 */
	private void saveAlertTask() {
		if (ProximityAlertActivity.service != null) {
			ProximityAlertActivity.service.saveTask(this.alertTask);
		} else {
			TasksSQLiteOpenHelper helper = new TasksSQLiteOpenHelper(this);
			TaskHelper.saveTask(this.alertTask, helper.getWritableDatabase());
			helper.close();
		}
	}

}
