// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): file helpers.
package com.vondear.rxtool;

import java.io.File;

public class RxFileTool {
    /** The File for a path, or null for a null or blank path. */
    public static File getFileByPath(String filePath) {
        return RxDataTool.isNullString(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /** Deletes a single file; true when it is gone afterwards. */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        return !file.exists() || (file.isFile() && file.delete());
    }

    /** Deletes everything inside the folder (the folder itself stays); true when all went. */
    public static boolean cleanCustomCache(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= cleanCustomCache(f);
                }
                ok &= f.delete();
            }
        }
        return ok;
    }
}
