/*
 * Describes the entries of the navigation drawer, each with an id, an icon resource and a title
 * resource, and maps each id to the screen it opens. getItems builds the full table from initList,
 * drops the ids the caller asks to skip and returns the rest in order of id. show then switches on
 * the chosen item's id, calls the static show method of the matching activity and returns its
 * result.
 */
package com.galleza.data;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.DailyTestActivity;
import com.galleza.mlearning.activity.InformationListActivity;
import com.galleza.mlearning.activity.LectureListFreeActivity;
import com.galleza.mlearning.activity.LectureListOfflineActivity;
import com.galleza.mlearning.activity.LectureListPaidActivity;
import com.galleza.mlearning.activity.NewsListActivity;
import com.galleza.mlearning.activity.QnaListActivity;
import com.galleza.mlearning.activity.ScheduleCalendarActivity;
import com.galleza.mlearning.activity.SettingsListActivity;
import com.galleza.mlearning.activity.SubNoteListActivity;
import com.galleza.mlearning.activity.WebBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class DrawerItem {
	/**
	 * The table ids run from 1 to 11 with no gaps, and getItems relies on this: it walks ids from
	 * 1 up to the size of the full table. DRAWER_ITEM_NONE is not in the table.
	 */
	public static final int DRAWER_ITEM_NONE = 0;
	public static final int DRAWER_ITEM_LECTURES_PAID = 1;
	public static final int DRAWER_ITEM_LECTURES_FREE = 2;
	public static final int DRAWER_ITEM_NOTICE_LIST = 3;
	public static final int DRAWER_ITEM_INFORMATION_LIST = 4;
	public static final int DRAWER_ITEM_SUB_NOTE = 5;
	public static final int DRAWER_ITEM_OFFLINE_CONTENT = 6;
	public static final int DRAWER_ITEM_DAILY_TEST = 7;
	public static final int DRAWER_ITEM_SCHEDULE = 8;
	public static final int DRAWER_ITEM_GUIDE = 9;
	public static final int DRAWER_ITEM_QNA = 10;
	public static final int DRAWER_ITEM_SETTINGS = 11;

	public final int id;
	public final int icon;
	/**
	 * Holds a drawable resource id used as the title, not a string resource.
	 */
	public final int title;

	public DrawerItem(int id, int icon, int title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}

	/**
	 * The annotation silences the lint hint to use SparseArray for this map with Integer keys.
	 */
	@SuppressLint("UseSparseArrays")
	public static ArrayList<DrawerItem> getItems(int[] skipItems) {
		final HashMap<Integer, DrawerItem> items = initList();
		// The size is read before any removal. With all 11 ids present, maxValue is 11, so the
		// loop still reaches id 11 even after ids 3 and 7 are skipped.
		final int maxValue = items.size();

		// remove ignores ids that are not in the table or that were already removed, so unknown or
		// repeated skip ids do no harm.
		for (int i : skipItems) {
			items.remove(i);
		}

		final ArrayList<DrawerItem> arrItems = new ArrayList<DrawerItem>(items.size());
		// HashMap keeps no order, so walking the ids from 1 to maxValue rebuilds the list in order
		// of id. Skipping {3, 7} gives ids 1, 2, 4, 5, 6, 8, 9, 10 and 11.
		for (int i = 1; i <= maxValue; i++) {
			if (items.containsKey(i)) {
				arrItems.add(items.get(i));
			}	
		}
		
		return new ArrayList<DrawerItem>(arrItems);
	}
	
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, DrawerItem> initList() {
		// The capacity of 10 is only a starting size; the map grows to hold all 11 entries.
		final HashMap<Integer, DrawerItem> items = new HashMap<Integer, DrawerItem>(10);
		items.put(DRAWER_ITEM_LECTURES_PAID, new DrawerItem(DRAWER_ITEM_LECTURES_PAID, R.drawable.main_drawer_icon_study, R.drawable.main_drawer_menu_study));
		items.put(DRAWER_ITEM_LECTURES_FREE, new DrawerItem(DRAWER_ITEM_LECTURES_FREE, R.drawable.main_drawer_icon_sample2, R.drawable.main_drawer_menu_sample));
		items.put(DRAWER_ITEM_NOTICE_LIST, new DrawerItem(DRAWER_ITEM_NOTICE_LIST, R.drawable.main_drawer_icon_notice2, R.drawable.main_drawer_menu_notice));
		items.put(DRAWER_ITEM_INFORMATION_LIST, new DrawerItem(DRAWER_ITEM_INFORMATION_LIST, R.drawable.main_drawer_icon_news2, R.drawable.main_drawer_menu_news));
		items.put(DRAWER_ITEM_SUB_NOTE, new DrawerItem(DRAWER_ITEM_SUB_NOTE, R.drawable.main_drawer_icon_subnote2, R.drawable.main_drawer_menu_subnote));
		items.put(DRAWER_ITEM_OFFLINE_CONTENT, new DrawerItem(DRAWER_ITEM_OFFLINE_CONTENT, R.drawable.main_drawer_icon_down2, R.drawable.main_drawer_menu_down));
		items.put(DRAWER_ITEM_DAILY_TEST, new DrawerItem(DRAWER_ITEM_DAILY_TEST, R.drawable.main_drawer_icon_test2, R.drawable.main_drawer_menu_test));
		items.put(DRAWER_ITEM_SCHEDULE, new DrawerItem(DRAWER_ITEM_SCHEDULE, R.drawable.main_drawer_icon_schedule2, R.drawable.main_drawer_menu_schedule));
		items.put(DRAWER_ITEM_GUIDE, new DrawerItem(DRAWER_ITEM_GUIDE, R.drawable.main_drawer_icon_guide2, R.drawable.main_drawer_menu_guide));
		items.put(DRAWER_ITEM_QNA, new DrawerItem(DRAWER_ITEM_QNA, R.drawable.main_drawer_icon_inquiry2, R.drawable.main_drawer_menu_inquiry));
		items.put(DRAWER_ITEM_SETTINGS, new DrawerItem(DRAWER_ITEM_SETTINGS, R.drawable.main_drawer_icon_setting2, R.drawable.main_drawer_menu_setting));
		return items;
	}

	public final boolean show(FragmentActivity activity) {
		switch (this.id) {
			case DrawerItem.DRAWER_ITEM_LECTURES_PAID:
				return LectureListPaidActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_LECTURES_FREE:
				return LectureListFreeActivity.show(activity, 0); 
			case DrawerItem.DRAWER_ITEM_NOTICE_LIST:
				return NewsListActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_INFORMATION_LIST:
				return InformationListActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_SUB_NOTE:
				return SubNoteListActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_OFFLINE_CONTENT:
				return LectureListOfflineActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_DAILY_TEST:
				return DailyTestActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_SCHEDULE:
				return ScheduleCalendarActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_GUIDE:
				return WebBrowserActivity.showGuide(activity);
			case DrawerItem.DRAWER_ITEM_QNA:
				return QnaListActivity.show(activity);
			case DrawerItem.DRAWER_ITEM_SETTINGS:
				return SettingsListActivity.show(activity);
		// Any id outside the table, such as DRAWER_ITEM_NONE, opens nothing and returns false.
		default:
			return false;
		}
	}
}
