/*
 * Supplies a three-page pager in which each page is a new ImageView showing one of three
 * drawables, chosen by position. Any other position gets an image view with no drawable. Each view
 * is tagged with its position.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galleza.android.adapter.ViewPagerAdapter;
import com.galleza.mlearning.R;

public class PlannerAppDownloadPagerAdapter extends ViewPagerAdapter {

    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private static final int PAGE_3 = 2;

    private static final int PAGE_COUNT = 3;
    public Activity activity;

    public PlannerAppDownloadPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, ViewPager pager) {
        // A fresh view is built on every call; nothing is cached or reused between pages.
        ImageView imageView = new ImageView(activity);

        switch (position) {
            case PAGE_1:
                imageView.setImageResource(R.drawable.planner1);
                break;
            case PAGE_2:
                imageView.setImageResource(R.drawable.planner2);
                break;
            case PAGE_3:
                imageView.setImageResource(R.drawable.planner3);
                break;
            default:
                imageView.setImageDrawable(null);
                break;
        }
        // tag the view with its page position
        imageView.setTag(position);
        return imageView;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
