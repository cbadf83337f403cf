/*
 * Holds the layout and style values of an ad template as public fields and builds the child views
 * that every template shares: a logo pair in the bottom-right corner and a brand text line along
 * the bottom. bindData fills the fields from a style object through StyleConfigReader. A value is
 * replaced only when the reader returns zero or more, so a failed read (-1) keeps the current
 * default. Subclasses build their own views in initialize and place them in layoutViews, using
 * helpers such as loadImageView, setupMediaView, applyBackground and applyTitleStyle. addBrandText
 * must run before layoutBrandText, updateBrandText or their AfterIcon variants, since all of them
 * use brandTextView, and containerWidth must be set before any of them runs.
 */
package com.fenlatra.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.baidu.mobads.container.s.a.ImageLoader;
import com.baidu.mobads.container.util.AdLogger;
import com.baidu.mobads.container.s.ScreenUnits;
import com.fenlatra.widget.stacked.AdMediaView;

public class AdTemplateView extends RelativeLayout {

    // 颜色常量
    public static final int BG_COLOR = Color.parseColor("#F4F5F6");
    /**
     * TEXT_COLOR is the starting value of titleColor and defaultTitleColor and the fallback passed
     * to getTitleFontColor. LINE_COLOR plays the same part for the brand font colour.
     */
    public static final int TEXT_COLOR = Color.parseColor("#666666");
    public static final int LINE_COLOR = Color.parseColor("#C4C4C4");

    // 比例
    public double ratioLarge = 4;
    public double ratioMedium = 1.5;
    public double ratioSmall = 1.4;
    public double ratioTwoPic = 1.43;
    public double ratioSquare = 2;

    // Context和数据
    protected Context context;
    /**
     * Supplies the brand name and the main picture size, and setupMediaView passes it to each
     * media view.
     */
    protected AdWrapper adData;
    /**
     * A new reader is created on each bindData call with a non-null node; otherwise the field
     * stays as it was, which may be null.
     */
    public StyleConfigReader styleReader;

    // 尺寸参数
    public int containerWidth;
    /**
     * containerWidth, in pixels, is the base from which every brand layout method subtracts the
     * two brand margins.
     */
    public int containerHeight;

    /**
     * Stored in the units the style reports, with no dpToPx conversion; each is zero until a style
     * supplies it.
     */
    public int iconWidth, iconHeight, iconTop, iconBottom, iconLeft, iconRight;
    public int titleWidth;
    /**
     * titleColor starts at TEXT_COLOR; applyTitleStyle calls setTextColor only when it differs
     * from defaultTitleColor.
     */
    public int titleLeft, titleRight, titleTop, titleBottom, titleFontSize, titleColor = TEXT_COLOR;
    public Typeface titleTypeface;
    /**
     * After bindData, width and height hold pixels, while the four margins keep the style's raw
     * numbers; the same holds for the two-picture and three-picture rows below.
     */
    public int firstPicWidth, firstPicHeight, firstPicTop, firstPicBottom, firstPicLeft, firstPicRight;
    public int twoPicWidth, twoPicHeight, twoPicTop, twoPicBottom, twoPicLeft, twoPicRight;
    public int threePicWidth, threePicHeight, threePicTop, threePicBottom, threePicLeft, threePicRight;

    // 图片背景
    public int imageBackgroundColor = BG_COLOR;
    /**
     * When non-null, this drawable takes priority over imageBackgroundColor in applyBackground.
     */
    public Drawable imageBackground;
    public int defaultTitleColor = TEXT_COLOR;

    // 品牌相关
    public int brandFontColor = LINE_COLOR, brandFontSize = 11, brandLeft = 10, brandBottom, brandTextWidth;
    /**
     * brandLeft starts at 10 and brandFontSize at 11 (sp). brandLeft and brandBottom are turned
     * into pixels with dpToPx each time the brand text is placed.
     */
    public int defaultBrandFontColor = LINE_COLOR;
    /**
     * When null, addBrandText leaves the TextView's default typeface.
     */
    public Typeface brandTypeface;

    // Logo相关
    public int logoMarginRight;

    // 视图属性
    public ImageView twoPicView;

    /**
     * These view fields start null; addLogo, addBrandText or subclass code creates them.
     */
    public ImageView firstPicView;

    public ImageView threePicView;

