/*
 * An ImageView that fills its whole bounds with the ad's main picture, which the shared
 * ImageLoader loads into it when setAdData is called.
 */
package com.fenlatra.widget.stacked;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.mobads.container.s.a.ImageLoader;
import com.baidu.mobads.container.wrapper.AdWrapper;

/**
 * The picture view of a template: shows the ad's main picture, stretched to the view's size.
 */
public class AdMediaView extends ImageView {

    public AdMediaView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setAdData(AdWrapper adData) {
        ImageLoader.getInstance().load(adData.getImageUrl(), this);
    }
}
