/*
 * Supplies the five built-in banners that the home banner pager shows until setBanners gives it a
 * non-empty list.
 */
package com.galleza.mlearning.adapter;

import com.galleza.data.BannerItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public final class HomeBannerPagerRes {

    public static ArrayList<BannerItem> initDummyBanners(boolean isMain) {
        return initDummySmallBanners();
    }

    private static ArrayList<BannerItem> initDummySmallBanners() {
        // A new list on each call, so the pager adapter can clear and refill it; the five entries
        // share the same first argument and differ only in drawable.
        ArrayList<BannerItem> banners = new ArrayList<>(5);
        banners.add(new BannerItem("f3f3f3", R.drawable.main_guide1));
        banners.add(new BannerItem("f3f3f3", R.drawable.main_guide2));
        banners.add(new BannerItem("f3f3f3", R.drawable.main_guide3));
        banners.add(new BannerItem("f3f3f3", R.drawable.main_guide4));
        banners.add(new BannerItem("f3f3f3", R.drawable.main_guide5));
        return banners;
    }
}
