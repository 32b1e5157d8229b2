/*
 * Hosts the paid lecture list, adds a web button to the navigation bar that opens the lecture web
 * page, and reacts to the professor selection status reported by the list fragment. When an
 * activity started with request code ACTIVITY_RESULT returns RESULT_OK, the fragment reloads its
 * list, or this activity closes if the fragment is missing. The static show methods open this
 * screen only after the base checks pass and the user is paid, and AndroidBridge gives page
 * JavaScript calls that close the hosting activity.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.DrawerItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.ToastHelper;

/**
 * An activity representing the list of paid Lectures. It listens for the
 * professor selection status of {@link LectureListPaidFragment}.
 */
public class LectureListPaidActivity extends LectureListActivity implements LectureListPaidFragment.OnProfessorSelectionListener {
    /**
     * The request code that onActivityResult handles; other codes are ignored.
     */
    public static final int ACTIVITY_RESULT = 0;
    View.OnClickListener webButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebBrowserActivity.showLectures(LectureListPaidActivity.this);
        }
    };
    private ImageView webButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.lecture_list_paid_activity);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    LectureListPaidFragment lectureListFragment = (LectureListPaidFragment)getSupportFragmentManager().findFragmentById(R.id.lecture_list_fragment);
                    // Without the list fragment there is nothing to refresh, so the activity
                    // finishes instead.
                    if (lectureListFragment != null)
                        lectureListFragment.refreshList(true);
                    else
                        finish();
                }
                break;
        }
    }

    @Override
    public void onProfessorSelectionReceived(int status) {
        // Example: a status of 2 or 3 shows the web button, while 0 or 1 hides it but keeps its
        // space.
        int visibility = status > 1 ? View.VISIBLE : View.INVISIBLE;
        webButton.setVisibility(visibility);
        if (status == 3) {
            // The prompt appears only while the count is below 3: OK sets it to 3 so it stops, and
            // cancel adds one, so starting from 0 three cancels stop it; any status other than 3
            // resets it to 0.
            final int count = PreferenceHelper.Lectures.getProfessorSelectionNotifyCount();
            if (count < 3) {
                String title = getString(R.string.lectures_choose_products);
                MyAlertDialog dialog = DialogHelper.initOkCancelDialog(this, title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.Lectures.setProfessorSelectionNotifyCount(3);
                        // performClick runs webButtonClicked, the same action as a tap on the
                        // button.
                        webButton.performClick();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceHelper.Lectures.setProfessorSelectionNotifyCount(count + 1);
                    }
                });
                DialogHelper.safeShow(this, dialog);
            }
        } else
            PreferenceHelper.Lectures.setProfessorSelectionNotifyCount(0);
    }

    @Override
    protected void initViews() {
        View v = NavigationBarHelper.init(this, R.drawable.main_title_lecture, R.drawable.lecture_list_help_button, rightButtonOnClickListener);
        View wrapper = v.findViewById(R.id.other_right_wrapper);
        wrapper.setVisibility(View.VISIBLE);
        webButton = (ImageView) wrapper.findViewById(R.id.other_right);
        webButton.setImageResource(R.drawable.lecture_list_web_button);
        webButton.setOnClickListener(webButtonClicked);
        // Hidden until onProfessorSelectionReceived reports a status above 1.
        webButton.setVisibility(View.INVISIBLE);

        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_LECTURES_PAID, false);
    }

    /**
     * Returns true only when the base check passes and the user is paid; an unpaid user sees the
     * login alert, and a failed base check returns false without it.
     */
    public static boolean showCheck(FragmentActivity activity) {
        boolean valid = LectureListActivity.showCheck(activity);
        if (valid) {
            if (BaseScreen.isPaidUser())
                return true;
            else
                DialogHelper.showAlertDialog(activity, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
        }
        return false;
    }

    public static boolean show(FragmentActivity activity) {
        boolean isShowed = false;

        boolean valid = showCheck(activity);
        if (valid) {
            Intent intent = new Intent(activity, LectureListPaidActivity.class);
            intent.putExtra(Const.LECTURES.TYPE, Const.LECTURES.TYPE_PAID);
            // Opens the list with filter 0 and the paid lecture type.
            intent.putExtra(Const.LECTURES.ARG_CRS_LIST_FILTER, 0);
            isShowed = LectureListActivity.show(activity, intent);
        }
        return isShowed;
    }

    /**
     * Each method finishes the hosting activity, so the page can only close it, with or without a
     * result.
     */
    public static class AndroidBridge extends WebBrowserActivity.AndroidBridge {
        final Activity activity;

        public AndroidBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void saveAndClose() {
            // RESULT_OK with an empty Intent is the only result code that the onActivityResult
            // above acts on.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }

        @JavascriptInterface
        public void cancelAndClose() {
            activity.finish();
        }

        @JavascriptInterface
        public void authFailedClose() {
            ToastHelper.showToast(activity, Const.LOGIN.MESSAGE_DEVICE_AUTH_FAILED);
            activity.finish();
        }
    }
}
