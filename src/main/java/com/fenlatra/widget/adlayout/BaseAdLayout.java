/*
 * Builds an ad view from the ad data's title, main picture and icon. The constructor fixes the
 * order: mark the ad shown, let the subclass set margins, add the brand text, create and size the
 * views, then set the container width and logo inset, add the logo and place the brand text.
 * bindData keeps this family's text and image fields in step with the template's title and
 * first-picture fields around the style reader. registerClick reports a click before handing the
 * view to the ad data.
 */
package com.fenlatra.widget.adlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.container.s.ScreenUnits;
import com.baidu.mobads.container.wrapper.AdWrapper;
import com.fenlatra.widget.AdTemplateView;

/**
 * The template under the names the adlayout and triplelayout families use: textView is the title
 * (id 10001), imageView the picture (10002), iconView the icon (10000). Subclasses set margins in
 * applyDefaults and size and add the views in buildViews, after super.buildViews().
 */
public class BaseAdLayout extends AdTemplateView {

    public TextView textView;
    public ImageView imageView;
    public int screenWidth, textWidth, totalHeight, contentRightMargin, titleTextSize;
    public int textLeft, textRight, textTop, textBottom;
    public int imageWidth, imageHeight, imageTop, imageBottom, imageLeft, imageRight;

    public BaseAdLayout(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);

        onAdShow();

        // Runs before buildViews so the margins are in the fields when the views are sized;
        // subclass field initializers have not run yet here, so an override must set the values
        // itself rather than rely on declarations.
        applyDefaults();

        addBrandText();

        buildViews();

        // The subclass's picture params leave the logo's right inset in contentRightMargin.
        containerWidth = screenWidth;
        logoMarginRight = contentRightMargin;
        addLogo();

        layoutBrandText();
    }

    /**
     * Hook for subclasses; empty here, so every margin field stays 0 unless an override sets it.
     */
    public void applyDefaults() {
    }

    /**
     * Subclasses call this first and then size and add the views; titleView is pointed at textView
     * so the template's title handling works on the same view.
     */
    public void buildViews() {
        iconView = new ImageView(context);
        loadImageView(iconView, 10000, adData.getIconUrl());

        textView = new TextView(context);
        textView.setId(10001);
        textView.setTextColor(defaultTitleColor);
        textView.setText(adData.getTitle());
        titleView = textView;

        imageView = new ImageView(context);
        loadImageView(imageView, 10002, adData.getImageUrl());

        // Stands in for the logo, of the same size, until addLogo adds the real one after the
        // subclass has measured the height.
        logoView = new ImageView(context);
        logoView.setLayoutParams(new LayoutParams(ScreenUnits.dpToPx(context, 25), ScreenUnits.dpToPx(context, 13)));
    }

    /**
     * The style reader fills the title and first-picture fields; this carries them over to the
     * text and image fields these layouts read.
     */
    @Override
    public void bindData(Object styleXMLNode) {
        // Seeds the template fields with the layout's values before the style reader runs, so a
        // field the style does not set comes back unchanged.
        titleLeft = textLeft; titleRight = textRight; titleTop = textTop; titleBottom = textBottom;
        titleFontSize = titleTextSize;
        firstPicWidth = imageWidth; firstPicHeight = imageHeight; firstPicTop = imageTop;
        firstPicBottom = imageBottom; firstPicLeft = imageLeft; firstPicRight = imageRight;

        super.bindData(styleXMLNode);

        // Copies the style's result back; e.g. a style that sets titleLeft to 12 leaves textLeft
        // at 12.
        textLeft = titleLeft; textRight = titleRight; textTop = titleTop; textBottom = titleBottom;
        titleTextSize = titleFontSize;
        imageWidth = firstPicWidth; imageHeight = firstPicHeight; imageTop = firstPicTop;
        imageBottom = firstPicBottom; imageLeft = firstPicLeft; imageRight = firstPicRight;
        updateBrandText();
    }

    /**
     * Copies titleTextSize into titleFontSize before applyTitleStyle, so a size changed on this
     * layout after bindData reaches the template field.
     */
    protected void prepareText() {
        titleFontSize = titleTextSize;
        applyTitleStyle();
    }

    /**
     * A tap on the view reaches the ad object's handleClick.
     */
    protected void registerClick(View view) {
        view.setOnClickListener(v -> {
            onAdClick();
            adData.performClick(v);
        });
    }

    protected void renderMedia() {
        // Only the main picture here; BaseTripleLayout adds the backgrounds of its second and
        // third pictures.
        applyBackground(imageView);
    }
}
