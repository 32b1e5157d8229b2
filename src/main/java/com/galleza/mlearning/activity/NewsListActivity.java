/*
 * Shows the news list screen and routes each picked item to a detail view. When the layout has a
 * details_fragment (two panes), the picked item is reloaded into it; otherwise a new NewsFragment
 * is stacked over fragment_container. The drawer is closed on pause and on Back. The static show
 * methods check the network first, then start this activity with optional extras that the list
 * fragment reads back.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

import com.galleza.data.BoardListItem;
import com.galleza.data.DrawerItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public class NewsListActivity extends BaseScreen implements NewsListFragment.OnItemSelectedListener {
	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowHelper.setRequestedOrientationDefault(this);
		super.setContentView(R.layout.news_list_activity);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.setTag(getClass());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainDrawerMenuHelper.close(drawerLayout);
	}

	@Override
	public void onBackPressed() {
		// A Back press that closes the open drawer is used up by that; default Back handling runs
		// only when close reports false.
		if (!MainDrawerMenuHelper.close(drawerLayout)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemSelected(int position, BoardListItem item) {
		/** News fragment만 처리 */
		NewsFragment detailsFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
		// A non-null details_fragment means both panes are on screen, so it is reloaded in place
		// and no transaction is made.
		if (detailsFragment != null) {
			detailsFragment.reloadWebView(item);
		} else {
			detailsFragment = NewsFragment.newInstance(position, item);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, detailsFragment);
			// Putting the transaction on the back stack lets Back remove the detail view and
			// return to the list.
			transaction.addToBackStack(null);
			// Apply the changes
			transaction.commit();
		}
	}

	private void initViews() {
		NavigationBarHelper.init(this, R.drawable.main_title_notice);
		// The returned layout is kept for the close calls in onPause and onBackPressed.
		drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_NOTICE_LIST, false);
	}

	/**
	 * Returns false after showing the retry alert when no network is available, and true
	 * otherwise.
	 */
	public static boolean showCheck(FragmentActivity context) {
		boolean r = true;
		if (AppInitialize.networkNotAvailable()) {
			DialogHelper.showAlertDialog(context,
					Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
			r = false;
		}
		return r;
	}
	
	/**
	 * Returns false when the network check fails or when starting the activity throws; the
	 * exception is logged.
	 */
	private static boolean show(FragmentActivity context, Bundle bundle) {
		boolean bRet = showCheck(context);
		if (bRet) {
			try {
				Intent intent = new Intent(context, NewsListActivity.class);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				// If this activity is already in the task, the screens above it are cleared and
				// the existing instance is reused rather than stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				Logger.printStackTrace(e);
				bRet = false;
			}
		}
		return bRet;
	}
	
	public static boolean show(FragmentActivity context) {
		return show(context, null);
	}
	
	/**
	 * The keys are the fragment's own argument names, so its initState reads the position from
	 * these extras when there is no saved state.
	 */
	public static boolean show(FragmentActivity context, int position, BoardListItem newsListItem) {
		Bundle bundle = new Bundle();
		bundle.putInt(NewsListFragment.ARG_POSITION, position);
		bundle.putParcelable(NewsListFragment.ARG_NEWS_LIST_ITEM, newsListItem);
		return show(context, bundle);
	}
}
