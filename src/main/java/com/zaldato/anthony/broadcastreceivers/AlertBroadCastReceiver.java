/*
 * Receives proximity alert broadcasts and acts only on the second-level action. It takes the Task
 * from the intent and wraps it in an intent for ProximityAlertActivity. Depending on the user's
 * notify-mode setting, it either posts a notification that opens that activity when tapped or
 * starts the activity at once. IS_NOTIFY_MODE tells the activity which route was taken.
 */
package com.zaldato.anthony.broadcastreceivers;

import static com.zaldato.anthony.LocationBasedReminderConstants.IS_NOTIFY_MODE;
import static com.zaldato.anthony.LocationBasedReminderConstants.PROX_ALERT_INTENT_SECOND_LEVEL;
import static com.zaldato.anthony.LocationBasedReminderConstants.TASK_WITHIN_SECOND_LEVEL_RADIUS;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.R;
import com.zaldato.anthony.tasks.Task;
import com.zaldato.anthony.tasks.TaskUtil;
import com.zaldato.anthony.utilities.TaskTypeIconHelper;
import com.zaldato.anthony.utilities.UserPreferencesUtility;
import com.zaldato.anthony.views.ProximityAlertActivity;

public class AlertBroadCastReceiver  extends BroadcastReceiver{
	/**
	 * Task from the most recent broadcast; overwritten on each receive.
	 */
	private Task t;
	private LocationReminderApplication app;
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAlertModeNotify = UserPreferencesUtility.isNotifyModeOn(context);
	
	 // Any other action, including the first-level one, falls through and does nothing.
	 if(PROX_ALERT_INTENT_SECOND_LEVEL.equals(intent.getAction())){
		 t = intent.getParcelableExtra(TASK_WITHIN_SECOND_LEVEL_RADIUS);		 
         Intent i  = new Intent(context,ProximityAlertActivity.class);
         i.putExtra(TASK_WITHIN_SECOND_LEVEL_RADIUS,t);
         // Needed to start an activity from a receiver's context, which is not an activity.
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         if(isAlertModeNotify){
        	 i.putExtra(IS_NOTIFY_MODE, true);
        	 
     		// Fixed id, so each new alert replaces the notification already shown instead of
     		// adding another.
     		int notificationId = 100;
     	   // Build intent for notification content; an earlier alert's PendingIntent is updated
     	   // with this task, since the tap must open the newest alert.
     	 PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
     		TaskTypeIconHelper iconHelper = new TaskTypeIconHelper(context);
     		// The task type's icon serves as both the large icon and the wearable background.
     		int iconID = iconHelper.getIconResourceForTaskType(t.getTaskType());
     		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
     		        .setBackground(BitmapFactory.decodeResource(context.getResources(), iconID));
     		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
     		// Vibrate pattern in milliseconds: wait 1000, then alternate 1000 on and 1000 off,
     		// giving four one-second pulses.
     		notificationBuilder.setSmallIcon(R.drawable.localert_icon)
     		        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID))
     		        .setVibrate(new long[]{1000, 1000, 1000, 1000,1000,1000,1000,1000,1000})
     		        .setContentTitle(t.getName())
     		    
     		        .setContentText(t.getAddress() + "\n" + TaskUtil.getDistanceText(t))
     		        .setContentIntent(viewPendingIntent)
     		        .extend(wearableExtender);

     		// Get an instance of the NotificationManager service
     		NotificationManagerCompat notificationManager =
     		        NotificationManagerCompat.from(context);

     		// Build the notification and issue it with notification manager.
     		notificationManager.notify(notificationId, notificationBuilder.build());
         }

         else
         {
        	 // Direct launch path: the activity is shown at once, with notify mode set to false.
        	 i.putExtra(IS_NOTIFY_MODE, false);
        	 context.startActivity(i);
         }
	 }

	}

}
