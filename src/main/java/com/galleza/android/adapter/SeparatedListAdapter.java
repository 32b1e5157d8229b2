/*
 * Merges several adapters into one scrolling list, with each section shown after a header row. The
 * headers adapter sets the order of sections, and the sections map finds the adapter for each
 * header. In the flat position space, each section takes its item count plus one slot, and offset
 * 0 is the header. One shared observer sits on the headers and on every section, and it turns
 * their changes into a refresh of this adapter.
 */
package com.galleza.android.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.Map;
import java.util.TreeMap;

public class SeparatedListAdapter<H> extends BaseAdapter {
    /**
     * Section item types are offset to start at 1, so they never clash with this header type.
     */
    protected static final int TYPE_SECTION_HEADER = 0;
    protected final ArrayAdapter<H> headers;
    /**
     * TreeMap needs headers with a natural ordering; clear() removes sections in that sorted
     * order.
     */
    protected final TreeMap<H, BaseAdapter> sections = new TreeMap<H, BaseAdapter>();

    public SeparatedListAdapter(ArrayAdapter<H> headers) {
        this.headers = headers;
        this.headers.registerDataSetObserver(mDataSetObserver);
    }

    public void addSection(H header, BaseAdapter section) {
        headers.add(header);
        sections.put(header, section);
        section.registerDataSetObserver(mDataSetObserver);
    }

    /**
     * Detaches the section's own observers, then this adapter's observer, then the header's
     * observers, before dropping the header row; a header with no section skips the unregister
     * step.
     */
    public void removeSection(H header) {
        if (sections.get(header) instanceof ObservableAdapter) {
            ObservableAdapter adapter = (ObservableAdapter) sections.get(header);
            adapter.removeObserver();
        }
        BaseAdapter removed = sections.remove(header);
        if (removed != null) {
            removed.unregisterDataSetObserver(mDataSetObserver);
        }
        if (header instanceof ObservableAdapter) {
            ObservableAdapter adapter = (ObservableAdapter) header;
            adapter.removeObserver();
        }
        headers.remove(header);
    }

    public void removeObserver() {
        for (Map.Entry<H, BaseAdapter> entry : sections.entrySet()) {
            if (entry.getValue() instanceof ObservableAdapter) {
                ObservableAdapter adapter = (ObservableAdapter) entry.getValue();
                adapter.removeObserver();
            }
        }
        headers.unregisterDataSetObserver(mDataSetObserver);
    }

    /**
     * Each removeSection shrinks the map, so taking firstKey each time always ends the loop.
     */
    public void clear(boolean notify) {
        while (sections.size() > 0) {
            H header = sections.firstKey();
            removeSection(header);
        }
        if (notify) {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Walks sections in header order. With sections of 2 and 3 items, position 0 is header A and
     * 1–2 are A's items; for position 4, A covers 3 slots, leaving 1, which is B's item 0.
     * Positions past the end return null.
     */
    public Object getItem(int position) {
        Object item = null;
        for (int i = 0; i < headers.getCount(); i++) {

            H header = headers.getItem(i);
            BaseAdapter section = sections.get(header);

            int size = section.getCount() + 1;
            if (position == 0) {
                item = header;
                break;
            }
            if (position < size) {
                item = section.getItem(position - 1);
                break;
            }
            position -= size;
        }
        return item;
    }

    public int getTypeSectionCount() {
        return sections.size();
    }

    /**
     * Each section adds one header row plus its items.
     */
    public int getCount() {
        int total = 0;
        for (BaseAdapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * One type for all headers, plus every type each section declares.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (BaseAdapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    /**
     * Each section's types are shifted by 1 plus the type counts of earlier sections. If the first
     * section has 2 types, it uses 1–2, and the second section's type 0 becomes 3. Past the end
     * this returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (int i = 0; i < headers.getCount(); i++) {

            H header = headers.getItem(i);
            BaseAdapter section = sections.get(header);

            int size = section.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + section.getItemViewType(position - 1);
            }
            position -= size;
            type += section.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Header rows can't be clicked; a position past the end (type -1) counts as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Header views come from the headers adapter at the section index. convertView is handed on
     * unchanged, which relies on the list recycling views by getItemViewType.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int sectionNum = 0;
        for (int i = 0; i < headers.getCount(); i++) {

            H header = headers.getItem(i);
            BaseAdapter section = sections.get(header);

            int size = section.getCount() + 1;
            if (position == 0) {
                view = headers.getView(sectionNum, convertView, parent);
                break;
            }
            if (position < size) {
                view = section.getView(position - 1, convertView, parent);
                break;
            }
            position -= size;
            sectionNum++;
        }
        return view;
    }

    /**
     * The id is only the position, so ids change when rows shift; hasStableIds reports false.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Only onChanged is forwarded, so invalidation from a section does not reach this adapter's
     * observers.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };
}
