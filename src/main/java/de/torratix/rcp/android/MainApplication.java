/*
 * Application subclass whose startup only runs the platform default, with no added setup.
 */
package de.torratix.rcp.android;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
