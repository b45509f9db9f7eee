/*
 * doInBackground parses params[1] and params[2] into the latitude and longitude fields, then
 * fetches params[0] and reads routes[0].legs[0].distance.value from the reply. onPostExecute runs
 * on the main thread and compares tasks against those same fields, so the only link between the
 * two steps is this instance's state.
 */
package com.zaldato.anthony.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.zaldato.anthony.LocationReminderApplication;
import com.zaldato.anthony.tasks.Task;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the directions JSON for execute(url, latitude, longitude) and hands the distance in
 * metres on to each current task at that latitude and longitude. A failed request or JSON changes
 * nothing.
 */
public class GetDrivingDistanceAsyncTask extends AsyncTask<String, Void, Integer> {
    private Context ctx;
    private double latitude;
    private double longitude;

    public GetDrivingDistanceAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params must hold the URL, then the latitude and longitude as decimal text such as
        // "52.0005".
        latitude = Double.parseDouble(params[1]);
        longitude = Double.parseDouble(params[2]);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(params[0]));
            JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
            // A network error, a reply that is not JSON, a missing key or an empty routes or legs
            // array all land in the catch and yield null.
            return jsonObject.getJSONArray("routes").getJSONObject(0)
                    .getJSONArray("legs").getJSONObject(0)
                    .getJSONObject("distance").getInt("value");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer distanceInMeters) {
        ArrayList<Task> currentTasks = ((LocationReminderApplication) ctx.getApplicationContext()).getCurrentTasks();
        // Nothing is updated when either the distance or the application's task list is null.
        if (distanceInMeters == null || currentTasks == null) {
            return;
        }
        for (Task task : currentTasks) {
            // Coordinates must match exactly as doubles, so a task at 52.0005 is updated only by a
            // call that passed that same value.
            if (task.getLatitude() == latitude && task.getLongitude() == longitude) {
                task.setDistanceToTaskInMeters(distanceInMeters);
            }
        }
    }
}
