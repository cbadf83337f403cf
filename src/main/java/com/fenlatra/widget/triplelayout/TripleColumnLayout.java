/*
 * Lays out an ad as a full-width title text at the top with three equal pictures in one row
 * beneath it. buildViews takes the screen width less all six horizontal picture margins and splits
 * it into three equal widths. It gives the pictures one shared height from the aspect ratio, then
 * adds the text and the pictures; bindData rebuilds the same params in the same order. The
 * pictures chain left to right through RIGHT_OF rules, and updateHeight sets this view to the
 * screen width and a height of the text block plus the tallest picture block.
 */
package com.fenlatra.widget.triplelayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.s.ScreenUnits;

/**
 * Postition:    TripleColumnLayout.java
 * Description:  三栏摊开布局
 */
public class TripleColumnLayout extends BaseTripleLayout {

    public TripleColumnLayout(Context context, com.baidu.mobads.container.wrapper.AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    // --------------------------------
    // 参数构建
    // --------------------------------

    private RelativeLayout.LayoutParams createTextParams() {
        // textWidth is set before prepareText runs here; the text spans the screen less its 20 dp
        // of default side margins.
        textWidth = screenWidth - ScreenUnits.dpToPx(context, textLeft + textRight);
        prepareText();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                ScreenUnits.dpToPx(context, textLeft),
                ScreenUnits.dpToPx(context, textTop),
                ScreenUnits.dpToPx(context, textRight),
                ScreenUnits.dpToPx(context, textBottom));

        return params;
    }

    private RelativeLayout.LayoutParams createBottomParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, imageLeft),
                ScreenUnits.dpToPx(context, imageTop),
                ScreenUnits.dpToPx(context, imageRight),
                ScreenUnits.dpToPx(context, imageBottom));

        // All three pictures take this same BELOW anchor, so their tops line up.
        params.addRule(RelativeLayout.BELOW, 10001);
        return params;
    }

    private RelativeLayout.LayoutParams createRightParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(secondImageWidth, secondImageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, secondLeft),
                ScreenUnits.dpToPx(context, secondTop),
                ScreenUnits.dpToPx(context, secondRight),
                ScreenUnits.dpToPx(context, secondBottom));

        // Sits right of the view with id 10002; the default 2 dp secondLeft is the gap between the
        // pictures.
        params.addRule(RelativeLayout.RIGHT_OF, 10002);
        params.addRule(RelativeLayout.BELOW, 10001);
        return params;
    }

    private RelativeLayout.LayoutParams createFarRightParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thirdImageWidth, thirdImageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, thirdLeft),
                ScreenUnits.dpToPx(context, thirdTop),
                ScreenUnits.dpToPx(context, thirdRight),
                ScreenUnits.dpToPx(context, thirdBottom));

        params.addRule(RelativeLayout.RIGHT_OF, 10003);
        params.addRule(RelativeLayout.BELOW, 10001);

        // Stores the far-right picture's right margin as given, before dpToPx, in the shared
        // contentRightMargin field.
        contentRightMargin = thirdRight;
        return params;
    }

    // --------------------------------
    // 高度计算
    // --------------------------------

    private void updateHeight() {
        screenWidth = ScreenUnits.getScreenWidth(context);

        int maxImageHeight = Math.max(
                Math.max(imageHeight, secondImageHeight),
                thirdImageHeight);

        int textHeight = measureView(textView)[1]
                + ScreenUnits.dpToPx(context, textTop + textBottom);

        // Exactly one branch runs, because maxImageHeight equals one of the three heights. Ties go
        // to the earliest check, so after buildViews makes all three equal, the first picture's
        // margins are used.
        if (maxImageHeight == imageHeight) {
            // Example: text measured at 60 px plus 30 px of margin, a 189 px picture with 75 px of
            // margin and a 30 px logo give 90 + 189 + 75 + 7 = 361.
            totalHeight = textHeight
                    + imageHeight
                    + ScreenUnits.dpToPx(context, imageTop + imageBottom)
                    + measureView(logoView)[1] / 4;

        } else if (maxImageHeight == secondImageHeight) {
            totalHeight = textHeight
                    + secondImageHeight
                    + ScreenUnits.dpToPx(context, secondTop + secondBottom)
                    + measureView(logoView)[1] / 4;

        } else if (maxImageHeight == thirdImageHeight) {
            totalHeight = textHeight
                    + thirdImageHeight
                    + ScreenUnits.dpToPx(context, thirdTop + thirdBottom)
                    + measureView(logoView)[1] / 4;
        }

        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, totalHeight));
    }

    // --------------------------------
    // 覆盖
    // --------------------------------

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        // Params are rebuilt in the order the views were added; each picture gets click handling,
        // the text does not.
        textView.setLayoutParams(createTextParams());

        imageView.setLayoutParams(createBottomParams());
        registerClick(imageView);

        secondImageView.setLayoutParams(createRightParams());
        registerClick(secondImageView);

        thirdImageView.setLayoutParams(createFarRightParams());
        registerClick(thirdImageView);

        super.renderMedia();
        updateHeight();
    }

    @Override
    public void applyDefaults() {
        // These assignments come before super.applyDefaults, so any field the superclass also sets
        // keeps the superclass value.
        textLeft = 10;
        textRight = 10;
        textTop = 10;
        textBottom = 0;
        titleTextSize = 14;

        imageTop = 10;
        imageBottom = 15;
        imageLeft = 10;
        imageRight = 0;

        secondTop = 10;
        secondBottom = 15;
        secondLeft = 2;
        secondRight = 0;

        thirdTop = 10;
        thirdBottom = 15;
        thirdLeft = 2;
        thirdRight = 10;

        super.applyDefaults();
    }

    @Override
    public void buildViews() {
        super.buildViews();
        screenWidth = ScreenUnits.getScreenWidth(context);

        // Integer division by three drops up to 2 pixels; the default margins sum to 10 + 0 + 2 +
        // 0 + 2 + 10 = 24 before dpToPx.
        imageWidth = (screenWidth - ScreenUnits.dpToPx(context,
                imageLeft + imageRight +
                        secondLeft + secondRight +
                        thirdLeft + thirdRight)) / 3;

        // Multiplies before dividing to keep integer precision; an ad without picture sizes gets
        // 16:9.
        int[] aspect = mainPicAspect();
        // For a 336 px width and a 16:9 aspect, 336 * 9 / 16 = 189 px.
        imageHeight = imageWidth * aspect[1] / aspect[0];

        // The second and third pictures copy the first picture's size, which the equal-thirds
        // split relies on to fill the row.
        secondImageWidth = imageWidth;
        secondImageHeight = imageHeight;

        thirdImageWidth = imageWidth;
        thirdImageHeight = imageHeight;

        addView(textView, createTextParams());
        addView(imageView, createBottomParams());
        addView(secondImageView, createRightParams());
        addView(thirdImageView, createFarRightParams());

        updateHeight();
    }
}
