/* Stand-in for xUtils3 (org.xutils), written from this app's calls: x.image() loading. */
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a local file path or an http(s) url into an ImageView: decoded off the main thread, set
 * on the main thread. Call from the main thread; the latest bind of a view wins.
 */
public final class ImageManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-image");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The current load of each view (main thread only). */
    private final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, ImageOptions options) {
        final int failureId = options == null ? 0 : options.failureDrawableId;
        if (url == null || url.length() == 0) {
            pending.remove(view);
            if (failureId != 0) {
                view.setImageResource(failureId);
            }
            return;
        }
        if (options != null && options.loadingDrawableId != 0) {
            view.setImageResource(options.loadingDrawableId);
        }
        final Object token = new Object();
        pending.put(view, token);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = decode(url);
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(view) != token) {
                            return;
                        }
                        pending.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (failureId != 0) {
                            view.setImageResource(failureId);
                        }
                    }
                });
            }
        });
    }

    /** The bitmap at url, or null if it cannot be decoded. */
    private static Bitmap decode(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }
        if (!new File(url).isFile()) {
            return null;
        }
        // Through a stream: decodeFile reaches FileDescriptor internals that Java 17 keeps closed.
        InputStream in = new FileInputStream(url);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
