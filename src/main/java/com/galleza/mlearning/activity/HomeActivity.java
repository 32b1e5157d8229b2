/*
 * Runs the home screen with a banner pager, a control pager and a lecture list. onCreate reads
 * stored settings and binds the views. Each onResume whose auto-login check passes posts
 * delayedPostInit, which post-initialises the three layouts and applies the login state.
 * logInOutUpdate then either starts a HomeLectureListDownloader for the user or feeds an empty
 * list to loadItems, which decides the banner and close-button visibility. onPause removes the
 * pending runnable, cancels any running download and closes the drawer.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.DrawerItem;
import com.galleza.data.MainLectureItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.downloaders.HomeLectureListDownloader;
import com.galleza.mlearning.views.HomeBannerPagerLayout;
import com.galleza.mlearning.views.HomeControlsPagerLayout;
import com.galleza.mlearning.views.HomeLectureListLayout;

import java.util.ArrayList;

public class HomeActivity extends FragmentActivity {

    private HomeBannerPagerLayout bannerLayout;
    private HomeControlsPagerLayout pagerLayout;
    private HomeLectureListLayout lectureListLayout;
    private DrawerLayout drawerLayout;
    private ImageView loginOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.home_activity);

        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.setTag(getClass());

        if (LoginActivity.doAutoLogin(this)) {
            // Posting to the login button's message queue runs the setup later on the UI thread;
            // onPause removes it if it has not run yet.
            loginOut.post(delayedPostInit);
        }

        bannerLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        loginOut.removeCallbacks(delayedPostInit);
        // Cancelled and cleared so the next logged-in update starts a fresh download.
        if (lectureListDownloader != null) {
            lectureListDownloader.safeCancel();
            lectureListDownloader  = null;
        }

        bannerLayout.onPause();
        // Leaves the drawer closed when the activity comes back.
        MainDrawerMenuHelper.close(drawerLayout);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The list is reset on every stop; a later resume whose auto-login check passes fills it
        // again through delayedPostInit.
        lectureListLayout.reset();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the helper's close call returns false; otherwise
        // the drawer helper consumes the press.
        if (!MainDrawerMenuHelper.close(drawerLayout))
            super.onBackPressed();
    }

    private Runnable delayedPostInit = new Runnable() {
        @Override
        public void run() {
            ViewDimension dimension = ViewDimension.getInstance();

            postInit(dimension);

            boolean isLoggedIn = BaseScreen.getLoginCheck();
            logInOutUpdate(isLoggedIn);
        }

        private void postInit(ViewDimension dimension) {
            pagerLayout.postInit(dimension);

            lectureListLayout.postInit(dimension);

            bannerLayout.postInit(dimension);
            bannerLayout.hideCloseButton();
            bannerLayout.show();
        }
    };


    /**
     * Called on every login state change. It swaps the login/logout icon and re-initialises the
     * drawer, replacing drawerLayout each time.
     */
    final void updateViews(int buttonDrawable) {
        // Update the login button.
        loginOut.setImageResource(buttonDrawable);

        // Menu button.
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_NONE, false);
    }

    private final View.OnClickListener onLogInOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 현재 로그인 상태
            boolean isLoggedIn = BaseScreen.getLoginCheck();
            if (isLoggedIn) {
                // Logging out clears the in-memory flag and the stored auth, then refreshes the
                // screen as logged out, which loads an empty lecture list.
                BaseScreen.setLoginCheck(false, false);
                PreferenceHelper.Auth.LoggedOut();
                HomeActivity.this.logInOutUpdate(false);
            } else {
                // When logged out, the button opens the login screen instead.
                LoginActivity.show(HomeActivity.this, false);
            }
        }
    };

    private void initViews() {
        bannerLayout = (HomeBannerPagerLayout)findViewById(R.id.home_main_banner_pager_layout);
        lectureListLayout = (HomeLectureListLayout)findViewById(R.id.home_lecture_list_layout);

        pagerLayout = new HomeControlsPagerLayout(this);

        View navigationBar = NavigationBarHelper.init(this, R.drawable.main_title_logo, R.drawable.home_button_login, onLogInOutClickListener);
        // INVISIBLE hides the left button but keeps its space in the bar.
        navigationBar.findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);

        // The right navigation button is the login/logout button. updateViews changes its icon,
        // and onResume posts delayedPostInit on it.
        loginOut = (ImageView) navigationBar.findViewById(R.id.navigation_right);
    }

    private void initData() {
        BaseScreen.SettingDataRead();
    }

    private HomeLectureListDownloader lectureListDownloader = null;

    /**
     * When logged in, it shows the logout icon and a progress wheel and starts the list download
     * for the current user ID; otherwise it shows the login icon and loads an empty list.
     */
    final public void logInOutUpdate(boolean isLoggedIn) {
        if (isLoggedIn) {
            updateViews(R.drawable.home_button_logout);
            lectureListLayout.showProgressWheel();
            lectureListDownloader = new HomeLectureListDownloader(this, BaseScreen.getUserID());
            lectureListDownloader.execute();
        } else {
            updateViews(R.drawable.home_button_login);
            // Default load.
            loadItems(new ArrayList<MainLectureItem>());
        }
    }

    final public void loadItems(ArrayList<MainLectureItem> items) {
        pagerLayout.showLectureButton();

        // The banner close button appears only when there is at least one lecture.
        if (items.size() <= 0)
            bannerLayout.hideCloseButton();
        else
            bannerLayout.showCloseButton();

        // When logged out with no items, the list gets its initial layout and the banner is always
        // shown. Any other case, for example logged in with zero items, follows the showHomeBanner
        // preference.
        if (!BaseScreen.getLoginCheck() && items.size() <= 0) {
            ViewDimension dimension = ViewDimension.getInstance();

            lectureListLayout.loadInit(dimension);

            bannerLayout.show();
        } else {
            if (PreferenceHelper.Main.showHomeBanner())
                bannerLayout.show();
            else
                bannerLayout.hide();
        }

        ViewDimension dimension = ViewDimension.getInstance();

        // Items reach the list in every case, including an empty list.
        lectureListLayout.loadItems(items, dimension);
    }
    public static void show(Context context) {
        // Any exception from starting the activity is logged, not thrown.
        try {
            Intent intent = new Intent(context, HomeActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought to the front and the
            // activities above it are closed, instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
