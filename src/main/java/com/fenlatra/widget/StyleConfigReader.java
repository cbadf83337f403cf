/*
 * Reads the layout and font settings of a style object by calling, through
 * Reflect.invokeInstanceAuto, the target method with the same name as each public getter. Four
 * private helpers cast the result to Integer, Typeface or Drawable, and turn any Throwable into a
 * logged fallback: -1 for plain ints, the caller's default for colours and null for objects. The
 * failure may be a missing method, a wrong result type, a null int result or an exception inside
 * the target. AdTemplateView.bindData depends on the -1, which its >= 0 checks filter out.
 */
package com.fenlatra.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.baidu.mobads.container.util.AdLogger;
import com.baidu.mobads.container.wrapper.Reflect;

/**
 * 样式配置读取器 - 封装反射调用逻辑
 * 通过反射调用样式对象的方法读取各项样式配置参数
 */
public class StyleConfigReader {

    /**
     * This is never reassigned. Every getter calls Reflect.invokeInstanceAuto on it afresh and nothing is cached, so
     * repeated calls reach the target each time.
     */
    private Object target;

    /**
     * No check is made on target here; each getter meets any problem with it at its own reflective
     * call.
     */
    public StyleConfigReader(Object target) {
        this.target = target;
    }

    /**
     * 通过反射调用方法获取int值
     */
    private int invokeInt(String methodName, Object... args) {
        try {
            // The cast and the unboxing are both inside the try, so a null or non-Integer result
            // also gives -1 instead of throwing.
            return (Integer) Reflect.invokeInstanceAuto(target, methodName, args);
        } catch (Throwable t) {
            AdLogger.getInstance().d(t);
            // -1 is the failure marker. A target that really returns a negative number cannot be
            // told apart from a failed call.
            return -1;
        }
    }

    /**
     * 通过反射调用方法获取int值，失败时返回默认值
     */
    private int invokeIntWithDefault(String methodName, int defaultValue, Object... args) {
        try {
            // Same as invokeInt, but the fallback is chosen by the caller, since any int can be a
            // valid colour.
            return (Integer) Reflect.invokeInstanceAuto(target, methodName, args);
        } catch (Throwable t) {
            AdLogger.getInstance().d(t);
            // e.g. getTitleFontColor(TEXT_COLOR) returns TEXT_COLOR when the target has no such
            // method.
            return defaultValue;
        }
    }

    /**
     * 通过反射调用方法获取Typeface对象
     */
    private Typeface invokeTypeface(String methodName, Object... args) {
        try {
            // A null result comes back as null; a result of any other type throws
            // ClassCastException, which is caught and also gives null.
            return (Typeface) Reflect.invokeInstanceAuto(target, methodName, args);
        } catch (Throwable t) {
            AdLogger.getInstance().d(t);
            return null;
        }
    }

    /**
     * 通过反射调用方法获取Drawable对象
     */
    private Drawable invokeDrawable(String methodName, Object... args) {
        try {
            // Same handling as invokeTypeface: a null result, a wrong type or a failed call all
            // give null.
            return (Drawable) Reflect.invokeInstanceAuto(target, methodName, args);
        } catch (Throwable t) {
            AdLogger.getInstance().d(t);
            return null;
        }
    }

    /**
     * 获取三图位置顶部边距(dp)
     */
    public int getThreePicTopDp() {
        // Each string must match the target's method name exactly. A mismatch does not throw here:
        // every read returns -1, and the only trace is the log.
        return invokeInt("getThreePicTopDp");
    }

    /**
     * 获取三图位置底部边距(dp)
     */
    public int getThreePicBottomDp() {
        return invokeInt("getThreePicBottomDp");
    }

    /**
     * 获取三图位置左边距(dp)
     */
    public int getThreePicLeftDp() {
        return invokeInt("getThreePicLeftDp");
    }

    /**
     * 获取三图位置右边距(dp)
     */
    public int getThreePicRightDp() {
        return invokeInt("getThreePicRightDp");
    }

    /**
     * 获取图片背景Drawable
     */
    public Drawable getImageBackground() {
        // Null both when the target returns none and when the call fails; bindData cannot tell the
        // two apart.
        return invokeDrawable("getImageBackground");
    }

    /**
     * 获取品牌位置左边距(dp)
     */
    public int getBrandLeftDp() {
        // Like the other margin getters, this returns the target's raw number, and AdTemplateView
        // converts it from dp only when placing the view.
        return invokeInt("getBrandLeftDp");
    }

    /**
     * 获取品牌位置底部边距(dp)
     */
    public int getBrandBottomDp() {
        return invokeInt("getBrandBottomDp");
    }

    /**
     * 获取品牌字体大小(sp)
     */
    public int getBrandFontSizeSp() {
        // A failed read gives -1, so bindData keeps brandFontSize at its current value.
        return invokeInt("getBrandFontSizeSp");
    }

    /**
     * 获取品牌字体颜色
     */
    public int getBrandFontColor(int defaultColor) {
        // A colour can be any int, -1 being opaque white, so a failed read returns defaultColor
        // instead of -1.
        return invokeIntWithDefault("getBrandFontColor", defaultColor);
    }

