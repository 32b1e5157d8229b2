/*
 * Banner carousel for the home screen. It inflates a pager with a circle indicator and a close
 * button, and fills the pager from a background download. The host must call onResume and onPause
 * in step with its own lifecycle. onResume starts a fresh download and onPause cancels it. A
 * successful download sets the indicator color and the banner items. Whether the layout acts as
 * the main banner is decided from its view id when it is built, and that flag goes to both the
 * adapter and the downloader. Tapping close stores a preference and hides the layout.
 */
package com.galleza.mlearning.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BannerItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.HomeBannerPagerAdapter;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.downloaders.HomeBannersDownloader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public final class HomeBannerPagerLayout extends FrameLayout {

	private HomeBannerPagerAdapter adapter;
	private CirclePageIndicator indicator;

	private View btnClose;

	/**
	 * This is non-null only between onResume and onPause. Each resume creates a new downloader.
	 */
	private HomeBannersDownloader bannersDownloader = null;
	private boolean isMain = false;

	public HomeBannerPagerLayout(Context context) {
		super(context);
		init(context);
	}

	public HomeBannerPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void onResume() {
		bannersDownloader = new AsyncHomeBannersDownloader(getContext());
		bannersDownloader.execute(new Boolean[0]);
	}

	public void onPause() {
		if (bannersDownloader != null) {
			bannersDownloader.safeCancel();
			bannersDownloader = null;
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.home_banner_pager, this);

		// The id comes from the XML attributes handled by the super constructor. A layout built
		// with only a Context has no id, so isMain is false.
		isMain = getId() == R.id.home_main_banner_pager_layout;

		adapter = new HomeBannerPagerAdapter(context, isMain);

		ViewPager vPager = (ViewPager) findViewById(R.id.home_banner_pager_view);
		vPager.setAdapter(adapter);

		indicator = (CirclePageIndicator) findViewById(R.id.home_banner_pager_indicator);
		indicator.setViewPager(vPager);
		indicator.setSnap(true);

		btnClose = findViewById(R.id.home_banner_pager_hide);
		btnClose.setOnClickListener(onHidedClicked);
	}

	/**
	 * getLayoutParams must be non-null here, so call this only after the layout has been added to
	 * a parent. On small screens the height is fixed from ViewDimension.
	 */
	public void postInit(ViewDimension viewDimension) {
		if (!WindowHelper.isLargeScreen()) {
			ViewGroup.LayoutParams lpLayout = getLayoutParams();
			lpLayout.height = viewDimension.get285px();
			setLayoutParams(lpLayout);
		}

		indicator.setRadius(viewDimension.get14px());
		indicator.setStrokeWidth(viewDimension.get3px());

		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.bottomMargin = viewDimension.get25px();
	}

	/**
	 * 페이지 인디케이터 색상
	 */
	public void setPagerColor(int color) {
		indicator.setStrokeColor(color);
		indicator.setFillColor(color);
	}

	public void setBanners(ArrayList<BannerItem> items) {
		adapter.setBanners(items);
	}

	public final void show() {
		setVisibility(View.VISIBLE);
	}

	public final void hide() {
		setVisibility(View.GONE);
	}

	public final void showCloseButton() {
		btnClose.setVisibility(View.VISIBLE);
	}

	public final void hideCloseButton() {
		btnClose.setVisibility(View.GONE);
	}

	private View.OnClickListener onHidedClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The choice is saved in preferences before the layout is hidden.
			PreferenceHelper.Main.setShowHomeBanner(false);
			hide();
		}
	};

	/**
	 * The class is non-static so it can read isMain in its constructor and call the layout's
	 * setters. pagerColor and mItems come from HomeBannersDownloader.
	 */
	private class AsyncHomeBannersDownloader extends HomeBannersDownloader {
		public AsyncHomeBannersDownloader(Context context) {
			super(context, isMain);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// result is a Boolean that is unboxed here. The color and items are applied only on
			// success.
			if (result) {
				setPagerColor(pagerColor);
				setBanners(mItems);
			}
		}
	}
}
