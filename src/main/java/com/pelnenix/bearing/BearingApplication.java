package com.pelnenix.bearing;

import android.app.Application;
import android.content.Context;

/**
 * The app's start. Keeps the application Context for the classes that have none of their own.
 */
public class BearingApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
