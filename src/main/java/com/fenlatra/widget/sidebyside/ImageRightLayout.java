/*
 * Builds the mirror of the picture-left ad: the title block sits at the left and the main picture
 * to its right, sized from the screen width. layoutViews gives a first size from ratioLarge and
 * the picture's aspect ratio. bindData rebuilds both views' params and resizes the container to
 * the taller of the two blocks. Margins are stored in dp and converted when params are built.
 */
package com.fenlatra.widget.sidebyside;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.baidu.mobads.container.s.ScreenUnits;

/**
 * 1:图标题图(图右)
 */
public class ImageRightLayout extends SideBySideBase {

    public ImageRightLayout(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    @Override
    public void initialize() {
        // The 15 dp bottom margin is part of what is taken off the container height for the
        // picture, so the picture here comes out 5 dp shorter than it would with a 10 dp margin.
        super.initialize();
        firstPicTop = 10;
        firstPicBottom = 15;
        firstPicLeft = 0;
        firstPicRight = 10;

        titleLeft = 10;
        titleRight = 10;
        titleTop = 10;
        titleFontSize = 14;
        brandBottom = 10;
    }

    @Override
    public void layoutViews() {
        containerWidth = ScreenUnits.getScreenWidth(context);
        // 总高度
        containerHeight = (int) (containerWidth / ratioLarge);
        setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));

        // 右侧图片高度 = 总高度 - 上下边距
        firstPicHeight = containerHeight - ScreenUnits.dpToPx(context, firstPicTop + firstPicBottom);
        // 右侧图片宽度
        int[] aspect = mainPicAspect();
        // The width follows the height at the picture's aspect ratio and is truncated. For
        // example, 225 at 16:9 gives 225 * 16 / 9 = 400.
        firstPicWidth = firstPicHeight * aspect[0] / aspect[1];

        // The title is added before the picture, which is laid out relative to the view with id
        // 10001.
        addView(titleView, textLayoutParams());
        addView(firstPicView, imageLayoutParams());
    }

    // 标题和描述信息的位置
    private RelativeLayout.LayoutParams textLayoutParams() {
        // 标题文字最大宽度
        titleWidth = containerWidth - firstPicWidth -
                ScreenUnits.dpToPx(context, firstPicLeft + firstPicRight + titleLeft + titleRight);
        applyTitleStyle();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, titleLeft), ScreenUnits.dpToPx(context, titleTop),
                ScreenUnits.dpToPx(context, titleRight), ScreenUnits.dpToPx(context, titleBottom));
        return layoutParams;
    }

    // 图片位置
    private RelativeLayout.LayoutParams imageLayoutParams() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(firstPicWidth, firstPicHeight);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, firstPicLeft), ScreenUnits.dpToPx(context, firstPicTop),
                ScreenUnits.dpToPx(context, firstPicRight), ScreenUnits.dpToPx(context, firstPicBottom));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 10001);
        // The logo's right margin copies the picture's 10 dp right margin rather than the title's.
        logoMarginRight = firstPicRight;
        return layoutParams;
    }

    @Override
    public void bindData(Object styleXMLNode) {

        super.bindData(styleXMLNode);

        /** 图片位置 */
        firstPicView.setLayoutParams(imageLayoutParams());
        applyBackground(firstPicView);

        /** 标题和描述信息的位置 */
        titleView.setLayoutParams(textLayoutParams());

        int titleHeight = measureView(titleView)[1] + ScreenUnits.dpToPx(context, titleTop + titleBottom);
        int imageHeight = firstPicHeight + ScreenUnits.dpToPx(context, firstPicTop + firstPicBottom);
        // The container takes the taller block; a tie keeps the picture block's height. Brand text
        // is then updated before the new params are set.
        containerHeight = imageHeight < titleHeight ? titleHeight : imageHeight;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        super.updateBrandText();
        setLayoutParams(rl);
    }
}
