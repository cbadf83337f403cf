/*
 * One shared instance owns an unbounded cached pool of daemon threads, so loads run side by side
 * and never keep the process alive. Each call opens its own connection and decodes again, with no
 * cache and no merging of requests. Two loads into one view therefore finish in whatever order the
 * network allows.
 */
package com.baidu.mobads.container.s.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.mobads.container.util.AdLogger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image loader: fetches a picture off the main thread and sets it on its view on the main
 * thread. A null url or a failed load leaves the view as it is.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * The cached pool makes a thread for each concurrent load and reuses idle ones; as daemon
     * threads, they do not hold up process exit.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ad-image-loader");
        t.setDaemon(true);
        return t;
    });

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(final String url, final ImageView view) {
        if (url == null || url.length() == 0 || view == null) {
            return;
        }
        pool.execute(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                final Bitmap bitmap;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // decodeStream returns null for data it cannot decode, and the view then keeps its
                // current image.
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Throwable t) {
                AdLogger.getInstance().d("ImageLoader", "load failed: " + url + " " + t);
            }
        });
    }
}
