/*
 * Walks the file tree to find large files, total sizes and file counts, and hands deletion to
 * CleanUtils. getLargeFiles() reads its threshold from ConfigUtils through the Context given to
 * the constructor, the only instance state; the static helpers need no Context. All walks are
 * recursive and depth-first, and they skip directories whose listFiles() returns null.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;

import com.talterel.clean.booster.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File sizes, counts and the large-files scan.
 */
public class FileUtils {
    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Every file under dir (dir itself if it is a file) at least as big as the "largesize"
     * setting ("5M".."100M", default "10M", in MB). Never null.
     */
    public ArrayList<FileInfo> getLargeFiles(File dir) {
        String setting = ConfigUtils.getString(context, "largesize", "10M");
        // "25M" becomes 25 * 1024 * 1024 = 26214400 bytes. A stored value without the M, such as
        // "25", also parses, but any other text throws NumberFormatException.
        long minSize = Long.parseLong(setting.replace("M", "")) * 1024L * 1024L;
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        addLargeFiles(dir, minSize, fileInfos);
        return fileInfos;
    }

    private void addLargeFiles(File file, long minSize, ArrayList<FileInfo> fileInfos) {
        // Directories are never added themselves, only the files in them, and the test is >=, so a
        // file exactly at the limit counts. Results come in listFiles() order, which is not
        // sorted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addLargeFiles(child, minSize, fileInfos);
                }
            }
        } else if (file.isFile() && file.length() >= minSize) {
            fileInfos.add(new FileInfo(file));
        }
    }

    /**
     * The absolute paths of the given entries, in the same order.
     */
    public ArrayList<String> getAllFilesPath(List<FileInfo> fileInfos) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            paths.add(fileInfo.getPath().getAbsolutePath());
        }
        return paths;
    }

    /**
     * Size in bytes of a file, or of everything under a directory. 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        // A missing path is not a directory and File.length() gives 0 for it. Directory entries
        // add nothing themselves; only file lengths are summed.
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getFileSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * Total size of the given paths.
     */
    public static long getFileSize(List<String> paths) {
        long size = 0;
        // Overlapping paths, such as a folder and a file inside it, are counted twice.
        for (String path : paths) {
            size += getFileSize(new File(path));
        }
        return size;
    }

    /**
     * Number of files: 1 for a file, the files under it for a directory, 0 when missing.
     */
    public static int getFileCount(File file) {
        if (file.isDirectory()) {
            int count = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += getFileCount(child);
                }
            }
            return count;
        }
        // exists() separates a file from a missing path, since both fail isDirectory(). An empty
        // directory counts 0.
        return file.exists() ? 1 : 0;
    }

    /**
     * Deletes each path, directories with all they hold.
     */
    public static void deleteFileByList(List<String> paths) {
        CleanUtils.deleteFileByList(paths);
    }
}
