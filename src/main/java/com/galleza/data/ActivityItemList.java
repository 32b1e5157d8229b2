/*
 * Builds a column of image buttons for the daily-test activity from items parsed out of a cached
 * folder, and sets each button to open its link. The constructor fixes the folder name and accepts
 * only DAILY_TEST_ACTIVITY. load then calls the private init, which reloads the items through the
 * XML parser only when isCached finds a cache file stamped with today's date. Each button shows a
 * bitmap read from that folder. On a click it opens the item's URL, with the caller's parameter
 * appended, either through an ACTION_VIEW intent or through the in-app web browser activity.
 */
package com.galleza.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galleza.data.xml.parsers.ActivityItemsXmlParser;
import com.galleza.mlearning.activity.WebBrowserActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityItemList {
	public static final int DAILY_TEST_ACTIVITY = 2;

	private static final String DAILY_TEST_FOLDER = "test";
	private final int mContentTitleRes;
	private final String mContentTitle;
	private final String mFolderName;
	private final ActivityItemsXmlParser mParser;

	private List<ActivityItem> mItems = null;

	public int getContentTitleRes() {
		return mContentTitleRes;
	}

	public String getContentTitle() {
		return mContentTitle;
	}

	public String getFolderName() {
		return mFolderName;
	}

	/**
	 * Any activity code other than DAILY_TEST_ACTIVITY throws IllegalArgumentException, so a
	 * constructed list always uses the folder "test".
	 */
	public ActivityItemList(int activity, int contentTitleRes, String contentTitle) {
		switch (activity) {
		case DAILY_TEST_ACTIVITY:
			mFolderName = DAILY_TEST_FOLDER;
			break;
		default:
			throw new IllegalArgumentException("activity");
		}

		mContentTitle = contentTitle;
		mContentTitleRes = contentTitleRes;
		mParser = new ActivityItemsXmlParser();
	}

	public List<ActivityItem> getItems() {
		return mItems;
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach mItems. load
	 * replaces mItems anyway, through the private init.
	 */
	public void init(List<ActivityItem> items) {
		mItems = new ArrayList<ActivityItem>(items);
	}

	/**
	 * Clears mItems first, so no stale list is shown when the cache is out of date; mItems then
	 * stays null and load adds no buttons.
	 */
	private void init() {
		mItems = null;
		if (isCached()) {
			mItems = mParser.parse(mFolderName);
		}
	}

	public boolean isCached() {
		boolean cached = false;

		// The cache counts only if the .cache file exists, is not empty, and its first line, a
		// time stamp in milliseconds, falls on the same day, month and year as now in the default
		// time zone.
		File cacheFile = PathHelper.getExternalFile(mFolderName, ".cache", false);
		if (cacheFile != null && cacheFile.length() > 0) {
			BufferedReader bf = null;
			try {
				bf = new BufferedReader(new FileReader(cacheFile));
				// first line holds the time stamp of the cache
				String savedTime = bf.readLine();
				Date previousDate = new Date(Long.parseLong(savedTime));
				Date currentDate = new Date(System.currentTimeMillis());

				if (previousDate.getDate() == currentDate.getDate() && previousDate.getMonth() == currentDate.getMonth() && previousDate.getYear() == currentDate.getYear()) {
					cached = true;
				}
			} catch (IOException e) {
				// A read error is logged and leaves cached false.
				Logger.printStackTrace(e);
			} finally {

				// Closes the reader in the finally block, so it runs after both a successful and a
				// failed read.
				IOHelper.safeClose(bf);
			}
		}
		return cached;
	}

	/**
	 * Appends one button per item to itemsContainer without clearing it first, so each further
	 * call adds a new set of buttons.
	 */
	public void load(final Activity activity, LinearLayout itemsContainer, final String param) {
		init();
		if (mItems != null) {
			for (final ActivityItem item : mItems) {
				ImageButton imgButton = new ImageButton(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imgButton.setLayoutParams(lp);
				Bitmap imgBitmap = PathHelper.getExternalBitmap(getFolderName(), item.getImageName());
				imgButton.setBackgroundColor(Color.TRANSPARENT);
				imgButton.setImageBitmap(imgBitmap);
				imgButton.setAdjustViewBounds(true);
				// Joins the item URL and param with '&'. For example, an item URL ending in ?id=3
				// and the param user=5 give a URL ending in ?id=3&user=5.
				final String connectionUrl = item.getUrl() + "&" + param;

				// External items pass the URL to whatever app handles ACTION_VIEW. The others open
				// in WebBrowserActivity under this list's content titles.
				if (item.isExternalViewer()) {
					imgButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectionUrl));
							activity.startActivity(intent);
						}
					});
				} else {
					imgButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WebBrowserActivity.show(activity, mContentTitleRes, mContentTitle, connectionUrl, false);
						}
					});
				}

				itemsContainer.addView(imgButton);
			}
		}
	}

}
