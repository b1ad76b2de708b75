/*
 * Place on disk for cached pictures: a "bitmaps" folder under the given cache folder with a size
 * limit in bytes. The application makes one at start.
 */
package ch.swift.engine.utility;

import java.io.File;

public class DiskBitmapCache {

    private final File mDirectory;
    private final int mMaxSize;

    public DiskBitmapCache(File rootDirectory, int maxSizeInBytes) {
        mDirectory = new File(rootDirectory, "bitmaps");
        mMaxSize = maxSizeInBytes;
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            android.util.Log.e("DiskBitmapCache", "cannot create " + mDirectory);
        }
    }
}
