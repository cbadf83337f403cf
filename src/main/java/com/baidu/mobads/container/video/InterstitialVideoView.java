/*
 * Stacks a SurfaceView that fills the frame under a close ImageView, and the player draws into the
 * surface only while the surface exists. Playback calls pass straight to the VideoPlayer. The
 * listener hears about a tap on close and about the end of playback. release is the only path here
 * that frees the player, so the owner calls it when done.
 */
package com.baidu.mobads.container.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.component.player.VideoPlayer;

/** The interstitial's video over the whole view, with the host's close picture at the top right. */
public class InterstitialVideoView extends FrameLayout {
    private final VideoPlayer player = new VideoPlayer();
    private Listener listener;

    public interface Listener {
        void onClose();

        void onCompletion();
    }

    public InterstitialVideoView(Context context, Bitmap closePicture) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        // The surface comes into being after the view is attached, so the display is bound in this
        // callback rather than at construction.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Unbinding when the surface is destroyed keeps the player from drawing to a dead
                // surface; if the view returns, surfaceCreated binds the new holder.
                player.setDisplay(null);
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView close = new ImageView(context);
        close.setImageBitmap(closePicture);
        // The listener is read at tap time, so setListener may come after construction; with no
        // listener set, a tap does nothing.
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        // Added after the surface so it draws above the video; END puts it on the right in
        // left-to-right layouts.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A failure to open the URL reaches the caller as an IOException.
     */
    public void play(String url) throws java.io.IOException {
        player.play(url);
    }

    public boolean isPlaybackStarted() {
        return player.isStarted();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void release() {
        player.release();
    }
}
