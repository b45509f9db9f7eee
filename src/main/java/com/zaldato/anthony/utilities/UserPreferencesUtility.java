/*
 * Reads user settings from the default shared preferences, returning a fixed default for each key
 * that has not been saved yet.
 */
package com.zaldato.anthony.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferencesUtility {

    public static boolean isAlertSoundOn(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing setting counts as on.
        return prefs.getBoolean("alert_sound_on_off", true);
    }

    public static boolean isVibrationOn(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean("vibrate_on_off", true);
    }

    public static String getMapType(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("map_type","map_normal");
    }

    public static boolean isNotifyModeOn(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // An unset alert type defaults to alert_notify and so yields true. Any other stored value
        // yields false.
        String alertType = prefs.getString("alert_type","alert_notify");
        if(alertType.equals("alert_notify"))
            return true;
        else
            return false;
    }
}
