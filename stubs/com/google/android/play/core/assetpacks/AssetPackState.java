/* Stand-in for Play Core's AssetPackState (app store library, not served): the state of one pack. */
package com.google.android.play.core.assetpacks;

public class AssetPackState {

    private final int status;

    AssetPackState(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return 0;
    }

    public long bytesDownloaded() {
        return 0;
    }

    public long totalBytesToDownload() {
        return 0;
    }

    public int transferProgressPercentage() {
        return 0;
    }
}
