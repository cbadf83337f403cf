/*
 * Adds two more pictures, taken from the ad's multi-picture list, to the title, main picture and
 * icon of BaseAdLayout. Each override runs the base step and then extends it. buildViews creates
 * the extra views inside the base constructor, and bindData copies their style fields in and out
 * around the base copy. renderMedia sets their backgrounds after the main picture's.
 */
package com.fenlatra.widget.triplelayout;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.mobads.container.wrapper.AdWrapper;
import com.fenlatra.widget.adlayout.BaseAdLayout;

import java.util.List;

/**
 * BaseAdLayout with a second (id 10003) and third (10004) picture from the ad's multi-picture
 * list, whose first entry is the main picture. The fields have no initializers: the base
 * constructor runs buildViews before they would run.
 */
public class BaseTripleLayout extends BaseAdLayout {

    /**
     * Assigned by buildViews during the base constructor, so they already exist when this class's
     * constructor body runs.
     */
    public ImageView secondImageView, thirdImageView;
    public int secondImageWidth, secondImageHeight, secondTop, secondBottom, secondLeft, secondRight;
    public int thirdImageWidth, thirdImageHeight, thirdTop, thirdBottom, thirdLeft, thirdRight;

    public BaseTripleLayout(Context context, AdWrapper adWrapper) {
        super(context, adWrapper);
    }

    @Override
    public void buildViews() {
        super.buildViews();
        List<String> urls = adData.getMultiPicUrls();
        secondImageView = new ImageView(context);
        // A null list or a missing index passes a null url; e.g. a two-entry list gives the second
        // view urls.get(1) and the third null.
        loadImageView(secondImageView, 10003, urls != null && urls.size() > 1 ? urls.get(1) : null);
        thirdImageView = new ImageView(context);
        loadImageView(thirdImageView, 10004, urls != null && urls.size() > 2 ? urls.get(2) : null);
    }

    /**
     * Carries the style's two- and three-picture fields over to the second and third ones.
     */
    @Override
    public void bindData(Object styleXMLNode) {
        twoPicWidth = secondImageWidth; twoPicHeight = secondImageHeight; twoPicTop = secondTop;
        twoPicBottom = secondBottom; twoPicLeft = secondLeft; twoPicRight = secondRight;
        threePicWidth = thirdImageWidth; threePicHeight = thirdImageHeight; threePicTop = thirdTop;
        threePicBottom = thirdBottom; threePicLeft = thirdLeft; threePicRight = thirdRight;

        // The base bindData wraps the style reader the same way for the title and main picture, so
        // after this call the style's values for all three pictures are in this class's fields.
        super.bindData(styleXMLNode);

        secondImageWidth = twoPicWidth; secondImageHeight = twoPicHeight; secondTop = twoPicTop;
        secondBottom = twoPicBottom; secondLeft = twoPicLeft; secondRight = twoPicRight;
        thirdImageWidth = threePicWidth; thirdImageHeight = threePicHeight; thirdTop = threePicTop;
        thirdBottom = threePicBottom; thirdLeft = threePicLeft; thirdRight = threePicRight;
    }

    @Override
    protected void renderMedia() {
        super.renderMedia();
        applyBackground(secondImageView);
        applyBackground(thirdImageView);
    }
}
