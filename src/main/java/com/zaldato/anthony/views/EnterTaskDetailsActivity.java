/*
 * First screen of task entry. It takes the task type from the intent extras, lets the user edit a
 * name and notes, and lets them pick a priority, which starts at "Med". Next adds name, notes and
 * priority to the incoming extras bundle and forwards that bundle to AddLocationMapV2Activity.
 * Each priority row greys out all three rows and then colours itself. Cancel asks for confirmation
 * and returns to the home screen.
 */
package com.zaldato.anthony.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.tasks.TaskUtil;

public class EnterTaskDetailsActivity extends Activity{

	private String taskType;
	
	private EditText taskName;
	private EditText taskDetails;
	private ImageView taskTypeIcon;
	private LinearLayout cancelLayout;
	/**
	 * The incoming extras bundle. Values are added to it and it is forwarded whole, so the values
	 * sent earlier, such as taskType, pass on to the next screen.
	 */
	private Bundle defaultBundle;
	private LinearLayout lowPriorityLayout;
    private LinearLayout medPriorityLayout;
    private LinearLayout highPriorityLayout;
    private TextView lowPriorityText;
    private TextView medPriorityText;
    private TextView highPriorityText;
    /**
     * Holds "Low", "Med" or "High" and goes out under the "taskPriority" key, which
     * AddTaskConfirmationActivity reads.
     */
    private String taskPriority;
	private TextView lowPriorityBar;
    private TextView medPriorityBar;
    private TextView highPriorityBar;
	
	private LocationReminderApplication app;
	private LinearLayout nextButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_task_details);
		app = (LocationReminderApplication) getApplication();
		
		Intent i = getIntent();
		defaultBundle = i.getExtras();
		// The intent must carry extras including taskType; getExtras returns null when there are
		// none, and this line would then throw.
		taskType = defaultBundle.getString("taskType");
		
		setupViews();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void setupViews(){
		taskName = (EditText) findViewById(R.id.task_name_text);
		taskDetails = (EditText) findViewById(R.id.task_details_text);
	    taskTypeIcon = (ImageView) findViewById(R.id.task_type_icon);
	    cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
	    nextButton = (LinearLayout) findViewById(R.id.next);
	    
	    lowPriorityLayout = (LinearLayout) findViewById(R.id.low_priority_layout);
        lowPriorityText = (TextView) findViewById(R.id.low_priority_text);
        lowPriorityBar = (TextView) findViewById(R.id.low_priority_bar);
        medPriorityLayout = (LinearLayout) findViewById(R.id.medium_priority_layout);
        medPriorityText = (TextView) findViewById(R.id.med_priority_text);
        medPriorityBar = (TextView) findViewById(R.id.med_priority_bar);
        highPriorityLayout = (LinearLayout) findViewById(R.id.high_priority_layout);
        highPriorityText = (TextView) findViewById(R.id.high_priority_text);
        highPriorityBar = (TextView) findViewById(R.id.high_priority_bar);
	    // Starts at "Med" before any row is tapped, so a task always carries a priority.
	    taskPriority = "Med";
	    
	    // Tapping the row that is already selected does nothing; otherwise all rows are greyed,
	    // and then this one turns yellow for Low, primary dark for Med and red for High.
	    lowPriorityLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (taskPriority != "Low"){
                    taskPriority = "Low";
                    greyOutAllPriorities();  
                    lowPriorityText.setTextColor(getResources().getColor(R.color.priority_yellow_color));
                    lowPriorityBar.setBackgroundColor(getResources().getColor(R.color.priority_yellow_color));
                }
            }
        });

	    medPriorityLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (taskPriority != "Med"){
                    taskPriority = "Med";
                    greyOutAllPriorities();  
                    medPriorityText.setTextColor(getResources().getColor(R.color.app_primary_dark_color));
                    medPriorityBar.setBackgroundColor(getResources().getColor(R.color.app_primary_dark_color));
                }
            }
        });

	    highPriorityLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (taskPriority != "High"){
                    taskPriority = "High";
                    greyOutAllPriorities();  
                    highPriorityText.setTextColor(getResources().getColor(R.color.priority_red_color));
                    highPriorityBar.setBackgroundColor(getResources().getColor(R.color.priority_red_color));
                }
            }
        });
	   
	    // ======== setup the header ======//
	    taskName.setText(taskType);
	    taskTypeIcon.setImageResource(app.getTaskTypeiconHelper().getIconResourceForTaskType(taskType));
	    
	    // The field already holds taskType as its text, so for these five types the hint appears
	    // only after the user clears it; for the other types the hint string replaces it as real
	    // text, and Next works without typing.
	    if (taskType.equals("Meet Person") || taskType.equals("Pick Up Person") || taskType.equals("Give Document") || taskType.equals("Pick up Parcel") || taskType.equals("Other")) {
	        taskName.setHint(TaskUtil.getTaskNameHint(taskType, this));
	    } else {
	        taskName.setText(TaskUtil.getTaskNameHint(taskType, this));
	    }
	    
	    // Same confirmation flow as the confirmation screen: Yes clears back to the home screen
	    // and finishes this activity, No does nothing.
	    cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder taskCancelAlertBuilder = new AlertDialog.Builder(EnterTaskDetailsActivity.this)
                .setTitle("Cancel task")
                .setMessage("Are you sure you want to cancel this task?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(EnterTaskDetailsActivity.this, HomeScreenActivity.class);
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
	    
	    nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddLocationActivity();
            } 
        });
	}
	
	/**
	 * Resets all three rows' text and bar to medium grey, so only the row coloured afterwards
	 * looks selected.
	 */
	private void greyOutAllPriorities() {
	    lowPriorityText.setTextColor(getResources().getColor(R.color.medium_grey));
	    lowPriorityBar.setBackgroundColor(getResources().getColor(R.color.medium_grey));
        
	    medPriorityText.setTextColor(getResources().getColor(R.color.medium_grey));
        medPriorityBar.setBackgroundColor(getResources().getColor(R.color.medium_grey));
        
        highPriorityText.setTextColor(getResources().getColor(R.color.medium_grey));
        highPriorityBar.setBackgroundColor(getResources().getColor(R.color.medium_grey));
        
    }
	
	protected void startAddLocationActivity(){	   
	    // A blank or whitespace-only name shows a toast and returns without forwarding anything;
	    // trim is used only for this check.
	    if (taskName.getText().toString() == null || taskName.getText().toString().trim().equals("")){
	        Toast.makeText(this, "Please enter a task name", Toast.LENGTH_LONG).show();
	        return;
	    }
	    
	    // The name is stored untrimmed; AddTaskConfirmationActivity later upper-cases only its
	    // first character, so "  walk dog" keeps its leading spaces.
	    defaultBundle.putString("taskname", taskName.getText().toString());
	    defaultBundle.putString("notes", taskDetails.getText().toString());
	    defaultBundle.putString("taskPriority", taskPriority);
	    
		Intent myIntent = new Intent(this, AddLocationMapV2Activity.class);
		myIntent.putExtras(defaultBundle);
		startActivity(myIntent);
		// Slides the new screen in from the right while this one slides out to the left.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
