/*
 * Hosts the subnote course list and section list fragments, and receives selections from both
 * through their listener interfaces. A course selection either refreshes the detail fragment
 * already in the layout, which is the two-pane case, or pushes a new section fragment with a
 * back-stack entry. A section selection opens SubNoteActivity. Callers start this screen through
 * show, which first runs the network, login and paid-user checks in showCheck. A Back press closes
 * the drawer before it leaves the screen.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galleza.data.DrawerItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public class SubNoteListActivity extends BaseScreen implements SubNoteCrsListFragment.OnItemSelectedListener, SubNoteSecListFragment.OnItemSelectedListener {
    /**
     * The navigation bar's back button goes through onBackPressed, so the drawer-closing rule
     * applies to it too.
     */
    private final View.OnClickListener onBackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);

        super.setContentView(R.layout.subnote_list_activity);
        initViews();
    }

    @Override
    public void onItemSelected(int position, SubNoteCrsListItem subNoteCrsListItem) {
        // Whether the layout contains details_fragment decides between the two-pane and one-pane
        // paths.
        SubNoteSecListFragment detailFrag = (SubNoteSecListFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        if (detailFrag != null) {
            // If the detail frag is available, we're in two-pane layout...
            // Update its content with the selected course
            detailFrag.listRefresh(subNoteCrsListItem);
        } else {
            // Otherwise, we're in the one-pane layout and must add the detail frag...
            // Create fragment and give it the selected course as an argument
            detailFrag = SubNoteSecListFragment.newInstance(position, subNoteCrsListItem);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Add this fragment to the fragment_container view,
            // and add the transaction to the back stack so the user can navigate back
            transaction.add(R.id.fragment_container, detailFrag);
            // Adding to the back stack lets Back remove the section fragment and return to the
            // course list.
            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void onItemSelected(int position, SubNoteCrsListItem subNoteCrsListItem, SectionListItem sectionListItem) {
        // View mode when the section has a subnote available, else create mode.
        int displayMode = sectionListItem.subnoteAvailable() ? SubNoteActivity.MODE_VIEW : SubNoteActivity.MODE_CREATE;
        SubNoteActivity.show(this, subNoteCrsListItem, sectionListItem, displayMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the log tag to this class on each resume.
        Logger.setTag(getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the drawer when the screen is left, so it is not still open when the user
        // returns.
        MainDrawerMenuHelper.close(drawerLayout);
    }

    @Override
    public void onBackPressed() {
        // The screen is only left when close returns false; a true result uses up the Back press.
        if (!MainDrawerMenuHelper.close(drawerLayout)) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        NavigationBarHelper.init(this, onBackButtonOnClickListener, R.drawable.main_title_subnote);
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_SUB_NOTE, false);
    }

    static public boolean showCheck(FragmentActivity parent) {
        // The checks run in order, and only the first one that fails shows its dialog. Example:
        // when the device is offline and the user is not logged in, only the network message
        // appears. The method returns true only when every check passes.
        if (AppInitialize.networkNotAvailable()) {
            DialogHelper.showAlertDialog(parent, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
        } else if (!getLoginCheck()) {
            DialogHelper.showAlertDialog(parent, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
        } else if (!isPaidUser()) {
            String message = parent.getString(R.string.msg_not_available_for_free_login);
            DialogHelper.showAlertDialog(parent, message);
        } else {
            return true;
        }
        return false;
    }

    static public boolean show(FragmentActivity parent) {
        boolean checked = showCheck(parent);
        if (checked) {
            try {
                Intent intent = new Intent(parent, SubNoteListActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity in the
                // task: activities above it are finished and it receives the intent instead of
                // being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                parent.startActivity(intent);
            } catch (Exception e) {
                // A failure to start the activity is logged and reported to the caller as false.
                checked = false;
                Logger.printStackTrace(e);
            }
        }
        return checked;
    }
}
