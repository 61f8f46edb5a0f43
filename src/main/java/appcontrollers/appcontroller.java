package appcontrollers;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object. It holds the one Volley request queue the screens share and the bitmap
 * cache of profile pictures. getInstance() is valid once onCreate has run.
 */
public class appcontroller extends Application {

    public static final String TAG = appcontroller.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private LruBitmapCache mLruBitmapCache;

    private static appcontroller mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        mInstance = this;
    }

    public static synchronized appcontroller getInstance() {
        return mInstance;
    }

    /**
     * The queue is made on first use, with the application context so that it outlives screens.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context keeps the queue from holding on to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public LruBitmapCache getLruBitmapCache() {
        // The cache is made on first use, so the screens share one instance.
        if (mLruBitmapCache == null) {
            mLruBitmapCache = new LruBitmapCache();
        }
        return mLruBitmapCache;
    }

    /**
     * Queues the request under the given tag, or under this class's tag when the tag is empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null tag counts as empty too, because TextUtils.isEmpty is true for null.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // This overload always uses TAG.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Null when the key is unknown.
     */
    public Bitmap getBitmap(String key) {
        // LruCache throws NullPointerException on a null key. This check turns that case into a
        // null result.
        if (key == null) {
            return null;
        }
        return getLruBitmapCache().getBitmap(key);
    }

    /**
     * A null key or bitmap is not stored.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache.put throws on a null key or value. This check skips the store instead.
        if (key == null || bitmap == null) {
            return;
        }
        getLruBitmapCache().putBitmap(key, bitmap);
    }
}
