/*
 * Holds one activity entry: its title, its image address, its link address and whether it opens in
 * an external viewer. The image address also gives a java.net.URL and a file name taken through
 * PathHelper.
 */
package com.galleza.data;

import com.galleza.mlearning.helper.PathHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class ActivityItem {
	private String mTitle;
	private String mImgUrl;
	private String mUrl;
	/**
	 * Starts as false, so an item opens inside the app unless setExternalViewer(true) is called.
	 */
	private boolean mExternalViewer = false;
	
	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public URL getImageURL() throws MalformedURLException {
		return new URL(mImgUrl);
	}

	public String getImageName() {
		return PathHelper.getLastBitFromUrl(mImgUrl);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public void setExternalViewer(boolean isExternalViewer) {
		mExternalViewer = isExternalViewer;
	}
	
	public boolean isExternalViewer() {
		return mExternalViewer;
	}

}
