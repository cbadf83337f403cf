/*
 * Subclasses get imagePath from the ad info's local creative at construction and fill imageView
 * and bitmap themselves. decodeScaledBitmap lets them decode that file at a reduced size, so a
 * large creative need not sit in memory at full resolution.
 */
package com.baidu.mobads.container.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.baidu.mobads.container.AdContainer;
import com.baidu.mobads.interfaces.IXAdContainerContext;
import com.baidu.mobads.interfaces.IXAdContainerFactory;

/** A container that shows the ad's local image creative. */
public abstract class BaseAdContainer extends AdContainer {
    protected String imagePath;
    protected ImageView imageView;
    protected Bitmap bitmap;

    public BaseAdContainer(IXAdContainerFactory factory, IXAdContainerContext context) {
        super(factory, context);
        imagePath = context.getAdInstanceInfo().getLocalCreativeURL();
    }

    /**
     * Decodes the file whose bounds options already holds, sampled down by the largest power of
     * two that keeps it at least width x height; null when it can't be decoded.
     */
    protected Bitmap decodeScaledBitmap(String path, BitmapFactory.Options options, int width, int height) {
        // options must come from an earlier decode with inJustDecodeBounds set. A failed bounds
        // pass leaves outWidth or outHeight at 0 or -1, and that returns null before any decode.
        if (path == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000x3000 file for a 1000x700 target doubles to 2 (2000x1500), then to 4
        // (1000x750), and stops before 8 because 500 < 1000, so it decodes at 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Without clearing this flag the decode would again read only the bounds and return no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