    /**
     * 获取品牌字体类型
     */
    public Typeface getBrandFontTypeFace() {
        // Null on failure, and bindData stores that null over any earlier typeface.
        return invokeTypeface("getBrandFontTypeFace");
    }

    /**
     * 获取Icon宽度(dp)
     */
    public int getIconWidthDp() {
        // The icon values are stored in AdTemplateView exactly as returned, with no dpToPx
        // conversion.
        return invokeInt("getIconWidthDp");
    }

    /**
     * 获取标题字体颜色
     */
    public int getTitleFontColor(int defaultColor) {
        // bindData passes TEXT_COLOR, which applyTitleStyle then treats as "no change".
        return invokeIntWithDefault("getTitleFontColor", defaultColor);
    }

    /**
     * 获取Icon高度(dp)
     */
    public int getIconHeightDp() {
        return invokeInt("getIconHeightDp");
    }

    /**
     * 获取图片背景颜色
     */
    public int getImageBackgroundColor(int defaultColor) {
        // bindData passes BG_COLOR, so a failed read leaves the view's background alone in
        // applyBackground.
        return invokeIntWithDefault("getImageBackgroundColor", defaultColor);
    }

    /**
     * 获取Icon顶部边距(dp)
     */
    public int getIconTopDp() {
        return invokeInt("getIconTopDp");
    }

    /**
     * 获取Icon底部边距(dp)
     */
    public int getIconBottomDp() {
        return invokeInt("getIconBottomDp");
    }

    /**
     * 获取Icon左边距(dp)
     */
    public int getIconLeftDp() {
        return invokeInt("getIconLeftDp");
    }

    /**
     * 获取Icon右边距(dp)
     */
    public int getIconRightDp() {
        return invokeInt("getIconRightDp");
    }

    /**
     * 获取标题左边距(dp)
     */
    public int getTitleLeftDp() {
        return invokeInt("getTitleLeftDp");
    }

    /**
     * 获取标题右边距(dp)
     */
    public int getTitleRightDp() {
        return invokeInt("getTitleRightDp");
    }

    /**
     * 获取标题顶部边距(dp)
     */
    public int getTitleTopDp() {
        return invokeInt("getTitleTopDp");
    }

    /**
     * 获取标题底部边距(dp)
     */
    public int getTitleBottomDp() {
        return invokeInt("getTitleBottomDp");
    }

    /**
     * 获取标题字体大小(sp)
     */
    public int getTitleFontSizeSp() {
        // A read of 0 is accepted by bindData and applied as the text size.
        return invokeInt("getTitleFontSizeSp");
    }

    /**
     * 获取标题字体类型
     */
    public Typeface getTitleFontTypeFace() {
        return invokeTypeface("getTitleFontTypeFace");
    }

    /**
     * 获取单图宽度(dp)
     */
    public int getFirstPicWidthDp() {
        // The picture widths and heights from this group are the only values bindData converts to
        // pixels with dpToPx.
        return invokeInt("getFirstPicWidthDp");
    }

    /**
     * 获取单图高度(dp)
     */
    public int getFirstPicHeightDp() {
        return invokeInt("getFirstPicHeightDp");
    }

    /**
     * 获取单图顶部边距(dp)
     */
    public int getFirstPicTopDp() {
        return invokeInt("getFirstPicTopDp");
    }

    /**
     * 获取单图底部边距(dp)
     */
    public int getFirstPicBottomDp() {
        return invokeInt("getFirstPicBottomDp");
    }

    /**
     * 获取单图左边距(dp)
     */
    public int getFirstPicLeftDp() {
        return invokeInt("getFirstPicLeftDp");
    }

    /**
     * 获取单图右边距(dp)
     */
    public int getFirstPicRightDp() {
        return invokeInt("getFirstPicRightDp");
    }

    /**
     * 获取双图宽度(dp)
     */
    public int getTwoPicWidthDp() {
        return invokeInt("getTwoPicWidthDp");
    }

    /**
     * 获取双图高度(dp)
     */
    public int getTwoPicHeightDp() {
        return invokeInt("getTwoPicHeightDp");
    }

    /**
     * 获取双图顶部边距(dp)
     */
    public int getTwoPicTopDp() {
        return invokeInt("getTwoPicTopDp");
    }

    /**
     * 获取双图底部边距(dp)
     */
    public int getTwoPicBottomDp() {
        return invokeInt("getTwoPicBottomDp");
    }

    /**
     * 获取双图左边距(dp)
     */
    public int getTwoPicLeftDp() {
        return invokeInt("getTwoPicLeftDp");
    }

    /**
     * 获取双图右边距(dp)
     */
    public int getTwoPicRightDp() {
        return invokeInt("getTwoPicRightDp");
    }

    /**
     * 获取三图宽度(dp)
     */
    public int getThreePicWidthDp() {
        // Like the other plain getters, this returns -1 on any failure, and bindData then keeps
        // threePicWidth unchanged.
        return invokeInt("getThreePicWidthDp");
    }

    /**
     * 获取三图高度(dp)
     */
    public int getThreePicHeightDp() {
        return invokeInt("getThreePicHeightDp");
    }
}
