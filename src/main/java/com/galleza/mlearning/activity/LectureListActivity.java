/*
 * Base for the paid and free lecture list screens. It sets up a fullscreen window without an
 * action bar, routes back presses, and opens a section list for a chosen lecture. The static show
 * overloads pick the subclass by lecture type and start it with the type and item as extras.
 * Subclasses supply initViews, may assign drawerLayout and can attach the help button listener.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.galleza.data.LectureListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.WindowHelper;

public abstract class LectureListActivity extends AppCompatActivity implements LectureListFragment.OnLectureListFragmentListener {

    /**
     * Assigned by subclasses; onPause and onBackPressed pass it to MainDrawerMenuHelper.close.
     */
    protected DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowHelper.setRequestedOrientationDefault(this);
		ActionBar ab = getSupportActionBar();
		
		if (ab != null) {
		    ab.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getClass returns the concrete subclass, so the log tag names the paid or free screen
		// actually running.
		Logger.setTag(this.getClass());
	}

    @Override
    protected void onPause() {
        super.onPause();
        MainDrawerMenuHelper.close(drawerLayout);
    }
    
	/**
	 * Back is offered to the fragments first, then to the drawer, and the default handling runs
	 * only if neither consumes it.
	 */
	public void onBackPressed() {
		if(!BackPressHelper.isConsumedByFragments(getSupportFragmentManager()))
            if(!MainDrawerMenuHelper.close(drawerLayout))
                super.onBackPressed();
	}

	/**
	 * Same two-pane pattern as the information list. An existing section list fragment is
	 * refreshed in place; otherwise a new one is added on the back stack.
	 */
	public void onItemSelected(int index, LectureListItem lectureListItem, int lectureType) {

		SectionListFragment sectionListFragment = (SectionListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.section_list_fragment);

		if(sectionListFragment != null) {
			sectionListFragment.listRefresh(lectureType, lectureListItem);
		} else {
			sectionListFragment = SectionListFragment.newInstance(index, lectureListItem, lectureType);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, sectionListFragment);

			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

    protected abstract void initViews();

    /**
     * Only login is checked here; when logged out, an alert is shown and false is returned.
     */
    public static boolean showCheck(FragmentActivity activity) {

    	boolean loggedIn = BaseScreen.getLoginCheck();
     
    	if (!loggedIn) {
    		DialogHelper.showAlertDialog(activity,  Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns false instead of throwing when the launch fails. The flags bring an existing
     * instance to the top and clear the activities above it.
     */
    protected static boolean show(Context context, Intent i) {
        
        boolean succeeded = false;
        try {
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            succeeded = true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return succeeded;
    }

	public static void show(Context context, int lectureType, LectureListItem lectureListItem) {
		// TYPE_PAID starts LectureListPaidActivity; every other value, including unknown ones,
		// starts LectureListFreeActivity.
		Class activityToShow;

		// lecture type 1 is the paid lecture list
		if(lectureType == Const.LECTURES.TYPE_PAID)
			activityToShow = LectureListPaidActivity.class;
		else
			activityToShow = LectureListFreeActivity.class;

		Intent i = new Intent(context, activityToShow);
        i.putExtra(Const.LECTURES.TYPE, lectureType);
        // The item is stored under the class's simple name, so the receiving screen must read it
        // with that same key.
        i.putExtra(LectureListItem.class.getSimpleName(), lectureListItem);
        LectureListActivity.show(context, i);
    }

    /**
     * Final, so subclasses share one listener instance; a click opens the lecture list help
     * through WebBrowserActivity.
     */
    protected final View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebBrowserActivity.showLectureListHelp(LectureListActivity.this);
        }
    };
}
