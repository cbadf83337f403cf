/*
 * A white, centered "×" on a translucent black background. It sets no size and no click behavior,
 * leaving both to its parent.
 */
package com.baidu.mobads.container.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The small "×" close control over an ad; its owner sets what a tap does. */
public class CloseButtonView extends TextView {
    public CloseButtonView(Context context) {
        super(context);
        setText("×");
        setTextSize(16);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x66000000);
        setGravity(Gravity.CENTER);
    }
}
