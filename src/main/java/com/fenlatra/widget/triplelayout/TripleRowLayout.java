/*
 * Lays out an ad as an icon with title text beside it and, below the taller of the two, three
 * equal pictures in one row. buildViews computes a shared picture size from a third of the screen
 * width after the margins, then adds the icon, the text and the three pictures in that order.
 * bindData rebuilds the same params in the same order. Each picture asks isIconColumnTaller for
 * its vertical anchor, and updateHeight repeats that comparison so only the taller top block
 * counts. It then adds the tallest picture block and a quarter of the logo's measured height.
 */
package com.fenlatra.widget.triplelayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.s.ScreenUnits;

public class TripleRowLayout extends BaseTripleLayout {

    public TripleRowLayout(Context context, com.baidu.mobads.container.wrapper.AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    // --------------------------------
    // 参数构建
    // --------------------------------

    private RelativeLayout.LayoutParams createLeftParams() {
        // Icon size and margins are in dp and converted one by one; the picture sizes are already
        // pixels.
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
        // With defaults the subtracted sum is 48 + 10 + 0 + 10 + 10 = 78 before dpToPx.
        textWidth = screenWidth - ScreenUnits.dpToPx(context, iconWidth + iconLeft + iconRight + textLeft + textRight);
        // prepareText runs after textWidth has been set here.
        prepareText();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                ScreenUnits.dpToPx(context, textLeft),
                ScreenUnits.dpToPx(context, textTop),
                ScreenUnits.dpToPx(context, textRight),
                ScreenUnits.dpToPx(context, textBottom));

        // The text sits to the right of the view with id 10000, and its width leaves room for the
        // icon and the margins on that row.
        params.addRule(RelativeLayout.RIGHT_OF, 10000);
        return params;
    }

