/*
 * Keeps a set of activities that callers register and unregister, so that finishAllTask can call
 * finish on each one and then empty the set. Because it is a HashSet, adding the same activity
 * twice stores it only once.
 */
package com.talterel.clean.booster.task;

import android.app.Activity;

import com.talterel.clean.booster.utils.DLog;

import java.util.HashSet;
import java.util.Set;

public class TaskManager {
    private Set<Activity> tasks = new HashSet<>();

    public void addTask(Activity task) {
        DLog.d("TaskManager", "addTask: "+task.getClass().getSimpleName());
        tasks.add(task);
    }

    public void removeTask(Activity task) {
        DLog.d("TaskManager", "removeTask: "+task.getClass().getSimpleName());
        tasks.remove(task);
    }

    public void finishAllTask(){
        DLog.d("TaskManager", "finishAllTask");
        if (tasks!=null&&tasks.size()>0){
            for (Activity activity:tasks){
                activity.finish();
            }

            tasks.clear();
        }
    }
}
