/*
 * Base for a sectioned list of daily tests, built on SeparatedListAdapter with HeaderAdapter
 * drawing the section titles. Each section is a SectionAdapter over (title, url) pairs, and its
 * ViewHolder sizes the row and wires the row click to the section's listener. The outer getView
 * tags each returned view with its position in the whole list. The click listener reads that tag
 * and the holder's in-section position, then reports both with the pair's url to
 * OnListAdapterListener. getSectionedTests supplies the fixed table that subclasses feed into
 * init.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.adapter.SeparatedListAdapter;
import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DailyTestListAdapterBase extends SeparatedListAdapter<String> {

    /**
     * Package-visible so a subclass's init can hand it to each section it creates.
     */
    OnListAdapterListener mAdapterCallback;

    public DailyTestListAdapterBase(Activity activity, OnListAdapterListener adapterCallback) {
        super(new HeaderAdapter(activity));
        mAdapterCallback = adapterCallback;

        // init is abstract and called during construction, before any subclass field initializers
        // run, so it may rely only on what this constructor has already set, such as
        // mAdapterCallback.
        init(activity);
    }

    public abstract void init(Activity activity);

    @SuppressWarnings("unchecked")
    @Override
    public Pair<String, String> getItem(int position) {
        // Unchecked cast; it holds only when the position falls on a section row backed by a Pair.
        return (Pair<String, String>) super.getItem(position);
    }

    public interface OnListAdapterListener {
        public void onItemSelected(int position, int listPosition, String url);
    }

    static class HeaderAdapter extends ArrayAdapter<String> {
        private final Activity activity;
        private final ViewDimension dimension;
        public HeaderAdapter(Activity activity) {
            // Starts with an empty list; the android.R.id.title view in the header layout receives
            // the string for each position.
            super(activity, R.layout.daily_test_list_item_title, android.R.id.title, new ArrayList<String>());
            this.activity = activity;
            dimension = ViewDimension.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Sizing is applied only on first inflation, since recycled header views already
                // carry it.
                if (convertView == null) {
                    convertView = super.getView(position, null, parent);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dimension.getScaledPxInt(activity, R.dimen.master_list_item_caption_height));
                    convertView.setLayoutParams(lp);

                    TextView title = (TextView) convertView.findViewById(android.R.id.title);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_caption_font));
                }
                TextView title = (TextView) convertView.findViewById(android.R.id.title);
                title.setText(getItem(position));
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            return convertView;
        }
    }

    abstract static class SectionAdapter extends BaseAdapter {

        protected final Activity activity;
        protected final LayoutInflater mInflater;
        protected final ViewDimension dimension;
        OnListAdapterListener mAdapterCallback;
        private final ArrayList<Pair<String, String>> section;

        public SectionAdapter(Activity activity, OnListAdapterListener adapterCallback, ArrayList<Pair<String, String>> section) {
            this.activity = activity;
            mInflater = LayoutInflater.from(activity);
            dimension = ViewDimension.getInstance();
            mAdapterCallback = adapterCallback;
            this.section = section;
        }

        protected void initContentView(int position, View convertView) {
            // Expects the row's tag to be the holder, as set up for rows built by the subclass's
            // getView.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Pair<String, String> item = section.get(position);

            holder.DailyTestItemTitleText.setText(item.first);
            // Both the title and the row request layout after the text changes so the row is
            // remeasured for the new title against its minimum height.
            holder.DailyTestItemTitleText.requestLayout();
            holder.convertView.requestLayout();

            // Re-set on every bind so a recycled row reports the position it now shows.
            holder.setPosition(position);
        }

        @Override
        public int getCount() {
            return section.size();
        }

        @Override
        public Object getItem(int position) {
            return section.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public abstract View getView(int position, View convertView, ViewGroup parent);

        /**
         * One listener per section, shared by all its rows; v is the row view the holder attached
         * it to.
         */
        final View.OnClickListener onListItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                // Reads the keyed tag written by the outer getView, which is the position in the
                // whole separated list, while holder.position is the index within this section.
                int listPosition = (int) v.getTag(R.id.POSITION);
                int position = holder.position;
                Pair<String, String> item = section.get(position);
                // item.second is the test URL built in getSectionedTests.
                mAdapterCallback.onItemSelected(position, listPosition, item.second);
            }
        };
    }

    abstract static class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final TextView DailyTestItemTitleText;

        public ViewHolder(Activity activity, LayoutInflater lf, ViewDimension dimension, View.OnClickListener onItemClickListener) {
            super(lf, R.layout.daily_test_list_item);

            // The inner view and the row both get the same minimum height from the item-height
            // dimension.
            View v = convertView.findViewById(R.id.information_list_item_inner);
            v.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.daily_test_list_item_height));

            convertView.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.daily_test_list_item_height));
            convertView.setOnClickListener(onItemClickListener);
            DailyTestItemTitleText = (TextView) convertView.findViewById(R.id.DailyTestItemTitleText);
            DailyTestItemTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_title_font));
        }

        public void setPosition(int position) {
            this.position = position;
            // The title view gets the holder as its tag; the click listener reads the holder from
            // the row view's own tag.
            DailyTestItemTitleText.setTag(this);
        }
    }

    /**
     * Builds a new map on each call with two sections of six and seven tests. Each pair's first is
     * the title shown and second is dailyTestUrl formatted with a course code, a subject code and
     * the member key; for example the fourth entry of the second list formats it with "cop_c",
     * "A4" and memberKey. Each map key becomes a section header title.
     */
    protected Map<String, ArrayList<Pair<String, String>>> getSectionedTests() {
        String dailyTestUrl = UrlHelper.getDailyTestUrl();
        String memberKey = BaseScreen.getDefaultMsg();

        Map<String, ArrayList<Pair<String, String>>> sectionedItems = new HashMap<>();

        ArrayList<Pair<String, String>> dailytests = new ArrayList<>();

        dailytests.add(new Pair<>("부동산학개론", String.format(dailyTestUrl, "landspa", "A1", memberKey)));
        dailytests.add(new Pair<>("민법 및 민사특별법", String.format(dailyTestUrl, "landspa", "A2", memberKey)));
        dailytests.add(new Pair<>("부동산공법", String.format(dailyTestUrl, "landspa", "A3", memberKey)));
        dailytests.add(new Pair<>("공인중개사법 및 실무", String.format(dailyTestUrl, "landspa", "A4", memberKey)));
        dailytests.add(new Pair<>("부동산공시법령", String.format(dailyTestUrl, "landspa", "A5", memberKey)));
        dailytests.add(new Pair<>("부동산세법", String.format(dailyTestUrl, "landspa", "A6", memberKey)));
        sectionedItems.put("박문각 공인중개사", dailytests);

        ArrayList<Pair<String, String>> policetests = new ArrayList<>();
        policetests.add(new Pair<>("형법", String.format(dailyTestUrl, "cop_c", "A1", memberKey)));
        policetests.add(new Pair<>("형소법", String.format(dailyTestUrl, "cop_c", "A2", memberKey)));
        policetests.add(new Pair<>("영어", String.format(dailyTestUrl, "cop_c", "A3", memberKey)));
        policetests.add(new Pair<>("경찰학", String.format(dailyTestUrl, "cop_c", "A4", memberKey)));
        policetests.add(new Pair<>("수사", String.format(dailyTestUrl, "cop_c", "A5", memberKey)));
        policetests.add(new Pair<>("한국사", String.format(dailyTestUrl, "cop_c", "A6", memberKey)));
        policetests.add(new Pair<>("행정법", String.format(dailyTestUrl, "cop_c", "A7", memberKey)));
        sectionedItems.put("박문각 남부경찰 (채용/승진)", policetests);

        return sectionedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView2 = super.getView(position, convertView, parent);
        // Uses the keyed setTag, so the holder stored through the plain tag stays in place for the
        // click listener.
        convertView2.setTag(R.id.POSITION, position);
        return convertView2;
    }
}
