package com.galleza.data.storage;

import com.galleza.mlearning.AppInitialize;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disk cache whose files expire after maxAge seconds while the network is available. Offline, a
 * cached image is served whatever its age, since it could not be loaded again.
 */
public class NetworkAwareLimitedAgeDiscCache extends LimitedAgeDiskCache {

    public NetworkAwareLimitedAgeDiscCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
        super(cacheDir, reserveCacheDir, fileNameGenerator, maxAge);
    }

    @Override
    public File get(String imageUri) {
        if (AppInitialize.networkAvailable()) {
            // deletes the file if it is older than maxAge, so that it is downloaded again
            return super.get(imageUri);
        }
        return getFile(imageUri);
    }
}
