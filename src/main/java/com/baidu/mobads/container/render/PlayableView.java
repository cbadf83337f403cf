/*
 * The contract the 3D splash container uses to drive its media views: pausing and resuming
 * playback, wiring clicks, and a two-step teardown in which stop comes before release.
 */
package com.baidu.mobads.container.render;

import android.view.View;

/** The 3D splash's media view (TouchImageView, ScrollImageView) as the container drives it. */
public interface PlayableView {
    void pause();

    void resume();

    void setClickListener(View.OnClickListener listener);

    /** A tap anywhere on the media is the click. */
    default void setMediaClickListener(View.OnClickListener listener) {
        // An implementation that separates its media area can override this; by default it reuses
        // the general click listener.
        setClickListener(listener);
    }

    /** Ends the sensor and the playback; safe to call twice. */
    void stop();

    /** Frees what stop leaves; nothing by default. */
    default void release() {
    }
}
