/*
 * Lists settings entries as images. The constructor takes image resource IDs from
 * SettingsItem.getSettingTitles, each row shows one through setImageResource, and a tap reports
 * the row's position to the listener. Subclasses share the activity, inflater and dimension fields
 * and may override getView.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.SettingsItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public abstract class SettingsListAdapterBase extends BaseAdapter {
    // Listener Callback
    SettingsListAdapterListener mAdapterCallback;
    protected final Activity activity;
    protected final LayoutInflater mInflater;
    /**
     * Image resource IDs; their order sets the row order.
     */
    private final ArrayList<Integer> mTitles;
    protected final ViewDimension dimension;

    public  SettingsListAdapterBase(Activity activity, SettingsListAdapterListener adapterCallback) {
        this.mAdapterCallback = adapterCallback;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.dimension = ViewDimension.getInstance();
        this.mTitles = SettingsItem.getSettingTitles();
    }
    // get count
    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Integer getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the resource ID itself, so each entry's id stays the same whatever its row.
        return mTitles.get(position);
    }

    public interface SettingsListAdapterListener {
        void onItemSelected(int position);
    }

    // Listener to Items Click
    final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            int position = holder.position;
            mAdapterCallback.onItemSelected(position);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder(mInflater, activity, dimension, onItemClickListener);
            convertView = holder.convertView;
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.Title.setImageResource(getItem(position));
        holder.setPosition(position);

        return convertView;
    }


    /**
     * Inflates settings_list_item and sets the image height to the scaled normal_list_item_height
     * in pixels.
     */
    static class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final ImageView Title;

        public ViewHolder(LayoutInflater lf, Activity a, ViewDimension d, View.OnClickListener clicked) {
            super(lf, R.layout.settings_list_item);

            convertView.setOnClickListener(clicked);

            this.Title = (ImageView) convertView.findViewById(R.id.settings_title);
            this.Title.getLayoutParams().height = d.getScaledPxInt(a, R.dimen.normal_list_item_height);
        }

        public final void setPosition(int position) {
            this.position = position;
        }
    }
}
