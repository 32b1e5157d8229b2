/*
 * Hosts the Q&A list screen: a list fragment, a details fragment on layouts that include one, a
 * navigation bar whose right button opens the question editor, and a side drawer. Selections from
 * the list fragment go to the details fragment when it is present, and otherwise to a separate
 * QnaActivity in view mode. A RESULT_OK result for request code ACTIVITY_RESULT, or a reloadList
 * call from the details fragment, resets the list fragment so it fetches again from page one. The
 * static show method checks network, login and paid status before launching this screen.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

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

public class QnaListActivity extends FragmentActivity implements QnaFragment.QnaFragmentListener, QnaListFragment.OnItemSelectedListener{

    /**
     * Request code handled in onActivityResult; a result with this code and RESULT_OK resets the
     * list.
     */
    public static final int ACTIVITY_RESULT = 0;

    /**
     * Drawer returned by MainDrawerMenuHelper.init in initViews; closed on pause and checked first
     * on back.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.qna_list_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Logger tag follows whichever activity has most recently resumed.
        Logger.setTag(this.getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer on pause means the screen comes back with the drawer shut.
        MainDrawerMenuHelper.close(drawerLayout);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer; default back navigation runs only when close returns
        // false.
        if (!MainDrawerMenuHelper.close(drawerLayout))
            super.onBackPressed();
    }

    @Override
    public void onItemSelected(int position, BoardListItem item) {
        // Null when the current layout has no R.id.details_fragment, as on a single-pane layout.
        QnaFragment detailsFragment = (QnaFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        // When the details fragment is present, the item reloads in place; otherwise a separate
        // screen opens in view mode.
        if (detailsFragment != null)
            detailsFragment.reloadViews(item);
        else
            QnaActivity.show(this, item, QnaActivity.MODE_VIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ACTIVITY_RESULT is handled; results for other request codes are ignored here.
        switch (requestCode) {
            case ACTIVITY_RESULT:
                if (resultCode == RESULT_OK) {
                    QnaListFragment qnaListFragment = (QnaListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                    if (qnaListFragment != null)
                        qnaListFragment.reset();
                }
                break;
        }
    }

    @Override
    public void reloadList() {
        QnaListFragment qnaListFragment = (QnaListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        if (qnaListFragment != null)
            qnaListFragment.reset();
    }

    private void initViews() {
        // Sets the title and write-button images; taps on the right button go to
        // rightButtonOnClickListener.
        NavigationBarHelper.init(this, R.drawable.main_title_inquiry, R.drawable.main_title_write_button, rightButtonOnClickListener);
        // DRAWER_ITEM_QNA marks this screen's entry in the drawer.
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_QNA, false);
    }

    private final View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: network, then login, then a single user ID; the editor opens
            // only when all pass.
            if (AppInitialize.networkNotAvailable()) {
                DialogHelper.showAlertDialog(QnaListActivity.this, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
            } else if (BaseScreen.getLoginCheck()) {
                // A user whose ID equals this literal gets an alert with that same text instead of
                // the editor.
                if ("mltests".equals(BaseScreen.getUserID())) {
                    DialogHelper.showAlertDialog(QnaListActivity.this, "mltests");
                } else {
                    QnaActivity.show(QnaListActivity.this);
                }
            } else {
                DialogHelper.showAlertDialog(QnaListActivity.this, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
            }
        }


    };

    /**
     * Checks run in order: network, login, then paid status. Each failure shows its own alert and
     * returns false. Only a paid, logged-in user with network gets true; a logged-in free user
     * sees msg_not_available_for_free_login.
     */
    public static boolean showCheck(FragmentActivity context) {
        if (AppInitialize.networkNotAvailable()) {
            DialogHelper.showAlertDialog(context, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
        } else if (!BaseScreen.getLoginCheck()) {
            DialogHelper.showAlertDialog(context, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
        } else if (BaseScreen.isPaidUser()) {
            return true;
        } else {
            DialogHelper.showAlertDialog(context, context.getString(R.string.msg_not_available_for_free_login));
        }
        return false;
    }

    public static boolean show(FragmentActivity context) {
        boolean result = showCheck(context);
        if (result) {
            try {
                Intent intent = new Intent(context, QnaListActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing instance of this screen
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (Exception ex) {
                // A failed launch is logged and reported as false, even though the checks passed.
                Logger.printStackTrace(ex);
                result = false;
            }
        }
        return result;
    }
}
