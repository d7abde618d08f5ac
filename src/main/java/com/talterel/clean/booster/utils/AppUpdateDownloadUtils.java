/*
 * Downloads an update APK over HTTP into a file named by the MD5 of its URL, resumes partial
 * downloads, retries failed attempts, then tells the listener and can open the installer.
 * startDownloadApp fixes the paths on its first call and runs each attempt on a new thread. That
 * thread writes bytes into a .tmp file and saves the total and finished byte counts to a .cfg file
 * after every chunk. When the download is complete it renames the .tmp file to the final name.
 * Failed attempts go through reDownload, which pauses and starts another attempt until the retry
 * count runs out. Results reach the caller only as mHandler messages: 3 for an error, 4 for a
 * progress percent, and 5 for done, with the file path.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdateDownloadUtils {

    public Context mContext;

    public AppUpdateDownloadUtils(Context context) {
        mContext = context;
    }

    private String downloadurl;
    private UpdateDownloadListener downloadListener;

    /**
     * Resume state shared by every attempt and saved in the .cfg file. totalSize is the full
     * length, or -1 when the server sent none, and finishedSize is the number of bytes already in
     * the .tmp file.
     */
    private long totalSize = 0;
    private long finishedSize = 0;

    /**
     * When true, a finished download is checked and then passed to the package installer. When
     * false, only the listener hears about it.
     */
    private boolean openInstaller = true;

    public boolean isOpenInstaller() {
        return openInstaller;
    }

    public void setOpenInstaller(boolean openInstaller) {
        this.openInstaller = openInstaller;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setUpdateDownloadListener(UpdateDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Writes eight bytes, lowest byte first, so 0x0102 becomes 02 01 00 00 00 00 00 00.
     */
    static void writeLong(final OutputStream stream, long value) throws IOException {
        for (int i = 0; i < 8; ++i, value >>>= 8) {
            stream.write((byte) (value >>> 0));
        }
    }

    /**
     * The inverse of writeLong: byte i is shifted left by 8*i, so 02 01 followed by six zeros
     * reads back as 0x0102. The 0xFFL mask keeps each byte unsigned before the shift.
     */
    static long readLong(final InputStream stream) throws IOException {
        long result = 0;
        for (int i = 0; i < 8; ++i) {
            result |= (read(stream) & 0xFFL) << (8 * i);
        }
        return result;
    }

    /**
     * Turns the end of the stream into an EOFException, so a .cfg file shorter than 16 bytes stops
     * readLong instead of feeding -1 in as data.
     */
    private static int read(final InputStream stream) throws IOException {
        final int result = stream.read();
        if (result == -1) {
            throw new EOFException();
        }
        return result;
    }

    /**
     * Loads totalSize and then finishedSize from fileName.cfg in savePath. A missing file leaves
     * both values as they were. A short or unreadable file is only logged, so a field read before
     * the error keeps its new value.
     */
    private void readConfig() {
        File file = new File(savePath, fileName + AppUpdateDownloadUtils.CFG);
        if (file.exists() && file.isFile()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                totalSize = readLong(fileInputStream);
                finishedSize = readLong(fileInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null)
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    private static final String CFG = ".cfg";
    private static final String TMP = ".tmp";

    /**
     * Overwrites fileName.cfg with 16 bytes, totalSize followed by finishedSize. Write errors are
     * only printed, so the saved state can fall behind the values held in memory.
     */
    private void writeConfig() {
        File file = new File(savePath, fileName + AppUpdateDownloadUtils.CFG);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            writeLong(fileOutputStream, totalSize);
            writeLong(fileOutputStream, finishedSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex digits. A byte under 0x10 gets
     * a leading zero, so 0x0a becomes "0a" rather than "a". Returns null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (int i = 0; i < secretBytes.length; i++) {
            int temp = secretBytes[i] & 0xFF;
            if (temp < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(temp));
        }
        return md5code.toString();
    }

    /**
     * Number of retries left. It is set to 3 on the first startDownloadApp call and lowered by
     * reDownload, so a first call gets at most four attempts in all.
     */
    private int continueCount;

    /**
     * Called through mHandler: onError for message 3, progress with a percent for message 4,
     * onDownloaded for message 5. No callback runs when no listener is set.
     */
    public interface UpdateDownloadListener {

        public void onDownloaded();

        public void onError();

        public void progress(int progress);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object. Listener calls and the installer launch therefore run on that thread,
     * not on the download thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: // 下载出错
                    if (downloadListener != null) {
                        downloadListener.onError();
                    }
                    break;
                case 4: // 正在下载
                    if (downloadListener != null) {
                        downloadListener.progress((Integer) msg.obj);
                    }
                    break;
                case 5:
                    if (downloadListener != null) {
                        downloadListener.onDownloaded();
                    }
                    // A finished download needs no resume state, so the .cfg file is deleted
                    // before the install step.
                    File configfFile = new File(savePath, fileName + AppUpdateDownloadUtils.CFG);
                    if (configfFile.exists()) {
                        configfFile.delete();
                    }
                    if (openInstaller) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        File downloadFile = new File((String) msg.obj);
                        // msg.obj holds the absolute path sent with message 5. A file that fails
                        // the signature check is deleted instead of being opened.
                        if (downloadFile.exists() && downloadFile.isAbsolute()) {
                            if (hasMatchingSignature(downloadFile)) {
                                // ACTION_VIEW with the APK MIME type opens the package installer.
                                // NEW_TASK is needed because mContext is a plain Context and not
                                // necessarily an Activity.
                                intent.setDataAndType(Uri.fromFile(downloadFile),
                                        "application/vnd.android.package-archive");
                                mContext.startActivity(intent);
                            } else {
                                downloadFile.delete();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private boolean init;

    /**
     * Accepts the APK only if its archive info can be read, it declares the same package name as
     * this app, and its signature set equals the installed app's set. Comparing HashSets means the
     * order of signatures does not matter. Any missing data or failed lookup gives false.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the first call sets the save path and file name, loads resume state and sets the retry
     * count; retries reuse them. The network work runs on a new thread for each call.
     */
    public void startDownloadApp() {
        if (!init) {
            // Files are kept under /pinclean/app beneath the path SdcardUtils returns, and the
            // folder is created if it is absent.
            savePath = SdcardUtils.getSdcard1() + "/pinclean/" + "app";
            if (!new File(savePath).exists()) {
                new File(savePath).mkdirs();
            }
            // The same URL always gives the same name, so a later instance finds the same .tmp and
            // .cfg files and resumes from them.
            fileName = AppUpdateDownloadUtils.stringToMD5(downloadurl);
            readConfig();
            continueCount = 3;
            init = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection is null only when the URL cannot be opened, and that counts as a
                // failed attempt.
                HttpURLConnection conn = getHttpURLConnection();
                if (conn != null) {
                    // code stays 0 if the status cannot be read, so it falls into the non-2xx
                    // branch and is retried.
                    int code = 0;
                    try {
                        code = conn.getResponseCode();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a 2xx status counts as success. A redirect the connection did not follow
                    // (one that switches protocol) carries no file.
                    if (code >= 200 && code < 300) { // 链接成功
                        // When a Range header was sent, this is the length of the remaining part
                        // rather than the whole file. A value of -1 means the server sent no
                        // length.
                        int contentLen = conn.getContentLength();
                        File downloadFile = new File(savePath, fileName);
                        File tempDownloadFile = new File(savePath, fileName + AppUpdateDownloadUtils.TMP);
                        // A final file left by an earlier run is reused when its size matches the
                        // response length. Otherwise every file and counter is cleared and a new
                        // attempt starts from byte 0.
                        if (downloadFile.exists()) {
                            if (downloadFile.length() == contentLen) {
                                conn.disconnect();
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = downloadFile.getAbsolutePath();
                                mHandler.sendMessage(msg);
                                return;
                            } else {
                                downloadFile.delete();
                                if (tempDownloadFile.exists()) {
                                    tempDownloadFile.delete();
                                }
                                conn.disconnect();
                                totalSize = 0;
                                finishedSize = 0;
                                writeConfig();
                                reDownload();
                                return;
                            }
                        } else {
                            // With no saved progress, the response length is the full size. With
                            // saved progress, the remaining length plus the bytes already done
                            // must equal the saved total, for example 15000 + 5000 = 20000. A
                            // server that ignored the Range header and sent all 20000 bytes gives
                            // 25000, so everything is reset and fetched again.
                            if (finishedSize == 0 || totalSize == 0) {
                                totalSize = contentLen;
                            } else {
                                if (contentLen + finishedSize != totalSize) {
                                    totalSize = 0;
                                    finishedSize = 0;
                                    writeConfig();
                                    if (tempDownloadFile.exists()) {
                                        tempDownloadFile.delete();
                                    }
                                    conn.disconnect();
                                    reDownload();
                                    return;
                                }
                            }
                        }

                        InputStream is = null;
                        try {
                            is = conn.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A missing body stream is retried. A .tmp file that cannot be opened,
                        // handled below, ends with error 3 at once and no retry.
                        if (is == null) {
                            conn.disconnect();
                            reDownload();
                            return;
                        }
                        RandomAccessFile rfile = null;
                        try {
                            rfile = new RandomAccessFile(tempDownloadFile, "rw");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (rfile == null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            conn.disconnect();
                            mHandler.sendEmptyMessage(3);
                            return;
                        }
                        // If the .cfg file claims more bytes than the .tmp file holds, the two
                        // disagree, so both are cleared and the download restarts.
                        long fileTotal = 0;
                        try {
                            fileTotal = rfile.length();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (finishedSize > fileTotal) {
                            totalSize = 0;
                            finishedSize = 0;
                            writeConfig();
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            conn.disconnect();
                            try {
                                rfile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (tempDownloadFile.exists()) {
                                tempDownloadFile.delete();
                            }
                            reDownload();
                            return;
                        }

                        byte[] bt = new byte[8192];
                        int len = 0;
                        long temp = 0;
                        // A fresh download reports 0% right away, before any data arrives.
                        if (finishedSize == 0) {
                            Message msg = new Message();
                            msg.obj = 0;
                            msg.what = 4;
                            mHandler.sendMessage(msg);
                        }
                        try {
                            // Writing starts at offset finishedSize, so resumed bytes land
                            // directly after the ones already saved.
                            rfile.seek(finishedSize);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // The .cfg file is rewritten after every chunk of up to 8 KB, so an
                            // interrupted run resumes from the last byte written.
                            while ((len = is.read(bt)) != -1) {
                                rfile.write(bt, 0, len);
                                finishedSize += len;
                                writeConfig();
                                // Progress is reported only when the new percent is at least two
                                // above the last one reported. Starting from 0, the first report
                                // comes at 2% and the next at 4% or more. At 5000 of 20000 bytes,
                                // i is 25.
                                int i = (int) (finishedSize * 100 / totalSize);
                                if (i - 1 > temp) {
                                    temp = i;
                                    Message msg = new Message();
                                    msg.obj = i;
                                    msg.what = 4;
                                    mHandler.sendMessage(msg);
                                }
                            }
                            is.close();
                            rfile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                is.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                rfile.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // A negative total means the server gave no length, so reaching the end of
                        // the stream (len -1, not a broken read) counts as complete.
                        if (finishedSize == totalSize || (totalSize < 0 && len == -1)) {
                            // Only the rename creates the final name, which a later run treats as
                            // finished once its size matches. If the rename fails, error 3 is sent
                            // and the .tmp file stays where it is.
                            boolean rename = tempDownloadFile.renameTo(
                                    new File(savePath, fileName));
                            if (rename) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = new File(savePath, fileName).getAbsolutePath();
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(3);
                            }

                        } else {
                            mHandler.sendEmptyMessage(3);
                        }
                        conn.disconnect();
                        return;
                    } else {
                        conn.disconnect();
                        // Status 416 means the requested range cannot be served, for example when
                        // the offset is past the end of the file. The saved state is dropped so
                        // the next attempt asks for the whole file. Any other non-2xx status keeps
                        // the state and just retries.
                        if (code == 416) {
                            File configfFile = new File(savePath, fileName + AppUpdateDownloadUtils.CFG);
                            if (configfFile.exists()) {
                                configfFile.delete();
                            }
                            totalSize = 0;
                            finishedSize = 0;
                        }
                        reDownload();
                        return;
                    }
                } else {
                    reDownload();
                }
            }
        }).start();
    }

    /**
     * Waits 500 ms, then either starts another attempt on a new thread or, with no retries left,
     * sends error 3. It is only called from a download thread, so the sleep never blocks the
     * handler's thread.
     */
    private void reDownload() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (continueCount > 0) {
            continueCount--;
            startDownloadApp();
        } else {
            mHandler.sendEmptyMessage(3);
        }

    }

    private String savePath;
    private String fileName;

    /**
     * Builds a GET request with a 5 s connect timeout and a 30 s read timeout. After saved
     * progress it adds Range "bytes=N-" to ask for byte N to the end, for example bytes=5000-
     * after 5000 bytes. Returns null if the URL is malformed or cannot be opened. The network
     * exchange itself happens later, in getResponseCode.
     */
    private HttpURLConnection getHttpURLConnection() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downloadurl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            if (finishedSize > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + finishedSize
                        + "-");
            }
            conn.setRequestProperty("User-Agent", "AnyDownloader");
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }
}
