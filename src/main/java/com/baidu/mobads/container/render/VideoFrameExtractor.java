/*
 * Decodes the video track of a file into frames on a worker thread. MediaExtractor reads samples,
 * MediaCodec decodes them onto an EglFrameCapture surface, and each frame with data is drawn and
 * saved with its index and the source path. The video size and final frame count go to the
 * BitmapSequenceAnimator given in setSource, so setSource must come before extraction. stop clears
 * a volatile flag checked on each decode-loop pass, and waitForStop also joins the worker. The
 * capture, decoder and extractor are released in a finally block whether decoding ends or fails.
 */
package com.baidu.mobads.container.render;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.baidu.mobads.container.util.AdLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoFrameExtractor {
  private BitmapSequenceAnimator frameSink;
  String path;

  /**
   * Volatile because stop writes it from another thread while the worker's loop reads it. It
   * starts true and nothing shown sets it back.
   */
  private volatile boolean running = true;
  /**
   * Set by start and cleared by waitForStop after joining.
   */
  private Thread worker = null;
  private int videoWidth = 0;
  private int videoHeight = 0;

  /**
   * Returns the first track whose mime starts with "video/" and stores its width and height in the
   * fields. It returns -1 if no track matches, leaving the size at 0.
   */
  private int selectVideoTrack(MediaExtractor extractor) {
    int numTracks = extractor.getTrackCount();

    for(int i = 0; i < numTracks; ++i) {
      MediaFormat format = extractor.getTrackFormat(i);
      String mime = format.getString("mime");
      if(mime.startsWith("video/")) {
        videoWidth = format.getInteger("width");
        videoHeight = format.getInteger("height");
        AdLogger.getInstance().d("BaseMediaExtractor", "Extractor width=" + videoWidth + "height==" + videoHeight);
        return i;
      }
    }

    return -1;
  }

  /**
   * Feeding and draining alternate in one loop. Input stops once EOS is queued, and the loop ends
   * on the output EOS flag or once stop is called.
   */
  private void decodeFrames(MediaExtractor extractor, int index,
                            MediaCodec decoder, EglFrameCapture capture, String cur_path) {

    // Buffers are indexed by the number dequeueInputBuffer returns.
    ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    boolean outputDone = false;
    boolean inputDone = false;
    int inputs = 0;
    int frameCount = 0;

    while(!outputDone && running) {
      AdLogger.getInstance().d("BaseMediaExtractor", "loop");
      int sampleSize;
      int decoderStatus;
      if(!inputDone) {
        // The timeout is in microseconds, so each wait lasts at most 10 ms; a negative result only
        // logs.
        decoderStatus = decoder.dequeueInputBuffer(10000L);
        if(decoderStatus >= 0) {
          sampleSize = extractor.readSampleData(decoderInputBuffers[decoderStatus], 0);
          if(sampleSize < 0) {
            // An empty buffer with the end-of-stream flag marks the end of input.
            decoder.queueInputBuffer(decoderStatus, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
            AdLogger.getInstance().d("BaseMediaExtractor", "sent input EOS");
          } else {
            // A sample from another track is only logged and still queued.
            if(extractor.getSampleTrackIndex() != index) {
              AdLogger.getInstance().w("BaseMediaExtractor", "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + index);
            }

            // The extractor's sample time is passed through as the frame's presentation time.
            long presentationTimeUs = extractor.getSampleTime();
            decoder.queueInputBuffer(decoderStatus, 0, sampleSize, presentationTimeUs, 0);
            AdLogger.getInstance().d("BaseMediaExtractor", "submitted frame " + inputs + " to dec, size=" + sampleSize);
            ++inputs;
            extractor.advance();
          }
        } else {
          AdLogger.getInstance().d("BaseMediaExtractor", "input buffer not available");
        }
      }

      if(!outputDone) {
        // Output is polled on every pass, even while input is still being fed, with the same 10 ms
        // timeout.
        decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
        // None of these three carries a buffer.
        if(decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
          AdLogger.getInstance().d("BaseMediaExtractor", "no output from decoder available");
        } else if(decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
          AdLogger.getInstance().d("BaseMediaExtractor", "decoder output buffers changed");
        } else if(decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          MediaFormat newFormat = decoder.getOutputFormat();
          AdLogger.getInstance().d("BaseMediaExtractor", "decoder output format changed: " + newFormat);
        } else if(decoderStatus < 0) {
          AdLogger.getInstance().d("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
        } else {
          AdLogger.getInstance().d("BaseMediaExtractor", "surface decoder given buffer " + decoderStatus + " (size=" + bufferInfo.size + ")");
          // The end-of-stream buffer can still carry a frame, so it goes through the render step
          // below.
          if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            AdLogger.getInstance().d("BaseMediaExtractor", "output EOS");
            outputDone = true;
          }

          // Only buffers with data are rendered to the capture surface and saved
          boolean doRender = bufferInfo.size != 0;
          // Passing true sends the buffer to the capture surface; false just returns it to the
          // codec.
          decoder.releaseOutputBuffer(decoderStatus, doRender);
          if(doRender) {
            AdLogger.getInstance().d("BaseMediaExtractor", "awaiting decode of frame " + frameCount);
            // frameCount numbers saved frames from 0, so after n frames the count is n.
            capture.awaitNewFrame();
            capture.drawFrame(true);
            capture.saveFrame(frameCount, cur_path);
            ++frameCount;
          }
          // The count is reported once the end-of-stream buffer, and any frame it carries, is saved.
          if(outputDone) {
            frameSink.setFrameCount(frameCount);
          }
        }
      } else {
        AdLogger.getInstance().e("BaseMediaExtractor", "doExtract: 取帧完成" + 0);
      }
    }

  }

  /**
   * Builds the pipeline for cur_path, times decodeFrames and releases everything afterwards.
   * Errors are logged and not rethrown.
   */
  void extractFrames(String cur_path) {
    MediaCodec decoder = null;
    MediaExtractor extractor = null;
    EglFrameCapture capture = null;

    try {
      try {
        File inputFile = new File(cur_path);
        // An unreadable file throws, is caught below and logged, and the finally block finds
        // nothing to release.
        if(!inputFile.canRead()) {
          throw new FileNotFoundException("Unable to read " + inputFile);
        } else {
          extractor = new MediaExtractor();
          extractor.setDataSource(inputFile.toString());
          int trackIndex = this.selectVideoTrack(extractor);
          if(trackIndex < 0) {
            throw new RuntimeException("No video track found in " + inputFile);
          } else {
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            AdLogger.getInstance().d("BaseMediaExtractor", "Video size is " + format.getInteger("width") + "x" + format.getInteger("height"));
            AdLogger.getInstance().e("BaseMediaExtractor", "extractFrames:111=======23==== " + videoWidth);
            // The size comes from the fields set by selectVideoTrack and reaches the sink and the
            // capture before any frame is decoded.
            this.frameSink.setFrameSize(videoWidth, videoHeight);
            capture = new EglFrameCapture(videoWidth, videoHeight, this.frameSink);
            decoder = MediaCodec.createDecoderByType(format.getString("mime"));
            // Configuring with the capture's surface sends decoded frames there instead of to
            // output buffers; flags 0 makes it a decoder.
            decoder.configure(format, capture.getSurface(), null, 0);
            decoder.start();
            long start_ms = System.currentTimeMillis();
            this.decodeFrames(extractor, trackIndex, decoder, capture, cur_path);
            long end_ms = System.currentTimeMillis();
            AdLogger.getInstance().e("BaseMediaExtractor", "extractFrames:花费时间 " + (end_ms - start_ms));
          }
        }
      } catch (Exception e) {
        // Only logged, so the caller cannot tell that extraction failed.
        AdLogger.getInstance().e("BaseMediaExtractor", "extractFrames: " + e.getMessage()+"==");
      }
    } finally {
      // Each release is guarded for null, since a failure can happen before any of these objects
      // exists.
      if(capture != null) {
        capture.release();
      }

      if(decoder != null) {
        // The decoder is stopped before it is released.
        decoder.stop();
        decoder.release();
      }

      if(extractor != null) {
        extractor.release();
      }

    }

  }

  /**
   * Each call makes a new thread; any earlier worker reference is overwritten.
   */
  public void start() {
    this.worker = new Thread(new FrameExtractRunnable(this));
    this.worker.start();
  }

  public void setSource(String path, BitmapSequenceAnimator sink) {
    this.path = path;
    this.frameSink = sink;
  }

  public void stop() {
    // The loop exits at its next check; a dequeue in progress first waits up to its 10 ms timeout.
    this.running = false;
  }

  /**
   * Blocks until the worker ends. An interrupt is swallowed and the worker reference is cleared
   * either way.
   */
  public void waitForStop() {
    this.stop();
    if(this.worker != null) {
      try {
        this.worker.join();
      } catch (InterruptedException e) {
        ;
      } finally {
        this.worker = null;
      }
    }

  }
}