    public AdMediaView mediaView;
    public ImageView iconView;
    public ImageView logoView;

    public ImageView logoBgView;
    public TextView titleView;

    public TextView brandTextView;

    // 回调
    public void onAdShow() {
    }

    /**
     * Like onAdShow, this does nothing here and is there for subclasses to override.
     */
    public void onAdClick() {
    }

    public void onAdClose() {
    }

    // Subclasses create their views and defaults here, then add and size them in layoutViews.
    public void initialize() {
    }

    public void layoutViews() {
    }

    /**
     * adData must be non-null before addBrandText, which reads adData.getBrandName().
     */
    public AdTemplateView(Context context, AdWrapper adData) {
        // Only stores the references; no child view is created until initialize or one of the add
        // methods runs.
        super(context);
        this.context = context;
        this.adData = adData;
    }

    // 添加logo
    public void addLogo() {
        // The logo is 25 by 13 dp, pinned to the bottom-right corner, with logoMarginRight dp as
        // its right margin.
        logoView = new ImageView(context);
        // The fixed id 10005 is what the LEFT_OF rule for logoBgView names. It must stay distinct
        // from 10006, from 10008 for the brand text and from the 10002 anchor that the AfterIcon
        // brand methods use.
        logoView.setId(10005);
        ImageLoader.getInstance().load(
                "https://static.example/cpro/logo/sdk/mob-adIcon_2x.png",
                logoView);
        LayoutParams logoViewRelativeLayoutParam = new LayoutParams(ScreenUnits.dpToPx(
                context, 25), ScreenUnits.dpToPx(context, 13));
        logoViewRelativeLayoutParam.addRule(ALIGN_PARENT_RIGHT);
        logoViewRelativeLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        logoViewRelativeLayoutParam.setMargins(0, 0,
                ScreenUnits.dpToPx(context, this.logoMarginRight), 0);

        // logoView is added as a sibling, so the LEFT_OF rule for the background below can resolve
        // its id.
        addView(logoView, logoViewRelativeLayoutParam);

        logoBgView = new ImageView(context);
        logoBgView.setId(10006);
        // FIT_XY stretches the background image to fill its 13 by 13 dp box.
        logoBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().load(
                "https://static.example/cpro/logo/sdk/new-bg-logo.png",
                logoBgView);
        LayoutParams logoBgViewRelativeLayoutParam = new LayoutParams(
                ScreenUnits.dpToPx(context, 13), ScreenUnits.dpToPx(context, 13));
        logoBgViewRelativeLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        // Both views sit on the bottom edge, so the pair forms one strip 25 + 13 = 38 dp wide,
        // ending logoMarginRight dp from the right.
        logoBgViewRelativeLayoutParam.addRule(LEFT_OF, logoView.getId());
        addView(logoBgView, logoBgViewRelativeLayoutParam);
    }

    /**
     * A null view is skipped. BG_COLOR shows behind the image, and FIT_XY stretches the image to
     * the view's bounds.
     */
    protected void loadImageView(ImageView imageView, int id, String url) {
        if (imageView != null) {
            imageView.setId(id);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(BG_COLOR);
            ImageLoader.getInstance().load(url, imageView);
        }
    }

    /**
     * 设置媒体视图
     */
    protected void setupMediaView(AdMediaView mediaView, int id) {
        // A null view is skipped; otherwise it gets the id and background and is given adData.
        if (mediaView != null) {
            mediaView.setId(id);
            mediaView.setBackgroundColor(BG_COLOR);
            mediaView.setAdData(adData);
        }
    }

