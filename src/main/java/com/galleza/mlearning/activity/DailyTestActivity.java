/*
 * Screen that lists daily tests, with a drawer menu and a details fragment. Selecting an item
 * either reloads the details fragment already in the layout or pushes a new one onto the back
 * stack. The static show entry point checks network and login before starting the screen, and
 * reuses an existing instance.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

import com.galleza.data.DrawerItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public class DailyTestActivity extends BaseScreen implements DailyTestListFragment.OnItemSelectedListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.daily_test_activity);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closing the drawer on pause means the screen comes back with the menu shut.
        MainDrawerMenuHelper.close(drawerLayout);
    }

    @Override
    public void onBackPressed() {

        // A back press first closes an open drawer; normal back handling runs only when close
        // returns false.
        if (!MainDrawerMenuHelper.close(drawerLayout))
            super.onBackPressed();
    }


    @Override
    public void onItemSelected(int position, String url) {

        DailyTestFragment detailsFragment = (DailyTestFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        // If the layout already contains details_fragment, that fragment just loads the new url
        // and nothing is added.
        if (detailsFragment != null) {

            detailsFragment.reloadWebView(url);
        }
        else {
            detailsFragment = DailyTestFragment.newInstance(position, url);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, detailsFragment);
            // Adding to the back stack lets a back press remove the details fragment and return to
            // the list.
            ft.addToBackStack(null);
            ft.commit();
        }
    }


    private void initViews() {
        NavigationBarHelper.init(this, R.drawable.main_title_test);

        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_DAILY_TEST, false);
    }



    /**
     * 네트워크 상태 확인 및 로그인 상태 확인
     */
    public static boolean showCheck(FragmentActivity activity) {

        // Network is checked before login, so an offline user sees only the network message. Each
        // failure shows one alert and returns false.
        if (AppInitialize.networkNotAvailable())
            DialogHelper.showAlertDialog(activity, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
        else if (!BaseScreen.getLoginCheck()) {
            DialogHelper.showAlertDialog(activity, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);

        }
        else {
            return true;
        }

        return false;
    }

    public static boolean show(FragmentActivity activity) {

        boolean ret = showCheck(activity);
        if (ret) {
            try {
                Intent intentMenu = new Intent(activity, DailyTestActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing DailyTestActivity forward, closing
                // screens above it, instead of stacking a second one.
                intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intentMenu);
            }
            catch (Exception e) {
                Logger.printStackTrace(e);
                // A failure to start is logged and reported to the caller as false.
                ret = false;
            }
        }

        return ret;
    }
}
