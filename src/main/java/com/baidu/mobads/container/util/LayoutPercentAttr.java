/*
 * The keys of the rules map that PercentLayoutParams reads; each key feeds one width, height,
 * margin or text-size field.
 */
package com.baidu.mobads.container.util;

/** The sizes a PercentLayoutParams takes as percentages ("12%" of the container, "76%sw" of the screen width). */
public enum LayoutPercentAttr {
    layout_widthPercent,
    layout_heightPercent,
    layout_marginTopPercent,
    layout_marginLeftPercent,
    layout_marginRightPercent,
    layout_textSizePercent
}
