/*
 * Holds the play settings and the last values the stream reported as static fields, and keeps the
 * one Player and the listeners on a single instance from getInstance(). Settings and reported
 * values are plain fields that any caller overwrites. registerFragment defers the fragment's
 * Connect call to the main thread's queue.
 */
package elvetia.gamebox;

import android.os.Handler;
import android.os.Looper;

import com.brivitor.playsdk.fragment.PlayFragment;
import com.gc.brivitor.Player;

import java.util.List;

/**
 * The play state shared by the SDK and PlayFragment: the one Player, the listeners handed to the
 * fragment, and the settings PlayTask sends with startPlay.
 */
public class IpRegistry {
    /** Ordinals are the Player's grade numbers; AUTO is sent as ORDINARY. */
    public enum GradeLevel { GRADE_LEVEL_AUTO, GRADE_LEVEL_ORDINARY, GRADE_LEVEL_HD, GRADE_LEVEL_HS, GRADE_LEVEL_LS }

    /** DEFAULT is sent as VPU. */
    public enum DecodeType { DEFAULT, VPU }

    /** LEVEL_DEFAULT is sent as LEVEL_720_1280. */
    public enum ResolutionLevel { LEVEL_DEFAULT, LEVEL_720_1280 }

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final IpRegistry instance = new IpRegistry();

    public static GradeLevel currentGradeLevel = GradeLevel.GRADE_LEVEL_ORDINARY;
    public static boolean autoGradeEnabled = false;
    public static DecodeType decodeType = DecodeType.DEFAULT;
    public static ResolutionLevel resolutionLevel = ResolutionLevel.LEVEL_DEFAULT;
    /** Not positive: the Player's own value. */
    public static int maxBitrate;
    public static int maxFps;
    public static int idrInterval;
    public static boolean audioEnabled = true;
    public static String packageName;
    public static String appKey;
    public static String appSecret;
    public static String padCode;
    /** Background (paused) and foreground idle timeouts, read when the play view is created. */
    public static long backstageMillis = 5 * 60 * 1000L;
    public static long downstageMillis = 5 * 60 * 1000L;
    /** Control addresses that resolved, filled by ControlConfigBuilder. */
    public static List<String> controlIps;
    /** Last values the Player reported. */
    public static int currentGrade;
    public static int fpsValue;
    public static int bitrateValue;
    public static int encodeMode;
    public static int resolutionWidth;
    public static int resolutionHeight;
    public static int maxIdr;

    /**
     * Instance state, unlike the settings: each setter simply replaces the previous value, and the
     * getters return whatever was last set, possibly null.
     */
    private Player player;
    private PlayCallback playCallback;
    private CountdownListener countdownListener;
    private QualityListener qualityListener;

    public static IpRegistry getInstance() {
        return instance;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Called from onCreateView once the play view exists; the fragment then connects, after
     * onCreateView has taken the listeners.
     */
    public void registerFragment(final PlayFragment fragment) {
        // Posting to the main looper queues Connect behind the work now running there, even when
        // called from the main thread itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed before the post runs, and then it is not connected.
                if (fragment.isAdded()) {
                    fragment.Connect();
                }
            }
        });
    }

    public PlayCallback getPlayCallback() {
        return playCallback;
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public CountdownListener getCountdownListener() {
        return countdownListener;
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public QualityListener getQualityListener() {
        return qualityListener;
    }

    public void setQualityListener(QualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }
}
