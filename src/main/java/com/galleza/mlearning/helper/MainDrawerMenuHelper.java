/*
 * Wires the left navigation drawer of an activity. init finds the drawer views in the activity's
 * layout, sets click handlers for opening, closing and the home header, and fills the menu list
 * with a DrawerMenuAdapter. The adapter receives activeScreenId and a list of hidden items that
 * depends on screen size and paid status. When an item is chosen, the DrawerItem starts its
 * screen; on success the current activity is finished if killCurrent is true, and otherwise only
 * the drawer closes. close dismisses the drawer only if it is open and reports whether it did.
 */
package com.galleza.mlearning.helper;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.DrawerItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.HomeActivity;
import com.galleza.mlearning.adapter.DrawerMenuAdapter;

public class MainDrawerMenuHelper {

    // hide the drawer if visible
    public static boolean close(DrawerLayout drawerLayout) {
        boolean closed = false;
        if (drawerLayout != null) {
            // Only the LEFT drawer is checked, the same gravity that init opens and closes.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                closed = true;
            }
        }
        return closed;
    }

    public static DrawerLayout init(final FragmentActivity activity, int activeScreenId, final boolean killCurrent) {
        final ViewDimension dimension = ViewDimension.getInstance();

        // The layout must contain drawer_layout with drawer_inner_wrapper, navigation_drawer,
        // drawer_close, drawer_title_wrapper, drawer_listView and drawer_hider; if any of them is
        // missing, the calls below throw NullPointerException.
        final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        final View drawerInnerWrapper = drawerLayout.findViewById(R.id.drawer_inner_wrapper);
        ViewGroup.LayoutParams params = drawerInnerWrapper.getLayoutParams();
        drawerInnerWrapper.setLayoutParams(params);

        // handler for navigation button
        ImageView drawerButton = (ImageView) drawerLayout.findViewById(R.id.navigation_drawer);
        drawerButton.setImageResource(R.drawable.main_title_menu_button);
        drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        View closeDrawer = drawerInnerWrapper.findViewById(R.id.drawer_close);
        closeDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        View goHome = drawerInnerWrapper.findViewById(R.id.drawer_title_wrapper);
        goHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On HomeActivity itself the header click does nothing, so a second home screen is
                // not started; elsewhere this listener opens home without finishing the current
                // activity.
                boolean isHomeScreenActive = (activity instanceof HomeActivity);
                if (!isHomeScreenActive) {
                    HomeActivity.show(activity);
                }
            }
        });

        // screen ids depend on screen size and paid status
        int[] hideScreenIds = (WindowHelper.isLargeScreen())
                ? (BaseScreen.isPaidUser())
                        ? new int[] { DrawerItem.DRAWER_ITEM_SCHEDULE }
                        : new int[] { DrawerItem.DRAWER_ITEM_LECTURES_PAID, DrawerItem.DRAWER_ITEM_SUB_NOTE, DrawerItem.DRAWER_ITEM_SCHEDULE }
                : (BaseScreen.isPaidUser())
                        ? new int[] {}
                        : new int[] { DrawerItem.DRAWER_ITEM_LECTURES_PAID, DrawerItem.DRAWER_ITEM_SUB_NOTE };

        // Large screens always hide DRAWER_ITEM_SCHEDULE, and unpaid users also lose
        // DRAWER_ITEM_LECTURES_PAID and DRAWER_ITEM_SUB_NOTE. For example, a paid user on a small
        // screen hides nothing, while an unpaid user on a large screen hides all three.
        final DrawerMenuAdapter adapter = new DrawerMenuAdapter(activity, activeScreenId, hideScreenIds);
        // Each row's height is the drawer_menu_item_height dimension scaled through the
        // ViewDimension singleton.
        adapter.setItemViewHeight(dimension.getScaledPxInt(activity, R.dimen.drawer_menu_item_height));

        ListView mainDrawerList = (ListView) drawerInnerWrapper.findViewById(R.id.drawer_listView);
        mainDrawerList.setAdapter(adapter);
        mainDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerItem item = (DrawerItem) adapter.getItem(position);
                // If item.show returns false, nothing else happens and the drawer stays open.
                boolean switchSuccess = item.show(activity);
                if (switchSuccess) {
                    if (killCurrent) {
                        activity.finish();
                    } else {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
            }
        });

        View drawerHider = drawerLayout.findViewById(R.id.drawer_hider);
        drawerHider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        return drawerLayout;
    }

}
