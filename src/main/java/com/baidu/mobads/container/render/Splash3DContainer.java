/*
 * Renders a splash ad from a local creative folder. doStartOnUIThread reads the background image
 * path and the folder, then picks video or image mode from the files it finds. setupContainer then
 * builds a vertical, percent-based layout of title, description, progress view, media, subtitle
 * and button on the host view. In image mode the folder's pictures are decoded, downsampled and
 * sorted into frames; in video mode the first .mp4 found becomes the source. The ad closes when
 * the progress view ends or when the window regains focus while media exists, and detaching from
 * the window tears everything down through destroy.
 */
package com.baidu.mobads.container.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.container.AdContainer;
import com.baidu.mobads.container.util.AdLogger;
import com.baidu.mobads.container.util.LayoutPercentAttr;
import com.baidu.mobads.container.util.PercentLayout;
import com.baidu.mobads.container.util.PermissionUtils;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Splash3DContainer extends AdContainer {

    ////////////////////////////////////////////////////////////////////////////
    // 变量定义
    ////////////////////////////////////////////////////////////////////////////
    private File creativeDir;
    /**
     * This is either a TouchImageView (image mode) or a ScrollImageView (video mode), created in
     * setupContainer. It stays null when the folder holds neither, which is why destroy and
     * onWindowFocusChanged check it.
     */
    PlayableView mediaView;
    private TextView titleView;
    private TextView descView;
    private TextView subtitleView;
    private TextView buttonView;
    private JSONObject originJson;

    /**
     * Measured size of the host view, captured in doStartOnUIThread before the layout is built and
     * passed to every PercentLayoutParams.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Background image path obtained by reflection; when it is empty, doStartOnUIThread stops
     * before any view is added.
     */
    private String localUrl;
    /**
     * Filled by loadImages in the comparator's order, then handed as one list to the
     * TouchImageView.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private String mediaType = ""; // 媒体类型：3d_video 或 3d_pic
    /**
     * Matched against lower-cased file names, so upper-case JPG or PNG also count. Both loadImages
     * and the folder scan in doStartOnUIThread use this list.
     */
    private String[] imageSuffixes = new String[] {"jpg", "png", "jpeg"};
    /**
     * Parent of every child view. It is created at the start of setupContainer, so the add helpers
     * must run after that.
     */
    PercentLayout layout = null;

    ////////////////////////////////////////////////////////////////////////////
    // 构造, 初始化
    ////////////////////////////////////////////////////////////////////////////

    public Splash3DContainer(IXAdContainerFactory xAdContainerFactory, IXAdContainerContext adContainerCxt) {
        super(xAdContainerFactory, adContainerCxt);
    }

    @Override
    protected void resetAdContainerName() {
    }


    ////////////////////////////////////////////////////////////////////////////

    private int calculateInSampleSize(BitmapFactory.Options options,   int width,int height) {
        // Doubles the sample size while the halved source, divided by it, is still above half the
        // target on both axes. It returns 1 when the source already fits. Example: a 4000x3000
        // image with target 820x615 tries 2, 4 and 8, then stops because 1500/8=187 is not above
        // 307, and returns 8, which decodes to 500x375.
        int inSampleSize =1;
        final int srcHeight = options.outHeight;
        final int srcWidth  = options.outWidth;

        if (srcHeight > height || srcWidth > width) {
            final int halfHeight = srcHeight / 2;
            final int halfWidth  = srcWidth  / 2;
            while ((halfHeight/inSampleSize)>height / 2 && (halfWidth/inSampleSize)>width / 2) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private String findVideoFile(String path) {
        // Returns the absolute path of the first name ending in .mp4 in listing order, or an empty
        // string when none matches. This check is case-sensitive, unlike the image suffix test.
        String res = "";
        File[] listFiles = new File(path).listFiles();
        List<File> files = Arrays.asList(listFiles);
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().endsWith(".mp4")) {
                res = files.get(i).getAbsolutePath();
                break;
            }
        }
        return res;
    }

    private Map<LayoutPercentAttr, String> buildLayoutRules (String layoutWidth, String layoutHeight, String layoutMarginTop, String layoutMarginLeft, String layoutMarginRight, String layoutTextSize) {
        // Each empty or null argument leaves its attribute out of the map, as addImageView does
        // for text size and addSubtitle does for the side margins.
        Map<LayoutPercentAttr, String> rules = new HashMap<LayoutPercentAttr, String>();
        if (!TextUtils.isEmpty(layoutWidth)) {
            rules.put(LayoutPercentAttr.layout_widthPercent, layoutWidth);
        }
        if (!TextUtils.isEmpty(layoutHeight)) {
            rules.put(LayoutPercentAttr.layout_heightPercent, layoutHeight);
        }
        if (!TextUtils.isEmpty(layoutMarginTop)) {
            rules.put(LayoutPercentAttr.layout_marginTopPercent, layoutMarginTop);
        }
        if (!TextUtils.isEmpty(layoutMarginLeft)) {
            rules.put(LayoutPercentAttr.layout_marginLeftPercent, layoutMarginLeft);
        }
        if (!TextUtils.isEmpty(layoutMarginRight)) {
            rules.put(LayoutPercentAttr.layout_marginRightPercent, layoutMarginRight);
        }
        if (!TextUtils.isEmpty(layoutTextSize)) {
            rules.put(LayoutPercentAttr.layout_textSizePercent, layoutTextSize);
        }
        return rules;
    }

    private void addImageView(ImageView imageView) {
        // These 76% and 57% values match the screen-width fractions loadImages uses as its decode
        // target.
        Map<LayoutPercentAttr, String> mapMedia = buildLayoutRules("76%sw", "57%sw", "3.2%", "12%", "12%", "");
        PercentLayout.PercentLayoutParams mediaViewParams = new PercentLayout.PercentLayoutParams(containerWidth, containerHeight, mapMedia);
        mediaViewParams.gravity = Gravity.CENTER;
        // FIT_XY stretches each frame to fill the box whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imageView, mediaViewParams);
    }

    private void setupContainer() {
        // Children are added in display order down the vertical layout. The layout is attached to
        // the host view only after all of them are added, and the progress view starts only after
        // attachment.
        layout = new PercentLayout(mAdContainerCxt.getAdProdBase().getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 1.添加标题
        addTitle();
        // 2.添加文本
        addDescription();
        // 3.添加进度条
        doAddProgressView();
        // When the progress view reports its end, SplashEndListener closes the ad with the reason
        // 3d_end.
        mProgressView.setProgressListener(new SplashEndListener(this));
        // 4.添加Media
        if ("3d_pic".equals(mediaType)) {
            // Image mode: frames are decoded before setFrames, and gestures on the view are
            // switched off.
            mediaView = new TouchImageView(mActivity);
            loadImages(creativeDir.getAbsolutePath());
            ((TouchImageView) mediaView).setGestureActive(false);
            mediaView.resume();
            ((TouchImageView) mediaView).setFrames(bitmaps);
            addImageView((TouchImageView) mediaView);
            AdLogger.getInstance().d("XBaseAdContainer", "onComplete: 图片");
        } else if ("3d_video".equals(mediaType)) {
            // Video mode: findVideoFile would pass on an empty path if no .mp4 existed, but
            // doStartOnUIThread only picks this mode after seeing one.
            mediaView =  new ScrollImageView(mActivity);
            String videoPath = findVideoFile(creativeDir.getAbsolutePath());
            ((ScrollImageView) mediaView).setSource(videoPath);
            addImageView((ScrollImageView) mediaView);
            AdLogger.getInstance().d("XBaseAdContainer", "onComplete: 视频" + videoPath);
        }
        addSubtitle();
        addButton();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mAdContainerCxt.getAdProdBase().addView(layout, params);
        mProgressView.start();
        // The show log is sent once the layout is attached and the progress view is running.
        this.checkAndSendRsplashShowLog(5, null);
        if (mediaView != null) {
            // The same listener serves the media view and the host view, so a click on either
            // reaches Splash3DClickListener.
            mediaView.setMediaClickListener(clickListener);
        }
        mAdContainerCxt.getAdProdBase().setOnClickListener(clickListener);
        addLawText();
    }

    private void loadImages(String base){
        // Directories come first and the rest sort by name, so frame order follows file names.
        // Each image file is decoded twice: first for its bounds only, then downsampled by the
        // computed sample size.
        File[] listFiles = new File(base).listFiles();
        List<File> files = Arrays.asList(listFiles);
        Collections.sort(files, new FileOrderComparator(this));
        for (int i = 0; i < files.size(); i++) {
            for (String imageSuffix : this.imageSuffixes) {
                if (files.get(i).getName().toLowerCase().endsWith(imageSuffix)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(files.get(i).getAbsolutePath(), options);
                    // The target is 76% by 57% of the screen width. For a 1080-pixel-wide screen
                    // that is 820 by 615 after integer division.
                    options.inSampleSize = calculateInSampleSize(options, PermissionUtils.getScreenWidth(mActivity)*76/100, PermissionUtils.getScreenWidth(mActivity)*57/100);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(files.get(i).getAbsolutePath(), options);
                    this.bitmaps.add(bitmap);
                }
            }
        }
    }

    private void addTitle() {
        // Skipped entirely when there is no ad instance; the title is a single bold line cut with
        // an ellipsis.
        if (mAdInstanceInfo != null) {
            String title = mAdInstanceInfo.getTitle();
            titleView = new TextView(mActivity);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText(title);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextColor(Color.parseColor("#F7C607"));
            Map<LayoutPercentAttr, String> mapTitle = buildLayoutRules("78%", "4.7%", "8.0%", "11%", "11%", "4%");
            PercentLayout.PercentLayoutParams titleViewParams = new PercentLayout.PercentLayoutParams(containerWidth, containerHeight, mapTitle);
            layout.addView(titleView, titleViewParams);
        }
    }

    private void setBackgroundImage(String backgroundImagePath){
        // Decodes the image at full size with default options and sets it as the host view's
        // background. setBackground needs API 16, so older releases get no background.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(backgroundImagePath, options);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mAdContainerCxt.getAdProdBase().setBackground(new BitmapDrawable(mActivity.getResources(), bitmap));
        }
    }

    private void addDescription() {
        if (mAdInstanceInfo != null) {
            String desc = mAdInstanceInfo.getDescription();
            descView = new TextView(mActivity);
            descView.setText(desc);
            descView.setMaxLines(2);
            descView.setGravity(Gravity.CENTER_VERTICAL);
            descView.setTextColor(Color.parseColor("#ffffff"));
            Map<LayoutPercentAttr, String> mapDescription = buildLayoutRules("78%", "9%", "3.2%", "11%", "11%", "3%");
            PercentLayout.PercentLayoutParams descViewParams = new PercentLayout.PercentLayoutParams(containerWidth, containerHeight, mapDescription);
            layout.addView(descView, descViewParams);
        }
    }

    private void addSubtitle() {
        if (mAdInstanceInfo != null) {
            // Read from the origin JSON, which doStartOnUIThread stores before calling
            // setupContainer. optString yields an empty string when the key is absent.
            String subTitle = originJson.optString("subtitle");
            subtitleView = new TextView(mActivity);
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            subtitleView.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            subtitleView.setText(subTitle);
            subtitleView.getPaint().setFakeBoldText(true);
            subtitleView.setTextColor(Color.parseColor("#F7C607"));
            Map<LayoutPercentAttr, String> mapSubtitle = buildLayoutRules("78%", "6%", "3.2%", "", "", "5%");
            PercentLayout.PercentLayoutParams subtitleViewParams = new PercentLayout.PercentLayoutParams(containerWidth, containerHeight, mapSubtitle);
            subtitleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(subtitleView, subtitleViewParams);
        }
    }

    private void addButton() {
        // Added even without an ad instance, with a fixed label and no data from the JSON.
        buttonView = new TextView(mActivity);
        buttonView.setBackgroundColor(Color.parseColor("#F7C607"));
        buttonView.setText("立即抢购");
        buttonView.setTextColor(Color.BLACK);
        buttonView.setGravity(Gravity.CENTER);
        Map<LayoutPercentAttr, String> mapButton = buildLayoutRules("68%", "8.0%", "4.7%", "16%", "16%", "4%");
        PercentLayout.PercentLayoutParams buttonViewParams = new PercentLayout.PercentLayoutParams(containerWidth, containerHeight, mapButton);
        buttonViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(buttonView, buttonViewParams);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops and releases the progress and media views through destroy.
        destroy();
    }

    @Override
    protected void doStartOnUIThread() {
        // 1.初始化
        creativeDir = new File(mAdInstanceInfo.getLocalCreativeURL());

        try {
            // 获取LocalUrl
            Method splash3DLocalUrl = mAdInstanceInfo.getClass().getDeclaredMethod("getSplash3DLocalUrl");
            localUrl = (String)splash3DLocalUrl.invoke(mAdInstanceInfo); // Splash3DLocalUrl
            originJson = mAdInstanceInfo.getOriginJsonObject();
            containerWidth = mAdContainerCxt.getAdProdBase().getMeasuredWidth();
            containerHeight = mAdContainerCxt.getAdProdBase().getMeasuredHeight();
            AdLogger.getInstance().d("XBaseAdContainer", "doStartOnUIThread: " + creativeDir.getAbsolutePath());
            if (TextUtils.isEmpty(localUrl)){
                return;
            }

            this.setBackgroundImage(localUrl);

            // Without the creative folder the background stays, but no layout is added.
            if (!creativeDir.exists()) {
                // 文件夹不存在
                return;
            }

            try {
                File[] files = creativeDir.listFiles();
                // The first .mp4 in listing order selects video mode and returns at once. An image
                // name only marks image mode and the scan goes on, so a video anywhere in the
                // folder wins over images. If nothing matches, mediaType stays empty and the
                // layout is built without media.
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().endsWith(".mp4")) {
                        this.mediaType = "3d_video";
                        setupContainer();
                        send3rdImpressionLog();
                        return;
                    }
                    for (String imageSuffix : this.imageSuffixes) {
                        if (file.getName().toLowerCase().endsWith(imageSuffix)) {
                            this.mediaType = "3d_pic";
                            break;
                        }
                    }
                }
                // 添加完毕后调用
                setupContainer();
                // 这里发送三方的impression
                send3rdImpressionLog();
            }catch (Exception e) {
                // Any failure while scanning or building closes the ad, with the exception text in
                // the reason.
                closeAd("3d_video_container_excepiton_doStartOnUIThread_"+e.toString());
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return;
        }
    }


    @Override
    protected void doLoadOnUIThread() {

    }

    /**
     * No playback timing is reported: duration and playhead are both zero, and getAdView returns
     * null.
     */
    public double getDuration() {
        return 0;
    }

    @Override
    public double getPlayheadTime() {
        return 0;
    }

    public View getAdView() {
        return null;
    }

    @Override
    public void load() {
        super.load();
        // Reports a successful load right after the base load, passing the instance under the
        // AdInstance key.
        HashMap<String, Object> data = new HashMap();
        data.put("AdInstance", mAdInstanceInfo);
        this.mAdContainerCxt.getAdContainerListener().onAdLoaded(this, mAdInstanceInfo, true, data);
    }

    @Override
    public void destroy() {
        super.destroy();
        AdLogger.getInstance().d("XBaseAdContainer", "destroy: ");
        // Both views may be null when start returned early, hence the checks; the media is stopped
        // before it is released.
        if (mProgressView != null) {
            mProgressView.stop();
        }
        if (mediaView != null) {
            mediaView.stop();
        }
        if (mediaView != null) {
            mediaView.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Regaining window focus closes the ad, but only once a media view exists; losing focus
        // does nothing.
        if (this.mediaView != null) {
            if (hasWindowFocus) {
                this.closeAd("onWindowFocusChanged");
            }
        }
    }


    /**
     * A single instance created along with the container, and shared by the media view and the
     * host view in setupContainer.
     */
    View.OnClickListener clickListener = new Splash3DClickListener(this);

}
