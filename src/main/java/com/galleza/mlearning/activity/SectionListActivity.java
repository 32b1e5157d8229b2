/*
 * Shows the section list for one lecture, chosen by the lecture type and LectureListItem that
 * show() puts in the launching intent. onCreate reads both extras before initViews, because
 * initViews picks the title drawable and drawer item from the type. Each onResume passes the
 * stored type and item to the layout's section list fragment, so the list reloads whenever the
 * screen comes back. The drawer returned by initViews is closed on pause and on back.
 */
package com.galleza.mlearning.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;

import com.galleza.data.DrawerItem;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public class SectionListActivity extends FragmentActivity {

	private int mLectureType;
    private LectureListItem mLectureListItem;


    private DrawerLayout drawerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);
		super.setContentView(R.layout.section_list_activity);

        // A missing type extra falls back to 0, so initViews takes the paid branch only if
        // TYPE_PAID is also 0.
        mLectureType = getIntent().getIntExtra(Const.LECTURES.TYPE, 0);
        mLectureListItem = getIntent().getParcelableExtra(Const.LECTURES.ARG_CRS_LIST_ITEM);

        initViews();
	}


	@Override
	protected void onPause() {
		super.onPause();
        MainDrawerMenuHelper.close(drawerLayout);
	}


	@Override
	protected void onResume() {
		super.onResume();
        Logger.setTag(getClass());

        // The result is null when the layout holds no fragment with this id, and the refresh is
        // then skipped.
        SectionListFragment fragment = ((SectionListFragment)getSupportFragmentManager().findFragmentById(R.id.section_list_fragment));
        if (fragment != null) {
            fragment.listRefresh(mLectureType, mLectureListItem);
        }
	}


    @Override
    public void onBackPressed() {
        // Back goes first to the fragments, then to an open drawer; short-circuiting means a
        // fragment that consumes it leaves the drawer alone, and the activity finishes only if
        // neither acts.
        if (BackPressHelper.isConsumedByFragments(getSupportFragmentManager()) ||
                MainDrawerMenuHelper.close(drawerLayout))
            return;
        super.onBackPressed();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        // Lecture type 1 is the user's own lectures; anything else is the sample courses.
        if (mLectureType == Const.LECTURES.TYPE_PAID) {
            NavigationBarHelper.init(this, R.drawable.main_title_lecture);
            // The drawer layout kept here is the one onPause and onBackPressed close later.
            drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_LECTURES_PAID, false);
        } else {
            NavigationBarHelper.init(this, R.drawable.main_title_sample);
            drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_LECTURES_FREE, false);
        }
    }

    public static void show(Context packageContext, int lectureType, LectureListItem lectureListItem) {
        Intent intent = new Intent(packageContext, SectionListActivity.class);
        intent.putExtra(Const.LECTURES.TYPE, lectureType);
        // These keys must match the ones onCreate reads, or the activity gets the defaults.
        intent.putExtra(Const.LECTURES.ARG_CRS_LIST_ITEM, lectureListItem);
        packageContext.startActivity(intent);
    }
}
