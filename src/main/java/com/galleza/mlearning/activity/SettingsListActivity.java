/*
 * Shows the settings list and its details, sending each list selection either to a details
 * fragment already in the layout (two panes) or to a new SettingsFragment pushed onto the back
 * stack (one pane). Back presses and pauses first ask MainDrawerMenuHelper to close the drawer,
 * and normal back navigation runs only when that close returns false. The static show method
 * starts the screen, and a hidden rapid-tap gesture on the title opens the debug login dialog.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galleza.data.DrawerItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.views.dialogs.DebugLoginDialog;

public class SettingsListActivity extends BaseScreen implements SettingsListFragment.OnItemSelectedListener {

    private DrawerLayout drawerLayout;

    /**
     * The navigation-bar back button goes through onBackPressed so that an open drawer is closed
     * before the screen is left.
     */
    private final View.OnClickListener onBackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.settings_list_activity);
        initViews();
    }

    @Override
    public void onItemSelected(int position) {
        // Capture the details fragment from the activity layout
        SettingsFragment detailsFragment = (SettingsFragment)
                getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        // A non-null result means the current layout includes the details pane.
        if (detailsFragment != null) {
            // Two-pane layout: update the details fragment in place
            detailsFragment.setMode(position);
        } else {
            // One-pane layout: show a new details fragment for the selected item
            SettingsFragment newFragment = SettingsFragment.newInstance(position);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Add the fragment to the container and put the transaction on the back stack
            // so the user can navigate back
            transaction.add(R.id.fragment_container, newFragment);
            // With this entry on the back stack, a back press removes the details fragment and
            // shows the list again.
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MainDrawerMenuHelper.close(drawerLayout);
    }

    @Override
    public void onBackPressed() {
        // When close returns true the press is consumed by closing the drawer; otherwise the
        // default back handling runs.
        if (!MainDrawerMenuHelper.close(drawerLayout)) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        NavigationBarHelper.init(this, onBackButtonOnClickListener, R.drawable.main_title_setting);
        // drawerLayout must be set here, because onPause and onBackPressed pass it to close.
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_SETTINGS, false);

        // Tapping the title more than ten times in quick succession opens the debug login
        findViewById(R.id.navigation_title).setOnClickListener(new View.OnClickListener() {
            private long lastClicked = 0;
            private int clickCount;

            @Override
            public void onClick(View v) {
                final long currentClicked = System.currentTimeMillis();

                // Zero marks the start of a run, so the first click is compared with itself, gets
                // a gap of 0 and counts as 1.
                if (lastClicked == 0) {
                    lastClicked = currentClicked;
                }

                // Example: eleven clicks, each under 500 ms after the previous one, raise
                // clickCount to 11, which passes the check below. A gap of 500 ms or more resets
                // the run, and that click is not counted.
                if (currentClicked - lastClicked < 500) {
                    lastClicked = currentClicked;
                    clickCount++;
                } else {
                    clickCount = 0;
                    lastClicked = 0;
                }

                if (clickCount > 10) {
                    clickCount = 0;
                    lastClicked = 0;
                    DebugLoginDialog.show(SettingsListActivity.this);
                }
            }
        });
    }

    /**
     * Returns true once startActivity returns normally; any exception is logged and false is
     * returned. CLEAR_TOP with SINGLE_TOP brings an existing instance forward, closing the
     * activities above it, instead of stacking a new one.
     */
    public static boolean show(final Activity activity) {
        boolean result = false;

        try {
            Intent intent = new Intent(activity, SettingsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            result = true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

}
