/*
 * Tests PercentLayoutParams for a 400x800 container: percents measure against the container, or
 * against the screen width with sw.
 */
package com.baidu.mobads.container.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PercentLayoutTest {
    @Test
    public void percentsOfContainerOrScreenWidthAndTextSize() {
        Map<LayoutPercentAttr, String> rules = new HashMap<LayoutPercentAttr, String>();
        rules.put(LayoutPercentAttr.layout_widthPercent, "50%sw");
        rules.put(LayoutPercentAttr.layout_marginTopPercent, "10%");
        rules.put(LayoutPercentAttr.layout_marginLeftPercent, "12.5%");
        rules.put(LayoutPercentAttr.layout_textSizePercent, "4%");
        PercentLayout.PercentLayoutParams params = new PercentLayout.PercentLayoutParams(400, 800, rules);
        // 50%sw is half the screen width; with no height rule the height stays -2, wrap content.
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels / 2, params.width);
        assertEquals(-2, params.height);
        // A 10% top margin is 80, a tenth of the 800 height. A 12.5% left margin is 50, an eighth
        // of the 400 width. Unset margins stay 0.
        assertEquals(80, params.topMargin);
        assertEquals(50, params.leftMargin);
        assertEquals(0, params.rightMargin);

        TextView text = new TextView(RuntimeEnvironment.getApplication());
        new PercentLayout(RuntimeEnvironment.getApplication()).addView(text, params);
        // A 4% text size is 32 px, measured against the 800 height and applied when the view is
        // added.
        assertEquals(32f, text.getTextSize(), 0.01f);
    }
}
