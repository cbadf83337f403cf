/*
 * For each video frame the caller waits with awaitNewFrame, draws with drawFrame and copies with
 * saveFrame, which hands a new bitmap to the BitmapSequenceAnimator; getSurface is what the
 * decoder renders into, and release ends the capture. The constructor makes the EGL context
 * current on the thread that builds the capture, so every GL-touching call, release included, must
 * come from that thread. Only frameAvailable, guarded by frameLock, is shared with the thread that
 * runs onFrameAvailable.
 */
package com.baidu.mobads.container.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The surface a video decoder renders to, and the read-back of each frame to a bitmap: an
 * offscreen EGL pbuffer of the video's size draws the decoder's texture, glReadPixels reads it.
 * The wait for a frame is bounded; a missed frame throws.
 */
class EglFrameCapture implements SurfaceTexture.OnFrameAvailableListener {
    static final long FRAME_TIMEOUT_MS = 2500;
    /**
     * Passes the quad's position through and runs its texture coordinates through uSTMatrix, the
     * transform drawFrame fills from the SurfaceTexture.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
    /**
     * A SurfaceTexture writes to an external OES texture, which only a samplerExternalOES can
     * read, and that sampler needs the extension line first.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    /** x, y, u, v of the two triangles that cover the view. */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private final int width;
    private final int height;
    private final BitmapSequenceAnimator sink;
    private final Object frameLock = new Object();
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quad;
    private final ByteBuffer pixels;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface pbuffer = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int program;
    private int textureId;
    private boolean frameAvailable;

    EglFrameCapture(int width, int height, BitmapSequenceAnimator sink) {
        this.width = width;
        this.height = height;
        this.sink = sink;
        // 16 floats at 4 bytes each make 64 bytes. GL reads vertex data from a direct buffer in
        // native order, and put moves the position, so it is set back to 0.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        // Holds one frame at 4 bytes a pixel; a 320x240 video needs 307,200 bytes.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // If any EGL or GL step throws, release frees what was made so far, and the exception goes
        // on to the caller.
        try {
            setUpEgl();
            setUpTexture();
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    private void setUpEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL");
        }
        // Asks for 8-bit red, green, blue and alpha, OpenGL ES 2 rendering and pbuffer support,
        // which drawFrame and the RGBA read-back need.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for; a count of 0 means none matched.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no RGBA8888 ES2 EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer is the same size as the video, so the viewport and the read-back cover it
        // exactly.
        pbuffer = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Binds the context and pbuffer to the calling thread.
        if (context == null || pbuffer == null || !EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context)) {
            throw new RuntimeException("unable to make the EGL pbuffer current");
        }
    }

    private void setUpTexture() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures have no mipmaps, so both filters are plain linear.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Decoder frames land in this texture only when updateTexImage is called.
        surfaceTexture = new SurfaceTexture(textureId);
        // The extractor's thread has no looper, so frame callbacks arrive on the main looper.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // A frame may arrive before awaitNewFrame starts waiting; the flag keeps it from being
        // missed.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits at most FRAME_TIMEOUT_MS for the decoder's next frame, then latches it. */
    void awaitNewFrame() {
        // The deadline is fixed once, so spurious wake-ups share the 2500 ms budget: woken without
        // a frame after 1000 ms, the next wait is 1500 ms.
        long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
        synchronized (frameLock) {
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as a RuntimeException, the same way a timeout
                    // does.
                    throw new RuntimeException(e);
                }
            }
            // The flag is cleared under the lock; several frames that arrive before the next wait
            // set the same flag, so they count as one.
            frameAvailable = false;
        }
        // Latches the newest decoder image into the texture; this must run on the thread where the
        // context is current.
        surfaceTexture.updateTexImage();
    }

    /** Draws the latched frame; invert flips it, as glReadPixels reads bottom row first. */
    void drawFrame(boolean invert) {
        surfaceTexture.getTransformMatrix(texMatrix);
        if (invert) {
            // Negating the v column and adding the old column to the translation samples (u, 1 -
            // v) instead of (u, v). A fragment at v 0 therefore reads what v 1 would have, and the
            // image comes out upside down.
            for (int i = 0; i < 4; i++) {
                texMatrix[4 + i] = -texMatrix[4 + i];
                texMatrix[12 + i] -= texMatrix[4 + i];
            }
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // A stride of 16 bytes is one x, y, u, v vertex; positions start at float 0.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        // Texture coordinates start two floats into each vertex; GL takes the buffer's position as
        // the start.
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, texMatrix, 0);
        // Four vertices drawn as a strip make the two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Reads the drawn frame back and hands it to the sequence as frame n of the video at path. */
    void saveFrame(int n, String path) {
        // Rewinding before the read makes it fill from byte 0, and rewinding again after it makes
        // the copy to the bitmap start there too.
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap keeps each pixel in memory as R, G, B, A bytes, the same order
        // GL_RGBA read-back writes, so the bytes copy straight across.
        frame.copyPixelsFromBuffer(pixels);
        // A new bitmap is made for every frame and handed to the animator.
        sink.addFrame(n, frame);
    }

    /** Frees EGL, the texture and the surface; safe on a half-built capture. */
    void release() {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before its surface and the context itself are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, pbuffer);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // A second call skips EGL, and the nulls below make sure the surface and the texture are
        // released only once.
        display = EGL14.EGL_NO_DISPLAY;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
