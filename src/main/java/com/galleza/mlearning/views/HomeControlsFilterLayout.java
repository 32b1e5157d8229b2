/*
 * Panel of six lecture filter buttons on the home screen. It is laid out horizontally on large
 * screens and vertically otherwise, and the orientation is chosen once at construction. All six
 * buttons share one click listener. The listener maps the clicked view's id to a filter constant
 * and opens the free lecture list with that filter.
 */
package com.galleza.mlearning.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.LectureListFreeActivity;
import com.galleza.mlearning.helper.WindowHelper;

public class HomeControlsFilterLayout extends LinearLayout {

	public HomeControlsFilterLayout(Context context) {
		super(context);
		init(context);
	}

	public HomeControlsFilterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		if (WindowHelper.isLargeScreen()) {
			setOrientation(LinearLayout.HORIZONTAL);
		} else {
			setOrientation(LinearLayout.VERTICAL);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.home_controls_filter, this);

		// Each id must exist in home_controls_filter. Otherwise findViewById returns null and
		// setting the listener throws.
		View btn;
		btn = findViewById(R.id.home_control_filter_public);
		btn.setOnClickListener(onFilterClicked);

		btn = findViewById(R.id.home_control_filter_teach);
		btn.setOnClickListener(onFilterClicked);

		btn = findViewById(R.id.home_control_filter_police);
		btn.setOnClickListener(onFilterClicked);

		btn = findViewById(R.id.home_control_filter_land);
		btn.setOnClickListener(onFilterClicked);

		btn = findViewById(R.id.home_control_filter_language);
		btn.setOnClickListener(onFilterClicked);

		btn = findViewById(R.id.home_control_filter_etc);
		btn.setOnClickListener(onFilterClicked);
	}

	public final void show() {
		setVisibility(View.VISIBLE);
	}

	public final void hide() {
		setVisibility(View.GONE);
	}

	private View.OnClickListener onFilterClicked = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The cast requires the view's context to be a FragmentActivity itself. Any other
			// context type throws ClassCastException.
			FragmentActivity activity = (FragmentActivity) v.getContext();

			switch (v.getId()) {
				case R.id.home_control_filter_public:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_GOV);
					break;

				case R.id.home_control_filter_teach:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_TEACH);
					break;

				case R.id.home_control_filter_police:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_COP);
					break;

				case R.id.home_control_filter_land:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_LAND);
					break;

				case R.id.home_control_filter_language:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_ENGLISH);
					break;

				case R.id.home_control_filter_etc:
					LectureListFreeActivity.show(activity, Const.LECTURES.FILTER_ETC);
					break;

				// Clicks from views without one of the six ids are ignored.
				default:
					break;
			}
		}
	};

}
