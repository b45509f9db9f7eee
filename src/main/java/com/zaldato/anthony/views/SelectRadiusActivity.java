/*
 * Step of task creation in which the user picks one of six preset radii and moves on. The choice
 * is held in taskRadius (metres) and taskRadiusString (label), starting at 100m. Each radius
 * handler calls updateRadius, which resets every button to unchecked, then draws its own button as
 * checked. Next adds both values to the extras received from the previous screen and opens
 * SetAlertDateTime. Cancel asks for confirmation, then returns to HomeScreenActivity.
 */
package com.zaldato.anthony.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldato.anthony.R;

public class SelectRadiusActivity extends Activity {

	/**
	 * The drawables alternate by button: 10km, 1km and 250m use dark grey, 5km, 500m and 100m
	 * light grey, and each button's checked and unchecked pair keep its colour.
	 */
	private ImageButton button10km, button5km, button1km, button500m,
			button250m, button100m;
	private TextView radiusText;
	private LinearLayout buttonNext, buttonCancel;
	/**
	 * Radius in metres, e.g. the 1km button sets 1000 while the label is "1km".
	 */
	private int taskRadius;
	private String taskRadiusString;
	/**
	 * Extras from the launching intent; onNextClicked writes into it, so it must be non-null by
	 * the time Next is tapped.
	 */
	private Bundle defaultBundle;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_radius_activity);

		setupViewReferences();
		setListenersForViews();

		Intent intent = getIntent();
		// Assigned after the listeners are set; they only read it when clicked, so the order is
		// harmless.
		defaultBundle = intent.getExtras();

	}

	private void setupViewReferences() {
		button10km = (ImageButton) findViewById(R.id.button_10km);
		button5km = (ImageButton) findViewById(R.id.button_5km);
		button1km = (ImageButton) findViewById(R.id.button_1km);
		button500m = (ImageButton) findViewById(R.id.button_500m);
		button250m = (ImageButton) findViewById(R.id.button_250m);
		button100m = (ImageButton) findViewById(R.id.button_100m);

		radiusText = (TextView) findViewById(R.id.radius_text);

		buttonNext = (LinearLayout) findViewById(R.id.next);
		buttonCancel = (LinearLayout) findViewById(R.id.cancel);

		// default task radius is 100m
		taskRadius = 100;
		// Called before the checked drawable is set, because updateRadius resets every button to
		// unchecked.
		updateRadius("100m");
		button100m.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_light_grey_circle_checked));

	}

	private void setListenersForViews() {
		button10km.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 10000;
				updateRadius("10km");
				// The order matters: updateRadius first unchecks all six, then this button is
				// checked; reversing it would leave none shown as selected.
				button10km.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_dark_grey_circle_checked));
			}
		});

		button5km.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 5000;
				updateRadius("5km");
				button5km.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_light_grey_circle_checked));
			}
		});

		button1km.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 1000;
				updateRadius("1km");
				button1km.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_dark_grey_circle_checked));
			}
		});

		button500m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 500;
				updateRadius("500m");
				button500m.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_light_grey_circle_checked));
			}
		});

		button250m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 250;
				updateRadius("250m");
				button250m.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_dark_grey_circle_checked));
			}
		});

		button100m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskRadius = 100;
				updateRadius("100m");
				button100m.setBackgroundDrawable(getBaseContext()
						.getResources().getDrawable(
								R.drawable.button_light_grey_circle_checked));
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked(v);
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder taskCancelAlertBuilder = new AlertDialog.Builder(
						SelectRadiusActivity.this)
						.setTitle("Cancel task")
						.setMessage("Are you sure you want to cancel this task?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// With CLEAR_TOP, if HomeScreenActivity is already in the
										// stack the activities above it are finished; this
										// activity also finishes itself.
										Intent intent = new Intent(
												SelectRadiusActivity.this,
												HomeScreenActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									// Declining only closes the dialog; the current radius is
									// kept.
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});

				AlertDialog taskCancelAlert = taskCancelAlertBuilder.create();
				taskCancelAlert.show();
			}
		});
	}

	/**
	 * Keeps the shown label and taskRadiusString in step; taskRadius is set separately by each
	 * caller.
	 */
	private void updateRadius(String newValue) {
		radiusText.setText(newValue);
		this.taskRadiusString = newValue;
		uncheckAllRadii();
	}

	protected void uncheckAllRadii() {
		button10km.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_dark_grey_circle_unchecked));
		button5km.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_light_grey_circle_unchecked));
		button1km.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_dark_grey_circle_unchecked));
		button500m.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_light_grey_circle_unchecked));
		button250m.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_dark_grey_circle_unchecked));
		button100m.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.button_light_grey_circle_unchecked));
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Run by the Next control's listener. It puts the radius and its label into the bundle passed
	 * on to SetAlertDateTime.
	 */
	public void onNextClicked(View v) {
		Intent intent = new Intent(this, SetAlertDateTime.class);
		// The same bundle is updated each time, so tapping Next again overwrites these two keys
		// with the current choice.
		defaultBundle.putInt("taskRadius", taskRadius);
		defaultBundle.putString("taskRadiusString", taskRadiusString);
		// The result reaches a caller only when this activity finishes, and this method does not
		// finish it.
		setResult(RESULT_OK, intent);
		// Copied into the intent after both radius values have been added.
		intent.putExtras(defaultBundle);
		startActivity(intent);
		// Must follow startActivity to apply the slide to this transition.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
