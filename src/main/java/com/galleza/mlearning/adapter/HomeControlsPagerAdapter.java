/*
 * Provides a two-page pager of home-screen shortcut buttons. Each page inflates the same
 * four-button layout, and getView picks the button backgrounds and the click listener by page
 * position. Each page's listener maps a button's view id to the screen it opens, using the
 * activity stored at construction. Positions other than the two pages get blank, disabled buttons.
 */
package com.galleza.mlearning.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.galleza.android.adapter.ViewPagerAdapter;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.DailyTestActivity;
import com.galleza.mlearning.activity.LectureListFreeActivity;
import com.galleza.mlearning.activity.LectureListOfflineActivity;
import com.galleza.mlearning.activity.NewsListActivity;
import com.galleza.mlearning.activity.QnaListActivity;
import com.galleza.mlearning.activity.ScheduleCalendarActivity;
import com.galleza.mlearning.activity.SubNoteListActivity;
import com.galleza.mlearning.activity.WebBrowserActivity;

public class HomeControlsPagerAdapter extends ViewPagerAdapter {
	/**
	 * getCount returns this value, so the pager asks only for positions 0 and 1, which are matched
	 * by PAGE_1 and PAGE_2 in getView.
	 */
	private static final int PAGE_COUNT = 2;
	private static final int PAGE_1 = 0;
	private static final int PAGE_2 = 1;

	/**
	 * Shared by all four buttons of the first page and dispatched by view id. A view whose id is
	 * not listed does nothing.
	 */
	private final View.OnClickListener onItemClickedAtPosition1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item1:
				NewsListActivity.show(activity);
				break;
			case R.id.item2:
				LectureListFreeActivity.show(activity, 0);
				break;
			case R.id.item3:
				SubNoteListActivity.show(activity);
				break;
			case R.id.item4:
				LectureListOfflineActivity.show(activity);
				break;
			}
		}
	};

	/**
	 * Shared by the second page's four buttons. The same ids map to different screens here, so
	 * each page must get its own listener.
	 */
	private final View.OnClickListener onItemClickedAtPosition2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item1:
				DailyTestActivity.show(activity);
				break;
			case R.id.item2:
				ScheduleCalendarActivity.show(activity);
				break;
			case R.id.item3:
				WebBrowserActivity.showGuide(activity);
				break;
			case R.id.item4:
				QnaListActivity.show(activity);
				break;
			}
		}
	};

	private LayoutInflater lf;
	/**
	 * Read by both listeners when a click happens, not when they are created, so it must be set
	 * before any button is tapped.
	 */
	public FragmentActivity activity;

	public HomeControlsPagerAdapter(FragmentActivity activity) {
		lf = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, ViewPager pager) {
		// Both pages inflate this layout without attaching it to the pager; only the per-page
		// setup below tells the pages apart.
		View view = lf.inflate(R.layout.home_controls_pager_item, pager, false);

		ImageButton item1 = (ImageButton) view.findViewById(R.id.item1);
		ImageButton item2 = (ImageButton) view.findViewById(R.id.item2);
		ImageButton item3 = (ImageButton) view.findViewById(R.id.item3);
		ImageButton item4 = (ImageButton) view.findViewById(R.id.item4);

		switch (position) {
		case PAGE_1:
			// 공지사항
			item1.setBackgroundResource(R.drawable.home_button_pager_notice);
			item1.setOnClickListener(onItemClickedAtPosition1);
			// 무료 샘플강의
			item2.setBackgroundResource(R.drawable.home_button_pager_sample);
			item2.setOnClickListener(onItemClickedAtPosition1);
			// 모음집
			item3.setBackgroundResource(R.drawable.home_button_pager_subnote);
			item3.setOnClickListener(onItemClickedAtPosition1);
			// 다운로드
			item4.setBackgroundResource(R.drawable.home_button_pager_down);
			item4.setOnClickListener(onItemClickedAtPosition1);
			break;
		case PAGE_2:
			// 실전모테
			item1.setBackgroundResource(R.drawable.home_button_pager_test);
			item1.setOnClickListener(onItemClickedAtPosition2);
			// 수강스케줄
			item2.setBackgroundResource(R.drawable.home_button_pager_schedule);
			item2.setOnClickListener(onItemClickedAtPosition2);
			// 이용안내
			item3.setBackgroundResource(R.drawable.home_button_pager_guide);
			item3.setOnClickListener(onItemClickedAtPosition2);
			// 문의
			item4.setBackgroundResource(R.drawable.home_button_pager_inquiry);
			item4.setOnClickListener(onItemClickedAtPosition2);
			break;
		// Any other position gets a blank, disabled button set with no listener. Passing 0 clears
		// the background resource.
		default:
			item1.setBackgroundResource(0);
			item1.setEnabled(false);
			item2.setBackgroundResource(0);
			item2.setEnabled(false);
			item3.setBackgroundResource(0);
			item3.setEnabled(false);
			item4.setBackgroundResource(0);
			item4.setEnabled(false);
			break;
		}

		// Stores the page index on the returned view.
		view.setTag(position);
		return view;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
