package com.zalvivex.keyuanbao.utils;

import java.io.File;

/** Sizes of files and folders on disk. */
public class FileSizeUtil {
    /**
     * The size of a file, or of a folder with everything in it, in the given unit: 1 bytes, 2 KB,
     * 3 MB, 4 GB. A missing path has size 0.
     */
    public static double getFileOrFilesSize(String path, int unit) {
        return sizeOf(new File(path)) / Math.pow(1024, unit - 1);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
