/*
 * Shows the offline section list under a fixed title and drawer entry. onCreate sets the layout
 * and then builds the navigation bar and drawer. The drawer is closed on pause, and back closes it
 * before finishing. The activity itself reads no extras, though show() puts the list item under
 * ARG_CRS_LIST_ITEM.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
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

public class SectionListOfflineActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);
		super.setContentView(R.layout.section_list_offline_activity);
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
        // A back press that closes an open drawer stops there; only with no drawer to close does
        // the activity finish.
        if (MainDrawerMenuHelper.close(drawerLayout))
            return;
        super.onBackPressed();
    }


    private void initViews() {
        NavigationBarHelper.init(this, R.drawable.main_title_down);
        // drawerLayout is set only here; onPause and onBackPressed rely on this having run in
        // onCreate.
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_OFFLINE_CONTENT, false);
    }

    public static void show(Context packageContext, LectureListItem lectureListItem) {
        Intent intent = new Intent(packageContext, SectionListOfflineActivity.class);
        // No lecture type is passed, unlike the online list, so the drawer and title never vary.
        intent.putExtra(Const.LECTURES.ARG_CRS_LIST_ITEM, lectureListItem);
        packageContext.startActivity(intent);
    }
}
