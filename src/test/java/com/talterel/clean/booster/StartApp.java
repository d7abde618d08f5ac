/*
 * The single test feeds the host's memory figures into the shadow activity manager before any
 * activity is built. It then resolves the launcher activity class from the package manager's
 * launch intent and lets the paused main looper run, so posted work and animations go ahead.
 * hostMemory parses the meminfo lines, and printTexts walks the drawn view tree depth first.
 */
package com.talterel.clean.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start, the host's part only: starts the app as the launcher does (CleanApplication first, then the
 * manifest's launcher activity) on a device whose memory figures are this machine's, lets it run for a few seconds, writes a screenshot to target/home.png and
 * prints the texts on the screen. Not part of the default test run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // hostMemory returns bytes, as ActivityManager.MemoryInfo expects, converting from the kB
        // that /proc/meminfo lists.
        memory.totalMem = hostMemory("MemTotal:");
        memory.availMem = hostMemory("MemAvailable:");
        // The memory figures must be in place before the activity is built, since its setup can
        // read them right away.
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is taken from the launch intent, so the test follows whichever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the view tree is
        // attached and laid out.
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        // Runs main-thread work that falls due within 3 seconds of simulated time. Worker threads
        // are not waited on here.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view after layout. A view with zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory, and FileOutputStream throws if
        // target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + home.getName() + "; screenshot in target/home.png; texts shown:");
        printTexts(root);
    }

    private static long hostMemory(String field) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(field)) {
                // Example: "MemTotal:  16303428 kB" keeps only its digits, 16303428, which becomes
                // 16694710272 bytes.
                return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
            }
        }
        // A missing field gives 0, while a host without /proc/meminfo makes readAllLines throw
        // instead.
        return 0;
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. TextView subclasses such as Button are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
