/*
 * Shows a titled list of text items in a full-screen translucent dialog, with optional
 * single-choice check boxes. Items go into the inner adapter, which keeps a parallel list of
 * checked flags; the first setItemChecked call makes the check box visible on every row. Row taps
 * are forwarded to a MyListDialogListener with the row index, and only the close view dismisses
 * the dialog here. show sizes the list after the dialog is on screen and caps its height when the
 * estimate exceeds the screen limit.
 */
package com.galleza.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.ArrayList;

public class MyListDialog extends Dialog {

    private final TextView titleView;
    private final ListView listView;
    private final DialogListAdapter adapter;
    /**
     * Taken from the scaled screen width in landscape and from the scaled screen length otherwise;
     * show uses it as the height limit.
     */
    private final float scaledScreenHeight;
    private MyListDialogListener listener;
    /**
     * A value owned by the caller, stored only so it can be read back through getTag.
     */
    private Object tag;

    public MyListDialog(Activity activity, ViewDimension dimension) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView();

        titleView = (TextView) findViewById(R.id.title);
        titleView.getLayoutParams().height = dimension.getScaledPxInt(activity, R.dimen.dialog_title_height);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.dialog_title_font));
        // The close view only dismisses; no listener is told.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        adapter = new DialogListAdapter(activity);
        listView = (ListView) findViewById(R.id.DialogListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener set, taps do nothing.
                if (listener != null)
                    listener.onItemClicked(MyListDialog.this, i);
            }
        });
        listView.setAdapter(adapter);

        scaledScreenHeight = WindowHelper.isLandscape() ? dimension.getScaledScreenWidth() : dimension.getScaledScreenLength();
    }

    @Override
    public void show() {
        super.show();
        // Refreshes the rows so items set while the dialog was hidden are drawn.
        adapter.notifyDataSetChanged();

        // The estimate counts three item heights beyond the rows. With an item height of 50 and 10
        // items it is 650; against a 600 limit the list is set to 360, otherwise -2 (WRAP_CONTENT)
        // lets it fit its rows.
        int suggestedHeight = adapter.ItemHeight * (adapter.getCount() + 3);
        int listHeight = -2;
        if (suggestedHeight > scaledScreenHeight) {
            listHeight = (int) (scaledScreenHeight * 0.6);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listHeight;
        listView.setLayoutParams(params);
        // forceLayout, together with invalidating the parent, applies the new height to a dialog
        // that is already showing.
        listView.forceLayout();
        ((ViewGroup) listView.getParent()).invalidate();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and routes it through the CharSequence overload, so both
        // paths end in the title view.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Casts the stored CharSequence to String, so items must be Strings; an index outside the list
     * throws from ArrayList.get.
     */
    public final String getItem(int idx) {
        return (String) adapter.getItem(idx);
    }

    /**
     * Replaces the items with every flag cleared but checks none, so the check boxes stay hidden
     * unless an earlier call made them visible.
     */
    public final void setSingleChoiceItems(CharSequence[] items, MyListDialogListener lis) {
        adapter.setItems(items);
        // TODO : 현재로는 멀티 선택은 미지원이다.
        this.listener = lis;
    }

    /**
     * selected must be a valid index; checking it also makes the check boxes visible.
     */
    public final void setSingleChoiceItems(CharSequence[] items, int selected, MyListDialogListener lis) {
        adapter.setItems(items);
        adapter.setItemChecked(selected);
        this.listener = lis;
    }

    /**
     * Notifies the adapter directly, unlike the setSingleChoiceItems overloads, which rely on show
     * to refresh the rows.
     */
    public void setItemChecked(int index, boolean selected) {
        adapter.setItemChecked(index, selected);
        adapter.notifyDataSetChanged();
    }

    public void setTag(Object obj){
        tag=obj;
    }

    public Object getTag(){return tag;}

    private void setContentView() {
        if (WindowHelper.isPortrait())
            super.setContentView(R.layout.dialog_list);
        else
            super.setContentView(R.layout.dialog_list_land);
    }

    public interface MyListDialogListener {
        public void onItemClicked(MyListDialog dialog, int i);
    }

    private class DialogListAdapter extends BaseAdapter {
        /**
         * Holds one flag per entry in items; setItems keeps the two lists the same length.
         */
        private final ArrayList<Boolean> selectedItems;
        private final ArrayList<CharSequence> items;
        private final Activity activity;
        private final LayoutInflater lf;
        private final ViewDimension dimension;
        /**
         * Stays false until a setItemChecked call; it controls check box visibility on every row.
         */
        private boolean checkAble;
        /**
         * The constructor sets this false, so both setItemChecked methods take the single-choice
         * branch.
         */
        private boolean multiCheckable;
        /**
         * Row height in pixels, used as each row's minimum height and by show for the list
         * estimate.
         */
        public final int ItemHeight;

        public DialogListAdapter(Activity activity) {
            this.checkAble = false;
            this.multiCheckable = false;
            this.selectedItems = new ArrayList<Boolean>();
            this.items = new ArrayList<CharSequence>();
            this.activity = activity;
            this.lf = LayoutInflater.from(activity);
            this.dimension = ViewDimension.getInstance();
            this.ItemHeight = dimension.getScaledPxInt(activity, R.dimen.dialog_list_item_height);
        }

        private void initContentView(int position, View v) {
            // Expects the view's tag to hold a ViewHolder, so recycled views must come from this
            // adapter.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            viewHolder.Title.setText(items.get(position));
            viewHolder.DialogItemSelect.setChecked(selectedItems.get(position));
            viewHolder.DialogItemSelect.setVisibility(checkAble ? View.VISIBLE : View.GONE);
            viewHolder.setPosition(position);
        }

        public View getView(int position, View v, ViewGroup parent) {
            // A new row is built only when no recycled view is passed in; either way the row is
            // refilled for this position.
            if (v == null) {
                ViewHolder viewHolder = new ViewHolder(activity, lf);
                v = viewHolder.convertView;
            }

            initContentView(position, v);

            return v;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Clears both lists first, dropping earlier items and checks; a null array throws in the
         * loop.
         */
        public void setItems(CharSequence[] arr) {
            this.items.clear();
            this.selectedItems.clear();

            for (CharSequence charSequence : arr) {
                items.add(charSequence);
                selectedItems.add(false);
            }
        }

        /**
         * In single-choice mode every flag is rewritten so only position stays checked. With 4
         * items and position 2 the flags become false, false, true, false; a position past the end
         * clears them all.
         */
        public void setItemChecked(int position) {
            if (multiCheckable) {
                selectedItems.set(position, true);
            } else {
                for (int i = 0; i < selectedItems.size(); i++) {
                    selectedItems.set(i, (position == i));
                }
            }
            this.checkAble = true;
        }

        /**
         * In single-choice mode, true checks position only if it was not already checked, and
         * false changes no flag. Either way the check boxes become visible.
         */
        public void setItemChecked(int position, boolean value) {
            if (multiCheckable) {
                selectedItems.set(position, true);
            } else {
                if (value) {
                    boolean oriValue = selectedItems.get(position);
                    if (!oriValue)
                        setItemChecked(position);
                }
            }
            this.checkAble = true;
        }

        private class ViewHolder extends com.galleza.android.adapter.ViewHolder {
            public final TextView Title;
            public final CheckBox DialogItemSelect;

            public ViewHolder(Activity activity, LayoutInflater lf) {
                super(lf, R.layout.dialog_list_item);

                // Uses ItemHeight as the minimum height, so rows are at least as tall as show's
                // estimate assumes.
                convertView.setMinimumHeight(ItemHeight);
                Title = (TextView) convertView.findViewById(R.id.title);
                Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.dialog_title_font));

                DialogItemSelect = (CheckBox) convertView.findViewById(R.id.DialogItemSelect);
                int checkSize = dimension.getScaledPxInt(activity, R.dimen.check_box_size);
                ViewGroup.LayoutParams lp = DialogItemSelect.getLayoutParams();
                lp.height = checkSize;
                lp.width = checkSize;
            }

            /**
             * Stores the row index and tags the check box with this holder, so the box leads back
             * to its row.
             */
            public void setPosition(int pos) {
                this.position = pos;
                DialogItemSelect.setTag(this);
            }
        }
    }
}
