/*
 * Access to the app's expansion file of pictures. This app ships no separate expansion file: its
 * content is the assets folder "expansion", and a missing entry throws an IOException, so callers
 * fall back to the network.
 */
package ch.swift.engine.activity;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class APKDownloadService {

    private static final String EXPANSION_FOLDER = "expansion/";

    public static ExpansionFile getExpansionFile(Context context) {
        return new ExpansionFile(context.getAssets());
    }

    public static class ExpansionFile {

        private final AssetManager mAssets;

        private ExpansionFile(AssetManager assets) {
            mAssets = assets;
        }

        /**
         * Opens an entry by its path, e.g. "/pictures/a.png"; throws IOException if there is none.
         */
        public InputStream getInputStream(String path) throws IOException {
            if (path == null) {
                throw new IOException("no path");
            }
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            return mAssets.open(EXPANSION_FOLDER + path);
        }
    }
}
