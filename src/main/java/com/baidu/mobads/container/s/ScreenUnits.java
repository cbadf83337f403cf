/*
 * Converts design sizes to device pixels and reads the screen width, both from the context's
 * display metrics.
 */
package com.baidu.mobads.container.s;

import android.content.Context;

/**
 * Screen units for the template views.
 */
public class ScreenUnits {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
