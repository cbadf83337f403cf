/*
 * Holds the int codes the SDK's callbacks report and the string names of the video quality levels;
 * VideoQuality, kept only in source, lets lint flag a quality argument that is not one of the five
 * names.
 */
package com.yd.elvetia.gameboxlib;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class APIConstants {
    /**
     * Queue callback code: the rank of the queued request changed.
     */
    public static final int QUEUE_RANK_CHANGED = 1006;

    /*
     * startGame callback codes; a player failure comes with its ErrorMessage code.
     */
    public static final int GAME_CONNECTED = 1011;
    public static final int GAME_PLAYING = 1012;
    /**
     * Negative like the other error codes; CloudDevice sends it when the control configuration
     * cannot be fetched or resolved.
     */
    public static final int GAME_CONFIG_FAILED = -1011;

    /*
     * The values of VideoQuality. Each is the name of the player's grade level.
     */
    public static final String QUALITY_AUTO = "GRADE_LEVEL_AUTO";
    public static final String QUALITY_ORDINARY = "GRADE_LEVEL_ORDINARY";
    public static final String QUALITY_HD = "GRADE_LEVEL_HD";
    public static final String QUALITY_HS = "GRADE_LEVEL_HS";
    public static final String QUALITY_LS = "GRADE_LEVEL_LS";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({QUALITY_AUTO, QUALITY_ORDINARY, QUALITY_HD, QUALITY_HS, QUALITY_LS})
    public @interface VideoQuality {
    }
}
