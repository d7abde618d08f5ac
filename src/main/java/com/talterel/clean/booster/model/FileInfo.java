/*
 * Reads the file's name and formatted size once, at construction, so later changes to the file on
 * disk are not reflected.
 */
package com.talterel.clean.booster.model;

import com.talterel.clean.booster.utils.FormatUtils;

import java.io.File;

/**
 * One file found by the large-files scan: its name, its size as display text and the file.
 */
public class FileInfo {
    private String file_name;
    private String file_size;
    private File path;

    public FileInfo(File file) {
        this.file_name = file.getName();
        // File.length() returns 0 for a missing file, so such a file is formatted from 0.
        this.file_size = FormatUtils.formatBytesInByte(file.length());
        this.path = file;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public File getPath() {
        return path;
    }
}
