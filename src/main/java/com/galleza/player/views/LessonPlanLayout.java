/*
 * Reads lesson plan entries from a cached XML file and shows them in a list beside a web view that
 * displays the selected plan's page. setPosition follows playback by loading the latest plan whose
 * start time has been reached. Picking an entry by index loads it and seeks the player to its
 * start. A transparency seek bar drives a setFontColor script call on the page, which is repeated
 * after each page load. The constructor parses the data before building the views, because the
 * list adapter receives the same item list, and it ends hidden.
 */
package com.galleza.player.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LecturePlanListItem;
import com.galleza.data.xml.parsers.LecturePlanXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.adapter.LessonPlanListAdapter;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public final class LessonPlanLayout {

	private final VideoPlayerActivity activity;
	/**
	 * Always true here, so the sync checks below always pass.
	 */
	private final boolean mLecturePlanSync;

	public LessonPlanLayout(VideoPlayerActivity videoPlayerActivity) {
		activity = videoPlayerActivity;
		mLecturePlanSync = true;
		initData();
		initViews();
		hide();
	}

	final private ArrayList<LecturePlanListItem> mLessonPlanListItems = new ArrayList<LecturePlanListItem>();

	private View mLessonToolsLayout;
	public View mPlanLayout;
	private com.galleza.android.views.WebView mLessonWebView;
	private SeekBar mTextTransparencySeek;
	private ListView mLessonListView;
	private ImageView mLessonListShow;
	private boolean mHasLessonPlan;
	private LecturePlanListItem mCurrentLecturePlan;

	public void setPosition(int position) {
		if (!mLecturePlanSync)
			return;
		if (!isShowing())
			return;

		// last plan whose start time has been reached
		LecturePlanListItem current = null;
		// Scanning from the end finds the right entry only if the items are in ascending Time
		// order; with Times 0, 60 and 120 and a position of 90, the scan skips 120 and stops at
		// 60.
		int i = mLessonPlanListItems.size() - 1;
		for (; i >= 0; i--) {
			LecturePlanListItem it = mLessonPlanListItems.get(i);
			if (position >= it.Time) {
				current = it;
				break;
			}
		}

		// Before the first plan starts, the web view is hidden.
		if (current == null) {
			mCurrentLecturePlan = null;
			loadLessonPlan();
			return;
		}

		// When the start time matches the plan already shown, this returns early so the page is
		// not reloaded on every position update.
		if (mCurrentLecturePlan != null && current.Time == mCurrentLecturePlan.Time)
			return;

		mCurrentLecturePlan = current;
		loadLessonPlan();
	}

	private SeekBar.OnSeekBarChangeListener onTextTransparencySeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for programmatic changes too; the listener is attached after the initial
			// setProgress, so that call does not fire it.
			updateColor();
		}
	};

	private View.OnClickListener onLessonListShowClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mLessonListView.isShown()) {
				// Reloading shows the web view when a plan with a URL is current; the lines after
				// it force the list closed and its icon off even when loadLessonPlan returns
				// early.
				loadLessonPlan();
				mLessonListView.setVisibility(View.GONE);
				mLessonListShow.setImageResource(R.drawable.p_btn_list);
			} else
				toggleInterfaces();
		}
	};

	private WebViewClient LessonWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Reapplies the color once the new page has finished loading, so the loaded page
			// receives it.
			updateColor();
			super.onPageFinished(view, url);
		}
	};

	public final void loadLessonPlan(int position) {
		// position is a list index, not a playback time; an index out of range throws
		// IndexOutOfBoundsException.
		mCurrentLecturePlan = mLessonPlanListItems.get(position);
		loadLessonPlan();
		if (mLecturePlanSync) {
			activity.seekPosition(mCurrentLecturePlan.Time);
		}
	}

	public final boolean hasPlans() {
		return mHasLessonPlan;
	}

	/**
	 * Set by hide and read by show, so a web view hidden along with the layout comes back with it.
	 */
	private boolean mWasShowingContent;

	public final void show() {
		if (mWasShowingContent)
			mLessonWebView.setVisibility(View.VISIBLE);
		mPlanLayout.setVisibility(View.VISIBLE);
		showControls();
	}

	public final boolean isShowing() {
		return mPlanLayout.isShown();
	}

	public final void hide() {
		// isShown is false when any parent is hidden, so this records what was actually on screen.
		mWasShowingContent = mLessonWebView.isShown();
		mLessonWebView.setVisibility(View.GONE);
		mPlanLayout.setVisibility(View.GONE);
		hideControls();
	}

	public final void showControls() {
		mLessonToolsLayout.setVisibility(View.VISIBLE);
	}

	public final void hideControls() {
		mLessonToolsLayout.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		try {
			String lecturePlanCacheDir = PathHelper.getLecturesPlanCache();
			String lecturePlanFilePath = PathHelper.getLecturesPlanXmlFile(lecturePlanCacheDir);
			File file = new File(lecturePlanFilePath);
			mHasLessonPlan = file.exists();
			if (mHasLessonPlan) {
				Reader reader = InStream.readerFromFile(file);
				LecturePlanXmlParser xmlParser = new LecturePlanXmlParser(mLessonPlanListItems);
				xmlParser.parse(reader);
			}

			// Overwritten by the item count, so a file that exists but yields no entries still
			// counts as no plan.
			mHasLessonPlan = mLessonPlanListItems.size() > 0;
		} catch (IOException e) {
			mHasLessonPlan = false;
			Logger.printStackTrace(e);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		mLessonWebView = (com.galleza.android.views.WebView) activity.findViewById(R.id.player_lesson_view);
		mLessonWebView.setBackgroundColor(Color.TRANSPARENT);
		mLessonWebView.setWebViewClient(LessonWebViewClient);
		// Returning false leaves each touch to the web view's own handling.
		mLessonWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		// Needed for the javascript: URLs that updateColor sends.
		mLessonWebView.getSettings().setJavaScriptEnabled(true);

		mPlanLayout = activity.findViewById(R.id.player_lesson_plan_layout);

		mLessonListView = (ListView) mPlanLayout.findViewById(R.id.player_lesson_list);
		final LessonPlanListAdapter adapter = new LessonPlanListAdapter(activity, mLessonPlanListItems);
		mLessonListView.setAdapter(adapter);

		mLessonToolsLayout = mPlanLayout.findViewById(R.id.player_lesson_tools_layout);

		mTextTransparencySeek = (SeekBar) mLessonToolsLayout.findViewById(R.id.player_lesson_text_color_seek);
		// The range is 0..255 and starts at 128; updateColor inverts the value.
		mTextTransparencySeek.setMax(255);
		mTextTransparencySeek.setProgress(128);
		mTextTransparencySeek.setOnSeekBarChangeListener(onTextTransparencySeekListener);

		mLessonListShow = (ImageView) mLessonToolsLayout.findViewById(R.id.player_lesson_list_show);
		mLessonListShow.setOnClickListener(onLessonListShowClicked);
	}

	public void postInit(ViewDimension vd) {
		TextView playerLessonTextColorTitle = (TextView) mLessonToolsLayout
				.findViewById(R.id.player_lesson_text_color_title);
		playerLessonTextColorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, vd.get22px());

		// These casts assume a RelativeLayout parent for the tools and the list and a FrameLayout
		// parent for the web view; any other parent throws ClassCastException.
		RelativeLayout.LayoutParams lpLessonToolsLayout = (RelativeLayout.LayoutParams) mLessonToolsLayout
				.getLayoutParams();
		lpLessonToolsLayout.setMargins(0, vd.get60px(), 0, 0);

		int marginSize = vd.get40px();
		RelativeLayout.LayoutParams lpLessonListView = (RelativeLayout.LayoutParams) this.mLessonListView
				.getLayoutParams();
		lpLessonListView.setMargins(marginSize, marginSize, marginSize, marginSize);

		FrameLayout.LayoutParams lpLessonWebView = (FrameLayout.LayoutParams) mLessonWebView.getLayoutParams();
		lpLessonWebView.setMargins(marginSize, marginSize, marginSize, marginSize);

		setComponentVisibility(View.GONE, View.GONE);
	}

	void loadLessonPlan() {
		if (mCurrentLecturePlan == null) {
			mLessonWebView.setVisibility(View.GONE);
			return;
		}

		final String lecturePlanSyncFile = mCurrentLecturePlan.FileUrl;
		// A blank URL leaves the views as they are.
		if (StringHelper.isNullOrWhitespace(lecturePlanSyncFile))
			return;
		mLessonWebView.loadUrl(lecturePlanSyncFile);
		Logger.d("ConnectUrl : " + lecturePlanSyncFile);
		setComponentVisibility(View.VISIBLE, View.GONE);
		updateColor();
	}

	void updateColor() {
		// Inverts the seek value, so 255 gives 0, 128 gives 127 and 0 gives 255; the page must
		// define setFontColor for the call to have any effect.
		final int progress = 255 - mTextTransparencySeek.getProgress();
		mLessonWebView.loadUrl("javascript:setFontColor(" + progress + ")");
	}

	final void toggleInterfaces() {
		if (mLessonListView.isShown())
			setComponentVisibility(View.VISIBLE, View.GONE);
		else
			setComponentVisibility(View.GONE, View.VISIBLE);
	}

	private void setComponentVisibility(int visibleWeb, int visibleList) {
		mLessonWebView.setVisibility(visibleWeb);
		mLessonListView.setVisibility(visibleList);
		// The list button shows its "on" image only while the list is visible.
		if (visibleList == View.VISIBLE)
			mLessonListShow.setImageResource(R.drawable.p_btn_list_on);
		else
			mLessonListShow.setImageResource(R.drawable.p_btn_list);
	}
}
