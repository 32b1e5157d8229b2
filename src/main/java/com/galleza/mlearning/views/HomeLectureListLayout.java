/*
 * Lecture list panel for the home screen that switches between a waiting state with a spinning
 * wheel and a filled list. postInit calls loadInit, which sizes the wheel and message text from
 * ViewDimension and starts in the waiting state. loadItems swaps in a new adapter, positions the
 * list by screen size and item count, and stops the wheel. reset clears the list and stops the
 * wheel. The construction context is kept and cast to FragmentActivity when the adapter is built,
 * so it must be one.
 */
package com.galleza.mlearning.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ProgressWheel;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.MainLectureItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.HomeLectureListAdapter;
import com.galleza.mlearning.helper.WindowHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeLectureListLayout extends FrameLayout {

	/**
	 * This is assigned only after init returns, so init uses its own parameter instead.
	 */
	private final Context activity;
	private ArrayList<MainLectureItem> items;
	private ListView listView;
	private TextView listEmptyView;
	private View listViewFooterGradient;
	private ProgressWheel mWheel;

	public HomeLectureListLayout(Context context) {
		super(context);
		init(context);
		activity = context;
	}

	public HomeLectureListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		activity = context;
	}

	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.home_lecture_list, this);

		mWheel = (ProgressWheel) findViewById(R.id.progress_indeterminate);

		listViewFooterGradient = findViewById(R.id.ListViewFooterGradient);
		listEmptyView = (TextView) findViewById(R.id.LectureEmptyView);
		listView = (ListView) findViewById(R.id.LectureListView);

		items = new ArrayList<MainLectureItem>();
	}

	public final void postInit(ViewDimension viewDimension) {

		loadInit(viewDimension);

		if (!WindowHelper.isLargeScreen()) {
			FrameLayout.LayoutParams lpListView = (FrameLayout.LayoutParams) listView.getLayoutParams();
			lpListView.height = viewDimension.get368px();
			setLayoutParams(lpListView);
		}
	}

	public final void loadInit(ViewDimension viewDimension) {
		// The footer gradient is hidden here and is not shown again anywhere else in this class.
		listViewFooterGradient.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams lpProgress = (FrameLayout.LayoutParams) mWheel.getLayoutParams();
		lpProgress.height = viewDimension.get274px();
		lpProgress.width = viewDimension.get274px();

		// This cast also requires the view's context to be a FragmentActivity.
		FragmentActivity activity = (FragmentActivity) getContext();
		listEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPxInt(activity, R.dimen.dialog_circle_message_font));

		mWheel.setRimWidth(viewDimension.getScaledPxInt(activity, R.dimen.dialog_circle_rim_width));

		mWheel.setArcWidth(viewDimension.getScaledPxInt(activity, R.dimen.dialog_circle_bar_width));

		mWheel.setArcLength(viewDimension.getScaledPxInt(activity, R.dimen.dialog_circle_bar_length));

		showProgressWheel();
	}

	public void showProgressWheel() {
		FrameLayout.LayoutParams lpListView = (FrameLayout.LayoutParams) listView.getLayoutParams();
		// While waiting, the list is hidden and anchored to the bottom, and the wait message shows
		// in its place.
		lpListView.gravity = Gravity.BOTTOM;
		listView.setVisibility(View.INVISIBLE);

		listEmptyView.setText(R.string.msg_please_wait);
		listEmptyView.setVisibility(View.VISIBLE);

		mWheel.setVisibility(View.VISIBLE);
		mWheel.spin();
	}

	private void hideProgressWheel() {
		mWheel.stopSpinning();
		mWheel.setVisibility(View.GONE);
		// Only the text is cleared. After reset, the empty view stays visible with blank text.
		listEmptyView.setText("");
	}

	public void reset() {
		listView.setAdapter(null);
		hideProgressWheel();
	}

	public final void loadItems(ArrayList<MainLectureItem> _items, ViewDimension viewDimension) {
		// The old adapter is detached before the new one is built.
		listView.setAdapter(null);

		ImageLoader imageLoader = ImageLoader.getInstance();
		HomeLectureListAdapter adapter = new HomeLectureListAdapter((FragmentActivity) activity, _items, imageLoader, viewDimension);

		FrameLayout.LayoutParams lpListView = (FrameLayout.LayoutParams) listView.getLayoutParams();
		// Example: on a small screen, 0 or 1 items give a wrap-content list at the bottom, and 2
		// or more items fill the frame from the top. Large screens always fill from the top. A
		// null list throws here.
		if (WindowHelper.isLargeScreen() || _items.size() > 1) {
			lpListView.gravity = Gravity.TOP;
			lpListView.height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else {
			lpListView.gravity = Gravity.BOTTOM;
			lpListView.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		}
		listView.setVisibility(View.VISIBLE);
		listEmptyView.setVisibility(View.INVISIBLE);

		items = _items;
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		hideProgressWheel();
	}

	public final void show() {
		setVisibility(View.VISIBLE);
	}

	public final void hide() {
		setVisibility(View.GONE);
	}
}
