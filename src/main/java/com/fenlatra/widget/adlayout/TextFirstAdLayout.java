/*
 * Lays out an ad as a title text block across the top with a full-width picture anchored below it.
 * buildViews adds the text first, then sizes the picture from the screen width and the aspect
 * ratio. bindData rebuilds both params in the same order, and each path ends with updateHeight,
 * which gives this view the screen width and the stacked height.
 */
package com.fenlatra.widget.adlayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.s.ScreenUnits;

public class TextFirstAdLayout extends BaseAdLayout {

    public TextFirstAdLayout(Context context, com.baidu.mobads.container.wrapper.AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    // --------------------------------
    // 参数构建
    // --------------------------------

    private RelativeLayout.LayoutParams createBottomParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, imageLeft),
                ScreenUnits.dpToPx(context, imageTop),
                ScreenUnits.dpToPx(context, imageRight),
                ScreenUnits.dpToPx(context, imageBottom));

        // Anchors under the view with id 10001; the text params carry no position rule, so
        // RelativeLayout puts the text at the top left.
        params.addRule(RelativeLayout.BELOW, 10001);
        // Stores imageRight as given, before dpToPx, in the shared contentRightMargin field.
        contentRightMargin = imageRight;
        return params;
    }

    private RelativeLayout.LayoutParams createTextParams() {
        prepareText();
        // With the default 10 dp per side, the text spans the screen less 20 dp, the same span as
        // the picture below.
        textWidth = screenWidth - ScreenUnits.dpToPx(context, textLeft + textRight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                ScreenUnits.dpToPx(context, textLeft),
                ScreenUnits.dpToPx(context, textTop),
                ScreenUnits.dpToPx(context, textRight),
                ScreenUnits.dpToPx(context, textBottom));

        return params;
    }

    private void updateHeight() {
        // Text and image stack vertically, so their heights add; the four vertical margins pass
        // through dpToPx as one sum, and the logo adds a quarter of its height, rounded down.
        totalHeight = imageHeight
                + measureView(textView)[1]
                + ScreenUnits.dpToPx(context, imageTop + imageBottom + textTop + textBottom)
                + measureView(logoView)[1] / 4;
        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, totalHeight));
    }

    // --------------------------------
    // 覆盖
    // --------------------------------

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        textView.setLayoutParams(createTextParams());

        imageView.setLayoutParams(createBottomParams());
        // Only the picture gets click handling; the text does not.
        registerClick(imageView);

        super.renderMedia();
        updateHeight();
    }

    @Override
    public void applyDefaults() {
        // super.applyDefaults runs first, so these values win. The default vertical margins 10 + 0
        // + 10 + 15 sum to the 35 dp that updateHeight converts in one call.
        super.applyDefaults();
        textLeft = 10;
        textRight = 10;
        textTop = 10;
        textBottom = 0;
        titleTextSize = 14;
        imageTop = 10;
        imageBottom = 15;
        imageLeft = 10;
        imageRight = 10;
    }

    @Override
    public void buildViews() {
        super.buildViews();

        // screenWidth must be set before createTextParams, which subtracts from it.
        screenWidth = ScreenUnits.getScreenWidth(context);

        addView(textView, createTextParams());

        // The picture is sized only here, after the text is added, because createBottomParams
        // reads imageWidth and imageHeight.
        imageWidth = screenWidth - ScreenUnits.dpToPx(context, imageLeft + imageRight);
        // Multiplies before dividing; an ad without picture sizes gets 16:9.
        int[] aspect = mainPicAspect();
        imageHeight = imageWidth * aspect[1] / aspect[0];
        addView(imageView, createBottomParams());

        updateHeight();
    }
}
