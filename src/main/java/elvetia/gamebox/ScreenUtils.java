/*
 * Sets or reads an activity's orientation. The sensor variants let the device turn between both
 * landscape, or both portrait, directions. setScreenOrientation ignores a null activity, but
 * isPortrait does not.
 */
package elvetia.gamebox;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenUtils {
    public static void setScreenOrientation(Activity activity, boolean landscape) {
        if (activity != null) {
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
