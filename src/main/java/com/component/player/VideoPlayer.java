/*
 * Wraps one MediaPlayer so a url plays without blocking: play resets the player, sets the source
 * and prepares asynchronously, and the prepared listener starts playback and sets started. pause,
 * resume and getCurrentPosition check started, so before the first prepare completes they do
 * nothing or return 0.
 */
package com.component.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Plays one video url over android.media.MediaPlayer; it starts once prepared. */
public class VideoPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Turns true in the prepared listener and false in release; the other methods read it to avoid
     * calling a player that has not started.
     */
    private boolean started;

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public void play(String url) throws IOException {
        // reset returns the player to the idle state, which setDataSource needs on every call
        // after the first.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            started = true;
        });
        mediaPlayer.prepareAsync();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return started && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (started && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        started = false;
        mediaPlayer.release();
    }

    /** In ms. */
    public int getCurrentPosition() {
        return started ? mediaPlayer.getCurrentPosition() : 0;
    }
}
