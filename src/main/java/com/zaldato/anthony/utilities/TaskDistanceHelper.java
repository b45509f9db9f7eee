package com.zaldato.anthony.utilities;

import static com.zaldato.anthony.LocationBasedReminderConstants.UNKNOWN_DISTANCE;

import android.location.Location;

import com.zaldato.anthony.tasks.Task;

public class TaskDistanceHelper {

    /**
     * Returns UNKNOWN_DISTANCE (9999999 meters) when no location is known, so a task without a fix
     * appears very far away; distance is truncated to whole meters.
     */
    public static int getDistanceToTask(Task task,Location currentlocationNow){
        int meters = UNKNOWN_DISTANCE;

        if(currentlocationNow == null)
            return meters;
        // get task location of this task
        Location taskPoint = new Location("location");
        taskPoint.setLatitude(task.getLatitude());
        taskPoint.setLongitude(task.getLongitude());
        meters = (int)currentlocationNow.distanceTo(taskPoint);

        return meters;
    }

    /**
     * Unlike getDistanceToTask, a null location yields 0 meters here.
     */
    public static int getDistanceToLocationInMeters(double latitude,double longitude,Location currentLocation){
        int meters = 0;
        Location taskPoint = new Location("TaskPoint");
        taskPoint.setLatitude(latitude);
        taskPoint.setLongitude(longitude);
        if(currentLocation != null){
            meters = (int)currentLocation.distanceTo(taskPoint);
        }

        return meters;
    }

}
