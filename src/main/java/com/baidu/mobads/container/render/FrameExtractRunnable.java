/*
 * Runs the extractor's frame decoding on its own stored path, on whichever thread executes this
 * runnable, and keeps no state of its own.
 */
package com.baidu.mobads.container.render;

/** The extractor's worker: decodes its video's frames on the worker thread. */
class FrameExtractRunnable implements Runnable {
    private final VideoFrameExtractor extractor;

    FrameExtractRunnable(VideoFrameExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public void run() {
        extractor.extractFrames(extractor.path);
    }
}
