/*
 * Plays a list of sound resources one per press and mirrors the state on a button's label. toggle
 * either stops the current MediaPlayer or plays the sound at the current index and moves the index
 * on, so presses walk through the list and wrap round. A finished sound calls stop through its
 * completion listener, which releases the player and sets the label back to Speak.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Button;

public class SoundPlayer {

    private int[] sounds = null;
    private int soundCount = 0;
    private int currentIndex = 0;
    private int buttonId = 0;

    private MediaPlayer mediaPlayer = null;
    private boolean playing = false;

    public SoundPlayer(int[] soundIds, int speakBtnId) {
        sounds = soundIds;
        if (sounds == null) {
            soundCount = 0;
        } else {
            soundCount = sounds.length;
        }
        currentIndex = 0;
        buttonId = speakBtnId;
        mediaPlayer = null;
        playing = false;
    }

    /**
     * Wraps to 0 past the last sound: with three sounds the index runs 0, 1, 2, 0. With no sounds
     * it stays 0.
     */
    private void advanceIndex() {
        currentIndex++;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= soundCount) {
            currentIndex = 0;
        }
    }

    /**
     * The id must name a Button in the activity's current layout, since the view is cast without a
     * check.
     */
    private static void setButtonLabel(Activity activity, boolean playing, int buttonId) {
        if (playing) {
            Button btnSpeak = (Button) activity.findViewById(buttonId);
            btnSpeak.setText("Stop Speak");
            btnSpeak.setContentDescription("Stop Speak");
        } else {
            Button btnSpeak = (Button) activity.findViewById(buttonId);
            btnSpeak.setText("Speak");
            btnSpeak.setContentDescription("Speak");
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void markPlaying(Activity activity) {
        playing = true;
        setButtonLabel(activity, playing, buttonId);
    }

    private void markStopped(Activity activity) {
        playing = false;
        setButtonLabel(activity, playing, buttonId);
    }

    public static SoundPlayer create(int[] soundIds, int speakBtnId) {
        return new SoundPlayer(soundIds, speakBtnId);
    }

    public void release(Activity activity) {
        stop(activity);
        sounds = null;
        soundCount = 0;
        currentIndex = 0;
    }

    public void toggle(Activity activity) {
        if (playing) {
            stop(activity);
        } else {
            playNext(activity);
        }
    }

    /**
     * MediaPlayer.stop can throw IllegalStateException when the player is in the wrong state; it
     * is ignored so release still runs and the field is cleared.
     */
    public void stop(Activity activity) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            }
            catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        markStopped(activity);
    }

    private void playCurrent(Activity activity) {
        if (sounds == null || soundCount <= 0) {
            return;
        }

        int resId = sounds[currentIndex];

        // After stop the field is null, so each play builds a fresh player for the current
        // resource; if create returns null, nothing plays and the label is not changed.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, resId);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                markPlaying(activity);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop(activity);
                    }
                });
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The index moves on even when nothing played, so the next press tries the following sound.
     */
    private void playNext(Activity activity) {
        playCurrent(activity);
        advanceIndex();
    }

}
