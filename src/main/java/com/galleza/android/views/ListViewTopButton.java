/*
 * Provides a full-width image button that scrolls a ListView back to the top. Its click handler
 * first jumps close to the top and then smooth-scrolls the rest of the way, which keeps the
 * animation short on long lists. getInstance styles the button and sizes its height from a
 * dimension resource scaled by ViewDimension.
 */
package com.galleza.android.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.galleza.mlearning.R;

public final class ListViewTopButton extends ImageButton {
    public static final int ITEM_TYPE_LIST_ITEM = 0;
    public static final int ITEM_TYPE_TOP_BUTTON = 1;
    public static final int ITEM_TYPE_MORE_BUTTON = 2;

    public ListViewTopButton(Context context) {
        super(context);
    }

    public ListViewTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewTopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static View.OnClickListener getOnClickEvent(final ListView listView) {
        return new View.OnClickListener() {
            // The number of rows the smooth scroll covers when the list is far down.
            final int jumpStart = 5;

            @Override
            public void onClick(View view) {
                // Reads the adapter position of the first visible row. For example, at 40 the list
                // jumps to row 5 and then animates to 0; at 3 it animates the whole way from 3.
                int p = listView.getPositionForView(listView.getChildAt(0));
                if (p > jumpStart) {
                    listView.setSelection(jumpStart);
                }
                listView.smoothScrollToPosition(0);
            }
        };
    }


    /**
     * Builds the button in code with its image, background and click handler. The AbsListView
     * layout params let it be added as a row of a list.
     */
    public static ListViewTopButton getInstance(Activity activity, final ListView listView) {
        final ListViewTopButton topButton = new ListViewTopButton(activity);

        topButton.setScaleType(ImageView.ScaleType.CENTER);
        topButton.setImageResource(R.drawable.list_btn_top);
        topButton.setBackgroundResource(R.drawable.list_top_button);

        topButton.setOnClickListener(getOnClickEvent(listView));

        ViewDimension dimension = ViewDimension.getInstance();
        // Width matches the list; height is the list_item_top_height dimension multiplied by the
        // screen factor and truncated to an int.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                dimension.getScaledPxInt(activity,R.dimen.list_item_top_height)
        );

        topButton.setLayoutParams(lp);

        return topButton;
    }
}
