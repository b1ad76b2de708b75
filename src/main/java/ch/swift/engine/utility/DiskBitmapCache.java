/*
 * Place on disk for cached pictures: a "bitmaps" folder under the given cache folder. The
 * application makes one at start; the size it names is not enforced, as nothing writes there yet.
 */
package ch.swift.engine.utility;

import java.io.File;

public class DiskBitmapCache {

    private final File mDirectory;

    public DiskBitmapCache(File rootDirectory, int maxSizeInBytes) {
        mDirectory = new File(rootDirectory, "bitmaps");
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            android.util.Log.e("DiskBitmapCache", "cannot create " + mDirectory);
        }
    }
}
