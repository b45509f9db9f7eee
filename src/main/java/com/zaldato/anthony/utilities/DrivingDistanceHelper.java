/*
 * Builds a directions-API request URL from the device's last network-provider location to a given
 * destination, then hands it to GetDrivingDistanceAsyncTask to run in the background. The
 * destination's latitude and longitude are also passed as separate strings. The public method is
 * the only entry point. The private overload creates a new task for each request and keeps only
 * the latest one in the static field.
 */
package com.zaldato.anthony.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class DrivingDistanceHelper {
    /**
     * Holds only the most recently started task; each new request replaces it.
     */
    private static GetDrivingDistanceAsyncTask drivingDistanceTask;


    public static void getDrivingDistanceInMeters(Location destinationLocation, Context ctx){
        // get current location
        LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation returns null when no network fix exists; there is then no origin
        // and nothing is fetched.
        Location currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (currentLocation == null)
            return;
        // Double.toString always writes a dot as the decimal separator, so a fix at 51.5, -0.12
        // becomes origin=51.5,-0.12. The request asks for mode=walking.
        getDrivingDistanceInMeters("http://maps.googleapis.com/maps/api/directions/json?" +
                "origin="+Double.toString(currentLocation.getLatitude())+","+Double.toString(currentLocation.getLongitude()) +
                "&destination="+Double.toString(destinationLocation.getLatitude())+","+Double.toString(destinationLocation.getLongitude())+
                "&mode=walking&sensor=true", Double.toString(destinationLocation.getLatitude()), Double.toString(destinationLocation.getLongitude()),ctx);
    }

    private static void getDrivingDistanceInMeters(String urlString, String latitude, String longitude, Context ctx){
        drivingDistanceTask = new GetDrivingDistanceAsyncTask(ctx) ;
        // An AsyncTask instance can be executed only once, which is why a new one is made on every
        // call.
        drivingDistanceTask.execute(urlString,latitude,longitude);

    }
}
