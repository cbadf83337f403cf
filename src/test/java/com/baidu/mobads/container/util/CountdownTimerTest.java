/*
 * Tests CountdownTimer over 3000 ms with 1000 ms ticks: paused time does not count, and stop ends
 * it without finish.
 */
package com.baidu.mobads.container.util;

import static host.TestAds.idle;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    private final List<String> heard = new ArrayList<String>();
    private final CountdownTimer timer = new CountdownTimer(3000, 1000);

    {
        timer.setListener(new CountdownTimer.Listener() {
            @Override public void onTick(long millisLeft) { heard.add("tick " + millisLeft); }
            @Override public void onFinish() { heard.add("finish"); }
        });
    }

    @Test
    public void pauseAndResumeKeepTheTimeLeft() {
        timer.start();
        idle(1500);
        timer.pause();
        // getCurrentTime gives elapsed seconds: 1.5 after 1500 ms.
        assertEquals(1.5, timer.getCurrentTime(), 0.001);
        idle(5000);
        // A second resume changes nothing. 1500 ms more reaches 3.0, with ticks at 2000 and 1000
        // left and then finish.
        timer.resume();
        timer.resume();
        idle(1500);
        assertEquals(3.0, timer.getCurrentTime(), 0.001);
        assertEquals("[tick 2000, tick 1000, finish]", heard.toString());
    }

    @Test
    public void stopEndsWithoutFinishAndResumeDoesNotRestart() {
        // Resume before start does nothing. After stop, resume does not restart the timer, so only
        // the first tick is heard.
        timer.resume();
        timer.start();
        idle(1000);
        timer.stop();
        timer.resume();
        idle(5000);
        assertEquals("[tick 2000]", heard.toString());
    }
}
