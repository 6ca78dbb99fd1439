/*
 * Stand-in for the APICloud engine's HTTP client (not served): loads an image in the background
 * and sets it on a view.
 */
package com.uzmap.pkg.uzkit.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class APICloudHttpClient {
    private static APICloudHttpClient sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new APICloudHttpClient();
        }
    }

    public static APICloudHttpClient instance() {
        return sInstance;
    }

    public static ImageOption builder(String url) {
        return new ImageOption(url);
    }

    public void disPlayImage(final ImageOption option, final ImageView view) {
        new Thread(() -> {
            try (InputStream in = new URL(option.url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mMain.post(() -> {
                        if (option.scaleType != null) {
                            view.setScaleType(option.scaleType);
                        }
                        view.setImageBitmap(bitmap);
                    });
                }
            } catch (Exception e) {
                // the view keeps what it shows
            }
        }).start();
    }

    public static class ImageOption {
        final String url;
        ImageView.ScaleType scaleType;

        ImageOption(String url) {
            this.url = url;
        }

        public void setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }
}
