/*
 * Stand-in for the host ad SDK that loads the containers (outside code, not rebuilt): one object
 * that is the container context and everything its getters return. It holds an Activity, the
 * prod base layout and an ad made from a JSON object, and records what the listener and the
 * logger hear, for tests and the example.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.baidu.mobads.interfaces.IXAdConstants;
import com.baidu.mobads.interfaces.IXAdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerEventListener;
import com.baidu.mobads.interfaces.IXAdContainerFactory;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.IXAdProdInfo;
import com.baidu.mobads.interfaces.IXAdResource;
import com.baidu.mobads.interfaces.utils.IXAdLogger;
import com.baidu.mobads.interfaces.utils.IXAdUtils4Common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FakeAdHost implements IXAdContainerContext, IXAdContainerFactory, IXAdProdInfo, IXAdConstants,
        IXAdUtils4Common, IXAdContainerEventListener, IXAdResource, IXAdLogger {
    public static final String PROD_SPLASH = "rsplash";
    public final Activity activity;
    public final RelativeLayout prodBase;
    public final JsonAdInstance ad;
    public String prodType;
    public int width;
    public int height;
    public JSONObject attribute = new JSONObject();
    /** "loaded true {type=video}", "started true", "stoped true", ... in the order heard. */
    public final List<String> events = new ArrayList<String>();
    public final HashMap<String, Object> lastExtras = new HashMap<String, Object>();
    public final List<String> logs = new ArrayList<String>();

    public FakeAdHost(Activity activity, String prodType, int width, int height, JSONObject adJson) {
        this.activity = activity;
        this.prodType = prodType;
        this.width = width;
        this.height = height;
        this.ad = new JsonAdInstance(adJson);
        this.prodBase = new RelativeLayout(activity);
        activity.setContentView(prodBase);
    }

    private void hear(String event, boolean success, HashMap<String, Object> extras) {
        events.add(event + " " + success + (extras == null ? "" : " " + extras));
        lastExtras.clear();
        if (extras != null) {
            lastExtras.putAll(extras);
        }
    }

    @Override public Activity getActivity() { return activity; }
    @Override public Context getApplicationContext() { return activity.getApplicationContext(); }
    @Override public RelativeLayout getAdProdBase() { return prodBase; }
    @Override public IXAdInstanceInfo getAdInstanceInfo() { return ad; }
    @Override public IXAdProdInfo getAdProdInfo() { return this; }
    @Override public IXAdConstants getAdConstants() { return this; }
    @Override public IXAdUtils4Common getAdUtils4Common() { return this; }
    @Override public IXAdContainerEventListener getAdContainerListener() { return this; }
    @Override public IXAdResource getAdResource() { return this; }
    @Override public IXAdLogger getAdLogger() { return this; }

    @Override public String getProdType() { return prodType; }
    @Override public int getRequestAdWidth() { return width; }
    @Override public int getRequestAdHeight() { return height; }
    @Override public JSONObject getAttribute() { return attribute; }
    @Override public String getProductionTypeSplash() { return PROD_SPLASH; }

    @Override public int getPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override public int getLogicalPixel(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    @Override public void onAdLoaded(IXAdContainer c, IXAdInstanceInfo info, boolean success, HashMap<String, Object> extras) {
        hear("loaded", success, extras);
    }

    @Override public void onAdStarted(IXAdContainer c, IXAdInstanceInfo info, boolean success, HashMap<String, Object> extras) {
        hear("started", success, extras);
    }

    @Override public void onAdStoped(IXAdContainer c, IXAdInstanceInfo info, boolean success, boolean byUser, HashMap<String, Object> extras) {
        hear("stoped", success, extras);
    }

    @Override public Bitmap getInterstitialVideoClose() {
        return Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
    }

    private void log(Object... args) {
        logs.add(Arrays.deepToString(args));
    }

    @Override public void d(Object... args) { log(args); }
    @Override public void i(Object... args) { log(args); }
    @Override public void e(Object... args) { log(args); }

    /** The ad, read from its JSON: title, desc, vurl, local_creative, act, splash3d_local. */
    public static class JsonAdInstance implements IXAdInstanceInfo {
        private final JSONObject json;

        public JsonAdInstance(JSONObject json) {
            this.json = json;
        }

        @Override public String getTitle() { return json.optString("title"); }
        @Override public String getDescription() { return json.optString("desc"); }
        @Override public String getVideoUrl() { return json.optString("vurl"); }
        @Override public String getLocalCreativeURL() { return json.optString("local_creative", null); }
        @Override public int getActionType() { return json.optInt("act", 1); }
        @Override public JSONObject getOriginJsonObject() { return json; }

        /** The 3D splash finds this by reflection on this class. */
        public String getSplash3DLocalUrl() { return json.optString("splash3d_local", null); }
    }
}
