/*
 * Application subclass that stores itself in a static field at process start, so the static
 * accessors can reach its resources, provisioner and download task. onCreate then sets up logging,
 * reads the version code, creates the storage directory, and builds the device provisioner and the
 * image loader. Any accessor that goes through instance throws NullPointerException if it is
 * called before onCreate has run.
 */
package com.galleza.mlearning;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.galleza.crypto.DeviceProvisioner;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.ImageLoaderConfigurationFactory;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.downloaders.LspVideoDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

public class AppInitialize extends Application {

    private static AppInitialize instance;
    public static final String PACKAGE_NAME = BuildConfig.APPLICATION_ID;
    /**
     * Derived from the package name's String hash, so it is fixed for a given package name and may
     * be negative.
     */
    public static final int PACKAGE_ID = PACKAGE_NAME.hashCode();

    /**
     * Stays 0 when the package lookup in setAppVersion fails.
     */
    private static int mCurrentVersion = 0;
    private static boolean debuggable = false;

    private DeviceProvisioner provisioner;
    private LspVideoDownloader videoFileDownloadTask;

    private boolean showToast = false;

    /**
     * True when the app_domain string resource is non-blank after trimming; an empty resource
     * gives false.
     */
    public static boolean isNara() {
        String appDomain = instance.getString(R.string.app_domain).trim();
        return !TextUtils.isEmpty(appDomain); // not blank when domain defined.
    }

    public static AppInitialize getInstance() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static DeviceProvisioner getProvisioner() {
        return instance.provisioner;
    }

    public static void setDownloadTask(LspVideoDownloader task) {
        instance.videoFileDownloadTask = task;
    }

    public static LspVideoDownloader getDownloadTask() {
        return instance.videoFileDownloadTask;
    }

    public static int getAppVersion() {
        return mCurrentVersion;
    }

    private static void setAppVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            mCurrentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //region Log and StrictMode init
        if (isDebuggable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
        //endregion

        System.setProperty("java.net.preferIPv6Addresses", "false");

        //region App debug mode, app version, directory init
        setDebuggable(false);
        // Passes the instance assigned above and fills mCurrentVersion from the package's
        // versionCode.
        setAppVersion(instance);
        //endregion

        File appDir = new File(PathHelper.getExternalStoragePath());
        // mkdirs also creates any missing parent folders.
        if (!appDir.isDirectory()) {
            appDir.mkdirs();
        }

        //region DeviceProvision init
        provisioner = new DeviceProvisioner(this);
        //endregion

        //region ImageLoader init
        L.writeLogs(isDebuggable());
        ImageLoaderConfigurationFactory.init(getApplicationContext());
        //endregion
    }

    /**
     * Logger follows the new flag, but image loader logs are switched off whatever value is
     * passed.
     */
    public static void setDebuggable(boolean isDebug) {
        AppInitialize.debuggable = isDebug;
        Logger.setEnableGlobal(isDebuggable());

        //region ImageLoader log setting
        L.writeLogs(false);
        L.writeDebugLogs(false);
        //endregion
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * True only when both the instance toggle and debug mode are on.
     */
    public static boolean showToast() {
        return instance.showToast && isDebuggable();
    }

    /**
     * Delegates the network check to BaseScreen.
     */
    public static boolean networkAvailable() {
        return BaseScreen.networkAvailable();
    }

    public static boolean networkNotAvailable() {
        return BaseScreen.networkNotAvailable();
    }

}
