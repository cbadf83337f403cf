/* Stand-in for com.gc.brivitor.Player, the cloud device's native streaming library (outside code that can't be had); the class comment says what it does. */
package com.gc.brivitor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import elvetia.gamebox.ControlConfigBuilder;

/**
 * Stand-in for com.gc.brivitor.Player, the cloud device's native streaming library, which can't be
 * had. startPlay connects (TCP) to the control address ControlConfigBuilder resolved: 8192 when it
 * answers, 8197 when it does not, 16387 with no address. While playing, the stand-in device
 * streams on the player's thread: 10000 playing, 21520 its screen size, 21526 the grade asked
 * for, 17431 the connect time as delay, then every 40 ms a video NAL (20000: SPS, PPS and a key
 * frame every 25 frames, else a plain frame) and, with audio on, 12001 once and 40 ms of PCM
 * (12002). Other device events are sent with deviceEvent. Touches and keys are kept in sent().
 */
public class Player {
    public interface EventHandler {
        void onEvent(int code, Object obj);
    }

    /** The remote screen. */
    public static int screenWidth = 720;
    public static int screenHeight = 1280;

    private final String padCode;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread player = new Thread(r, "player");
        player.setDaemon(true);
        return player;
    });
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private volatile EventHandler eventHandler;
    private volatile boolean playing;
    private volatile Future<?> stream;
    private int frame;

    public Player(String padCode) {
        this.padCode = padCode;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public int startPlay(final int grade, final int audio, String packageName, String appKey, String appSecret,
                         int decodeType, int bitrate, int resolutionLevel, int fps, int idr) {
        String ip = ControlConfigBuilder.getInstance().getResolvedIp();
        if (ip == null || "Failed".equals(ip)) {
            return 16387;
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, ControlConfigBuilder.getInstance().getPort()), 2000);
        } catch (IOException e) {
            return 8197;
        }
        final int delay = (int) ((System.nanoTime() - start) / 1000000);
        frame = 0;
        playing = true;
        stream = thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick(grade, audio == 1, delay);
            }
        }, 0, 40, TimeUnit.MILLISECONDS);
        return 8192;
    }

    private void tick(int grade, boolean audio, int delay) {
        if (frame == 0) {
            emit(10000, null);
            emit(21520, new int[]{screenWidth, screenHeight});
            emit(21526, new int[]{grade});
            emit(17431, new int[]{delay});
            if (audio) {
                emit(12001, null);
            }
        }
        if (frame % 25 == 0) {
            emit(20000, nal(7));
            emit(20000, nal(8));
            emit(20000, nal(5));
        } else {
            emit(20000, nal(1));
        }
        if (audio) {
            emit(12002, new byte[44100 * 4 / 25]);
        }
        frame++;
    }

    private static byte[] nal(int type) {
        byte[] data = new byte[64];
        data[3] = 1;
        data[4] = (byte) (0x60 | type);
        return data;
    }

    private void emit(int code, Object obj) {
        EventHandler handler = eventHandler;
        if (handler != null && playing) {
            handler.onEvent(code, obj);
        }
    }

    /** An event from the device (values as int[]), delivered on the player's thread. */
    public void deviceEvent(final int code, final Object obj) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                emit(code, obj);
            }
        });
    }

    public void sendKeyEvent(int action, int scanCode) {
        sent.add("key " + action + " " + scanCode);
    }

    public void sendPadTouchEvent(int action, int count, int[] x, int[] y, float[] force) {
        sent.add("touch " + action + " " + count + " " + Arrays.toString(x) + " " + Arrays.toString(y));
    }

    /** What was sent to the device, oldest first. */
    public List<String> sent() {
        return sent;
    }

    public void enterNotFocusable() {
    }

    public void startMouse() {
    }

    public String getErrorMsg(int code) {
        return "device " + padCode + " error 0x" + Integer.toHexString(code);
    }

    /** Ends the stream. It takes no lock: PlayFragment calls it under its timers' locks. */
    public void stop() {
        playing = false;
        Future<?> running = stream;
        if (running != null) {
            running.cancel(false);
        }
    }

    /** Stops and waits (up to a second) for the player's thread to end. */
    public void destory() {
        stop();
        thread.shutdown();
        try {
            thread.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
