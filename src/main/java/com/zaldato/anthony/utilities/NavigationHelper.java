/*
 * Builds a view intent whose google.navigation URI carries a latitude and longitude, for starting
 * navigation.
 */
package com.zaldato.anthony.utilities;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class NavigationHelper {
    static final String navigationUri = "google.navigation:ll=%f,%f";

    public static Intent getNavigationIntent(double latitude,double longitude){
        // Locale.US forces a dot decimal separator, and %f writes six decimals, so 51.5 becomes
        // 51.500000.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US,navigationUri,latitude,longitude)));
    }
}
