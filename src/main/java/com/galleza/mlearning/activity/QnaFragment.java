/*
 * Read-only detail pane for one Q&A post, whose host context must implement QnaFragmentListener.
 * Its views start hidden. Each onStart takes the item from the fragment arguments and runs a
 * view-mode QnaExecutor. That executor's loadItem callback fills and reveals the views, and its
 * errorWhileLoading callback hides them. Modify opens QnaActivity in modify mode, while delete is
 * confirmed here and sent through another QnaExecutor; a successful delete tells the host to
 * reload its list. The progress updater is created in onCreateView and dropped in onDestroyView,
 * so a fetch needs the view to exist.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.QnaExecutor;

public class QnaFragment extends Fragment implements QnaExecutor.QnaExecutorListener {
	/**
	 * Host callback, used after a successful delete so the host can refresh its list.
	 */
	public static interface QnaFragmentListener {
		public void reloadList();
	}

	static final String ARG_POSITION = "position";
	static final String ARG_BOARD_ITEM = "BoardListItem";

	/**
	 * Assigned in onAttach from the host context and never null after a successful attach.
	 */
	QnaFragmentListener mCallback;

	private View mTitleLayout;
	private TextView mTitleText;
	private TextView mCreatedOnText;
	private TextView mCreatedByText;
	private TextView mViewCountText;
	private TextView mQnaContentView;
	private BoardListItem mItem;

	public View mQnaModifyBtn;
	public View mQnaDeleteBtn;

	private ProgressWheelUpdater mProgressWheelUpdater;
	private QnaExecutor mQnaExecutor;

	/**
	 * Cancel on the progress dialog only stops the request. Unlike the activity, nothing is closed
	 * here.
	 */
	private View.OnClickListener onQnaExecutorCancelled = new View.OnClickListener() {
		public void onClick(View view) {
			mQnaExecutor.safeCancel();
		}
	};
	
	/**
	 * Shows or hides the post's views as one group. It reveals them after a load and hides them
	 * after a load error.
	 */
	private void toggleViews(int visibility) {
		mTitleLayout.setVisibility(visibility);
		mTitleText.setVisibility(visibility);
		mCreatedOnText.setVisibility(visibility);
		mCreatedByText.setVisibility(visibility);
		mQnaContentView.setVisibility(visibility);
		mQnaModifyBtn.setVisibility(visibility);
		mQnaDeleteBtn.setVisibility(visibility);
	}

	@Override
	public void errorWhileLoading() {
		toggleViews(View.INVISIBLE);
	}

	@Override
	public void showMessage(int msgSuccess, int msgFailed) {
		// Success shows a toast and asks the host to reload its list. Failure only shows a toast.
		if (mItem.SERVER_RESPONSE_STATE) {
			showToast(getString(msgSuccess));
			mCallback.reloadList();
		} else {
			showToast(getString(msgFailed));
		}
	}

	@Override
	public void loadItem() {
		mTitleText.setText(mItem.Title);
		mCreatedOnText.setText(mItem.Date);
		mCreatedByText.setText(mItem.Writer);
		mViewCountText.setText(String.valueOf(mItem.ReadCnt));
		mQnaContentView.setText(mItem.getContent());

		toggleViews(View.VISIBLE);
	}

	@Override
	public void showToast(final String message) {
		ToastHelper.showToast(getActivity(), message);
	}

	/**
	 * Any running request is cancelled on pause, and onStart fetches the post again when the
	 * fragment returns.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mQnaExecutor != null) {
			mQnaExecutor.safeCancel();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host that lacks the interface fails at attach time, with a message naming that host.
		try {
			mCallback = (QnaFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement QnaFragmentListener");
		}
	}

	private final View.OnClickListener modifyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Editing happens in QnaActivity. Because it is started through the host activity, the
			// RESULT_OK from a save reaches that activity, not this fragment.
			QnaActivity.show(getActivity(), mItem, QnaActivity.MODE_MODIFY);
		}
	};

	private final View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		final private View.OnClickListener onPositiveButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String url = UrlHelper.getQnaDeleteUrl(mItem.Id);
				mQnaExecutor = new QnaExecutor(QnaFragment.this,
						mProgressWheelUpdater, QnaActivity.MODE_DELETE, url,
						mItem);
				mQnaExecutor.execute();
				dialog.dismiss();
			}
		};

		MyAlertDialog dialog = null;

		@Override
		public void onClick(View v) {
			// The confirmation dialog is built on the first click and reused after that. Its
			// positive button sends the delete request for mItem.Id and dismisses the dialog.
			if (dialog == null) {
				dialog = DialogHelper.initYesNoDialog(getActivity(),
						getString(R.string.msg_delete_confirm),
						onPositiveButtonListener);
			}
			DialogHelper.safeShow(getActivity(), dialog);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewDimension dimension = ViewDimension.getInstance();

		// The no-argument Handler binds to the looper of the thread running onCreateView, which is
		// the UI thread.
		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity(), onQnaExecutorCancelled);

		final View view = inflater.inflate(R.layout.qna_fragment, container,
				false);

		mQnaContentView = (TextView) view.findViewById(R.id.QnaContentView);
		mQnaContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.sub_note_content_font));
		// A null key listener keeps the content text from being edited.
		mQnaContentView.setKeyListener(null);

		mTitleLayout = view.findViewById(R.id.QnaTitleLayout);
		mTitleLayout.setMinimumHeight(dimension.getScaledPxInt(getActivity(),
				R.dimen.board_content_height));		
		// Stays hidden until loadItem reveals the loaded post.
		mTitleLayout.setVisibility(View.INVISIBLE);
		
		mTitleText = (TextView) mTitleLayout.findViewById(R.id.QnaTitleText);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

		final TextView QnaSubTitle_createdOn = (TextView) mTitleLayout.findViewById(R.id.QnaCreateDateTitle);
		QnaSubTitle_createdOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
		
		mCreatedOnText = (TextView) mTitleLayout.findViewById(R.id.QnaCreateDateText);
		mCreatedOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

		
		final TextView QnaSubTitle_createdBy = (TextView) mTitleLayout.findViewById(R.id.QnaCreateByTitle);
		QnaSubTitle_createdBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
		
		mCreatedByText = (TextView) mTitleLayout.findViewById(R.id.QnaCreateByText);
		mCreatedByText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

		
		final TextView QnaSubTitle_ViewCount = (TextView) mTitleLayout.findViewById(R.id.QnaViewCountTitle);
		QnaSubTitle_ViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
		
		mViewCountText = (TextView) mTitleLayout.findViewById(R.id.QnaViewCountText);
		mViewCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

		mQnaModifyBtn = view.findViewById(R.id.QnaNoteModifyBtn);
		mQnaModifyBtn.setOnClickListener(modifyOnClickListener);

		mQnaDeleteBtn = view.findViewById(R.id.QnaNoteDeleteBtn);
		mQnaDeleteBtn.setOnClickListener(deleteOnClickListener);
		
		// Large screens get extra padding, which ViewDimension scales from the given values into
		// pixels.
		if (WindowHelper.isLargeScreen()) {
			final int padding20dp = dimension.getScaledPxInt(20.0F);
			final int padding30dp = dimension.getScaledPxInt(30.0F);
			final int padding50dp = dimension.getScaledPxInt(50.0F);
			final View QnaDescLayout = mTitleLayout.findViewById(R.id.QnaDescLayout);
			
			mTitleText.setPadding(0, 0, 0, padding30dp);
			QnaDescLayout.setPadding(padding20dp, padding30dp, 0, padding30dp);
			view.setPadding(0, padding50dp, 0, padding50dp);
			
			mQnaContentView.setPadding(padding20dp, padding20dp, padding20dp, padding20dp);
		}
		
		return view;
	}

	/**
	 * Stores the position and the item in the arguments bundle. onStart reads the item back from
	 * it.
	 */
	public static QnaFragment newInstance(int position, BoardListItem item) {
		QnaFragment f = new QnaFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putParcelable(ARG_BOARD_ITEM, item);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Arguments are re-read on every start, which resets mItem to the item given at creation
		// and replaces any item passed to reloadViews since then.
		final Bundle args = getArguments();

		if (args != null) {
			mItem = args.getParcelable(ARG_BOARD_ITEM);
		}

		if (mItem != null) {
			reloadViews(mItem);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops references to the destroyed views and the progress updater, and onCreateView
		// rebuilds them before the next onStart. The buttons are made invisible before their
		// references are cleared.
		mProgressWheelUpdater = null;
		mTitleLayout = null;
		mTitleText = null;
		mCreatedOnText = null;
		mCreatedByText = null;
		mViewCountText = null;
		mQnaContentView = null;
		
		if (mQnaModifyBtn != null) {
			mQnaModifyBtn.setVisibility(View.INVISIBLE);
			mQnaModifyBtn = null;
		}
		
		if (mQnaDeleteBtn != null) {
			mQnaDeleteBtn.setVisibility(View.INVISIBLE);
			mQnaDeleteBtn = null;
		}	
	}

	/**
	 * Sets mItem and starts a view-mode fetch of its Id. The result comes back through loadItem or
	 * errorWhileLoading, and the call relies on the progress updater created in onCreateView.
	 */
	void reloadViews(BoardListItem item) {
		mItem = item;
		final String url = UrlHelper.getQnaViewUrl(mItem.Id);
		mQnaExecutor = new QnaExecutor(QnaFragment.this,
				mProgressWheelUpdater, QnaActivity.MODE_VIEW, url, mItem);
		mQnaExecutor.execute();
	}
}
