/*
 * Builds an ad view with a one-line title across the top and a media view below it. The
 * constructor runs a fixed sequence: initialize creates the title and media views and sets their
 * dp margins, and layoutViews adds them with computed params; the logo and brand text are added
 * around those steps. The media view's width is the container width less its side margins, and its
 * height follows the picture's aspect ratio. The container height is the sum of both blocks, their
 * margins and a quarter of the brand text height, and it is computed again after bindData.
 */
package com.fenlatra.widget.stacked;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.baidu.mobads.container.s.ScreenUnits;
import com.fenlatra.widget.AdTemplateView;

/**
 * 标题在图片的上方
 */
public class TextTopImageLayout extends AdTemplateView {

    public TextTopImageLayout(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);

        // The order matters: layoutViews adds titleView and mediaView, and those views exist only
        // after initialize has run.
        onAdShow();

        initialize();

        addBrandText();

        layoutViews();

        addLogo();

        layoutBrandText();
    }



    private RelativeLayout.LayoutParams imageLayoutParams() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(firstPicWidth, firstPicHeight);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, firstPicLeft),
                ScreenUnits.dpToPx(context, firstPicTop),
                ScreenUnits.dpToPx(context, firstPicRight),
                ScreenUnits.dpToPx(context, firstPicBottom));
        // The media view is placed below the title, whose id is set to 10001 in initialize.
        layoutParams.addRule(RelativeLayout.BELOW, 10001);
        logoMarginRight = firstPicRight;
        return layoutParams;
    }

    private RelativeLayout.LayoutParams textLayoutParams() {
        applyTitleStyle();
        // The title width spans the container less its side margins. For example, 1080 px with 20
        // dp at 3 px per dp gives 1020.
        titleWidth = containerWidth - ScreenUnits.dpToPx(context, titleLeft + titleRight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(titleWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUnits.dpToPx(context, titleLeft), ScreenUnits.dpToPx(context, titleTop),
                ScreenUnits.dpToPx(context, titleRight), ScreenUnits.dpToPx(context, titleBottom));
        return layoutParams;
    }

    private void updateHeight() {
        // The height adds the picture, the measured title, all four vertical margins and a quarter
        // of the brand text's measured height. For example, 573 + 45 + 35 dp (105 px at 3 px per
        // dp) + 60 / 4 = 738.
        containerHeight = firstPicHeight + measureView(titleView)[1]
                + ScreenUnits.dpToPx(context, firstPicTop + firstPicBottom + titleTop + titleBottom)
                + measureView(brandTextView)[1] / 4;
        setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));
    }

    @Override
    public void bindData(Object styleXMLNode) {
        super.bindData(styleXMLNode);

        // Params are rebuilt after the base binding so the title width and style reflect the bound
        // data before the height is measured again.
        titleView.setLayoutParams(textLayoutParams());

        mediaView.setLayoutParams(imageLayoutParams());
        applyBackground(mediaView);

        super.updateBrandText();

        // 设置位置：全layout总位置
        updateHeight();
    }

    @Override
    public void initialize() {
        // Without ad data no views are created, and every margin keeps its prior value.
        if (adData == null) {
            return;
        }

        // 标题
        titleView = new TextView(context);
        titleView.setId(10001);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(defaultTitleColor);
        titleView.setText(adData.getTitle());

        // 图片View
        mediaView = new AdMediaView(context);
        setupMediaView(mediaView, 10007);

        // 标题位置
        titleLeft = 10;
        titleRight = 10;
        titleTop = 10;
        // The title has no bottom margin, so the picture's 10 dp top margin is the only space
        // between them.
        titleBottom = 0;
        titleFontSize = 14;

        // 图片位置
        firstPicTop = 10;
        firstPicBottom = 15;
        firstPicLeft = 10;
        firstPicRight = 10;

    }

    @Override
    public void layoutViews() {
        super.layoutViews();

        containerWidth = ScreenUnits.getScreenWidth(context);

        addView(titleView, textLayoutParams());

        firstPicWidth = containerWidth - ScreenUnits.dpToPx(context, firstPicLeft + firstPicRight);
        // 未给出图片尺寸时按 16:9 计算
        int[] aspect = mainPicAspect();
        // For example, 1020 wide at 16:9 gives 9 * 1020 / 16 = 573 (truncated).
        firstPicHeight = aspect[1] * firstPicWidth / aspect[0];

        addView(mediaView, imageLayoutParams());

        // 设置位置：全layout总位置
        updateHeight();
    }
}
