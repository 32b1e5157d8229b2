package com.galleza.mlearning.helper;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots found by scanning the mount tables, for devices whose getExternalFilesDirs does
 * not report their SD cards. Index 0 is the primary external storage.
 */
public final class StorageOptions {

    public static String[] paths;
    public static int count;

    public static void determineStorageOptions() {
        List<String> candidates = new ArrayList<String>();
        readMountPoints("/proc/mounts", candidates);
        readMountPoints("/system/etc/vold.fstab", candidates);

        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                candidates.add(path);
            }
        }

        List<String> roots = new ArrayList<String>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (String path : candidates) {
            File dir = new File(path);
            if (!roots.contains(dir.getAbsolutePath()) && dir.isDirectory() && dir.canWrite()) {
                roots.add(dir.getAbsolutePath());
            }
        }

        paths = roots.toArray(new String[roots.size()]);
        count = paths.length;
    }

    /**
     * Adds the vfat/sdcard mount points of /proc/mounts lines and the dev_mount entries of
     * vold.fstab. A missing or unreadable table adds nothing.
     */
    private static void readMountPoints(String table, List<String> candidates) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(table));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (line.startsWith("dev_mount") && parts.length > 2) {
                    // dev_mount <label> <mount_point[:option]> <part> <sysfs_path>
                    candidates.add(parts[2].split(":")[0]);
                } else if (line.startsWith("/dev/") && parts.length > 2
                        && (parts[2].equals("vfat") || parts[2].equals("sdcardfs") || parts[2].equals("fuse"))) {
                    // <device> <mount_point> <type> <options>
                    candidates.add(parts[1]);
                }
            }
        } catch (IOException e) {
            // a missing table leaves the candidates as they are
        } finally {
            IOHelper.safeClose(reader);
        }
    }
}
