/*
 * Shows decoded video by sampling the SurfaceTexture's external texture in a two-shader program
 * and drawing it over a full-view quad each frame. Every key and touch is passed to the event
 * handler. Each time a GL context is created, the SurfaceTexture is attached to a fresh texture.
 * After release() frames are skipped.
 */
package elvetia.gamebox;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brivitor.playsdk.widget.PlayerEventHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The play view: the decoder renders into its SurfaceTexture (made detached in the constructor, so
 * it exists before GL does), which its renderer draws continuously; keys and touches go to the
 * PlayerEventHandler.
 */
public class PlayerSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String VERTEX = "attribute vec4 p;attribute vec2 t;varying vec2 v;"
            + "void main(){gl_Position=p;v=t;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 v;uniform samplerExternalOES s;"
            + "void main(){gl_FragColor=texture2D(s,v);}";
    /**
     * Four interleaved vertices of x, y, s, t for a triangle strip covering clip space. t is 1 at
     * the bottom and 0 at the top, which flips the image vertically.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
    /**
     * A direct buffer in native order, as glVertexAttribPointer needs for client-side arrays; 16
     * floats take 64 bytes.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private PlayerEventHandler playerEventHandler;
    private int program;

    public PlayerSurfaceView(Context context) {
        super(context);
        // Must come before setRenderer, which starts the GL thread with an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        // With no render mode set, GLSurfaceView redraws continuously, so onDrawFrame picks up new
        // frames without being asked.
        setRenderer(this);
        // Focus lets the view receive key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPlayerEventHandler(PlayerEventHandler handler) {
        this.playerEventHandler = handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Player events for the view (10000 playing, 11000-11002); the view draws anyway, so it logs them. */
    public void onEvent(int code, int[] params) {
        Logger.verbose("PlayerSurfaceView onEvent:" + code);
    }

    public void release() {
        playerEventHandler = null;
        surfaceTexture.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (playerEventHandler != null) {
            playerEventHandler.setOnTouchEvent(event);
        }
        // Touches and keys are consumed even with no handler, so they never reach parent views.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playerEventHandler != null) {
            playerEventHandler.setOnKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (playerEventHandler != null) {
            playerEventHandler.setOnKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        try {
            // A SurfaceTexture attaches to one context at a time. After the context is recreated
            // it is still attached to the old one and must be detached before reattaching.
            surfaceTexture.detachFromGLContext();
        } catch (RuntimeException notAttached) {
            // first context
        }
        // From here updateTexImage writes frames into tex[0].
        surfaceTexture.attachToGLContext(tex[0]);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // Latches the newest decoded frame into the texture. After release() this throws and
            // the frame is skipped.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException released) {
            return;
        }
        GLES20.glUseProgram(program);
        int p = GLES20.glGetAttribLocation(program, "p");
        int t = GLES20.glGetAttribLocation(program, "t");
        quad.position(0);
        // A stride of 16 bytes is one vertex of four floats: position 0 reads x, y and position 2
        // reads s, t from the same buffer.
        GLES20.glVertexAttribPointer(p, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(t, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(p);
        GLES20.glEnableVertexAttribArray(t);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
