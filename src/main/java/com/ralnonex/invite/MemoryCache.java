/*
 * Keeps decoded bitmaps in memory under string keys. Once their total byte size passes a limit
 * derived from the device's memory class, the least recently used entries are evicted.
 */
package com.ralnonex.invite;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.ralnonex.utils.Log;

public class MemoryCache { 
	
	private static final String TAG = MemoryCache.class.getSimpleName();
    private LruCache<String, Bitmap> mMemoryCache;
    
    public MemoryCache(Context context){
    	
        // Use 1/16th of the app's memory class for this cache, measured in bytes.
    	final int MEGABYTE = 1024*1024;
    	int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Example: a memory class of 64 gives 64 * 1048576 / 16 = 4194304 bytes. The product is an
        // int, so it stays in range only while the memory class is below 2048.
        final int  QUARTER_MEGABYTE_CNT = memClass * MEGABYTE / 16;

        mMemoryCache = new LruCache<String, Bitmap>(QUARTER_MEGABYTE_CNT) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return getSizeInBytes(bitmap);
            }
        };
    }
    
    public void clear() {
        try {
            mMemoryCache.evictAll();
        } catch (NullPointerException ex) {
        	Log.e(TAG, "cache is null while cleaning it");
            ex.printStackTrace();
        }
    }

    public Bitmap get(String key) {
    	// Returns null on a miss; a hit also marks the entry as most recently used.
    	Bitmap bm = mMemoryCache.get(key);
    	if(bm==null){
    		Log.i(TAG, "memory got "+key+" is null");
    	}
    	else{
        	Log.i(TAG, "memory got "+key+" "+bm.toString());
    	}
        return bm;
    }

    public int getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Bytes per row times row count. A null bitmap counts as 0, so it adds nothing to the
        // cache total.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void put(String key, Bitmap bitmap) {
    	Log.i(TAG, "memory putting "+key+" "+bitmap.toString());
    	
        mMemoryCache.put(key, bitmap);
    }
    
}
