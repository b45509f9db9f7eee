package com.zaldato.anthony.utilities;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtility {
    private  Vibrator vibrator;
    private int dot = 200;      // Length of a Morse Code "dot" in milliseconds
    private int dash = 1500;     // Length of a Morse Code "dash" in milliseconds
    private int long_gap = 1000;     // Length of Gap Between dots/dashes
    /**
     * Offsets alternate off/on: 0 ms delay, then eleven 1500 ms pulses with 1000 ms pauses,
     * totaling 26.5 s.
     */
    private long[] alertPattern = {
            0,  // Start immediately
            dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash, long_gap,dash
    };
    /**
     * A single 200 ms pulse with no delay.
     */
    private long[] mapPinDragAndDropPattern = {
            0,  // Start immediately
            dot
    };


    public VibratorUtility(Context ctx){
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrateAlertPattern() {
        // Repeat index -1 plays the pattern once without looping.
        vibrator.vibrate(alertPattern, -1);
    }

    public void vibrateMapPinDragAndDropPattern() {
        vibrator.vibrate(mapPinDragAndDropPattern, -1);
    }

    public void stopVibrating(){
        vibrator.cancel();
    }
}
