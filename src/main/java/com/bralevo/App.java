package com.bralevo;

import android.app.Application;

/**
 * Hands its Context to the helpers in lib.util, which take none.
 */
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
