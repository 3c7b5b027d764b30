/*
 * Keeps one shared list of Activity objects so the app can close them all at once and exit.
 * Screens register with addActivity and leave through removeActivity; finishAll finishes each one
 * and then ends the process.
 */
package com.ixdario.authentication.control;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * app管理类
 * 管理app中所有的Activity,实现退出的操作.
 */
public class AgentApplication extends Application{

    private static AgentApplication instance = new AgentApplication();
    private List activities = new ArrayList();

    public static AgentApplication getInstance(){
        return instance;
    }

    public void addActivity(Activity activity) {

        activities.add(activity);
    }

    public void finishAll() {
        for (Object activitie : activities) {
            Activity activity = (Activity) activitie;
            if (activity != null) {
                activity.finish();
            }
        }
        // Runs only after the loop, so every listed activity gets finish() before the process
        // stops.
        System.exit(0);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

}
