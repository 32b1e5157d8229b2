/*
 * Hosts the information list screen with a navigation bar and a drawer, and opens the details of
 * whatever item the list reports through onItemSelected. Other screens use the static showCheck
 * and show to gate and start it: the network is checked first, then login, then the activity is
 * launched.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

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

public class InformationListActivity extends BaseScreen implements InformationListFragment.OnItemSelectedListener {

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowHelper.setRequestedOrientationDefault(this);
		super.setContentView(R.layout.information_list_activity);
		initViews();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer on pause means the screen comes back with the drawer shut.
        MainDrawerMenuHelper.close(drawerLayout);
    }
    
    /**
     * Back first closes an open drawer; the default back handling runs only when close returns
     * false.
     */
    public void onBackPressed() {
        if(!MainDrawerMenuHelper.close(drawerLayout))
            super.onBackPressed();
    }
	
    public void onItemSelected(int index, BoardListItem item) {
        // When the layout already holds a details fragment (two-pane), that fragment is reused in
        // place. Otherwise a new one is added over the container and put on the back stack, so
        // Back returns to the list.
        InformationFragment detailsFragment = (InformationFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        if (detailsFragment != null) {
            detailsFragment.reloadWebView(item);
        } else {
            detailsFragment = InformationFragment.newInstance(index, item);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, detailsFragment);
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    private void initViews() {
	    NavigationBarHelper.init(this, R.drawable.main_title_news);
        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_INFORMATION_LIST, false);
	}
        
    /**
     * Checks no network first, then not logged in. The first failed condition shows its alert and
     * returns false; true means both checks passed.
     */
    public static boolean showCheck(FragmentActivity activity) {
        
        if (AppInitialize.networkNotAvailable()) {
            DialogHelper.showAlertDialog(activity, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
            return false;
        }
        
        boolean loggedIn = BaseScreen.getLoginCheck();
        
        if (! loggedIn) {
             
            DialogHelper.showAlertDialog(activity, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
            return false;
        }
         
        return true;
    }
    
    public static boolean show(FragmentActivity activity) {
        
        boolean showMenu = showCheck(activity);
        
        if (showMenu) {
            try {
                 
                Intent i = new Intent(activity, InformationListActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a running instance and removes the activities
                // above it, instead of stacking a second list.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                activity.startActivity(i);
                 
            } catch (Exception e) {
                // A failed launch is logged and reported as false, the same result as a failed
                // check.
                showMenu = false;
                Logger.printStackTrace(e);
            }
        } 
        
        return showMenu;
     } 
}
