/*
 * Shows the saved bookmarks for one lecture code and lesson number in a list overlay, and deletes
 * entries when the adapter calls back. show() creates the adapter on first use, reloads rows from
 * the database into a shared list and makes the overlay visible only if at least one bookmark
 * exists. The same ArrayList instance is handed to the adapter, so it is cleared and refilled in
 * place instead of replaced, each change followed by notifyDataSetChanged. updateViews switches
 * between the empty-message view and the list.
 */
package com.galleza.player.views;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BookmarkListItem;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.adapter.BookmarkListAdapter;

import java.util.ArrayList;

public class BookmarkListLayout implements BookmarkListAdapter.BookmarkListAdapterListener
{
	private final VideoPlayerActivity activity;
	private String lectureCode;
	private int lessonCode;
	private LinearLayout mPlayerBookmarkListLayout;
	TextView mBookmarkEmptyView;
	ListView mBookmarkListView;

	BookmarkListAdapter mBookmarkListAdapter;
	/**
	 * Shared with the adapter, which was given this same instance; reassigning it would leave the
	 * adapter showing the old list.
	 */
	ArrayList<BookmarkListItem> BookmarkListItemArray;

	public BookmarkListLayout(final VideoPlayerActivity activity, final LectureListItem lecture, final SectionListItem section)
	{
		this.activity = activity;
		this.lectureCode = lecture.CrsCode;
		this.lessonCode = section.SecNo;

		this.initializeBookmarkList();
	}

	public void init(final LectureListItem lecture, final SectionListItem section)
	{
		this.lectureCode = lecture.CrsCode;
		this.lessonCode = section.SecNo;
	}

	/**
	 * Depends on mBookmarkEmptyView, which the constructor assigns.
	 */
	public void postInit(final ViewDimension dimension)
	{
		this.mBookmarkEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get30px());
	}

	@Override
	public void deleteItem(final int position)
	{
		// The position indexes the shared list; after the last row is deleted, updateViews shows
		// the empty message while the overlay stays visible.
		final BookmarkListItem item = BookmarkListItemArray.get(position);
		final DataBaseHelper database = new DataBaseHelper();
		database.deleteBookmarkListItem(BaseScreen.getUserID(), item);
		database.close();

		BookmarkListItemArray.remove(item);
		mBookmarkListAdapter.notifyDataSetChanged();
		this.updateViews();
	}

	public final boolean isShowing()
	{
		return this.mPlayerBookmarkListLayout.getVisibility() == View.VISIBLE;
	}

	public final boolean isNotShowing()
	{
		return this.mPlayerBookmarkListLayout.getVisibility() != View.VISIBLE;
	}

	public final boolean show()
	{
		this.ensureInitialized();

		if (this.bookmarkRefresh())
		{
			this.mPlayerBookmarkListLayout.setVisibility(View.VISIBLE);
		}
		// Returns the current visibility, so with zero bookmarks it is false unless the overlay
		// was already showing.
		return this.isShowing();
	}

	public final void hide()
	{
		this.mPlayerBookmarkListLayout.setVisibility(View.GONE);
	}

	@SuppressWarnings("boxing")
	private boolean bookmarkRefresh()
	{
		// The adapter exists only after ensureInitialized, which show calls first; without it the
		// list is not reloaded and the result is false.
		final boolean refreshable = (mBookmarkListAdapter != null);

		if (refreshable)
		{
			BookmarkListItemArray.clear();

			final DataBaseHelper m_DBHelper = new DataBaseHelper();
			// Rows come from the database for the user and the current lecture code and lesson
			// number, so init changes which bookmarks the next show loads.
			BookmarkListItemArray.addAll(m_DBHelper.getBookmarkList(BaseScreen.getUserID(), lectureCode, lessonCode));
			m_DBHelper.close();

			mBookmarkListAdapter.notifyDataSetChanged();
		}

		this.updateViews();
		// For example, three stored bookmarks give true and the overlay opens; none give false and
		// it stays hidden.
		return refreshable && (BookmarkListItemArray.size() > 0);
	}

	private void updateViews()
	{
		if (BookmarkListItemArray.size() > 0)
		{
			mBookmarkEmptyView.setVisibility(View.GONE);
			mBookmarkListView.setVisibility(View.VISIBLE);
		}
		else
		{
			mBookmarkEmptyView.setVisibility(View.VISIBLE);
			mBookmarkListView.setVisibility(View.GONE);
		}
	}

	private void initializeBookmarkList()
	{
		this.mPlayerBookmarkListLayout = (LinearLayout) this.activity.findViewById(R.id.bookmark_linearlayout);
		this.mPlayerBookmarkListLayout.setVisibility(View.GONE);

		final View closeButton = this.mPlayerBookmarkListLayout.findViewById(R.id.BookmarkListClose);
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Closing resumes playback only if the activity was playing.
				hide();
				if (activity.wasPlaying())
				{
					activity.play();
				}
			}
		});
		// Created in the constructor so updateViews and the adapter always have a list to read.
		BookmarkListItemArray = new ArrayList<BookmarkListItem>();

		this.mBookmarkListView = (ListView) this.mPlayerBookmarkListLayout.findViewById(R.id.BookmarkListView);
		this.mBookmarkEmptyView = (TextView) this.mPlayerBookmarkListLayout.findViewById(R.id.BookmarkEmptyView);
	}

	private void ensureInitialized()
	{
		// A null adapter marks the first show; the adapter, its binding and the title font size
		// are set up once.
		if (this.mBookmarkListAdapter == null)
		{
			final ViewDimension dimension = ViewDimension.getInstance();

			this.mBookmarkListAdapter = new BookmarkListAdapter(this.activity, this, BookmarkListItemArray);

			this.mBookmarkListView.setAdapter(this.mBookmarkListAdapter);
			this.mBookmarkListAdapter.notifyDataSetChanged();

			//타이틀 폰트 사이즈
			final TextView bookmarkTitle = (TextView) this.mPlayerBookmarkListLayout.findViewById(R.id.bookmark_title_text);
			bookmarkTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
		}
	}
}
