/*
 * Deletes and checks files by path string, returning false for any path that StringUtils.isNull
 * rejects. DeleteFolder hands existing paths to deleteRecursive, which removes a whole tree
 * depth-first.
 */
package com.dalralio.musictherapy.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除单个文件，删除成功返回true
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isNull(path)) {
            return false;
        }
        File file = new File(path);
        // The isFile check makes this refuse directories, so a directory path returns false and
        // stays in place.
        return file.isFile() && file.delete();
    }

    /**
     * 文件是否存在
     */
    public static boolean fileIsExists(String path) {
        if (StringUtils.isNull(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 删除文件或整个目录（含其中所有内容）。路径不存在时已无可删，返回true
     */
    public static boolean DeleteFolder(String path) {
        if (StringUtils.isNull(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return deleteRecursive(file);
    }

    private static boolean deleteRecursive(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            // Children go before their parent because File.delete fails on a non-empty directory.
            // If listFiles returns null, the directory delete is simply attempted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // &= records a failure but keeps going, so one file that cannot be deleted
                    // does not stop the rest of the tree, and the overall result becomes false.
                    ok &= deleteRecursive(child);
                }
            }
        }
        return file.delete() && ok;
    }
}
