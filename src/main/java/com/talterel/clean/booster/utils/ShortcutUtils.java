/*
 * Adds a home-screen shortcut, choosing between two platform mechanisms by SDK level.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

public class ShortcutUtils {

    /**
     * Puts a launcher shortcut that starts intent: a pin request on Android 8 and later, the
     * launcher's INSTALL_SHORTCUT broadcast before that. The intent gets the MAIN action if it
     * has none, as launchers require one.
     */
    public static void createShortCut(Context context, Intent intent, int iconRes, int labelRes) {
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        String label = context.getString(labelRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // On Android 8 and later, a launcher that does not support pinning gets nothing, and
            // the older broadcast is not sent either.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // The label text doubles as the shortcut id, so shortcuts with the same label
                // share an id.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, label)
                        .setShortLabel(label)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setIntent(intent)
                        .build();
                // This only asks. The launcher shows its own confirmation, and since no callback
                // is passed the outcome is never reported.
                shortcutManager.requestPinShortcut(shortcutInfo, null);
            }
        } else {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // "duplicate" set to false asks launchers that read it not to add a second icon with
            // the same name.
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconRes));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcut);
        }
    }
}
