/*
 * Each tap builds a new AdClickHandler and passes the ad info read from the container context at
 * that moment, with byUser true and lpFlag false. The click then follows AdClickHandler's
 * deep-link and landing-page path.
 */
package com.baidu.mobads.container.image;

import android.view.View;

import com.baidu.mobads.container.components.click.AdClickHandler;

/** A tap on the static image is a click by the user. */
class ImageClickListener implements View.OnClickListener {
    private final StaticImageAdContainer container;

    ImageClickListener(StaticImageAdContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        new AdClickHandler().handle(container, container.mAdContainerCxt.getAdInstanceInfo(), true, false);
    }
}
