/*
 * A child's pixel sizes are computed once, when its PercentLayoutParams are built from the
 * container's size and a rules map. Nothing is recomputed if the layout later changes size.
 * addView then copies the computed text size onto TextView children before the normal LinearLayout
 * handling.
 */
package com.baidu.mobads.container.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/** A LinearLayout whose children are sized by PercentLayoutParams; a text child takes its text size. */
public class PercentLayout extends LinearLayout {
    public PercentLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only a positive size is applied, so a text child with no textSize rule keeps its own
        // size. The value is already in pixels, hence COMPLEX_UNIT_PX.
        if (child instanceof TextView && params instanceof PercentLayoutParams
                && ((PercentLayoutParams) params).textSize > 0) {
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((PercentLayoutParams) params).textSize);
        }
        super.addView(child, index, params);
    }

    /**
     * Pixel sizes from percentages: "n%" of the container's width (width, side margins) or height
     * (height, top margin, text size), "n%sw" of the screen width. An absent width or height wraps
     * the content.
     */
    public static class PercentLayoutParams extends LinearLayout.LayoutParams {
        public float textSize;

        public PercentLayoutParams(int containerWidth, int containerHeight, Map<LayoutPercentAttr, String> rules) {
            // The super call only sets defaults; every size field is overwritten just below.
            super(WRAP_CONTENT, WRAP_CONTENT);
            width = (int) size(rules.get(LayoutPercentAttr.layout_widthPercent), containerWidth, WRAP_CONTENT);
            height = (int) size(rules.get(LayoutPercentAttr.layout_heightPercent), containerHeight, WRAP_CONTENT);
            topMargin = (int) size(rules.get(LayoutPercentAttr.layout_marginTopPercent), containerHeight, 0);
            leftMargin = (int) size(rules.get(LayoutPercentAttr.layout_marginLeftPercent), containerWidth, 0);
            rightMargin = (int) size(rules.get(LayoutPercentAttr.layout_marginRightPercent), containerWidth, 0);
            // Text size is a share of the container height: "5%" in a container 400px tall gives
            // 20px.
            textSize = size(rules.get(LayoutPercentAttr.layout_textSizePercent), containerHeight, 0);
        }

        static float size(String value, int whole, int absent) {
            if (value == null) {
                return absent;
            }
            if (value.endsWith("%sw")) {
                // A "%sw" value ignores the container argument and uses the system display's width
                // instead.
                whole = Resources.getSystem().getDisplayMetrics().widthPixels;
                // Strips "sw" so the value ends in "%" like the plain form: "76%sw" becomes "76%".
                // On a screen 1080px wide that gives 820.8, which the caller's int cast makes 820.
                value = value.substring(0, value.length() - 2);
            }
            // The last character is dropped unchecked as the percent sign: "12%" of 500 gives 60.
            return Float.parseFloat(value.substring(0, value.length() - 1)) * whole / 100;
        }
    }
}
