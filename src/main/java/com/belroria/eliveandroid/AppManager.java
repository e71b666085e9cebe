/*
 * Keeps one process-wide list of open activities; BaseActivityMonitorService adds each screen in
 * onCreate and removes it in onDestroy.
 */
package com.belroria.eliveandroid;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that they can be closed together.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Activity keeps identity equals, so the same instance is never listed twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open activity of the class.
	 */
	public void findFinishActivity(Class<?> cls) {
		// Looping over a copy lets the remove below run without a ConcurrentModificationException;
		// the class must match exactly, so instances of a subclass stay open.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
