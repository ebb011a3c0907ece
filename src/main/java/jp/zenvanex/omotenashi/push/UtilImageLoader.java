/*
 * Downloads an image over HTTP and decodes it into a Bitmap, either directly through the static
 * getBitmapFromURL or in the background through loadAsync. loadAsync wraps a LoadCallable, which
 * calls getBitmapFromURL with the first string, in a FutureTask run on the instance's
 * single-thread executor. When the task finishes, its done hook posts the result, or null, to the
 * optional callback on the main looper. The executor is shut down right after the first task is
 * queued, so an instance serves one loadAsync call.
 */
package jp.zenvanex.omotenashi.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import jp.zenvanex.omotenashi.core.OmoteLog;

class UtilImageLoader {
    @Nullable
    final CyPushImageLoaderCallback _callback;
    @NonNull
    private final ExecutorService executorService;

    public UtilImageLoader(@Nullable CyPushImageLoaderCallback callback) {
        executorService = Executors.newSingleThreadExecutor();
        _callback = callback;
    }

    @Nullable
    public static Bitmap getBitmapFromURL(@NonNull String target) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(target);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // BitmapFactory returns null when the bytes cannot be decoded, so a reachable URL
                // that does not point to an image also yields null.
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException err) {
            OmoteLog.w("Invalid image URL: %s", target);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Only param[0] is read. A call with no arguments fails in the LoadCallable constructor before
     * anything is queued.
     */
    public void loadAsync(String... param) {
        final Callable<Bitmap> loadCallable = new LoadCallable(param);
        final FutureTask<Bitmap> ft = new FutureTask<Bitmap>(loadCallable) {
            @Override
            public void done() {
                if (_callback != null) {
                    Bitmap bitmap = null;

                    try {
                        bitmap = this.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final Bitmap finalBitmap = bitmap;

                    // The callback always runs on the main thread, and the bitmap may be null, also
                    // when the load failed.
                    new Handler(Looper.getMainLooper()).post(() -> _callback.callback(finalBitmap));
                }
            }
        };

        executorService.execute(ft);
        // shutdown still lets the task just queued run, but any later execute on this instance is
        // rejected.
        executorService.shutdown();
    }

    public interface CyPushImageLoaderCallback {
        void callback(@Nullable Bitmap result);
    }

    private static class LoadCallable implements Callable<Bitmap> {
        String imageUrl;

        LoadCallable(String... param) {
            imageUrl = param[0];
        }

        @Override
        public Bitmap call() {
            return UtilImageLoader.getBitmapFromURL(imageUrl);
        }
    }
}
