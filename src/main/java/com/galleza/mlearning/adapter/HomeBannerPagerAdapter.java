/*
 * Feeds a pager with banner images, starting from the default banners in HomeBannerPagerRes until
 * setBanners replaces them all. Each page is a fresh ImageView that loads the banner's image URL
 * through Universal Image Loader, or shows its drawable when the URL is blank, and is tagged with
 * its index. A tap looks the banner up by that index and opens its link with an ACTION_VIEW intent
 * when it has one.
 */
package com.galleza.mlearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galleza.android.adapter.ViewPagerAdapter;
import com.galleza.data.BannerItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerPagerAdapter extends ViewPagerAdapter {

	public Context context;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayImageOption;
	private final List<BannerItem> banners;

	public HomeBannerPagerAdapter(Context context, boolean isMain) {
		super();
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// The same drawable shows while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory and are not scaled by the loader.
		this.displayImageOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_bg)
				.showImageForEmptyUri(R.drawable.banner_bg)
				.showImageOnFail(R.drawable.banner_bg)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(false)
				.cacheOnDisk(true).build();

		// The list must be mutable, because setBanners clears and refills it in place.
		this.banners = HomeBannerPagerRes.initDummyBanners(isMain);
	}

	public void setBanners(ArrayList<BannerItem> banners) {
		// A null or empty list is ignored, so the current banners stay.
		if (banners != null && banners.size() > 0) {
			this.banners.clear();
			this.banners.addAll(banners);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, final ViewPager pager) {
		ImageView iv = new ImageView(context);
		BannerItem item = this.banners.get(position);
		if (!StringHelper.isNullOrWhitespace(item.getImageUrl())) {
			imageLoader.displayImage(item.getImageUrl(), iv, displayImageOption);
		} else {
			iv.setImageResource(item.getResId());
		}
		iv.setBackgroundColor(item.getColor());
		iv.setScaleType(ImageView.ScaleType.FIT_START);

		iv.setOnClickListener(onItemClickedAtPosition);
		// The index is stored as an Integer tag, and the click listener reads it back through
		// toString.
		iv.setTag(position);

		return iv;
	}

	private final View.OnClickListener onItemClickedAtPosition = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			BannerItem item = banners.get(position);
			if (!StringHelper.isNullOrWhitespace(item.getUrl())) {
				// launch web browser
				Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
				context.startActivity(viewIntent);
			}
		}
	};

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
		// pages are rebuilt after setBanners.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return this.banners.size();
	}
}
