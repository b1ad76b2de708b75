/*
 * Stand-in for Play Core's AssetPackManagerFactory (app store library, not served). There is no
 * app store here: every pack's state is UNKNOWN and a fetch fails.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetPackManagerFactory {

    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new NoStoreManager();
    }

    private static class NoStoreManager implements AssetPackManager {

        @Override
        public Task<AssetPackStates> getPackStates(List<String> packNames) {
            Map<String, AssetPackState> states = new HashMap<>();
            for (String name : packNames) {
                states.put(name, new AssetPackState(AssetPackStatus.UNKNOWN));
            }
            return new DoneTask(new AssetPackStates(states), null);
        }

        @Override
        public Task<AssetPackStates> fetch(List<String> packNames) {
            return new DoneTask(null, new IllegalStateException("No app store to fetch asset packs from"));
        }
    }

    /** A request that has already finished, with a result or a failure. */
    private static class DoneTask extends Task<AssetPackStates> {
        private final AssetPackStates result;
        private final Exception failure;

        DoneTask(AssetPackStates result, Exception failure) {
            this.result = result;
            this.failure = failure;
        }

        @Override
        public boolean isSuccessful() {
            return failure == null;
        }

        @Override
        public AssetPackStates getResult() {
            if (failure != null) throw new RuntimeExecutionException(failure);
            return result;
        }

        @Override
        public Task<AssetPackStates> addOnCompleteListener(OnCompleteListener<AssetPackStates> listener) {
            // Calls the listener at once on the caller's thread, before this returns, where Play
            // Core delivers it on the main thread.
            listener.onComplete(this);
            return this;
        }
    }
}
