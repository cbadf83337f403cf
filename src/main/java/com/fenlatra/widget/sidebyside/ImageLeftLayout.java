/*
 * Builds an ad view that puts the main picture at the left and a title block beside it, sized from
 * the screen width. layoutViews sets a first size: the container height comes from the width and
 * ratioLarge, and the picture fills that height less its margins, at the main picture's aspect
 * ratio. bindData later rebuilds both views' layout params from the bound data and resizes the
 * container to whichever is taller, the picture block or the title block. Margins are held in dp
 * and turned into pixels only when params are built.
 */
package com.fenlatra.widget.sidebyside;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.baidu.mobads.container.s.ScreenUnits;

/**
 * 图左
 */
public class ImageLeftLayout extends SideBySideBase {

    public ImageLeftLayout(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    @Override
    public void initialize() {
        // The base setup runs first, so these dp margins replace anything it set. firstPicRight is
        // 0, which leaves the title's left margin as the only gap between picture and text.
        super.initialize();
        firstPicTop = 10;
        firstPicBottom = 10;
        firstPicLeft = 10;
        firstPicRight = 0;

        titleLeft = 10;
        titleRight = 10;
        titleTop = 10;
        titleFontSize = 14;
        brandBottom = 10;
    }

    @Override
    public void layoutViews() {
        // The cast truncates. For example, a 1080 px screen with a ratioLarge of 4.5 gives a
        // height of 240.
        containerWidth = ScreenUnits.getScreenWidth(context);
        containerHeight = (int) (containerWidth / ratioLarge);
        setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));

        // The top and bottom margins are added in dp and converted once, then taken off the
        // container height.
        firstPicHeight = containerHeight - ScreenUnits.dpToPx(context, firstPicTop + firstPicBottom);
        // Multiplying before dividing keeps precision. For example, a height of 240 with a 16 wide
        // and 9 high picture gives 3840 / 9 = 426, truncated from 426.67.
        int[] aspect = mainPicAspect();
        firstPicWidth = firstPicHeight * aspect[0] / aspect[1];

        addView(firstPicView, imageLayoutParams());
        addView(titleView, textLayoutParams());
    }

    /**
     * 图片位置
     */
    private RelativeLayout.LayoutParams imageLayoutParams() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(firstPicWidth, firstPicHeight);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, firstPicLeft), ScreenUnits.dpToPx(context, firstPicTop),
                ScreenUnits.dpToPx(context, firstPicRight), ScreenUnits.dpToPx(context, firstPicBottom));
        return layoutParams;
    }

    /**
     * 标题文本信息位置
     */
    private RelativeLayout.LayoutParams textLayoutParams() {
        // The title width is what the picture and all four horizontal margins leave. For example,
        // at 1080 wide, a 426 px picture and 30 dp of margins at 3 px per dp give 1080 - 426 - 90
        // = 564.
        titleWidth = containerWidth - firstPicWidth -
                ScreenUnits.dpToPx(context, firstPicLeft + firstPicRight + titleLeft + titleRight);

        applyTitleStyle();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(titleWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, titleLeft), ScreenUnits.dpToPx(context, titleTop),
                ScreenUnits.dpToPx(context, titleRight), ScreenUnits.dpToPx(context, titleBottom));
        // The title sits to the right of the view with id 10002.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 10002);
        logoMarginRight = titleRight;
        return layoutParams;
    }

    @Override
    public void bindData(Object styleXMLNode) {
        // 1, 数据映射到view
        super.bindData(styleXMLNode);

        // 2, 为firstPicView动态计算 LayoutParam 并应用到firstPicView上
        /** 图片位置 */
        firstPicView.setLayoutParams(imageLayoutParams());
        applyBackground(firstPicView);

        // 3, 为titleView动态计算 LayoutParam 并应用到titleView上
        /** 标题文本信息位置 */
        titleView.setLayoutParams(textLayoutParams());

        // Index 1 of measureView's result is taken as the title's height. Each block's height
        // includes its own vertical margins, so the two blocks can be compared directly.
        int titleHeight = measureView(titleView)[1] + ScreenUnits.dpToPx(context, titleTop + titleBottom);
        int imageHeight = firstPicHeight + ScreenUnits.dpToPx(context, firstPicTop + firstPicBottom);

        // The container takes the taller block, so a 240 px picture block beside a 150 px title
        // block yields 240. A long title can grow the view past the height set in layoutViews.
        containerHeight = imageHeight >= titleHeight ? imageHeight : titleHeight;

        /** 全layout位置 */
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(containerWidth, containerHeight);

        // 4, 为brandTextView动态计算 LayoutParam 并应用到brandTextView上
        super.updateBrandTextAfterIcon();

        // 5, 应用 LayoutParam 到 view 上
        setLayoutParams(rl);
    }

}
