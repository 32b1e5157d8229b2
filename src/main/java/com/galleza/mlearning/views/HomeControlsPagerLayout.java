/*
 * Controller, not a view, over views already in an activity's layout: a frame holding a wrapper
 * with a my-courses button and a controls pager with an indicator. It must be constructed after
 * the activity's content view is set. Showing or hiding the button changes the frame's weight and
 * the wrapper's weight sum by the button's own weight. postInit picks the initial state: the
 * button is hidden for logged-in free users and shown for everyone else.
 */
package com.galleza.mlearning.views;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.LectureListFreeActivity;
import com.galleza.mlearning.activity.LectureListPaidActivity;
import com.galleza.mlearning.adapter.HomeControlsPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class HomeControlsPagerLayout {

	private final FragmentActivity activity;
	private final FrameLayout layout;
	private final LinearLayout.LayoutParams lpLayout;
	private final LinearLayout wrapper;
	private final LinearLayout.LayoutParams lpWrapper;
	private final View myCrs;
	private final float weightDiff;
	private final HomeControlsPagerAdapter adapter;
	private final ViewPager pager;
	private final CirclePageIndicator indicator;

	public HomeControlsPagerLayout(FragmentActivity activity) {
		this.activity = activity;
		layout = (FrameLayout) activity.findViewById(R.id.home_control_pager_layout);
		lpLayout = (LinearLayout.LayoutParams) layout.getLayoutParams();

		wrapper = (LinearLayout) layout.findViewById(R.id.home_control_pager_wrapper);
		lpWrapper = (LinearLayout.LayoutParams) wrapper.getLayoutParams();

		myCrs = wrapper.findViewById(R.id.home_control_pager_mcrs);
		myCrs.setOnClickListener(onMyCrsClicked);

		LinearLayout.LayoutParams lpMyCrs = (LinearLayout.LayoutParams) myCrs.getLayoutParams();
		// The button's XML weight is read once. It is the step added to or removed from the frame
		// and wrapper on each toggle.
		weightDiff = lpMyCrs.weight;

		adapter = new HomeControlsPagerAdapter(activity);

		pager = (ViewPager) wrapper.findViewById(R.id.home_control_pager_view);
		pager.setAdapter(adapter);

		indicator = (CirclePageIndicator) wrapper.findViewById(R.id.home_control_pager_indicator);
		indicator.setViewPager(pager);
		indicator.setSnap(true);
	}

	public void postInit(ViewDimension viewDimension) {
		indicator.setRadius(viewDimension.get10px());

		if (BaseScreen.getLoginCheck() && BaseScreen.isFreeUser()) {
			hideLectureButton();
		} else {
			showLectureButton();
		}
	}

	public final float showLectureButton() {
		// isShown also requires every ancestor to be visible and the view to be attached. The
		// guard therefore depends on the frame's visibility, not just the button's.
		if (!myCrs.isShown()) {
			// Example: a frame weight of 3 and a button weight of 1 give 4 on show; hide then
			// returns it to 3.
			float weight = lpLayout.weight + weightDiff;
			updateViews(View.VISIBLE, weight);
		}
		// weightDiff is returned whether or not anything changed.
		return weightDiff;
	}
	
	public final float hideLectureButton() {
		if (myCrs.isShown()) {
			float weight = lpLayout.weight - weightDiff;
			updateViews(View.GONE, weight);
		}
		return weightDiff;
	}

	private void updateViews(int myCrsVisiblity, float weight) {
		myCrs.setVisibility(myCrsVisiblity);
		wrapper.setWeightSum(weight);
		// The frame's params object is edited in place. The button's visibility change requests
		// the layout pass that applies it.
		lpLayout.weight = weight;
	}

	private View.OnClickListener onMyCrsClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged-in paid users go to the paid list. Everyone else goes to the free list with
			// filter 0.
			if (BaseScreen.getLoginCheck() && BaseScreen.isPaidUser()) {
				LectureListPaidActivity.show(activity);
			} else {
				LectureListFreeActivity.show(activity, 0);
			}
		}
	};
}
