/*
 * Fetches a banner XML for the current device, either tablet main, tablet sub or phone, into an
 * offline file and parses it into mItems. When the parsed version differs from the stored one, the
 * new version is saved. On a successful parse, it records the pager color and preloads every
 * banner image into the image loader's disk cache.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.Context;

import com.galleza.data.BannerItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.data.xml.parsers.BannerMainXmlParser;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeBannersDownloader extends BaseAsyncTask<Boolean, Boolean>
{
	/**
	 * The URL, offline file and stored version are fixed in the constructor from the screen size
	 * and isMain. isMain only matters on large screens.
	 */
	private final boolean isLargeScreen;
	private final boolean isMain;
	private final String homeBannersUrl;
	private final File banners;
	private final int currentVersion;

	private final WeakReference<Context> refContext;

	protected final ArrayList<BannerItem> mItems;
	protected int pagerColor;

	public HomeBannersDownloader(Context context, boolean isMain)
	{
		this.refContext = new WeakReference<Context>(context);

		isLargeScreen = WindowHelper.isLargeScreen();
		this.isMain = isMain;

		if (isLargeScreen)
		{
			if (isMain)
			{
				homeBannersUrl = UrlHelper.getHomeTabletMainBannersUrl();
				banners = PathHelper.getOfflineTabletMainHomeBanners();
				currentVersion = PreferenceHelper.Main.getHomeTabletMainBannerVersion();
			}
			else
			{
				homeBannersUrl = UrlHelper.getHomeTabletSubBannersUrl();
				banners = PathHelper.getOfflineTabletSubHomeBanners();
				currentVersion = PreferenceHelper.Main.getHomeTabletSubBannerVersion();
			}
		}
		else
		{
			homeBannersUrl = UrlHelper.getHomePhoneBannersUrl();
			banners = PathHelper.getOfflinePhoneHomeBanners();
			currentVersion = PreferenceHelper.Main.getHomePhoneBannerVersion();
		}

		mItems = new ArrayList<BannerItem>();
	}

	@Override
	protected Boolean doInBackground(Boolean... params)
	{
		// The download result is ignored, so an earlier copy of the file, if present, is still
		// parsed.
		super.HttpRequestGet(homeBannersUrl, banners);

		try
		{
			// Process parsing information
			mItems.clear();
			Reader reader = InStream.readerFromFile(banners);
			// The parser fills mItems directly and is given the stored version to compare against.
			BannerMainXmlParser parser = new BannerMainXmlParser(this, mItems, currentVersion);
			boolean result = parser.parse(reader);
			if (result && currentVersion != parser.getVersion())
			{
				Context context = refContext.get();
				// A collected context skips the version update, even though the context is not
				// used otherwise.
				if (context != null)
				{
					if (isLargeScreen)
					{
						if (isMain)
							PreferenceHelper.Main.setHomeTabletMainBannerVersion(parser.getVersion());
						else
							PreferenceHelper.Main.setHomeTabletSubBannerVersion(parser.getVersion());
					}
					else
					{
						// Only the phone variant also turns the home banner back on when a new
						// version arrives.
						PreferenceHelper.Main.setHomePhoneBannerVersion(parser.getVersion());
						PreferenceHelper.Main.setShowHomeBanner(true);
					}
				}
			}
			if (result)
			{
				pagerColor = parser.getPagerColor();
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Images are fetched synchronously, cached on disk only and not scaled, so later
				// displays can load them from disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).cacheInMemory(false).cacheOnDisk(true).build();
				for (BannerItem item : mItems)
					imageLoader.loadImageSync(item.getImageUrl(), options);
			}
			return (result);
		}
		catch (IOException e)
		{
			Logger.printStackTrace(e);
			return (false);
		}
	}
}
