/*
 * Wraps an ordered list of SectionListItem together with an optional notice name. loadItems
 * appends to the current list rather than replacing it, and clear empties only the items, leaving
 * the notice name as it was.
 */
package com.galleza.data;

import java.util.ArrayList;

public class SectionListItems {
    private String mNoticeName = "";
    private final ArrayList<SectionListItem> mItems = new ArrayList<>();

    /**
     * The notice name starts as "", so hasNotice is false until a non-empty name is set. A null
     * name also gives false.
     */
    public boolean hasNotice() {return mNoticeName != null && mNoticeName.length() > 0;}
    public String getNoticeName() {return mNoticeName;}
    public void setNoticeName(String noticeName) {mNoticeName = noticeName;}

    public void addSectionListItem(SectionListItem sectionListItem) {
        mItems.add(sectionListItem);
    }

    public void clear() {
        mItems.clear();
    }

    public int count() {
        return mItems.size();
    }

    /**
     * Indexes straight into the list, so a position outside 0 to count() - 1 throws
     * IndexOutOfBoundsException. The same holds for remove.
     */
    public SectionListItem item(int position) {
        return mItems.get(position);
    }

    public void remove(int position) {
        mItems.remove(position);
    }

    public void loadItems(ArrayList<SectionListItem> items) {
        mItems.addAll(items);
    }
    /**
     * Appends the other object's items after the current ones, then overwrites this notice name
     * with the other's name, even if that name is empty.
     */
    public void loadItems(SectionListItems items) {
        loadItems(items.getItems());
        this.setNoticeName(items.getNoticeName());
    }
    private ArrayList<SectionListItem> getItems() {
        return mItems;
    }
}
