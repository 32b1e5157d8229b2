/*
 * Works out where the app keeps its files and builds the paths and files it uses there.
 * getExternalStoragePath picks the app's files directory on the storage volume chosen by
 * BaseScreen.getFilesLocationIndex. It asks the system first, then falls back to mount points from
 * StorageOptions, then to the primary volume. Every Lectures/... path builder appends to that
 * root, which always ends in "/". Offline board and course lists go under the internal files
 * directory through getInternalFile. Cached lesson plans go under the cache directory. The
 * remaining methods classify media paths, pull names out of URLs, look up drawables by name and
 * read HTML assets into one string.
 */
package com.galleza.mlearning.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public final class PathHelper {

    public static final String CACHE_FILE_NAME = ".cache";

    /**
     * Name of the marker file that tells the Android media scanner to skip a directory;
     * getExternalDirectory requires it to exist.
     */
    public static final String NO_MEDIA_NAME = ".nomedia";
    /**
     * Standard URL prefix under which a WebView can load files from the app's assets folder.
     */
    public static final String ASSET_BASE_URL = "file:///android_asset/";
    public static final String HTML_FILE_EXT = ".html";
    public static final String CONF_FILE_NAME = ".conf";

    /**
     * Confirms whether or not a secondary SD card is available.
     *
     * @return a boolean value indicating whether or not a second SD card device is available.
     */
    public static boolean hasSDCard() {
        // getExternalFilesDirs only exists from API 19, so older devices always report no second
        // card.
        if (Build.VERSION.SDK_INT >= 19) {

            File[] paths = AppInitialize.getInstance().getExternalFilesDirs(null);
            // Index 0 is the primary volume, so a non-null entry at index 1 means the system
            // reports a secondary volume.
            if (paths.length > 1 && paths[1] != null) {
                return StringUtils.isNotBlank(paths[1].getAbsolutePath());
            } else {
                // When the system lists no second volume, or a null one, the mount points found by
                // StorageOptions are tried instead.
                paths = getExternalFilesDirsHack();
                if (paths.length > 1 && paths[1] != null) {
                    return StringUtils.isNotBlank(paths[1].getAbsolutePath());
                } else {
                    return false;
                }
            }

        } else {
            return false;
        }
    }

    /**
     * Checks if the secondary SD card has issues, regarding the permissions. The method attempts
     * to create folders in the respected root directory to test the permissions.
     *
     * @return a boolean value indicating whether or not there are
     * issues with accessing the secondary SD card device.
     */
    public static boolean sdCardHasIssues() {
        if (Build.VERSION.SDK_INT >= 19) {

            File[] paths = AppInitialize.getInstance().getExternalFilesDirs(null);
            // Permissions are only tested when the system reports no secondary volume; if the
            // system does list one, the method returns false.
            if (paths.length < 2) { // means the system did not report any SD cards
                paths = getExternalFilesDirsHack();
                if (paths.length > 1 && paths[1] != null) {
                    File root = paths[1];
                    // Reports a problem only when the fallback directory does not exist and cannot
                    // be created either.
                    return !root.isDirectory() && !root.mkdirs();
                }
            }
        }

        return false;
    }

    private static File[] getExternalFilesDirsHack() {

        // determineStorageOptions must run first, because it fills the static count and paths read
        // on the next two lines.
        StorageOptions.determineStorageOptions();
        int length = StorageOptions.count;
        String[] paths = StorageOptions.paths;

        File[] files = new File[length];
        String subPath = getAbsoluteAppPath();
        for (int i = 0; i < length; i++) {
            String path = paths[i];
            // Each mount point is joined with the app's /Android/data/<package>/files/ sub-path,
            // so these entries line up with what getExternalFilesDirs would return.
            files[i] = new File(path, subPath);
        }
        return files;
    }

    /**
     * Gets the path to external storage where the downloaded files should be stored.
     *
     * @return the path of the external storage.
     */
    @SuppressWarnings("deprecation")
    public static String getExternalStoragePath() {

        Context context = AppInitialize.getInstance();
        File dir = null;

        if (Build.VERSION.SDK_INT >= 19) { // 4.4
            // Index into the volume list chosen by the user: 0 is the primary volume, and higher
            // values are removable volumes.
            int sdCardIndex = BaseScreen.getFilesLocationIndex();

            File[] files = context.getExternalFilesDirs(null);
            if (files.length > sdCardIndex && files[sdCardIndex] != null) {
                dir = files[sdCardIndex];
            } else if (sdCardIndex > 0) {
                // hack to resolve the storage location
                files = getExternalFilesDirsHack();
                if (files != null && sdCardIndex < files.length) {
                    dir = files[sdCardIndex];
                }
            }
        }

        if (dir == null) {
            // Second fallback: the primary volume's app files directory, which can still be null
            // if external storage is unavailable.
            dir = context.getExternalFilesDir(null);
        }

        String path;
        if (dir != null) {
            path = dir.getAbsolutePath();
            // Callers build paths with "%sLectures/..." and no separator, so a trailing slash is
            // required; for example "/x/files" becomes "/x/files/".
            if (!path.endsWith("/")) {
                path = String.format("%s/", path);
            }
        } else {
            // Last resort: the storage root plus the app sub-path, which already starts and ends
            // with "/".
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + getAbsoluteAppPath();
        }
        return path;
    }

    private static String getAbsoluteAppPath() {
        return "/Android/data/" + AppInitialize.PACKAGE_NAME + "/files/";
    }

    /**
     * Gets the path to internal storage where the downloaded files should be stored.
     *
     * @return the path of the internal storage.
     */
    public static String getCacheStoragePath() {
        Context context = AppInitialize.getInstance();
        return context.getCacheDir().getAbsolutePath();
    }

    // base directories

    public static String getLecturesDirectory() {
        return String.format("%sLectures/", getExternalStoragePath());
    }

    public static String getCourseDirectory(String crsCode) {
        return String.format("%sLectures/%s/", getExternalStoragePath(), crsCode);
    }

    public static String getLecturesDirectory(String crsCode, int secNo) {
        return String.format("%sLectures/%s/%s/", getExternalStoragePath(), crsCode, secNo);
    }

    // cached files
    public static String getLecturesPlanCache() {
        // getAbsolutePath has no trailing slash, so a "/" is inserted, giving
        // "<cache>/lessonplan/". The string is returned even if mkdirs fails.
        String directory = String.format("%s/%s/", getCacheStoragePath(), "lessonplan");
        File parsed = new File(directory);
        //noinspection ResultOfMethodCallIgnored
        parsed.mkdirs();
        return directory;
    }

    // lecture directory
    public static String getLecturesPlanDirectory(String crsCode, int secNo) {
        // For course "ABC" and section 3 this gives "<root>Lectures/ABC/3/lessonplan/".
        return String.format("%sLectures/%s/%s/%s/", getExternalStoragePath(), crsCode, secNo, "lessonplan");
    }

    public static String getLecturesPlanXmlFile(String directory) {
        // Plain concatenation, so directory must already end with "/", as the lecture path
        // builders' results do.
        return String.format("%splan.xml", directory);
    }

    // ---------------------------------------------------------------------------------------------
    public static String getLecturesVideoDirectory(String crsCode, int secNo) {
        return String.format("%sLectures/%s/%s/%s/", getExternalStoragePath(), crsCode, secNo, "video");
    }

    // ---------------------------------------------------------------------------------------------

    public static int getDrawableId(String target) {
        int result = -1;
        try {
            // Looks up the generated resource constant by field name; an unknown name or failed
            // access is logged and leaves -1.
            Field field = R.drawable.class.getField(target);
            result = field.getInt(new R.drawable());
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------

    public static String emptyForNull(String data) {
        return (data == null) ? "" : data;
    }

    // ---------------------------------------------------------------------------------------------

    public static boolean isRemoteMedia(String path) {
        return path.startsWith("http");
    }

    public static boolean isHLS(String path) {
        // A path counts as HLS if it contains the playlist name anywhere or ends with ".m3u8";
        // both checks are case-sensitive.
        return path.contains("IStreamList.m3u") || path.endsWith(".m3u8");
    }

    public static boolean isMP4(String path) {
        return path.endsWith(".mp4");
    }

    public static String getLastBitFromUrl(URI url) {
        return getLastBitFromUrl(url.toString());
    }

    public static String getLastBitFromUrl(final String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    public static File makeDirectory(String crsCode, int secNo) {

        File directory = new File(getLecturesPlanDirectory(crsCode, secNo));
        boolean success = true;

        // check and create "lessonplan" directory
        if (!directory.isDirectory()) {
            // If the lessonplan directory cannot be created, the method returns null and the video
            // directory is not attempted.
            success = directory.mkdirs();
        }

        if (!success) {
            directory = null;
        } else {
            // check and create "video" directory
            directory = new File(getLecturesVideoDirectory(crsCode, secNo));
            if (!directory.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
            }
        }

        return directory;
    }

    private static String fixPathFragment(String pathFragment) {
        // Replaces both separators so a name cannot create extra nesting; for example, "A/B"
        // becomes "A_B".
        return pathFragment.replace("\\", "_").replace("/", "_");
    }

    public static File getDownloadDirectory(String baseFolder, String crsName, String secName, String fileName) {

        crsName = fixPathFragment(crsName);
        secName = fixPathFragment(secName);
        fileName = fixPathFragment(fileName);

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // baseFolder is not passed through fixPathFragment, so it can itself contain nested
        // folders.
        File parent = new File(path, String.format("%s/%s/%s", baseFolder, crsName, secName));

        if (!parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        // Only the parent folders are created; the returned File is just a path, and the file
        // itself may not exist.
        return new File(parent, fileName);
    }

    public static File getExternalDirectory(String parent) {
        File path = new File(getExternalStoragePath(), parent);

        if (!path.exists()) {
            //noinspection ResultOfMethodCallIgnored
            path.mkdirs();
        }

        File result = null;
        // The directory is returned only if it exists and the .nomedia marker inside it can be
        // ensured; otherwise the result is null.
        if (path.isDirectory()) {
            File noMedia = new File(path, NO_MEDIA_NAME);
            if (IOHelper.ensureFile(noMedia, false)) {
                result = path;
            }
        }
        return result;
    }

    public static File getExternalFile(String parent, String fileName, boolean useForce) {
        File result = null;
        File path = new File(getExternalStoragePath(), parent);
        // Returns null when IOHelper cannot provide the directory or the file; useForce is passed
        // through unchanged to ensureFile.
        boolean success = IOHelper.ensureDir(path);

        if (success) {
            File file = new File(path, fileName);
            if (IOHelper.ensureFile(file, useForce)) {
                result = file;
            }
        }

        return result;
    }

    public static Bitmap getExternalBitmap(String parent, String fileName) {
        File file = getExternalFile(parent, fileName, false);
        // Null when the file could not be obtained; BitmapFactory.decodeFile also yields null for
        // data it cannot decode.
        return (file != null) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    // special case
    public static File getOfflineInformationList() {
        return getInternalFile("offline", "info.board", false);
    }

    public static File getOfflineNewsList() {
        return getInternalFile("offline", "news.board", false);
    }

    public static File getOfflineQnaList() {
        return getInternalFile("offline", "qns.board", false);
    }

    public static File getOfflinePhoneHomeBanners() {
        return getInternalFile("offline", "banners.home", false);
    }

    public static File getOfflineTabletMainHomeBanners() {
        // Uses the same "banners.home" file as getOfflinePhoneHomeBanners.
        return PathHelper.getInternalFile("offline", "banners.home", false);
    }

    public static File getOfflineTabletSubHomeBanners() {
        return PathHelper.getInternalFile("offline", "banners_sub.home", false);
    }

    public static File getOfflineLargePlayerBanners() {
        return getInternalFile("offline", "banners.player", false);
    }

    public static File getOfflineMainCrs(int series) {
        return getOfflineFile("main", series);
    }

    public static File getOfflineMyCrs(int series) {
        return getOfflineFile("mycrs", series);
    }

    private static File getOfflineFile(String type, int series) {

        String fileName;
        // A series of 0, or a free user, maps to the shared "free.<type>" file, for example
        // "free.main". Otherwise the file name is prefixed with the user ID, so each account keeps
        // its own cache.
        if (series == 0 || BaseScreen.isFreeUser()) {
            fileName = String.format("free.%s", type);
        } else {
            fileName = String.format("%s.%s", BaseScreen.getUserID(), type);
        }

        return getInternalFile("offline", fileName, false);
    }

    public static File getInternalFile(String parent, String fileName, boolean useForce) {

        File result = null;
        Context context = AppInitialize.getInstance();
        // Same pattern as getExternalFile, but rooted in the app's private internal files
        // directory.
        File path = new File(context.getFilesDir(), parent);
        boolean success = IOHelper.ensureDir(path);

        if (success) {

            File file = new File(path, fileName);
            if (IOHelper.ensureFile(file, useForce)) {
                result = file;
            }
        }
        return result;
    }

    public static String getLocalHtmlPage(final Context context, String htmlFilePath) {

        StringBuilder template = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(htmlFilePath);
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, Const.ENCODINGS.UTF_8));
                String temp;
                while ((temp = br.readLine()) != null) {
                    // readLine strips line terminators and nothing is added back, so the page
                    // comes out as one line with its line breaks removed.
                    template.append(temp);
                }
            } finally {
                is.close();
            }

        } catch (IOException e) {
            // On a read failure the method logs and returns whatever was read so far, which may be
            // an empty string.
            Logger.e(context.getClass().getName(), String.format("Invalid page path: %s", htmlFilePath));
            Logger.printStackTrace(e);
        }

        return template.toString();
    }
}
