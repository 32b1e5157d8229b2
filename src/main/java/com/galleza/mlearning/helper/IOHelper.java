/*
 * Static file utilities: copying one file into another, closing streams without throwing, creating
 * a directory or an empty file when absent, and deleting or emptying a directory tree. Close and
 * file-creation errors are caught and passed to Logger.printStackTrace, so they show only when
 * logging is enabled. copyFile still throws if a stream cannot be opened or copied.
 * clearFolderRecursive deletes the whole folder through deleteRecursive and then recreates it
 * empty.
 */
package com.galleza.mlearning.helper;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOHelper {

    /**
     * Copies <b>src</b> to <b>dest</b>
     *
     * @param src
     * @param dest
     * @throws IOException
     * @return true on success otherwise false
     */
    public static boolean copyFile(final File src, final File dest,
            boolean override) throws IOException {
        boolean result = false;
        // Nothing is copied and false is returned when src is missing, or when dest exists and
        // override is false; with override true, FileOutputStream truncates the existing dest.
        if (src.exists() && (override || !dest.exists())) {
            InputStream is = new FileInputStream(src);
            try {
                OutputStream os = new FileOutputStream(dest);
                try {
                    result = IoUtils.copyStream(is, os, null);
                } finally {
                    safeClose(os);
                }
            } finally {
                // The nested finally blocks close the output before the input, and still close the
                // input when opening dest throws.
                safeClose(is);
            }
        }
        return result;
    }

    /** Safe close of <b>closable</b> */
    public static void safeClose(Closeable closable) {
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Check if directory exists and create it
     *
     * @param  dir
     * @return true on success/already exists otherwise false
     */
    public static boolean ensureDir(File dir) {
        // An existing directory returns true without calling mkdirs; a regular file at that path
        // makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Check if file exists and create it
     *
     * @param  file
     * @param  recreate
     * @return true on success/already exists otherwise false
     */
    public static boolean ensureFile(File file, boolean recreate) {
        boolean result = true;
        if (recreate) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                result = file.createNewFile() && file.isFile();
            } catch (IOException e) {
                Logger.printStackTrace(e);
                result = false;
            }
        }
        return result;
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        boolean result = true;
        if (fileOrDirectory.isDirectory()) {
            // Children are deleted first because File.delete removes only empty directories; each
            // failure is ANDed into the result, but the loop goes on deleting the rest.
            for (File child : fileOrDirectory.listFiles()) {
                result &= deleteRecursive(child);
            }
        }
        // The non-short-circuit & still calls delete on this entry after a child failed.
        return result & fileOrDirectory.delete();
    }

    public static boolean clearFolderRecursive(File folder) {
        boolean result = false;
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            // An empty folder is left untouched and gives false; otherwise true means the folder
            // was deleted and then recreated empty.
            if (files.length > 0) {
                if (IOHelper.deleteRecursive(folder)) {
                    result = folder.mkdirs();
                }
            }
        }
        return result;
    }
}
