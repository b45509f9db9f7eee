/*
 * Process-wide application object that builds the sound, vibration and task-icon helpers once in
 * onCreate and hands them out through getters. It also holds a shared reference to the current
 * task list and checks whether the task monitoring service is running.
 */
package com.zaldato.anthony;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.utilities.SoundUtility;
import com.zaldato.anthony.utilities.TaskTypeIconHelper;
import com.zaldato.anthony.utilities.VibratorUtility;

import java.util.ArrayList;

public class LocationReminderApplication extends Application {
	
	public SoundUtility soundUtility;
	public VibratorUtility vibratorUtility;
	public TaskTypeIconHelper taskTypeiconHelper;
	/**
	 * Null until setCurrentTasks is called; the list is held by reference, so changes made through
	 * any holder are seen by all.
	 */
	private ArrayList<Task> currentTasks;
	
	@Override
	public void onCreate() {
		super.onCreate();
		soundUtility = new SoundUtility(this);
		vibratorUtility = new VibratorUtility(this);
		taskTypeiconHelper = new TaskTypeIconHelper(this);
	}
	
	public TaskTypeIconHelper getTaskTypeiconHelper() {
		return taskTypeiconHelper;
	}
	
	
	public void setCurrentTasks(ArrayList<Task> currentTasks){
		this.currentTasks = currentTasks;
	}
	
	public ArrayList<Task> getCurrentTasks(){
		return this.currentTasks;
	}
	
	public SoundUtility getSoundUtility() {
		return this.soundUtility;
	}
	
	public VibratorUtility getVibratorUtility() {
		return this.vibratorUtility;
	}
	
	/**
	 * Scans every running service and returns true for one whose class name equals the hard-coded
	 * TaskMonitorService name and whose pid is nonzero; renaming or moving that class breaks the
	 * match.
	 */
	public boolean isMyServiceRunning(Context ctx) {
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.zaldato.anthony.services.TaskMonitorService".equals(service.service.getClassName())) {
	        	if(service.pid != 0)
	        		return true;
	        }
	    }
	    return false;
	}
}
