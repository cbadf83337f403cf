/*
 * Builds a label whose own layout params pin it to another view's bottom-left corner. The rules
 * work only inside the RelativeLayout that holds that anchor.
 */
package com.baidu.mobads.container.widget;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.container.components.click.AdClickHandler;
import com.baidu.mobads.interfaces.IXAdContainerContext;

/** Tells what a tap does for the ad's action type, at the bottom left of the anchor view. */
public class ActionTipView extends TextView {
    public ActionTipView(IXAdContainerContext cxt, int actionType, int anchorViewId) {
        super(cxt.getActivity());
        // Only the download action type gets the download wording; every other type falls to the
        // details text.
        setText(actionType == AdClickHandler.ACTION_DOWNLOAD ? "点击下载应用" : "点击查看详情");
        // The one-argument setTextSize is in sp, so the size scales with the user's font setting.
        setTextSize(12);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorViewId);
        params.addRule(RelativeLayout.ALIGN_LEFT, anchorViewId);
        setLayoutParams(params);
    }
}
