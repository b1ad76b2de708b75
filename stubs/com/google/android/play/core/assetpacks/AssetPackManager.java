/* Stand-in for Play Core's AssetPackManager (app store library, not served). */
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.Task;

import java.util.List;

public interface AssetPackManager {

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);
}
