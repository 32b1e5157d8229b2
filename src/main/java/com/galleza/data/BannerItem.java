/*
 * Holds a banner's image address, link address, color string and resource id; only the
 * two-argument constructor sets the resource id.
 */
package com.galleza.data;

import android.graphics.Color;

public class BannerItem {
	private int resId;
	private String imgUrl;
	private String color;
	private String url;
	
	public int getResId() {
		return resId;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Adds a leading '#' when it is missing, so "FF0000" and "#FF0000" parse the same way.
	 * Color.parseColor throws IllegalArgumentException on a string it cannot read.
	 */
	public int getColor() {
		return Color.parseColor(
				color.startsWith("#") ? color : "#" + color);
	}

	public void setImageUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public BannerItem() {	
	}
	
	public BannerItem(String color, int resId) {
		this.color = color;
		this.resId = resId;
	}
}
