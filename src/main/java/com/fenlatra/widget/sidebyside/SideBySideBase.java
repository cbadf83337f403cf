/*
 * Lays out a title beside the ad's main picture. The constructor marks the ad shown, creates both
 * views in initialize, adds the brand text, lets the subclass place the views in layoutViews, adds
 * the logo and finally places the brand text according to where the title ended up. layoutViews
 * must give the title its layout params, since the last step casts and reads them.
 */
package com.fenlatra.widget.sidebyside;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.fenlatra.widget.AdTemplateView;

/**
 * Picture and title side by side. Subclasses set the margins in initialize (after super) and add
 * the picture (firstPicView, id 10002) and the title (id 10001) in layoutViews.
 */
public class SideBySideBase extends AdTemplateView {

    public SideBySideBase(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);

        onAdShow();

        initialize();

        addBrandText();

        layoutViews();

        addLogo();

        // The brand text goes after the picture when the title sits right of it, as bindData does.
        if (((LayoutParams) titleView.getLayoutParams()).getRule(RIGHT_OF) == 10002) {
            layoutBrandTextAfterIcon();
        } else {
            layoutBrandText();
        }
    }

    @Override
    public void initialize() {
        titleView = new TextView(context);
        titleView.setId(10001);
        titleView.setTextColor(defaultTitleColor);
        titleView.setText(adData.getTitle());

        firstPicView = new ImageView(context);
        loadImageView(firstPicView, 10002, adData.getImageUrl());
    }
}
