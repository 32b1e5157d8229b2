/*
 * Lists drawer menu entries, each row showing an icon image and a title image from a DrawerItem.
 * Entries come from DrawerItem.getItems with the screens to leave out. The row whose id matches
 * currentScreen gets a highlight color and is made clickable. Row height must be given through
 * setItemViewHeight before rows are inflated, and notinitialized reports whether that has
 * happened.
 */
package com.galleza.mlearning.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galleza.data.DrawerItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {

    private final LayoutInflater lf;
    private final ArrayList<DrawerItem> items;
    private final int currentScreen;
    /**
     * Zero means not set yet. getView reads it only when it inflates a new row, so rows built
     * earlier keep the height they got then.
     */
    private int itemViewHeight = 0;

    public DrawerMenuAdapter(Context context, int currentScreen, int[] removeScreen) {
        super();
        lf = LayoutInflater.from(context);
        items = DrawerItem.getItems(removeScreen);
        this.currentScreen = currentScreen;
    }

    public final boolean notinitialized() {
        return itemViewHeight == 0;
    }

    public final void setItemViewHeight(int h) {
        itemViewHeight = h;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = lf.inflate(R.layout.main_drawer_menu_item, parent, false);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemViewHeight);
            convertView.setLayoutParams(lp);
        }
        DrawerItem item = items.get(position);
        ImageView i = (ImageView) convertView.findViewById(R.id.icon);
        i.setImageResource(item.icon);
        // The title is an image resource as well, so the same ImageView variable is reused for it.
        i = (ImageView) convertView.findViewById(R.id.title);
        i.setImageResource(item.title);
        boolean isCurrentScreen = (item.id == currentScreen);
        int backgroundColorRes = isCurrentScreen ? R.color.main_drawer_menu_item_current : android.R.color.transparent;
        // Only the current screen's row is clickable, so it handles its own touches instead of
        // passing them to the list's item click handling; the other rows stay non-clickable.
        convertView.setClickable(isCurrentScreen);
        // The color is chosen on every bind, so a recycled row loses a highlight it had before.
        convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), backgroundColorRes));
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
