/*
 * A process-wide singleton maps each waiting action to the permissions it still needs. A request
 * records the missing set and asks the system. The activity's result callback then feeds
 * notifyPermissionsChange, which shrinks or drops entries and calls the actions after the lock is
 * released.
 */
package com.talterel.clean.booster.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks for runtime permissions and keeps each caller's action until its permissions are
 * answered. The activity must pass its onRequestPermissionsResult to notifyPermissionsChange.
 */
public class PermissionsManager {

    /**
     * Every request uses this same code, so results are matched to actions by permission name, not
     * by code, and one result can settle several pending actions.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance;

    // Each pending action with the permissions it still waits for.
    private final Map<PermissionsResultAction, Set<String>> mPendingActions = new HashMap<>();

    /**
     * Created on first use. The method is synchronized so that two threads cannot create separate
     * instances.
     */
    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * Requests only the permissions not yet granted. With none missing, action.onGranted() runs
     * at once; otherwise the action waits for notifyPermissionsChange.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions missing at this moment are asked for, and an already granted one
            // never enters the pending set.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        synchronized (this) {
            // The action object is the map key, so requesting again with the same action instance
            // replaces its earlier pending set.
            mPendingActions.put(action, new HashSet<>(missing));
        }
        // Only the missing permissions are requested. For example, asking for CAMERA and
        // READ_EXTERNAL_STORAGE with CAMERA already granted requests just READ_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Hands a permission result to the pending actions: an action whose permission was refused
     * gets onDenied and is dropped; one whose permissions are now all granted gets onGranted.
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        Map<PermissionsResultAction, String> denied = new HashMap<>();
        List<PermissionsResultAction> granted = new ArrayList<>();
        synchronized (this) {
            Iterator<Map.Entry<PermissionsResultAction, Set<String>>> iterator = mPendingActions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<PermissionsResultAction, Set<String>> entry = iterator.next();
                Set<String> waiting = entry.getValue();
                // Both arrays are walked only as far as the shorter one. An empty result, as the
                // system delivers for an interrupted request, leaves every action waiting.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    // Permissions this action never asked for are skipped, so one result can serve
                    // several actions with different sets.
                    if (!waiting.contains(permissions[i])) {
                        continue;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        waiting.remove(permissions[i]);
                    } else {
                        // The first refused permission ends this action's scan. Later results are
                        // not examined, and only that one name reaches onDenied.
                        denied.put(entry.getKey(), permissions[i]);
                        break;
                    }
                }
                // A denied action is removed even if other permissions in its set were granted in
                // the same result.
                if (denied.containsKey(entry.getKey())) {
                    iterator.remove();
                } else if (waiting.isEmpty()) {
                    iterator.remove();
                    granted.add(entry.getKey());
                }
            }
        }
        // The actions run outside the lock, so they may request again.
        for (Map.Entry<PermissionsResultAction, String> entry : denied.entrySet()) {
            // Denied actions run before granted ones. The order among denied actions follows the
            // HashMap and is not defined.
            entry.getKey().onDenied(entry.getValue());
        }
        for (PermissionsResultAction action : granted) {
            action.onGranted();
        }
    }
}
