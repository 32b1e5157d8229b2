/*
 * Hosts the free-trial lecture list screen with its own layout, navigation bar and drawer entry,
 * while shared behaviour comes from LectureListActivity. show builds the launch intent, marks the
 * lecture type as free, carries the chosen filter index and returns the result of
 * LectureListActivity.show.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galleza.data.DrawerItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;

public class LectureListFreeActivity extends LectureListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.lecture_list_free_activity);

        initViews();
    }

    @Override
    protected void initViews() {
        NavigationBarHelper.init(this, R.drawable.main_title_sample, R.drawable.lecture_list_help_button, rightButtonOnClickListener);
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_LECTURES_FREE, false);
    }

    public static boolean show(final FragmentActivity activity, final int filterIndex) {
        Intent intent = new Intent(activity, LectureListFreeActivity.class);
        intent.putExtra(Const.LECTURES.TYPE, Const.LECTURES.TYPE_FREE);
        // LectureListFreeFragment reads this key in initState as its starting filter, so it must
        // be an index from 0 to 6 into FILTER_ITEMS.
        intent.putExtra(Const.LECTURES.ARG_CRS_LIST_FILTER, filterIndex);
        return LectureListActivity.show(activity, intent);
    }
}
