package com.fenlatra.widget.adlayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.s.ScreenUnits;

/**
 * Image on top spanning the width less its side margins, text beneath it; updateHeight sums the
 * two blocks into the view's height.
 */
public class StackedAdLayout extends BaseAdLayout {

    public StackedAdLayout(Context context, com.baidu.mobads.container.wrapper.AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    private void updateHeight() {
        // Image height is added as is, while all four vertical margins pass through one dpToPx call
        // as a sum; the logo adds a quarter of its measured height, rounded down, so 30 gives 7.
        totalHeight = imageHeight
                + measureView(textView)[1]
                + ScreenUnits.dpToPx(context, imageTop + imageBottom + textTop + textBottom)
                + measureView(logoView)[1] / 4;
        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, totalHeight));
    }

    // --------------------------------
    // 参数构建
    // --------------------------------

    private RelativeLayout.LayoutParams createImageParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, imageLeft),
                ScreenUnits.dpToPx(context, imageTop),
                ScreenUnits.dpToPx(context, imageRight),
                ScreenUnits.dpToPx(context, imageBottom));

        // Keeps the unconverted imageRight value, not the result of dpToPx.
        contentRightMargin = imageRight;
        return params;
    }

    private RelativeLayout.LayoutParams createTextParams() {
        prepareText();
        textWidth = screenWidth - ScreenUnits.dpToPx(context, textLeft + textRight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                ScreenUnits.dpToPx(context, textLeft),
                ScreenUnits.dpToPx(context, textTop),
                ScreenUnits.dpToPx(context, textRight),
                ScreenUnits.dpToPx(context, textBottom));

        params.addRule(RelativeLayout.BELOW, 10002);
        return params;
    }

    // --------------------------------
    // 覆盖
    // --------------------------------

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        imageView.setLayoutParams(createImageParams());
        registerClick(imageView);

        textView.setLayoutParams(createTextParams());
        super.renderMedia();
        // Runs last so the height is computed after the layout params above are set.
        updateHeight();
    }

    @Override
    public void applyDefaults() {
        super.applyDefaults();
        textLeft = 10;
        textRight = 10;
        textTop = 10;
        textBottom = 10;
        titleTextSize = 14;
        imageTop = 10;
        imageBottom = 0;
        imageLeft = 10;
        imageRight = 10;
    }

    @Override
    public void buildViews() {
        super.buildViews();
        screenWidth = ScreenUnits.getScreenWidth(context);
        // The image size must exist before createImageParams, which reads it. imageHeight
        // multiplies before dividing, which keeps integer precision; an ad without picture sizes
        // gets 16:9.
        imageWidth = screenWidth - ScreenUnits.dpToPx(context, imageLeft + imageRight);
        int[] aspect = mainPicAspect();
        imageHeight = imageWidth * aspect[1] / aspect[0];

        addView(imageView, createImageParams());
        addView(textView, createTextParams());
        updateHeight();
    }
}
