/*
 * Concrete daily-test list that fills the sectioned list from the fixed test table in the base
 * class. init runs from the base constructor, clears any sections, and adds one SectionAdapter per
 * map entry, keyed by its section title. The nested classes only make the abstract base section
 * adapter and holder instantiable.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galleza.android.views.ViewDimension;

import java.util.ArrayList;
import java.util.Map;

public class DailyTestListAdapter extends DailyTestListAdapterBase {

    public DailyTestListAdapter(Activity activity, OnListAdapterListener adapterCallback) {
        super(activity, adapterCallback);
    }

    @Override
    public void init(Activity activity) {
        // Runs inside the base constructor, which assigns mAdapterCallback before calling init, so
        // each section gets the real callback.
        super.clear(true);
        Map<String, ArrayList<Pair<String, String>>> items = getSectionedTests();
        // The map is a HashMap, so sections are added in its iteration order, not the order in
        // which getSectionedTests put them.
        for (Map.Entry<String, ArrayList<Pair<String, String>>> item : items.entrySet()) {
            SectionAdapter adapter = new SectionAdapter(activity, super.mAdapterCallback, item.getValue());
            super.addSection(item.getKey(), adapter);
        }
        super.notifyDataSetChanged();
    }

    static class SectionAdapter extends DailyTestListAdapterBase.SectionAdapter {
        public SectionAdapter(Activity activity, OnListAdapterListener adapterCallback, ArrayList<Pair<String, String>> items) {
            super(activity, adapterCallback, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are wired to this section's shared click listener; recycled rows already
            // carry it.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder(activity, mInflater, dimension, onListItemClickListener);
                convertView = holder.convertView;
            }
            initContentView(position, convertView);
            return convertView;
        }
    }

    static class ViewHolder extends DailyTestListAdapterBase.ViewHolder {
        public ViewHolder(Activity activity, LayoutInflater lf, ViewDimension dimension, View.OnClickListener onItemClickListener) {
            super(activity, lf, dimension, onItemClickListener);
        }
    }
}
