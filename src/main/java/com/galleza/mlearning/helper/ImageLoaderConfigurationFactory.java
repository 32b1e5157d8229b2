/*
 * Builds the Universal Image Loader configuration from a Context and installs it on the
 * ImageLoader singleton. init pairs an LRU memory cache capped at 5 MB with a disk cache created
 * with a max age of 3600 and a reserve directory in internal cache storage. Loading runs at
 * reduced thread priority and in LIFO order, so the most recently queued image task runs first.
 * Debug logs are written only for debuggable builds.
 */
package com.galleza.mlearning.helper;

import android.content.Context;

import com.galleza.data.storage.NetworkAwareLimitedAgeDiscCache;
import com.galleza.mlearning.AppInitialize;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Customized ImageLoaderConfiguration Factory
 */
public class ImageLoaderConfigurationFactory {

    public static final void init(Context context) {
        // 5 * 1024 * 1024 = 5,242,880 bytes; because this is not 0, the heap-based default in
        // createMemoryCache is not used here.
        MemoryCache memoryCache = createMemoryCache(5 * 1024 * 1024);
        DiskCache diskCache = createDiskCache(context, 3600L);
        // NORM_PRIORITY - 2 is 3, below normal priority; denyCacheImageMultipleSizesInMemory keeps
        // one decoded size per image URI in memory.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache)
                .memoryCache(memoryCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        if (AppInitialize.isDebuggable())
            builder.writeDebugLogs();
        ImageLoaderConfiguration config = builder.build();
        // Initialize ImageLoader with created configuration.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /** Creates memory cache. Default cache size = 1/8 of available app memory. Assuming default cache size = 0 */
    public static MemoryCache createMemoryCache(int memoryCacheSize) {
        if (memoryCacheSize == 0) {
            // Only exactly 0 selects the default of one eighth of the max heap; for example, a
            // maxMemory of 268,435,456 bytes gives 33,554,432.
            memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        }
        return new LRULimitedMemoryCache(memoryCacheSize);
    }

    /**
     * Returns the extended NetworkAwareLimitedAgeDiscCache()
     */
    public static DiskCache createDiskCache(Context context, long maxAge) {
        // The primary cache directory may be on external storage, while the reserve directory is
        // requested with external storage turned off.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        File reserveCacheDir = createReserveDiskCacheDir(context);
        // Md5FileNameGenerator names each cached file by an MD5 hash of the image URI.
        return new NetworkAwareLimitedAgeDiscCache(cacheDir, reserveCacheDir, new Md5FileNameGenerator(),
                maxAge);
    }

    /**
     * Returns the uil-images dir inside the app cache dir, or the cache dir itself if it can't be created
     */
    private static final File createReserveDiskCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false); // dont prefer sdcard
        File individualCacheDir = new File(cacheDir, "uil-images");
        // If the uil-images subdirectory neither exists nor can be created, the plain internal
        // cache directory is returned, so the reserve cache always has a location.
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        return cacheDir;
    }

}
