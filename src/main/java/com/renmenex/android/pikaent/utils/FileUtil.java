package com.renmenex.android.pikaent.utils;

import java.io.File;

public class FileUtil {

    /** Deletes a file or a folder tree; true when nothing is left at the path. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
