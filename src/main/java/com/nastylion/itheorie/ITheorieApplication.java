/*
 * The app's application class: reads the app's configuration first, then runs the engine's
 * Application setup (settings, database, billing, pictures).
 */
package com.nastylion.itheorie;

import ch.swift.engine.activity.Application;
import ch.swift.engine.utility.Config;

public class ITheorieApplication extends Application {

    @Override
    public void onCreate() {
        // Config must be ready before super.onCreate, which reads it.
        Config.init(this);
        super.onCreate();
    }
}
