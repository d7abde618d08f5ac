/*
 * Tests the update check and the APK download against a local HTTP server. serve() starts the
 * server with four paths: the update JSON, an APK that honours Range requests, a redirect to
 * https, and a transfer that breaks partway. It also points the app's update URL at the local
 * JSON. The home-screen test follows the path from the version check through the update dialog,
 * the download, the signature check and the installer intent. The other tests call
 * AppUpdateDownloadUtils directly through download(). That helper waits for exactly one of the
 * onDownloaded or onError callbacks, and partial() seeds the .tmp and .cfg files that a resumed
 * download reads.
 */
package com.talterel.clean.booster.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.HomeActivity;
import com.talterel.clean.booster.dialog.AppUpdateTipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[50000];
    private HttpServer server;
    private String base;
    /**
     * These fields are written on the server's handler thread and read by the test thread.
     */
    private volatile String json;
    private volatile String range;
    private volatile int jsonRequests;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same 50000 APK bytes on every run.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port. The real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                jsonRequests++;
                send(exchange, 200, json.getBytes("UTF-8"));
            }
        });
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                range = exchange.getRequestHeaders().getFirst("Range");
                // Strips every non-digit from the Range header, so "bytes=20000-" gives 20000. The
                // response is then 206 with bytes 20000 to 49999, or 200 with the whole file when
                // there is no range.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                send(exchange, from == 0 ? 200 : 206, Arrays.copyOfRange(apk, from, apk.length));
            }
        });
        // A redirect to https, which the connection does not follow.
        server.createContext("/moved.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Location", "https://127.0.0.1/app.apk");
                send(exchange, 302, "moved".getBytes("UTF-8"));
            }
        });
        // No length given, and the connection breaks after part of the file.
        server.createContext("/broken.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of 0 makes HttpServer send a chunked body with no Content-Length.
                // Throwing after 20000 bytes ends the exchange before the body completes.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(apk, 0, 20000);
                exchange.getResponseBody().flush();
                throw new IllegalStateException("connection lost");
            }
        });
        server.start();
        // Points the app's update check at the local JSON endpoint so that no outside network is
        // used.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ConfigUtils.setString(app, AppUpdateUtils.UPDATE_URL_KEY, base + "/update.json");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void homeShowsNewerVersionAndItsApkOpensTheInstaller() throws Exception {
        // Version code 2 is newer than the version 1 that sameVersionShowsNoDialog treats as
        // current.
        json = "{\"code\":200,\"app\":{\"version_code\":2,\"download_url\":\"" + base + "/app.apk\",\"upload_text\":\"Faster boost\"}}";
        File saved = saved(base + "/app.apk");
        Signature signature = new Signature("0a0b");
        // The installed app and the downloaded archive report the same signature, which lets the
        // download go on to the installer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);

        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            idle();
            // Only an AppUpdateTipsDialog ends the wait; other dialogs are ignored.
            dialog = ShadowDialog.getLatestDialog() instanceof AppUpdateTipsDialog ? ShadowDialog.getLatestDialog() : null;
        }
        assertEquals("Faster boost", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        TextView button = dialog.findViewById(R.id.btn_update);
        button.performClick();
        // Waits for the button to show its installing label, which appears once the file is
        // complete.
        while (!"安装中".equals(button.getText().toString()) && System.currentTimeMillis() < end) {
            idle();
        }
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        // Skips other started activities until the ACTION_VIEW install request is found.
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        json = "{\"code\":200,\"app\":{\"version_code\":1,\"download_url\":\"" + base + "/app.apk\",\"upload_text\":\"Same\"}}";
        new AppUpdateUtils(app).checkUpdate();
        long end = System.currentTimeMillis() + 5000;
        // Waits for the JSON request, then allows 300 ms more so that a dialog would have had time
        // to appear.
        while (jsonRequests == 0 && System.currentTimeMillis() < end) {
            idle();
        }
        Thread.sleep(300);
        idle();
        assertEquals(1, jsonRequests);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void partialDownloadResumesAndAForeignApkIsDeleted() throws Exception {
        String url = base + "/app.apk";
        // The recorded total matches the real 50000 bytes, so the download resumes with Range
        // "bytes=20000-". No archive info is registered for this file, so the finished APK and its
        // .cfg are deleted. The bytes are read in onDownloaded before that happens.
        File saved = partial(url, apk.length);
        assertArrayEquals(apk, download(url));
        assertEquals("bytes=20000-", range);
        assertFalse(saved.exists());
        assertFalse(new File(saved.getPath() + ".cfg").exists());
    }

    @Test
    public void aResumeThatDoesNotAddUpStartsOverInTheSameTap() throws Exception {
        String url = base + "/app.apk";
        // The recorded total of 99999 cannot equal 20000 plus the 30000 bytes the server returns.
        // The download starts over within the same call, and its last request carries no Range
        // header.
        partial(url, 99999);
        assertArrayEquals(apk, download(url));
        assertEquals(null, range);
    }

    @Test
    public void aRedirectToAnotherProtocolOrABrokenTransferIsAnError() throws Exception {
        // HttpURLConnection does not follow a redirect from http to https, so the 302 ends as an
        // error. Both failure cases must leave no saved file.
        assertEquals(null, download(base + "/moved.apk"));
        assertFalse(saved(base + "/moved.apk").exists());
        assertEquals(null, download(base + "/broken.apk"));
        assertFalse(saved(base + "/broken.apk").exists());
    }

    /** Leaves the first 20000 bytes of the APK downloaded, with total as the recorded size. */
    private File partial(String url, long total) throws Exception {
        File saved = saved(url);
        saved.getParentFile().mkdirs();
        // The .tmp file holds the first 20000 bytes. The .cfg file holds the recorded total, then
        // the number of bytes already written, both in the form writeLong uses.
        OutputStream tmp = new FileOutputStream(saved.getPath() + ".tmp");
        tmp.write(apk, 0, 20000);
        tmp.close();
        OutputStream cfg = new FileOutputStream(saved.getPath() + ".cfg");
        AppUpdateDownloadUtils.writeLong(cfg, total);
        AppUpdateDownloadUtils.writeLong(cfg, 20000);
        cfg.close();
        return saved;
    }

    /** Runs one download of url, as one tap does: the finished file's bytes, or null on error. */
    private byte[] download(String url) throws Exception {
        final File saved = saved(url);
        // One-element arrays let the anonymous listener hand its results back to this method.
        final byte[][] downloaded = new byte[1][];
        final boolean[] failed = new boolean[1];
        AppUpdateDownloadUtils download = new AppUpdateDownloadUtils(app);
        download.setUpdateDownloadListener(new AppUpdateDownloadUtils.UpdateDownloadListener() {
            @Override
            public void onDownloaded() {
                try {
                    // Reads the file inside the callback, before any later step can delete it.
                    downloaded[0] = Files.readAllBytes(saved.toPath());
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError() {
                failed[0] = true;
            }

            @Override
            public void progress(int progress) {
            }
        });
        download.setDownloadurl(url);
        download.startDownloadApp();
        long end = System.currentTimeMillis() + 10000;
        while (downloaded[0] == null && !failed[0] && System.currentTimeMillis() < end) {
            idle();
        }
        // Fails if neither callback came within ten seconds. Otherwise it returns the bytes, or
        // null after onError.
        assertTrue(downloaded[0] != null || failed[0]);
        return downloaded[0];
    }

    private static File saved(String url) {
        // The file name is what stringToMD5 derives from the URL, so each URL has its own file and
        // its .tmp and .cfg companions.
        return new File(Environment.getExternalStorageDirectory(), "pinclean/app/" + AppUpdateDownloadUtils.stringToMD5(url));
    }

    private static void idle() throws InterruptedException {
        // The sleep lets download and server threads run, and idleFor then runs their callbacks
        // posted to the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        // The Content-Length is the body length, and closing the exchange ends the response.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
