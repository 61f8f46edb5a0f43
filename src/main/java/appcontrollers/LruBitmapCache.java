package appcontrollers;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of decoded bitmaps, keyed by a user or item id. It holds up to an eighth of the
 * app's heap, measured in kilobytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

    public LruBitmapCache() {
        // The limit is in kilobytes. With a 64 MB heap: 67108864 / 1024 = 65536 KB, and / 8 = 8192
        // KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Same unit as the limit. A 100x100 ARGB_8888 bitmap takes 400 * 100 / 1024 = 39 KB. A
        // bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
