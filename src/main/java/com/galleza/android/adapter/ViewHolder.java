package com.galleza.android.adapter;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds the views of one list row. The holder is the row's tag, so an adapter gets it back from a
 * recycled row with (ViewHolder) convertView.getTag().
 */
public class ViewHolder {

    public final View convertView;
    /** The position the row shows, -1 until it is bound. */
    public int position = -1;

    protected ViewHolder(LayoutInflater inflater, @LayoutRes int layoutRes) {
        this(inflater.inflate(layoutRes, null));
    }

    protected ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View findViewById(int id) {
        return convertView.findViewById(id);
    }
}
