/*
 * Binds each settings title image to its row and records the row's position for the inherited
 * click listener, using the same steps as the base class getView.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SettingsListAdapter extends SettingsListAdapterBase {
    public SettingsListAdapter(Activity activity, SettingsListAdapterListener adapterCallback) {
        super(activity, adapterCallback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder(mInflater, activity, dimension, onItemClickListener);
            convertView = holder.convertView;
        }

        // The holder comes from the reused view's tag, so recycled rows rebind the image and
        // position.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.Title.setImageResource(getItem(position));
        holder.setPosition(position);

        return convertView;
    }
}
