/*
 * Application subclass that stores its context, a Logger and itself in static fields at startup,
 * so other classes can reach them without a Context. It lazily builds one analytics Tracker that
 * every screen and dialog shares. The static getters return null until onCreate has run.
 */
package com.quavino.andutilities;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavino.andutilities.logger.Logger;

public class MainApp extends Application {

	static Logger logger;
	static Context context;
	static Application application;
	
	private Tracker mTracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
		logger = new Logger(getApplicationContext());
		application = this;
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static Logger getLogger() {
		return logger;
	}
	
	public static Application getApplication() {
		return application;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one Tracker; every later call
	 * returns that same instance.
	 */
	synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            
            mTracker = analytics.newTracker(R.xml.app_tracker_config);
        }
        return mTracker;
    }	
}
