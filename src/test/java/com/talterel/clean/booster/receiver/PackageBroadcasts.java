/*
 * Resolves receivers with an intent that carries a package: URI and calls each one directly on the
 * calling thread, failing if none match.
 */
package com.talterel.clean.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.shadows.ShadowLooper;

/**
 * Delivers a package broadcast to the receivers the manifest declares for it, as the system does.
 * (Robolectric registers manifest receivers by action only, so a broadcast carrying a package: URI
 * would not reach them through sendBroadcast.)
 */
public class PackageBroadcasts {

    public static void deliver(Context context, String action, String packageName) throws Exception {
        // setPackage limits the query to this app's own receivers.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName)).setPackage(context.getPackageName());
        int found = 0;
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
            found++;
        }
        // No match means the manifest has no receiver for the action; failing here keeps a test
        // from passing without the receiver ever running.
        if (found == 0) {
            throw new AssertionError("no manifest receiver for " + intent);
        }
        // Runs whatever the receivers posted to the main looper before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }
}
