package com.zaldato.anthony.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zaldato.anthony.R;

import java.io.File;

/**
 * Owns one click player, created up front, and one alert player, created per playAlertSound call
 * and released by the next one.
 */
public class SoundUtility {
    private MediaPlayer buttonClickSound;
    private MediaPlayer alertSound;

    private String pathToCustomAlertTone;

    public SoundUtility(Context ctx){
        buttonClickSound = MediaPlayer.create(ctx, R.raw.histicks);
    }

    public void playButtonClickSound(){
        buttonClickSound.start();
    }

    public void stopButtonClickSound(){
        if(buttonClickSound.isPlaying())
            buttonClickSound.stop();
    }

    public void playAlertSound(Context ctx){
        // get sound path from shared preferences
        SharedPreferences settings = ctx.getSharedPreferences("LocalertSharedPref", Context.MODE_PRIVATE);

        // The "NoAlertTone" default is not a real file, so create returns null and the bundled
        // tone is used instead.
        pathToCustomAlertTone = settings.getString("AlertTonePath","NoAlertTone");

        Uri alertSoundUri = Uri.parse(new File(pathToCustomAlertTone).toString());
        // The player of an earlier alert is released before it is replaced.
        if(alertSound != null)
            alertSound.release();
        // MediaPlayer.create returns null when the URI cannot be opened, which triggers the
        // fallback below.
        alertSound = MediaPlayer.create(ctx, alertSoundUri);
        if(alertSound == null)
            alertSound = MediaPlayer.create(ctx, R.raw.locationalert);


        AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream to its maximum volume, with flag 0 so no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

        // MediaPlayer.create has already prepared the player, but its prepared event is posted to
        // this thread's looper, so it reaches this listener once the caller returns.
        alertSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                alertSound.start();
        }
        });
    }

    public void stopAlertSound(){
        // Throws if playAlertSound has never run, because alertSound is still null.
        if(alertSound.isPlaying())
            alertSound.stop();
    }
}
