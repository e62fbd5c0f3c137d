/*
 * Keeps a process-wide stack of activities behind a lazily created singleton: screens push
 * themselves in, remove themselves, and finishActivity closes one by its class.
 */
package com.midadex.videoslide;

import android.app.Activity;

import java.util.List;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public void push(Activity act) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }

        activities.add(act);
    }

    /**
     * Returns the live stack itself rather than a copy, creating it on first use.
     */
    public List<Activity> getActivities() {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        return activities;
    }

    public void remove(Activity act) {
        if (act == null) {
            return;
        }

        activities.remove(act);
    }

    /**
     * Matches on exact class, so subclasses are skipped, and only the first match is finished; the
     * break right after remove() stops the loop before it walks the changed list.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                remove(activity);
                activity.finish();
                break;
            }
        }
    }
}
