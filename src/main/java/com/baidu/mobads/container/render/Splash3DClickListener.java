/*
 * Turns a view tap into a click by handing an AdClickHandler the container together with its ad
 * instance info.
 */
package com.baidu.mobads.container.render;

import android.view.View;

import com.baidu.mobads.container.components.click.AdClickHandler;

/** A tap on the 3D splash's media or background is a click by the user. */
class Splash3DClickListener implements View.OnClickListener {
    private final Splash3DContainer container;

    Splash3DClickListener(Splash3DContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The ad info is read at tap time, so it reflects the container context's current ad. A
        // new handler is made for each tap.
        new AdClickHandler().handle(container, container.mAdContainerCxt.getAdInstanceInfo(), true, false);
    }
}
