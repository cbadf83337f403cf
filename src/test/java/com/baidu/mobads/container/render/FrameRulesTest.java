/*
 * Tests BitmapSequenceAnimator's frame index over five frames. Tilt angles and drags move it
 * relative to a base frame and clamp at both ends. A frame count plays the frames by timer in the
 * mode's direction. FileOrderComparator puts folders first, then names.
 */
package com.baidu.mobads.container.render;

import static host.TestAds.idle;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final BitmapSequenceAnimator frames = new BitmapSequenceAnimator();

    private void fiveFrames() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        frames.setImageView(view);
        fiveFrames(frames);
    }

    private static void fiveFrames(BitmapSequenceAnimator frames) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        for (int i = 0; i < 5; i++) {
            list.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        frames.setFrames(list);
    }

    @Test
    public void angleAndMoveCountFromTheBaseFrameAndStopAtTheEnds() {
        fiveFrames();
        // From a reading of 30, a turn to 34.9 gives frame 2. Then 90 clamps at 4 and 10 clamps at
        // 0.
        frames.updateFromAngle(30);
        frames.updateFromAngle(34.9f);
        assertEquals(2, frames.index);
        frames.updateFromAngle(90);
        assertEquals(4, frames.index);
        frames.updateFromAngle(10);
        assertEquals(0, frames.index);
        // A 59-pixel drag from frame 0 gives 2. After setBaseIndex, a 20-pixel drag back from 2
        // gives 1.
        frames.updateFromMove(59);
        assertEquals(2, frames.index);
        frames.setBaseIndex();
        frames.updateFromMove(-20);
        assertEquals(1, frames.index);
        frames.setBaseIndex();
        // With base 1, a 2-degree turn from -50 to -48 gives frame 2.
        frames.updateFromAngle(-50);
        frames.updateFromAngle(-48);
        assertEquals(2, frames.index);
    }

    @Test
    public void videoFramesPlayOnceCountedInTheModesDirection() {
        fiveFrames();
        // Five frames played by timer: after 100 ms the index is 2. After mode 1 and 40 ms more it
        // has stepped back to 1, and stopTimer freezes it there.
        frames.setFrameCount(5);
        idle(100);
        assertEquals(2, frames.index);
        frames.setMode(1);
        idle(40);
        assertEquals(1, frames.index);
        frames.stopTimer();
        idle(1000);
        assertEquals(1, frames.index);
    }

    @Test
    public void aPausedVideoPlaysAgainOnResume() {
        ScrollImageView view = new ScrollImageView(RuntimeEnvironment.getApplication());
        fiveFrames(view.sequencer);
        view.sequencer.setFrameCount(5);
        idle(100);
        // Pausing returns to frame 0 and holds it; resuming plays again from there.
        view.pause();
        idle(100);
        assertEquals(0, view.sequencer.index);
        view.resume();
        idle(100);
        assertEquals(2, view.sequencer.index);
        view.stop();
    }

    @Test
    public void filesSortDirectoriesFirstThenByName() throws Exception {
        File b = tmp.newFile("b.jpg"), a = tmp.newFile("a.jpg"), upper = tmp.newFile("Z.jpg"), dir = tmp.newFolder("z");
        List<File> files = Arrays.asList(b, a, dir, upper);
        // Folder first, then names with capitals before lower case, so Z.jpg comes before a.jpg.
        files.sort(new FileOrderComparator(null));
        assertEquals(Arrays.asList(dir, upper, a, b), files);
    }
}
