/*
 * Screen for offline content that hosts a lecture list fragment and a section list fragment.
 * Choosing a lecture either refreshes an existing section fragment or adds a new one to
 * fragment_container on the back stack. refresh pops the back stack and reloads the lecture list.
 * The navigation drawer is closed on pause and on back.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

import com.galleza.data.DrawerItem;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public class LectureListOfflineActivity extends FragmentActivity
        implements LectureListOfflineFragment.OnLectureListFragmentListener, SectionListOfflineFragment.OnSectionListOfflineFragmentListener {

    private DrawerLayout    drawerLayout;

    public static boolean show(final Activity activity) {
        // The lecture type comes from the current login.
        return show(activity, BaseScreen.getLectureTypeForCurrentLogin());
    }

    private static boolean show(final Activity activity, final int lectureType) {
        try {
            Intent intent = new Intent(activity, LectureListOfflineActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and removes
            // activities above it. Any launch failure is logged and reported as false.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Const.LECTURES.TYPE, lectureType);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.lecture_list_offline_activity);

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
        // Back first tries to close the drawer. Normal back handling runs only when close returns
        // false.
        if (!MainDrawerMenuHelper.close(drawerLayout))
            super.onBackPressed();
    }

    @Override
    public void refresh() {
        LectureListOfflineFragment lectureListFragment = (LectureListOfflineFragment)getSupportFragmentManager().findFragmentById(R.id.lecture_list_offline_fragment);
        if (null != lectureListFragment) {
            // Pops the top back-stack entry, such as a section list added by onItemSelected,
            // before reloading the lectures.
            getSupportFragmentManager().popBackStack();
            lectureListFragment.refreshList();
        }
    }

    // 강좌 선택을 했을때
    @Override
    public void onItemSelected(int position, LectureListItem lectureListItem, int lectureType) {
        // Large screens look for the section pane, and other screens look in the shared container.
        int layoutId = WindowHelper.isLargeScreen() ? R.id.section_list_offline_fragment : R.id.fragment_container;
        SectionListOfflineFragment sectionListOfflineFragment = (SectionListOfflineFragment)getSupportFragmentManager().findFragmentById(layoutId);
        if (null != sectionListOfflineFragment) {
            // An existing section fragment is reused and only refreshed with the new lecture.
            sectionListOfflineFragment.listRefresh(lectureListItem, lectureType);
        } else {
            // 새로운 Fragment를 생성한다
            SectionListOfflineFragment newFragment = SectionListOfflineFragment.newInstance(position, lectureListItem, lectureType);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // fragment_container layout에 새 fragment를 추가한다
            transaction.add(R.id.fragment_container, newFragment);
            // Added to the back stack, so Back removes the section list and returns to the
            // lectures.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /////////////////////////////////////////////////////////////////////////

    private void initViews() {
        NavigationBarHelper.init(this, R.drawable.main_title_down);
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_OFFLINE_CONTENT, false);
    }
}
