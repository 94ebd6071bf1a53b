package com.rensario.Q5.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Activity管理栈
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
