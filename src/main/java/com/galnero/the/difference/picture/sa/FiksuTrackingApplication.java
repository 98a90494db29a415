/*
 * Starts Fiksu tracking once per process, when the application is created, after the base
 * Application setup.
 */
package com.galnero.the.difference.picture.sa;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;

public class FiksuTrackingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FiksuTrackingManager.initialize(this);
    }
}
