/*
 * Decodes an H.264 stream with Android MediaCodec, rendering decoded frames straight to the given
 * Surface. Callers set the picture size with setVideoSize, then push NAL units through
 * videoDataDecoder, which classifies each unit and hands it to putVideoData. SPS and PPS are kept
 * only while a reconfiguration is pending. Once both and a size are known, configureDecoder starts
 * a codec and a new thread running run, which drains output buffers to the Surface. Frames
 * arriving while no codec runs wait in pendingQueue and are replayed after start. stop, the input
 * path and the output thread share the running, stopped and busy flags, so the codec is released
 * by whichever side is not inside it.
 */
package elvetia.gamebox;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.brivitor.playsdk.fragment.PlayFragment;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoDecoder implements Runnable {
    /**
     * Null until configureDecoder succeeds and again after releaseCodec; its monitor serializes
     * configure, output dequeuing and release.
     */
    private MediaCodec codec;
    /**
     * Zero until setVideoSize; configureDecoder does nothing while the size is not positive.
     */
    private int width = 0;
    private int height = 0;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * True only while a started codec takes input; while false, feedInput queues frames instead of
     * decoding them.
     */
    private volatile boolean running = false;
    /**
     * The two busy flags are set while run or putVideoData is inside the codec, so stop can leave
     * the release to that side.
     */
    private volatile boolean outputBusy = false;
    private volatile boolean inputBusy = false;
    /**
     * Set by a size change; SPS and PPS are stored only while it is true.
     */
    private boolean configPending = false;
    private Surface surface;
    /**
     * Becomes null after stop, which makes feedInput drop any frame that arrives later.
     */
    private ConcurrentLinkedQueue<FrameData> pendingQueue = new ConcurrentLinkedQueue<>();
    private Thread decodeThread;
    /**
     * Kept until a codec starts with them, then cleared, so the next configuration waits for a
     * fresh pair.
     */
    private byte[] spsData = null;
    private byte[] ppsData = null;
    private volatile boolean stopped = false;
    private DecoderListener listener;
    private Handler handler;
    private boolean mode = true;
    /**
     * Ensures FIRST_FRAME_CALLBACK is sent at most once per decoder.
     */
    private boolean firstFrameSent = false;

    public VideoDecoder(Surface inSurface, Handler handler) {
        surface = inSurface;
        this.handler = handler;
    }


    /**
     * Runs with this object's lock held, called from putVideoData or from the replay in
     * configureDecoder.
     */
    private void feedInput(byte[] input, int frameType) {
        if (running){
            int inputIndex = -1;
            long t1 = System.currentTimeMillis();
            // The timeout is in microseconds, so the loop retries in 150 µs steps until a buffer
            // frees up or running turns false, e.g. when stop runs on another thread.
            inputIndex = codec.dequeueInputBuffer(150L);
            while(inputIndex < 0 && running){
                inputIndex = codec.dequeueInputBuffer(150L);
            }
            if (inputIndex >= 0) {
                ByteBuffer buffer=null;
                // From API 21 getInputBuffer gives a cleared buffer; the older array access needs
                // an explicit clear.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    buffer = codec.getInputBuffer(inputIndex);
                } else {
                    buffer = codec.getInputBuffers()[inputIndex];
                    buffer.clear();
                }
                buffer.put(input, 0, input.length);
                // Type 0 is queued as a key frame and 2 or 3 as codec config; every frame gets
                // presentation time 0.
                switch (frameType){
                    case 0:
                        codec.queueInputBuffer(inputIndex, 0, input.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);//BUFFER_FLAG_KEY_FRAME = 1
                        break;
                    case 2:
                    case 3:
                        codec.queueInputBuffer(inputIndex, 0, input.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);//BUFFER_FLAG_CODEC_CONFIG=2
                        break;
                    default:
                        codec.queueInputBuffer(inputIndex, 0, input.length, 0,0);
                        break;
                }
            }
            long t2 = System.currentTimeMillis();
            Logger.error(String.format("Wait decode time %d ms, frameType %d, index %d", (t2-t1), frameType, inputIndex));

        } else if (pendingQueue != null) {
            // Frames that come before the codec runs, such as those after a new SPS, are kept in
            // arrival order for configureDecoder to replay.
            pendingQueue.add(new FrameData(input, frameType));
        }
        // If stop came while this call was feeding, the codec is released here unless the output
        // thread is still inside its dequeue.
        if (stopped && !outputBusy) {
            releaseCodec();
            running = false;
        }
    }

    /**
     * Returns without change until SPS, PPS and a positive size are all known, leaving
     * configPending set.
     */
    private void configureDecoder() {
        synchronized (this) {
            if ((spsData == null) || (ppsData == null) || (width <= 0) || (height <= 0))
                return;
            // running is cleared before the old codec is released so feedInput and run stop using
            // it.
            running = false;
            releaseCodec();
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(spsData));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(ppsData));
            // The input buffer limit is twice the pixel count, e.g. 1280×720 gives 1843200 bytes.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 2);
            try {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                Logger.info(" MediaCodec createDecoderByType:");
            } catch (IOException e) {
                Logger.error("createDecoderByType:"+ e.getMessage());
                // On creation failure codec stays null, the listener gets 100041, and the rest of
                // the setup is skipped.
                if (listener != null) {
                    listener.decoderAbnormal(100041);
                }
            }
            if (codec!=null) {
                synchronized (codec) {
                    try {
                        codec.configure(format, surface, null, 0);
                        Logger.info(" MediaCodec configure:");
                        codec.start();
                        Logger.info(" MediaCodec start:");
                        running = true;
                        // A new output thread is started for every successful configuration.
                        decodeThread = new Thread(this);
                        decodeThread.start();
                        configPending = false;
                        ppsData = null;
                        spsData = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("Init decoder exception:" + e);
                        if (listener != null) {
                            listener.decoderAbnormal(100041);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        Logger.debug("MediaCodec.name:" + codec.getName());
                }
                // Drained without holding the codec, so the decode thread can free buffers meanwhile.
                try {
                    // Replay stops if running drops mid-drain; the remaining frames stay queued.
                    while((pendingQueue != null) && (pendingQueue.size()>0) && running) {
                        FrameData frameData = pendingQueue.poll();
                        feedInput(frameData.data, frameData.frameType);
                    }
                } catch (Exception e) {
                    Logger.error("Plug the data to decoder exception :" + e);
                    if (listener != null) {
                        listener.decoderAbnormal(100042);
                    }
                }
            }
        }
    }

    /**
     * Taking the codec's monitor waits for run to leave its dequeue block; a failure in stop or
     * release is only logged, and the field is cleared either way.
     */
    private void releaseCodec(){
        if (codec!=null) {
            synchronized (codec) {
                try {
                    codec.stop();
                    codec.release();
                }
                catch (Exception e){
                    Logger.info("Stop decoder exception:"+e);
                }
            }
        }

        codec = null;
    }

    /**
     * Clears running so both loops end. The codec is released here only when neither side is
     * inside it; otherwise feedInput or run releases it once it sees stopped.
     */
    public void stop(){
        stopped = true;
        running = false;
        try {
            if ((!inputBusy)&&(!outputBusy)) {
                releaseCodec();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Stop decoder exception :" + e);

            if (listener != null) {
                listener.decoderAbnormal(100044);
            }
        }
        if (pendingQueue != null) {
            pendingQueue.clear();
            pendingQueue = null;
        }

        spsData = null;
        ppsData = null;
    }

    /**
     * Only a real size change starts a reconfiguration, and it waits in configureDecoder until SPS
     * and PPS arrive.
     */
    public void setVideoSize(int width, int height) {
        if ((this.width != width) || (this.height != height)) {
            this.width = width;
            this.height = height;
            configPending = true;
            configureDecoder();
        }
    }

    public void putVideoData(ByteBuffer inBuffer, int frameType){
        synchronized (this){
            Logger.verbose("putVideoData  frameType:"+frameType);
            byte[] pData = ByteBufferUtil.toByteArray(inBuffer);
            // inputBusy spans the whole call, including any configureDecoder run and replay.
            inputBusy = true;
            switch (frameType){
                case 2://pps
                    if (configPending){
                        ppsData = pData.clone();
                        // SPS and PPS may arrive in either order; whichever completes the pair
                        // triggers configuration.
                        if ((spsData != null) && (width != 0) && (height != 0)) {
                            Logger.verbose("configMediaFormat?pps");
                            configureDecoder();
                        }
                    }
                    // 未等待重新配置时忽略，inputBusy 照常复位
                    break;
                case 3://sps
                    // An SPS stops feeding at once, so the frames after it wait in pendingQueue
                    // for the new codec.
                    if (configPending){
                        running = false;
                        spsData = pData.clone();
                        if ((ppsData != null) && (width != 0) && (height != 0)) {
                            Logger.verbose("configMediaFormat?sps");
                            configureDecoder();
                        }
                    }
                    // 未等待重新配置时忽略，inputBusy 照常复位
                    break;
                default:
                    try {
                        feedInput(pData, frameType);
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.error("Plug the data to decoder exception :" + e);

                        if (listener != null) {
                            listener.decoderAbnormal(100042);
                        }
                    }
                    break;
            }
            inputBusy = false;
        }
    }

    /** The Player's event 13007 turns the mode off; it is kept here. */
    public void setMode(boolean mode) {
        this.mode = mode;
    }

    /**
     * The Player's video data: one H.264 NAL unit (Annex B, byte[] or ByteBuffer). Its NAL type
     * gives the frame type putVideoData takes (SPS 3, PPS 2, IDR 0, else 1). The first picture
     * frame is told to PlayFragment through the handler as FIRST_FRAME_CALLBACK.
     */
    public void videoDataDecoder(Object obj) {
        ByteBuffer data = obj instanceof ByteBuffer ? (ByteBuffer) obj : ByteBuffer.wrap((byte[]) obj);
        int start = data.position();
        // A third byte of 1 is taken as a three-byte start code 00 00 01, otherwise a four-byte 00
        // 00 00 01 is assumed; the NAL header byte follows it.
        int header = start + (data.get(start + 2) == 1 ? 3 : 4);
        // The low five bits give the NAL type, e.g. header byte 0x67 gives 7, an SPS, so type 3,
        // and 0x65 gives 5, an IDR, so type 0.
        int nalType = data.get(header) & 0x1F;
        int type = nalType == 7 ? 3 : nalType == 8 ? 2 : nalType == 5 ? 0 : 1;
        putVideoData(data, type);
        // The first unit of type 0 or 1 triggers the callback after it is handed on, whether or
        // not a codec was running to decode it.
        if (type < 2 && !firstFrameSent && handler != null) {
            firstFrameSent = true;
            handler.sendEmptyMessage(PlayFragment.MESSAGE_WHAT.FIRST_FRAME_CALLBACK);
        }
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    /**
     * Loops until stop, a reconfiguration that clears running, or release of the codec.
     */
    @Override
    public void run() {
        int outputIndex = -1;
        while(!stopped && running && codec!=null) {
            try {

                synchronized (codec) {
                    outputBusy = true;
                    // Passing true renders the buffer to the Surface; bufferInfo is filled but
                    // never read.
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, 150L);
                    if (outputIndex >= 0)
                        codec.releaseOutputBuffer(outputIndex, true);
                    outputBusy = false;
                }
                // Releases the codec on this thread once stop has arrived and no input call is in
                // progress.
                if (stopped && !inputBusy && codec!=null) {
                    releaseCodec();
                    running = false;
                }
            }catch (Exception e){
                // An exception does not end the loop; it is reported as 100043, and dequeuing goes
                // on while the flags allow.
                e.fillInStackTrace();
                Logger.error("Obtain decoding data exception :" + e);

                if (listener != null) {
                    listener.decoderAbnormal(100043);
                }
            }
        }
    }
}
