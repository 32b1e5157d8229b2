/*
 * Shows one group of settings items at a time. The constructor loads every group from
 * SettingsItem.getItems, and setMode copies the group at the given index into currentItems, which
 * backs getCount, getItem and getView. Each row shows a title, an optional description and an
 * arrow for view type 4. A tap looks up the item at the position stored in the row's holder and
 * passes it to the callback.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.SettingsItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {
    // Listener Callback
    OnItemSelectedListener mAdapterCallback;
    private final FragmentActivity activity;
    private final LayoutInflater mInflater;

    private final ViewDimension dimension;
    /**
     * Each pair's second holds one group's items; first is not read in this class.
     */
    final ArrayList<Pair<Integer, ArrayList<SettingsItem<?>>>> items;
    /**
     * A copy of the active group, so the lists in items are never modified here.
     */
    private ArrayList<SettingsItem<?>> currentItems = new ArrayList<SettingsItem<?>>();
    private int currentMode = 0;

    public  SettingsAdapter(FragmentActivity activity, OnItemSelectedListener adapterCallback, boolean debugMode) {
        this.mAdapterCallback = adapterCallback;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.dimension = ViewDimension.getInstance();

        this.items = SettingsItem.getItems(activity, debugMode);
        setMode(0);
    }

    public int getMode() {
        return this.currentMode;
    }


    /**
     * mode is a list index, not matched against a pair's first; an index outside items throws from
     * ArrayList.get. Observers are not notified here.
     */
    public void setMode(int mode) {
        currentItems.clear();
        currentItems.addAll(items.get(mode).second);
        currentMode = mode;
    }

    @Override
    public int getCount() {
        return currentItems.size();
    }

    @Override
    public SettingsItem<?> getItem(int position) {
        return currentItems.get(position);
    }

    /**
     * Searches only the current group and returns the first item with that id, or null when none
     * matches.
     */
    public SettingsItem<?> getItemById(int id) {
        for (int i=0; i<currentItems.size(); i++) {
            SettingsItem<?> item = currentItems.get(i);
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }
    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder(mInflater, activity, dimension, onItemClickListener);
            convertView = holder.convertView;
        }

        SettingsItem<?> item = getItem(position);

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.Title.setText(item.title);

        // With a description the title is bottom-aligned above it; with an empty one the
        // description is hidden and the title is vertically centred.
        String descText = item.getDescription();
        if (descText.length() > 0) {
            holder.Description.setText(descText);
            holder.Description.setVisibility(TextView.VISIBLE);
            holder.Title.setGravity(Gravity.BOTTOM);
        } else {
            holder.Description.setVisibility(TextView.GONE);
            holder.Title.setGravity(Gravity.CENTER_VERTICAL);
        }
        // the arrow is shown only for view type 4
        holder.Arrow.setVisibility(item.viewType == 4 ? View.VISIBLE : View.GONE);
        // Stores the position read by onItemClickListener.
        holder.setPosition(position);

        return convertView;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(int position, SettingsItem<?> updatedItem);
    }

    // Listener to Items Click
    final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            int position = holder.position;

            SettingsItem<?> item = getItem(position);
            mAdapterCallback.onItemSelected(position, item);
        }
    };

    /**
     * Rows get a fixed height from detail_list_item_height through AbsListView.LayoutParams, and
     * text sizes are set in pixels.
     */
    public static final class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final TextView Description;
        public final View Arrow;
        public final TextView Title;

        public ViewHolder(LayoutInflater lf, Activity a, ViewDimension d, View.OnClickListener clicked) {
            super(lf, R.layout.settings_detail_list_item);

            convertView.setOnClickListener(clicked);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, d.getScaledPxInt(a, R.dimen.detail_list_item_height));

            convertView.setLayoutParams(lp);

            this.Title = (TextView) convertView.findViewById(R.id.title);
            this.Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.getScaledPx(a, R.dimen.detail_list_item_title_font));
            this.Description = (TextView)convertView.findViewById(R.id.description);
            this.Description.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.getScaledPx(a, R.dimen.detail_list_item_desc_font));
            this.Arrow = findViewById(R.id.icon_right);
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }

}
