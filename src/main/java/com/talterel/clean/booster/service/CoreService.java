/*
 * A started service with no binding and no work of its own.
 */
package com.talterel.clean.booster.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ResidentNotifyService on every start command; it only keeps running.
 */
public class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
}
