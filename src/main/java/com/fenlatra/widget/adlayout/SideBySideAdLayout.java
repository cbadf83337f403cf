/*
 * Lays out an ad as a fixed-size icon with the title text to its right and a full-width picture
 * underneath. buildViews and bindData both build the three children's layout params, and each
 * finishes with updateHeight, which gives this view the screen width and the summed height. The
 * text params must be built before the picture params. The picture's vertical anchor depends on
 * how the measured text block compares with the icon block, and updateHeight repeats that
 * comparison so that only the taller block counts toward the top row.
 */
package com.fenlatra.widget.adlayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.s.ScreenUnits;

public class SideBySideAdLayout extends BaseAdLayout {

    public SideBySideAdLayout(Context context, com.baidu.mobads.container.wrapper.AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    // --------------------------------
    // 参数构建
    // --------------------------------

    private RelativeLayout.LayoutParams createLeftParams() {
        // Icon size and margins are held in dp and converted one by one, unlike the picture size,
        // which is already in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUnits.dpToPx(context, iconWidth),
                ScreenUnits.dpToPx(context, iconHeight));

        params.setMargins(
                ScreenUnits.dpToPx(context, iconLeft),
                ScreenUnits.dpToPx(context, iconTop),
                ScreenUnits.dpToPx(context, iconRight),
                ScreenUnits.dpToPx(context, iconBottom));

        return params;
    }

    private RelativeLayout.LayoutParams createTextParams() {
        prepareText();
        // With defaults the subtracted sum is 48 + 10 + 0 + 10 + 10 = 78 before dpToPx, so the text
        // gets what the icon column leaves.
        textWidth = screenWidth - ScreenUnits.dpToPx(context, iconWidth + iconLeft + iconRight + textLeft + textRight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                ScreenUnits.dpToPx(context, textLeft),
                ScreenUnits.dpToPx(context, textTop),
                ScreenUnits.dpToPx(context, textRight),
                ScreenUnits.dpToPx(context, textBottom));

        // The text sits to the right of the view whose id is 10000, and the width computed above
        // keeps that row inside the screen.
        params.addRule(RelativeLayout.RIGHT_OF, 10000);
        return params;
    }

    private RelativeLayout.LayoutParams createThumbParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, imageLeft),
                ScreenUnits.dpToPx(context, imageTop),
                ScreenUnits.dpToPx(context, imageRight),
                ScreenUnits.dpToPx(context, imageBottom));

        // A tie counts as the icon block being taller, the same choice updateHeight makes for
        // leftHeight, so the picture anchors under the block that sets the row height.
        if (isIconColumnTaller()) {
            params.addRule(RelativeLayout.BELOW, 10000);
        } else {
            params.addRule(RelativeLayout.BELOW, 10001);
        }

        // Stores imageRight as given, before dpToPx, in the shared contentRightMargin field.
        contentRightMargin = imageRight;
        return params;
    }

    // --------------------------------
    // 高度计算
    // --------------------------------

    private void updateHeight() {
        screenWidth = ScreenUnits.getScreenWidth(context);

        int iconHeightRaw = ScreenUnits.dpToPx(context, iconTop + iconHeight + iconBottom);
        int textHeightRaw = measureView(textView)[1]
                + ScreenUnits.dpToPx(context, textTop + textBottom);

        // The two upper blocks share a row, so only the taller counts; with defaults the icon side
        // is 10 + 48 + 10 = 68 before dpToPx, against the measured text plus 22.
        int leftHeight = iconHeightRaw >= textHeightRaw ? iconHeightRaw : textHeightRaw;

        int rightHeight = imageHeight
                + ScreenUnits.dpToPx(context, imageTop + imageBottom);

        // Example: an icon side of 204 px, a picture of 573 px with 45 px of margin and a 30 px
        // logo give 204 + 618 + 7 = 829.
        totalHeight = leftHeight + rightHeight + measureView(logoView)[1] / 4;

        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, totalHeight));
    }

    // 图标区域不低于文字区域时，图片排在图标下方
    private boolean isIconColumnTaller() {
        int textHeight = measureView(textView)[1];
        int textVertical = ScreenUnits.dpToPx(context, textTop + textBottom);
        int iconVertical = ScreenUnits.dpToPx(context, iconTop + iconHeight + iconBottom);

        return iconVertical >= textHeight + textVertical;
    }

    // --------------------------------
    // 覆盖
    // --------------------------------

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        // Only the icon and the picture get click handling; the text does not.
        iconView.setLayoutParams(createLeftParams());
        registerClick(iconView);

        textView.setLayoutParams(createTextParams());

        // Image params are built after the text params because isIconColumnTaller measures textView.
        imageView.setLayoutParams(createThumbParams());
        registerClick(imageView);

        super.renderMedia();
        updateHeight();
    }

    @Override
    public void applyDefaults() {
        // super.applyDefaults runs first, so each value below overrides the superclass value for
        // the same field.
        super.applyDefaults();
        iconWidth = 48;
        iconHeight = 48;
        iconTop = 10;
        iconBottom = 10;
        iconLeft = 10;
        iconRight = 0;
        textLeft = 10;
        textRight = 10;
        textTop = 17;
        textBottom = 5;
        titleTextSize = 14;
        imageTop = 0;
        imageBottom = 15;
        imageLeft = 10;
        imageRight = 10;
    }

    @Override
    public void buildViews() {
        super.buildViews();

        // screenWidth must be set here because createTextParams and the picture width both read
        // it. For a 1080 px screen and 60 px of margin, the picture is 1020 px wide and, at 16:9,
        // 1020 * 9 / 16 = 573 px tall.
        screenWidth = ScreenUnits.getScreenWidth(context);
        imageWidth = screenWidth - ScreenUnits.dpToPx(context, imageLeft + imageRight);
        // Integer scale that multiplies first; an ad without picture sizes gets 16:9.
        int[] aspect = mainPicAspect();
        imageHeight = imageWidth * aspect[1] / aspect[0];

        addView(iconView, createLeftParams());
        addView(textView, createTextParams());
        addView(imageView, createThumbParams());

        updateHeight();
    }
}