    /**
     * A null node leaves every field and styleReader unchanged. A reported 0 is accepted, and only
     * a negative result, such as the -1 from a failed read, keeps the old value.
     */
    public void bindData(Object styleXMLNode) {
        if (styleXMLNode != null) {
            styleReader = new StyleConfigReader(styleXMLNode);
            // icon 参数
            if (styleReader.getIconWidthDp() >= 0)
                this.iconWidth = styleReader.getIconWidthDp();
            if (styleReader.getIconHeightDp() >= 0)
                this.iconHeight = styleReader.getIconHeightDp();
            if (styleReader.getIconTopDp() >= 0)
                this.iconTop = styleReader.getIconTopDp();
            if (styleReader.getIconBottomDp() >= 0)
                this.iconBottom = styleReader.getIconBottomDp();
            if (styleReader.getIconLeftDp() >= 0)
                this.iconLeft = styleReader.getIconLeftDp();
            if (styleReader.getIconRightDp() >= 0)
                this.iconRight = styleReader.getIconRightDp();

            // 标题参数
            if (styleReader.getTitleLeftDp() >= 0)
                this.titleLeft = styleReader.getTitleLeftDp();
            if (styleReader.getTitleRightDp() >= 0)
                this.titleRight = styleReader.getTitleRightDp();
            if (styleReader.getTitleTopDp() >= 0)
                this.titleTop = styleReader.getTitleTopDp();
            if (styleReader.getTitleBottomDp() >= 0)
                this.titleBottom = styleReader.getTitleBottomDp();
            if (styleReader.getTitleFontSizeSp() >= 0)
                this.titleFontSize = styleReader.getTitleFontSizeSp();

            // Colours use the getters that take a default, so a failed read gives TEXT_COLOR
            // rather than -1. Colour ints are stored with no range check, since opaque colours are
            // negative ints.
            this.titleColor = styleReader.getTitleFontColor(TEXT_COLOR);
            // Replaced on every call, so a null result clears a typeface set by an earlier
            // bindData.
            this.titleTypeface = styleReader.getTitleFontTypeFace();

            // 单图参数
            if (styleReader.getFirstPicWidthDp() >= 0)
                this.firstPicWidth = ScreenUnits.dpToPx(context, styleReader.getFirstPicWidthDp());
            // Picture widths and heights go through dpToPx before storing. Margins and the icon,
            // title and brand values are stored as read.
            if (styleReader.getFirstPicHeightDp() >= 0)
                this.firstPicHeight = ScreenUnits.dpToPx(context, styleReader.getFirstPicHeightDp());
            if (styleReader.getFirstPicTopDp() >= 0)
                this.firstPicTop = styleReader.getFirstPicTopDp();
            if (styleReader.getFirstPicBottomDp() >= 0)
                this.firstPicBottom = styleReader.getFirstPicBottomDp();
            if (styleReader.getFirstPicLeftDp() >= 0)
                this.firstPicLeft = styleReader.getFirstPicLeftDp();
            if (styleReader.getFirstPicRightDp() >= 0)
                this.firstPicRight = styleReader.getFirstPicRightDp();

            // 双图参数
            if (styleReader.getTwoPicWidthDp() >= 0)
                this.twoPicWidth = ScreenUnits.dpToPx(context, styleReader.getTwoPicWidthDp());
            if (styleReader.getTwoPicHeightDp() >= 0)
                this.twoPicHeight = ScreenUnits.dpToPx(context, styleReader.getTwoPicHeightDp());
            if (styleReader.getTwoPicTopDp() >= 0)
                this.twoPicTop = styleReader.getTwoPicTopDp();
            if (styleReader.getTwoPicBottomDp() >= 0)
                this.twoPicBottom = styleReader.getTwoPicBottomDp();
            if (styleReader.getTwoPicLeftDp() >= 0)
                this.twoPicLeft = styleReader.getTwoPicLeftDp();
            if (styleReader.getTwoPicRightDp() >= 0)
                this.twoPicRight = styleReader.getTwoPicRightDp();

            // 三图参数
            if (styleReader.getThreePicWidthDp() >= 0)
                this.threePicWidth = ScreenUnits.dpToPx(context, styleReader.getThreePicWidthDp());
            if (styleReader.getThreePicHeightDp() >= 0)
                this.threePicHeight = ScreenUnits.dpToPx(context, styleReader.getThreePicHeightDp());
            if (styleReader.getThreePicTopDp() >= 0)
                this.threePicTop = styleReader.getThreePicTopDp();
            if (styleReader.getThreePicBottomDp() >= 0)
                this.threePicBottom = styleReader.getThreePicBottomDp();
            if (styleReader.getThreePicLeftDp() >= 0)
                this.threePicLeft = styleReader.getThreePicLeftDp();
            if (styleReader.getThreePicRightDp() >= 0)
                this.threePicRight = styleReader.getThreePicRightDp();

            // 图片背景
            this.imageBackgroundColor = styleReader.getImageBackgroundColor(BG_COLOR);
            // Null when the style has no drawable or the call fails; either way it replaces any
            // earlier drawable.
            this.imageBackground = styleReader.getImageBackground();

            // 品牌相关
            this.brandFontColor = styleReader.getBrandFontColor(LINE_COLOR);
            this.brandTypeface = styleReader.getBrandFontTypeFace();
            if (styleReader.getBrandLeftDp() >= 0)
                this.brandLeft = styleReader.getBrandLeftDp();
            if (styleReader.getBrandBottomDp() >= 0)
                this.brandBottom = styleReader.getBrandBottomDp();
            // When the read fails, brandFontSize keeps its current value, 11 sp unless changed.
            if (styleReader.getBrandFontSizeSp() >= 0)
                this.brandFontSize = styleReader.getBrandFontSizeSp();
        }
    }

