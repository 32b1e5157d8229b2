/*
 * Refreshes the large player banner. It downloads the banner's XML description to a local file,
 * parses it into mItem, saves a changed version number to preferences and preloads the banner
 * image into the image loader's disk cache. It returns the parser's result, or false when reading
 * the file throws IOException.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.Context;

import com.galleza.data.BannerItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.data.xml.parsers.BannerMainXmlParser;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;

public class PlayerBannersDownloader extends BaseAsyncTask<Boolean, Boolean> {
    private final WeakReference<Context> refContext;
    private final String playerBannersUrl;
    private final File banners;
    private final int currentVersion;
    protected final BannerItem mItem;

    public PlayerBannersDownloader(Context context) {
        this.refContext = new WeakReference<>(context);
        playerBannersUrl = UrlHelper.getPlayerLargeBannersUrl();
        banners = PathHelper.getOfflineLargePlayerBanners();
        currentVersion = PreferenceHelper.Main.getPlayerLargeBannerVersion();
        mItem = new BannerItem();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        Boolean result = false;
        // Nothing here checks the request's outcome before the banners file is parsed.
        super.HttpRequestGet(playerBannersUrl, this.banners);
        try {
            Reader reader = InStream.readerFromFile(banners);
            BannerMainXmlParser parser = new BannerMainXmlParser(this, mItem, currentVersion);
            result = parser.parse(reader);
            // The new version is stored only after a successful parse and only while the context
            // is still reachable; for example, a stored 3 and a parsed 4 writes 4.
            if (result && currentVersion != parser.getVersion()) {
                Context context = refContext.get();
                if (context != null)
                    PreferenceHelper.Main.setPlayerLargeBannerVersion(parser.getVersion());
            }

            if (result) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // No scaling, no memory cache, disk cache only; the loaded bitmap is discarded, so
                // this call only fills the disk cache.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .build();
                String imageUrl = mItem.getImageUrl();
                // A null or empty image URL skips preloading.
                if (imageUrl != null && imageUrl.length() > 0)
                    imageLoader.loadImageSync(mItem.getImageUrl(), options);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            result = false;
        }
        return result;
    }

}
