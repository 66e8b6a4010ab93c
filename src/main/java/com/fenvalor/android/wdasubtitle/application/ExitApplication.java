/*
 * Keeps one process-wide list of the activities that callers add; exit finishes each in the order
 * added and then empties the list. The class has no remove, so a finished activity stays listed
 * until exit.
 */
package com.fenvalor.android.wdasubtitle.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时全部关闭
 */
public class ExitApplication {

    private static ExitApplication instance = new ExitApplication();

    private List<Activity> activities = new ArrayList<Activity>();

    private ExitApplication() {
    }

    public static ExitApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