    /**
     * 测量View并返回宽高
     *
     * @return int[0] = width, int[1] = height
     */
    public int[] measureView(View view) {
        // A view with no layout params is given MATCH_PARENT width and WRAP_CONTENT height, and
        // keeps them after this call.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0. A fixed lp.width therefore becomes an
        // EXACTLY spec, and MATCH_PARENT or WRAP_CONTENT measures at the view's natural width.
        int childWidthSpec = getChildMeasureSpec(0, 0, lp.width);

        int childHeightSpec;
        // Only a positive height is forced. 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) all measure
        // without a bound and give the natural height, e.g. one line of brand text.
        if (lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
        // Returns the measured pixels; the layout params are left as they were, apart from the
        // default set above.
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * The main picture's width and height as the ad gives them, or 16 and 9 when the ad gives no
     * size (either is 0).
     */
    protected int[] mainPicAspect() {
        // A 0 on either side gives 16:9, e.g. 640 by 0 returns {16, 9}; sizes where both sides are
        // non-zero, negatives included, are returned as given.
        int width = adData.getMainPicWidth();
        int height = adData.getMainPicHeight();
        // 未给出图片尺寸时按 16:9 计算
        return width == 0 || height == 0 ? new int[]{16, 9} : new int[]{width, height};
    }

    // 创建品牌文字
    public void addBrandText() {
        // Creates and styles the view but does not add it to the layout; layoutBrandText or
        // layoutBrandTextAfterIcon adds it. It should run after bindData, so the brand fields hold
        // the style's values.
        brandTextView = new TextView(context);
        // The id 10008 lets other children position themselves against the brand text.
        brandTextView.setId(10008);
        // One line, cut with an ellipsis at the end, so a long brand name cannot grow taller than
        // the measured line height.
        brandTextView.setMaxLines(1);
        brandTextView.setEllipsize(TextUtils.TruncateAt.END);
        brandTextView.setTextColor(brandFontColor);
        brandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, brandFontSize);

        // A null typeface leaves the TextView's default in place.
        if (brandTypeface != null) {
            brandTextView.setTypeface(brandTypeface);
        }

        // A null or empty adData.getBrandName() falls back to the fixed text below.
        if (adData.getBrandName() != null && adData.getBrandName().length() != 0) {
            brandTextView.setText(adData.getBrandName());
        } else {
            brandTextView.setText("\u667a\u80fd\u4f18\u9009");
        }
    }

    /**
     * 应用背景
     */
    @android.annotation.SuppressLint("NewApi")
    protected void applyBackground(View view) {
        // A null view is skipped. A drawable wins; otherwise the colour is set only when it
        // differs from BG_COLOR, so a BG_COLOR value leaves the view's current background
        // untouched.
        if (view != null) {
            if (imageBackground != null) {
                // setBackground exists from API 16 (JELLY_BEAN); earlier versions use
                // setBackgroundDrawable, which the lint suppression allows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(imageBackground);
                } else {
                    view.setBackgroundDrawable(imageBackground);
                }
            } else if (imageBackgroundColor != BG_COLOR) {
                view.setBackgroundColor(imageBackgroundColor);
            }
        }
    }