    private RelativeLayout.LayoutParams createBottomParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, imageLeft),
                ScreenUnits.dpToPx(context, imageTop),
                ScreenUnits.dpToPx(context, imageRight),
                ScreenUnits.dpToPx(context, imageBottom));

        // isIconColumnTaller runs once per image; all three calls must agree so the images share one
        // vertical anchor, which holds while the text is unchanged between them.
        if (isIconColumnTaller()) {
            params.addRule(RelativeLayout.BELOW, 10000);
        } else {
            params.addRule(RelativeLayout.BELOW, 10001);
        }

        return params;
    }

    private RelativeLayout.LayoutParams createRightParams() {
        // Chained right of the view with id 10002; the default 2 dp secondLeft is the gap between
        // pictures.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(secondImageWidth, secondImageHeight);
        params.setMargins(
                ScreenUnits.dpToPx(context, secondLeft),
                ScreenUnits.dpToPx(context, secondTop),
                ScreenUnits.dpToPx(context, secondRight),
                ScreenUnits.dpToPx(context, secondBottom));

        params.addRule(RelativeLayout.RIGHT_OF, 10002);

        if (isIconColumnTaller()) {
            params.addRule(RelativeLayout.BELOW, 10000);
        } else {
            params.addRule(RelativeLayout.BELOW, 10001);
        }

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

        if (isIconColumnTaller()) {
            params.addRule(RelativeLayout.BELOW, 10000);
        } else {
            params.addRule(RelativeLayout.BELOW, 10001);
        }

        // Stores thirdRight as given, before dpToPx, in the shared contentRightMargin field.
        contentRightMargin = thirdRight;
        return params;
    }

    // --------------------------------
    // 高度计算
    // --------------------------------

    private void updateHeight() {
        // Refreshes screenWidth for this view's own width; the picture and text widths keep their
        // earlier values.
        screenWidth = ScreenUnits.getScreenWidth(context);

        int maxImageHeight = Math.max(
                Math.max(imageHeight, secondImageHeight),
                thirdImageHeight);

        int textHeightRaw = measureView(textView)[1]
                + ScreenUnits.dpToPx(context, textTop + textBottom);

        int iconHeightRaw = ScreenUnits.dpToPx(context, iconTop + iconHeight + iconBottom);
        // Icon and text share a row, so only the taller counts; with defaults the icon side is 10
        // + 48 + 0 = 58 before dpToPx, against the measured text plus 22.
        int leftHeight = iconHeightRaw >= textHeightRaw ? iconHeightRaw : textHeightRaw;

        // One branch always matches, since maxImageHeight equals one of the three heights. Ties
        // pick the earliest check, which after buildViews means the first picture's margins.
        // Example: an icon side of 174 px, a 189 px picture with 75 px of margins and a 30 px logo
        // give 174 + 189 + 75 + 7 = 445.
        if (maxImageHeight == imageHeight) {
            totalHeight = leftHeight
                    + imageHeight
                    + ScreenUnits.dpToPx(context, imageTop + imageBottom)
                    + measureView(logoView)[1] / 4;

        } else if (maxImageHeight == secondImageHeight) {
            totalHeight = leftHeight
                    + secondImageHeight
                    + ScreenUnits.dpToPx(context, secondTop + secondBottom)
                    + measureView(logoView)[1] / 4;

        } else if (maxImageHeight == thirdImageHeight) {
            totalHeight = leftHeight
                    + thirdImageHeight
                    + ScreenUnits.dpToPx(context, thirdTop + thirdBottom)
                    + measureView(logoView)[1] / 4;
        }

        setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, totalHeight));
    }

    // 图标区域不低于文字区域时，图片排在图标下方
    private boolean isIconColumnTaller() {
        // Uses the same figures as updateHeight's leftHeight, and a tie counts as the icon being
        // taller in both places. The pictures therefore anchor under the block that sets the row
        // height.
        int textHeight = measureView(textView)[1];
        int textVertical = ScreenUnits.dpToPx(context, textTop + textBottom);
        int iconHeightRaw = ScreenUnits.dpToPx(context, iconTop + iconHeight + iconBottom);

        return iconHeightRaw >= textHeight + textVertical;
    }

    // --------------------------------
    // 覆盖
    // --------------------------------

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        // Only the icon and the pictures get click handling. The text params are set before the
        // pictures' params because each picture's anchor measures the text.
        iconView.setLayoutParams(createLeftParams());
        registerClick(iconView);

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
        // super.applyDefaults runs first, so these values override the superclass values.
        // iconBottom is 0 here, so when the pictures anchor below the icon, only their own 10 dp
        // top margin separates them from it.
        super.applyDefaults();

        iconWidth = 48;
        iconHeight = 48;
        iconTop = 10;
        iconBottom = 0;
        iconLeft = 10;
        iconRight = 0;

        textLeft = 10;
        textRight = 10;
        textTop = 17;
        textBottom = 5;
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
    }

    @Override
    public void buildViews() {
        super.buildViews();

        screenWidth = ScreenUnits.getScreenWidth(context);

        int horizontalMargins = ScreenUnits.dpToPx(context,
                imageLeft + imageRight +
                        secondLeft + secondRight +
                        thirdLeft + thirdRight);

        // Integer division drops up to 2 pixels of remainder. Default margins sum to 24 before
        // dpToPx; if screenWidth is 1080 and the margins come to 72, each image is (1080 - 72) / 3 =
        // 336.
        imageWidth = (screenWidth - horizontalMargins) / 3;
        int[] aspect = mainPicAspect();
        imageHeight = imageWidth * aspect[1] / aspect[0];

        secondImageWidth = imageWidth;
        secondImageHeight = imageHeight;

        thirdImageWidth = imageWidth;
        thirdImageHeight = imageHeight;

        // Views are added in this order because the text params read screenWidth, and the picture
        // params measure the text and read the shared size set above.
        addView(iconView, createLeftParams());
        addView(textView, createTextParams());
        addView(imageView, createBottomParams());
        addView(secondImageView, createRightParams());
        addView(thirdImageView, createFarRightParams());

        updateHeight();
    }
}