    /**
     * Adds brandTextView at the bottom-left, brandLeft dp in from the left and brandBottom dp up
     * from the bottom, with its height fixed to the measured single-line height. addBrandText must
     * run first, and the view can be added only once, since a view with a parent cannot be added
     * again.
     */
    public void layoutBrandText() {
        // setText完后，需要重新测量,因为文字长度不确定
        brandTextWidth = containerWidth - ScreenUnits.dpToPx(context, brandLeft + brandLeft);
        // brandTextWidth is containerWidth less ScreenUnits.dpToPx(context, 2 * brandLeft). With the default
        // brandLeft of 10 that is ScreenUnits.dpToPx(context, 20). A result of -1 or -2 would be read as
        // MATCH_PARENT or WRAP_CONTENT.
        int[] wh = measureView(brandTextView);
        // 文字往下靠
        LayoutParams titleParams = new LayoutParams(brandTextWidth, wh[1]);
        // The two rules keep the text on the parent's left and bottom edges, whatever the other
        // children are.
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        // The margins are given in dp and converted here, so the stored fields remain in dp.
        titleParams.setMargins(ScreenUnits.dpToPx(context, brandLeft), 0, 0, ScreenUnits.dpToPx(context,
                brandBottom));
        addView(brandTextView, titleParams);
    }

    /**
     * 更新品牌文字的样式信息
     */
    public void updateBrandText() {
        // Reapplies the current style fields to a brandTextView that is already added and rebuilds
        // its params. Unlike layoutBrandText, it uses WRAP_CONTENT height and does not measure.
        brandTextView.setTextColor(brandFontColor);
        brandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, brandFontSize);
        // Unlike addBrandText, a null brandTypeface is passed through here unchecked.
        brandTextView.setTypeface(brandTypeface);

        brandTextWidth = containerWidth - ScreenUnits.dpToPx(context, brandLeft + brandLeft);
        LayoutParams titleParams = new LayoutParams(brandTextWidth,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        titleParams.setMargins(ScreenUnits.dpToPx(context, brandLeft), 0, 0, ScreenUnits.dpToPx(context,
                brandBottom));
        // Replacing the params makes the view request a new layout with the new width and margins.
        brandTextView.setLayoutParams(titleParams);
    }

    /**
     * Same as layoutBrandText, except the text is placed right of the sibling with id 10002, so
     * brandLeft becomes the gap after that view. That sibling must be among this layout's children
     * for RIGHT_OF to place the text.
     */
    public void layoutBrandTextAfterIcon() {
        // setText完后，需要重新测量,因为文字长度不确定
        brandTextWidth = containerWidth - ScreenUnits.dpToPx(context, brandLeft + brandLeft);
        int[] wh = measureView(brandTextView);
        // 文字往下靠
        LayoutParams titleParams = new LayoutParams(brandTextWidth, wh[1]);
        titleParams.addRule(RIGHT_OF, 10002);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        titleParams.setMargins(ScreenUnits.dpToPx(context, brandLeft), 0, 0, ScreenUnits.dpToPx(context,
                brandBottom));
        addView(brandTextView, titleParams);
    }

    /**
     * 更新品牌文字的样式信息
     */
    public void updateBrandTextAfterIcon() {
        // 品牌
        brandTextView.setTextColor(brandFontColor);
        brandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, brandFontSize);
        brandTextView.setTypeface(brandTypeface);
        // Uses the same formula as the other brand methods, from the current containerWidth and
        // brandLeft.
        brandTextWidth = containerWidth - ScreenUnits.dpToPx(context, brandLeft + brandLeft);
        LayoutParams titleParams = new LayoutParams(brandTextWidth,
                LayoutParams.WRAP_CONTENT);
        // Keeps the RIGHT_OF 10002 anchor, so this pairs with layoutBrandTextAfterIcon, not
        // layoutBrandText.
        titleParams.addRule(RIGHT_OF, 10002);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.setMargins(ScreenUnits.dpToPx(context, brandLeft), 0, 0, ScreenUnits.dpToPx(context,
                brandBottom));
        brandTextView.setLayoutParams(titleParams);
    }

    /**
     * 应用标题样式
     */
    protected void applyTitleStyle() {
        // titleView must already be created by a subclass. Any error, including a null titleView,
        // is caught and logged, and the remaining style steps are skipped.
        try {
            // Applied even when titleFontSize is 0, the value it keeps when no style supplied a
            // size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            // When the style returns TEXT_COLOR, defaultTitleColor matches (unless changed), so
            // the view keeps its existing colour.
            if (titleColor != defaultTitleColor) {
                titleView.setTextColor(titleColor);
            }
            if (titleTypeface != null) {
                titleView.setTypeface(titleTypeface);
            }
        } catch (Throwable t) {
            AdLogger.getInstance().d(t);
        }
    }
}
