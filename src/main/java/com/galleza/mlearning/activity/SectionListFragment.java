/*
 * Shows one lecture's header above its list of sections, and handles what a user can do with those
 * sections. The header holds the name, term, last study time, studied count, progress and, on
 * smaller screens, the professor photo. From the list a user can stream a video, download one or
 * several videos, open sub-notes, and download attached files. The list comes from the network
 * through SectionListDownloader or, with no connection, from local storage through
 * SectionListLoader; both hand their items to loadItems. Adapter taps become Message codes sent to
 * EventHandler, which checks the network, asks the server through ProgressRateAsync, and starts a
 * video downloader kept in AppInitialize, so the download outlives this fragment. The click
 * handlers and the download-end handling share the selection state (mSelectedPosition,
 * mSelectedItems, mSelectedItemIndex) and the static mVideoPlayClickState, and the download-end
 * handling uses them to chain batch downloads.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleza.android.views.AutoResizeTextView;
import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.android.views.dialogs.MyProgressWheelDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionFile;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SectionListAdapter;
import com.galleza.mlearning.helper.ColorHelper;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.helper.XmlHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.AsyncInfoFileDownloader;
import com.galleza.mlearning.net.downloaders.LspVideoDownloader;
import com.galleza.mlearning.net.downloaders.MesVideoDownloader;
import com.galleza.mlearning.net.downloaders.PlayListDownloader;
import com.galleza.mlearning.net.downloaders.ProgressBarUpdater;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SectionListDownloader;
import com.galleza.mlearning.net.downloaders.SectionListLoader;
import com.galleza.player.AsyncProgressRateTask;
import com.galleza.player.m3u8.LspInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the adapter's callback interface, so the row controls reach showFile, showSubNote,
 * playDownloadedVideo, playStreamVideo and downloadVideo. Implements FragmentBackPress so the host
 * can give onBackPressed the first chance to leave download mode.
 */
public class SectionListFragment extends ListFragment
        implements SectionListAdapter.SectionListInterface, FragmentBackPress {
    /**
     * msg.what values that pick a case in EventHandler.handleMessage. The public ones can be sent
     * from outside, and this class itself sends the streaming, download, batch-download and error
     * codes through sendMessage.
     */
    public static final int CONTENT_ONCLICK_STREAMING = 0xF002;
    public static final int CONTENT_ONCLICK_DOWNLOAD = 0xF004;
    static final String ARG_POSITION = "position";
    private static final int CONTENT_DOWNLOAD_START = 0xF001;
    private static final int CONTENT_DOWNLOAD_END = 0xF005;
    private static final int CONTENT_DOWNLOAD_ERROR = 0xF006;
    private static final int CONTENT_DOWNLOAD_CANCELED = 0xF007;
    private static final int CONTENT_DATABASE_DELETE = 0xF008;
    private static final int CONTENT_DOWNLOAD_WRITE = 0xF009;
    private static final int CONTENT_ONCLICK_DOWNLOAD_MANY = 0xF010;
    /**
     * Static, so every instance of this fragment shares it. It records whether streaming, a single
     * download or a batch download was started last. CONTENT_DOWNLOAD_END reads it to choose
     * between chaining the next selected section and offering playback, and the progress dialog
     * reads it to pick its title.
     */
    private static int mVideoPlayClickState;
    /**
     * Kept only so it survives arguments and saved state under ARG_POSITION; it is -1 when no
     * value was supplied.
     */
    int mCurrentPosition = -1;
    View mLectureListDetailLayout;
    LinearLayout mLectureItemLayout;
    View mSectionListHelpLayout;
    View mLectureControlLayout;
    View mLectureContinueBtn;
    View mSectionListBtn;
    View mDownloadAllLayout;
    View mDownloadManyButton;
    View mSectionListTopOrDownloadAllCancel;
    TextView mSectionListMessage;
    ListView mSectionListView;
    TextView mSectionEmptyView;
    ImageView mProfImage;
    DisplayImageOptions displayImageOptions;
    /**
     * Read once in onCreate. When true, onCreateView never sets mLectureControlLayout, mProfImage,
     * mSectionListBtn or displayImageOptions, and setDownloadMode does not change the layout.
     */
    boolean isLargeScreen;
    /**
     * Passed to the adapter, URL builders and database lookups, and stamped on each
     * SectionListItem before it reaches the player or a URL builder.
     */
    private int mLectureType;
    TextView mLectureCrsName;
    AutoResizeTextView mLectureCrsTerm;
    AutoResizeTextView mLectureLastStudyTimeText;
    AutoResizeTextView mLectureStudiedText;
    ProgressBar mLectureCrsProgressBar;
    AutoResizeTextView mLectureCrsProgressText;
    View layout;
    CheckBox mSelectAllButton;
    public ArrayList<String> mLecturePlanDownloadFileList;
    SectionListItems mSectionList;
    SectionListAdapter mSectionListAdapter;
    /**
     * Created in onCreateView, so every sendMessage overload depends on the view having been
     * created at least once.
     */
    EventHandler mEventHandler;
    private MyListDialog mFilesDialog;
    /**
     * True while the screen is in download mode or a globally kept download task was running when
     * state was initialised. onBackPressed clears it before the host sees the key.
     */
    boolean downloadMode = false;
    private ProgressWheelUpdater mProgressWheelUpdater;
    private ProgressBarUpdater mContentProgressBarUpdater;
    private MyProgressWheelDialog mMyProgressWheelDialog;
    /**
     * Runs the progress updaters' work and carries the slow-network toast from the timer thread to
     * the main thread; onDestroyView drops it.
     */
    Handler mHandler;
    /**
     * Index into mSectionList that the current streaming check, download, sub-note or retry dialog
     * works on. During a batch it is the entry of mSelectedItems at mSelectedItemIndex.
     */
    public int mSelectedPosition = 0;
    /**
     * Position inside mSelectedItems of the batch entry being downloaded. CONTENT_DOWNLOAD_END
     * advances it, and the progress dialog title shows it counting from one.
     */
    public int mSelectedItemIndex = 0;
    /**
     * Whole seconds since the last write message, counted up by the timer thread and reset to zero
     * on the main thread. Both sides change it only while holding the fragment's monitor.
     */
    public int mDownloadLastWriteTime = 0;
    public boolean mDownloading = false;
    /**
     * Drives the once-a-second slow-network check during a video download; acquireWakeLock
     * replaces it and releaseWakeLock cancels it.
     */
    public Timer mTimer;
    /**
     * The video download progress dialog. It is built by
     * EventHandler.videoFileDownloadProgressDialogShow and handed to the downloader as the target
     * of its progress reports.
     */
    private MyProgressDialog pDialog;
    // Task
    private BaseAsyncTask<Void, Boolean> mAsyncSectionListTask;
    private AsyncSectionContinueTask mAsyncContinueTask;
    /**
     * Attached to the course name by loadItems only when the loaded list has a notice; it shows
     * the notice name in an alert.
     */
    private View.OnClickListener onNoticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSectionList != null && mSectionList.hasNotice())
                DialogHelper.showAlertDialog(getActivity(), mSectionList.getNoticeName());
        }
    };
    /**
     * The attached-file download in progress, kept so the cancel action of the file progress
     * dialog can stop it.
     */
    private AsyncInfoFileDownloader asyncInfoFileDownloader;
    /**
     * Given to the file progress dialog in onCreateView as its cancel action. It cancels the
     * download started by infoFileDownloadStart and forgets it, so a later download creates a
     * fresh task.
     */
    private final Runnable onContentDownloadCancelled = new Runnable() {
        @Override
        public void run() {
            asyncInfoFileDownloader.safeCancel();
            asyncInfoFileDownloader = null;
        }
    };
    private LectureListItem mLectureListItem;
    /**
     * Positions picked for a batch download, read from the adapter when
     * CONTENT_ONCLICK_DOWNLOAD_MANY is handled. CONTENT_DOWNLOAD_END walks it through
     * mSelectedItemIndex.
     */
    private ArrayList<Integer> mSelectedItems;
    /**
     * Bound to both the select-all row and its checkbox, so a tap on either toggles every row. The
     * adapter's selection listener then sets the checkbox to match.
     */
    private final View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSectionListAdapter.toggleSelectAll();
        }
    };
    /**
     * Asks resumeLastRunTimeForLecture to continue the lecture from where it was last studied,
     * using the server when online and local data otherwise.
     */
    final View.OnClickListener onLectureContinueClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            resumeLastRunTimeForLecture(mLectureListItem);
        }
    };
    /**
     * Goes through the message handler rather than calling the download code directly, so the
     * batch start runs in EventHandler with the rest of the download flow.
     */
    final View.OnClickListener downloadManyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendMessage(SectionListFragment.CONTENT_ONCLICK_DOWNLOAD_MANY);
        }
    };

    /**
     * Always turns download mode on. onCreateView attaches it to the download-mode button and, on
     * smaller screens, to the SectionListDownloadAllCancel view as well.
     */
    private final View.OnClickListener downloadModeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setDownloadMode(true);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
        outState.putInt(Const.LECTURES.TYPE, mLectureType);
        outState.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, mLectureListItem);
    }

    /**
     * Used when there is no saved state. Fragment arguments win; the host activity's intent extras
     * are used only when there are no arguments and an activity is attached.
     */
    private void initState() {
        if (getArguments() != null) {
            initState(getArguments());
        } else if (getActivity() != null) {
            initState(getActivity().getIntent().getExtras());
        }
    }

    /**
     * A null Bundle leaves position, type and lecture item as they were. downloadMode is not saved
     * but worked out here: it copies isRunning() of the download task kept in AppInitialize, and
     * stays unchanged when no such task exists.
     */
    private void initState(Bundle args) {
        if (args != null) {
            mCurrentPosition = args.getInt(ARG_POSITION, -1);
            mLectureType = args.getInt(Const.LECTURES.TYPE, 0);
            mLectureListItem = args.getParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM);
        }

        final LspVideoDownloader videoFileDownloadTask = AppInitialize.getDownloadTask();
        if (videoFileDownloadTask != null) {
            downloadMode = videoFileDownloadTask.isRunning();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments and intent extras, so a configuration change
        // keeps the lecture the user was on.
        if (savedInstanceState != null)
            initState(savedInstanceState);
        else
            initState();

        // A Timer that is cancelled at once, so releaseWakeLock and the slow-network callback can
        // call cancel() before any download has started without a null check.
        mTimer = new Timer();
        mTimer.cancel();

        mSectionList = new SectionListItems();
        mLecturePlanDownloadFileList = new ArrayList<String>();
        // Built after initState so the adapter receives the restored lecture type. It shares
        // mSectionList, which loadItems refills in place before calling notifyDataSetChanged.
        mSectionListAdapter = new SectionListAdapter(getActivity(), this, mLectureType, mSectionList);
        // Keeps the select-all checkbox in step with the rows. For example, checking the last
        // unchecked row by hand reports isAllSelect true and ticks the box.
        mSectionListAdapter.setSectionListAdapterListener(new SectionListAdapter.SectionListAdapterListener() {
            @Override
            public void onSelectionChanged(Object sender, boolean isAllSelect, int position) {
                mSelectAllButton.setChecked(isAllSelect);
            }
        });
        isLargeScreen = WindowHelper.isLargeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // UI 변수설정
        final ViewDimension dimension = ViewDimension.getInstance();
        // Sizes are resolved once through ViewDimension and applied with COMPLEX_UNIT_PX, so the
        // platform does not apply its own sp scaling to the already scaled value.
        final float messageSize = dimension.getScaledPx(getActivity(), R.dimen.message_item_title_font);
        final float descSize = dimension.getScaledPx(getActivity(), R.dimen.sec_list_desc_font);

        View root = inflater.inflate(R.layout.section_list_fragment, container, false);

        mLectureContinueBtn = root.findViewById(R.id.LectureContinueBtn);
        mLectureContinueBtn.setOnClickListener(onLectureContinueClickListener);
        mLectureListDetailLayout = root.findViewById(R.id.lecture_list_detail_layout);
        mLectureItemLayout = (LinearLayout) root.findViewById(R.id.lecture_item_layout);
        mSectionListHelpLayout = root.findViewById(R.id.section_list_help_layout);

        mSectionListMessage = (TextView) root.findViewById(R.id.section_list_message);
        mSectionListMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize);
        mDownloadAllLayout = root.findViewById(R.id.download_all_layout);
        View SectionItemSelectLayout = root.findViewById(R.id.SectionItemSelectLayout);
        SectionItemSelectLayout.setOnClickListener(onSelectAllClickListener);
        mSelectAllButton = (CheckBox) SectionItemSelectLayout.findViewById(R.id.SectionListSelectAll);
        mSelectAllButton.setOnClickListener(onSelectAllClickListener);
        mDownloadManyButton = root.findViewById(R.id.SectionListDownloadAll);
        mDownloadManyButton.setOnClickListener(downloadManyClickListener);

        mLectureCrsName = (TextView) root.findViewById(R.id.LectureCrsName);
        mLectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

        mLectureContinueBtn = root.findViewById(R.id.LectureContinueBtn);
        mLectureContinueBtn.setOnClickListener(onLectureContinueClickListener);

        AutoResizeTextView LectureCrsTermTitle = (AutoResizeTextView) root.findViewById(R.id.LectureCrsTermTitle);
        LectureCrsTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        LectureCrsTermTitle.setMaxTextSize(descSize);

        mLectureCrsTerm = (AutoResizeTextView) root.findViewById(R.id.LectureCrsTerm);
        mLectureCrsTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        mLectureCrsTerm.setMaxTextSize(descSize);

        AutoResizeTextView LectureLastStudyTimeTitle = (AutoResizeTextView) root.findViewById(R.id.LectureLastStudyTimeTitle);
        LectureLastStudyTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        LectureLastStudyTimeTitle.setMaxTextSize(descSize);

        mLectureLastStudyTimeText = (AutoResizeTextView) root.findViewById(R.id.LectureLastStudyTimeTime);
        mLectureLastStudyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        mLectureLastStudyTimeText.setMaxTextSize(descSize);

        AutoResizeTextView LectureStudiedTitle = (AutoResizeTextView) root.findViewById(R.id.LectureStudiedTitle);
        LectureStudiedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        LectureStudiedTitle.setMaxTextSize(descSize);

        mLectureStudiedText = (AutoResizeTextView) root.findViewById(R.id.LectureStudiedText);
        mLectureStudiedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        mLectureStudiedText.setMaxTextSize(descSize);

        final View lcl4 = root.findViewById(R.id.lecture_control_layout4);
        AutoResizeTextView LectureCrsProgressTitle = (AutoResizeTextView) lcl4.findViewById(R.id.LectureCrsProgressTitle);
        LectureCrsProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        LectureCrsProgressTitle.setMaxTextSize(descSize);

        mLectureCrsProgressBar = (ProgressBar) lcl4.findViewById(R.id.LectureCrsProgressBar);
        // Only the bar's height is set, from the fixed 14px dimension; the width comes from the
        // layout.
        mLectureCrsProgressBar.getLayoutParams().height = (int) dimension.get14px();

        mLectureCrsProgressText = (AutoResizeTextView) lcl4.findViewById(R.id.LectureCrsProgressText);
        mLectureCrsProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        mLectureCrsProgressText.setMaxTextSize(descSize);

        // 매시지 Layout 설정
        LinearLayout.LayoutParams lpMessageLayout = (LinearLayout.LayoutParams) mSectionListMessage.getLayoutParams();
        // The message row and the download-all row get heights scaled from dimension resources
        // rather than the values in the layout file.
        lpMessageLayout.height = dimension.getScaledPxInt(getActivity(), R.dimen.message_item_height);

        // 다운로드 일괄 Layout 설정
        LinearLayout.LayoutParams lpDownloadAllLayout = (LinearLayout.LayoutParams) mDownloadAllLayout.getLayoutParams();
        lpDownloadAllLayout.height = dimension.getScaledPxInt(getActivity(), R.dimen.normal_list_item_height);

        // 기타 변수 설정
        mEventHandler = new EventHandler(this);
        mHandler = new Handler();

        // The file progress dialog is set up once here with onContentDownloadCancelled as its
        // cancel action; infoFileDownloadStart only changes its message.
        mContentProgressBarUpdater = new ProgressBarUpdater(mHandler);
        mContentProgressBarUpdater.initDialog(getActivity(),
                R.string.lecture_material_downloading,
                onContentDownloadCancelled);

        // The spinner shown by EventHandler.showProgressCircularDialog while the server is asked
        // whether a video may be played or downloaded.
        mMyProgressWheelDialog = DialogHelper.initProgressWheelDialog(getActivity(),
                R.string.msg_please_wait, null);

        // Progress shown for the section list tasks and the continue task, all of which receive
        // this updater.
        mProgressWheelUpdater = new ProgressWheelUpdater(mHandler);
        mProgressWheelUpdater.initDialog(getActivity());

        mSectionListView = (ListView) root.findViewById(android.R.id.list);
        mSectionListView.setAdapter(mSectionListAdapter);

        mSectionEmptyView = (TextView) root.findViewById(android.R.id.empty);
        mSectionEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_empty_font));
        mSectionEmptyView.setVisibility(View.GONE);

        // On large screens only padding, heights and the checkbox size change. The top button is
        // wired to the list view, and none of the download-mode views used by setMode are
        // collected.
        if (isLargeScreen) {
            final int padding_v1 = dimension.getScaledPxInt(20f);
            final int padding_v2 = dimension.getScaledPxInt(30f);
            final int padding_v3 = dimension.getScaledPxInt(50f);
            mLectureCrsName.setPadding(0, 0, 0, padding_v2);

            LectureCrsTermTitle.setPadding(padding_v1, padding_v1, 0, 0);
            mLectureCrsTerm.setPadding(0, padding_v1, 0, 0);

            LectureLastStudyTimeTitle.setPadding(padding_v1, padding_v1, 0, 0);
            mLectureLastStudyTimeText.setPadding(0, padding_v1, 0, 0);

            LectureStudiedTitle.setPadding(padding_v1, padding_v1, 0, 0);
            mLectureStudiedText.setPadding(0, padding_v1, 0, 0);

            lcl4.setPadding(padding_v1, padding_v1, 0, padding_v2);

            root.setPadding(0, padding_v3, 0, padding_v3);
            mSectionListHelpLayout.getLayoutParams().height = dimension.getScaledPxInt(128.0f);
            mDownloadAllLayout.getLayoutParams().height = dimension.getScaledPxInt(124.0f);

            final int checkBoxSize = dimension.getScaledPxInt(getActivity(), R.dimen.check_box_size);
            ViewGroup.LayoutParams lp = mSelectAllButton.getLayoutParams();
            lp.height = checkBoxSize;
            lp.width = checkBoxSize;

            mSectionListTopOrDownloadAllCancel = root.findViewById(R.id.SectionListTop);
            // On this branch the field holds the SectionListTop view, with a click handler from
            // ListViewTopButton that targets the section list.
            mSectionListTopOrDownloadAllCancel.setOnClickListener(ListViewTopButton.getOnClickEvent(mSectionListView));
        } else {
            mLectureControlLayout = root.findViewById(R.id.lecture_control_layout1);

            // The professor photo uses the same placeholder while loading, for an empty URL and on
            // failure. It is cached on disk but not in memory, and drawn circular.
            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.lecture_list_t_base)
                    .showImageForEmptyUri(R.drawable.lecture_list_t_base)
                    .showImageOnFail(R.drawable.lecture_list_t_base)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .displayer(new CircularBitmapDisplayer(getActivity()))
                    .build();
            mProfImage = (ImageView) root.findViewById(R.id.ProfImage);
            LinearLayout.LayoutParams lpProfImage = (LinearLayout.LayoutParams) mProfImage.getLayoutParams();
            lpProfImage.height = dimension.get90px();
            lpProfImage.width = dimension.get90px();

            mSectionListBtn = root.findViewById(R.id.SectionListBtn);
            mSectionListBtn.setBackgroundResource(R.drawable.section_list_download_mode_button);
            mSectionListBtn.setOnClickListener(downloadModeClickListener);


            View lcl0 = mLectureItemLayout.findViewById(R.id.lecture_control_layout0);
            LinearLayout.LayoutParams lpLcl0 = (LinearLayout.LayoutParams) lcl0.getLayoutParams();
            lpLcl0.setMargins(0, (int) dimension.get20px(), 0, (int) dimension.get10px());

            View lcl1 = mLectureItemLayout.findViewById(R.id.lecture_control_layout1);
            LinearLayout.LayoutParams lpLcl1 = (LinearLayout.LayoutParams) lcl1.getLayoutParams();
            lpLcl1.height = dimension.get40px();

            View lcl2 = mLectureItemLayout.findViewById(R.id.lecture_control_layout2);
            LinearLayout.LayoutParams lpLcl2 = (LinearLayout.LayoutParams) lcl2.getLayoutParams();
            lpLcl2.height = dimension.get40px();

            View lcl3 = mLectureItemLayout.findViewById(R.id.lecture_control_layout3);
            LinearLayout.LayoutParams lpLcl3 = (LinearLayout.LayoutParams) lcl3.getLayoutParams();
            lpLcl3.height = dimension.get40px();

            LinearLayout.LayoutParams lpLcl4 = (LinearLayout.LayoutParams) lcl4.getLayoutParams();
            lpLcl4.height = dimension.get40px();
            lpLcl4.setMargins(0, 0, 0, (int) dimension.get10px());

            // On this branch the same field holds the SectionListDownloadAllCancel view; setMode
            // shows it only in download mode.
            mSectionListTopOrDownloadAllCancel = root.findViewById(R.id.SectionListDownloadAllCancel);
            mSectionListTopOrDownloadAllCancel.setOnClickListener(downloadModeClickListener);

            // Starts with the normal, non-download layout; setDownloadMode switches it later.
            setMode(false);

        }
        layout = root;
        // Kept invisible until listRefresh finds a lecture with both course codes and fills the
        // header.
        layout.setVisibility(View.INVISIBLE);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        restoreDownloadMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (downloadMode && pDialog != null) {
            final LspVideoDownloader videoFileDownloadTask = AppInitialize.getDownloadTask();
            if (videoFileDownloadTask != null) {
                EventHandler.videoFileDownloadProgressDialogShow(new WeakReference<>(this),
                        videoFileDownloadTask instanceof PlayListDownloader);
                videoFileDownloadTask.setProgressInterface(null, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        layout = null;

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

        if (mMyProgressWheelDialog != null) {
            mMyProgressWheelDialog.dismiss();
            mMyProgressWheelDialog = null;
        }

        mFilesDialog = null;
        mProgressWheelUpdater = null;
        mContentProgressBarUpdater = null;
        mHandler = null;

        mSectionListView = null;
        mSectionEmptyView = null;
        mProfImage = null;
        displayImageOptions = null;

        mLectureCrsName = null;
        mLectureCrsTerm = null;
        mLectureLastStudyTimeText = null;
        mLectureStudiedText = null;
        mLectureCrsProgressBar = null;
        mLectureCrsProgressText = null;

        mLectureListDetailLayout = null;
        mLectureItemLayout = null;
        mSectionListHelpLayout = null;
        mLectureControlLayout = null;
        mLectureContinueBtn = null;
        mSectionListBtn = null;
        mSectionListMessage = null;
        mDownloadAllLayout = null;
        mSectionListTopOrDownloadAllCancel = null;
        mSelectAllButton = null;
        mDownloadManyButton = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLectureListItem == null) {
            initState();
        }

        if (mLectureListItem != null) {
            listRefresh(mLectureType, mLectureListItem);
        }
    }

    @Override
    public void onStop() {
        // Pending list and resume tasks are cancelled so they do not deliver results while stopped.
        // onStart loads the list again.
        super.onStop();

        /*
         * 비동기 작업 취소
         */
        if (mAsyncSectionListTask != null) {
            mAsyncSectionListTask.safeCancel();
        }

        if (mAsyncContinueTask != null) {
            mAsyncContinueTask.safeCancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

		/*
		  다운로드 모드가 설정되어 있으면 해제한다.
		 */
        if (downloadMode) {
            setDownloadMode(false);
            handled = true;
        }

        return handled;
    }

    @Override
    public void showFile(final int position) {
        if (mFilesDialog == null) {
            mFilesDialog = new MyListDialog(getActivity(), ViewDimension.getInstance());
            mFilesDialog.setTitle(R.string.lecture_material);
        }

        final SectionListItem item = mSectionList.item(position);
        final ArrayList<SectionFile> files = item.Files;
        // Names are copied in list order, so the index chosen in the dialog is also the index into
        // item.Files that infoFileDownloadStartSafe uses.
        final String[] filesArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            final SectionFile file = files.get(i);
            filesArray[i] = file.name;
        }

        mFilesDialog.setSingleChoiceItems(filesArray, new MyListDialog.MyListDialogListener() {
            @Override
            public void onItemClicked(MyListDialog dialog, int which) {
                infoFileDownloadStartSafe(position, which);
                dialog.dismiss();
            }
        });
        mFilesDialog.show();
    }

    @Override
    public void showSubNote(int position) {
        mSelectedPosition = position;
        if (AppInitialize.networkNotAvailable()) {
            DialogHelper.showAlertDialog(getActivity(), Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
        } else {
            final SectionListItem sectionListItem = mSectionList.item(mSelectedPosition);
            SubNoteActivity.show(getActivity(), mLectureListItem, sectionListItem, SubNoteActivity.MODE_VIEW);
        }
    }

    @Override
    public void playDownloadedVideo(int position) {
        if (position >= 0 && mSectionList.count() > position) {
            SectionListItem downloadItem = mSectionList.item(position);
            downloadItem.LectureType = mLectureType;
            VideoPlayerHelper.playVideoOffline(getActivity(), mLectureListItem, downloadItem);
        }
    }

    @Override
    public void playStreamVideo(int position) {
        sendMessage(SectionListFragment.CONTENT_ONCLICK_STREAMING, position);
    }

    @Override
    public void downloadVideo(int position) {
        sendMessage(SectionListFragment.CONTENT_ONCLICK_DOWNLOAD, position);
    }

    /**
     * Fills the header and starts loading sections for a lecture. It stops early while a download
     * is running and a list is already loaded, so the list and its download state are not reloaded
     * under the running task. Nothing happens when OpenCrsCode or CrsCode is null or empty.
     */
    public void listRefresh(int lectureType, LectureListItem lectureListItem) {

        final LspVideoDownloader videoFileDownloadTask = AppInitialize.getDownloadTask();
        if (videoFileDownloadTask != null && videoFileDownloadTask.isRunning() && mSectionList.count() > 0) {
            // Only reconnects the running task to this fragment's dialog; the header and list stay
            // as they are.
            restoreDownloadMode();
            return;
        } else if (lectureListItem.OpenCrsCode != null && lectureListItem.OpenCrsCode.length() > 0
                && lectureListItem.CrsCode != null && lectureListItem.CrsCode.length() > 0) {
            // The lecture and type are adopted only on this path, so a refresh with incomplete
            // codes leaves the current lecture in place.
            mLectureListItem = lectureListItem;
            mLectureType = lectureType;

            layout.setVisibility(View.VISIBLE);

            mSectionEmptyView.setVisibility(View.INVISIBLE);

            final String subColor = ColorHelper.getColorWithoutAlpha(R.color.lecture_list_item_hilight);
            // Builds HTML with the studied count in the highlight colour. For example, 3 studied
            // of 10 gives the 3 in that colour, then "/10", the unit text and the CourseTime.
            final String lectureStudied = String.format(Locale.KOREAN, "<font color=\"%s\">%d</font>/%d강, %s",
                    subColor, lectureListItem.NumOfStudiedCourse, lectureListItem.NumOfCourse, lectureListItem.CourseTime);

            final String crsName = lectureListItem.CrsName;
            final SpannableString html = new SpannableString(HtmlHelper.fromHtml(crsName));

            mLectureCrsName.setText(html);
            mLectureCrsTerm.setTextSafe(lectureListItem.getCrsTerm(), 1);
            mLectureLastStudyTimeText.setTextSafe(lectureListItem.getLastStudyTime(), 1);
            mLectureStudiedText.setText(HtmlHelper.fromHtml(lectureStudied));

            mLectureCrsProgressBar.setProgress(lectureListItem.CrsProgress);
            // The percentage sign is escaped as %%, so a CrsProgress of 45 prints "45%".
            mLectureCrsProgressText.setTextSafe(String.format(Locale.ENGLISH, "%d%%", lectureListItem.CrsProgress), 1);

            // Whether the message row shows at all is decided in setMessageMode by the course
            // code.
            setMessageMode(View.VISIBLE);

            mLectureCrsName.requestLayout();
            if (!isLargeScreen) {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(lectureListItem.ProfImageUrl, mProfImage, displayImageOptions);
                mLectureItemLayout.requestLayout();
            }
            mLectureListDetailLayout.requestLayout();

            // Old selections are cleared before the new list arrives, so positions from the
            // previous lecture are not reused for a batch download.
            mSectionListAdapter.clearChecks();
            // Online, the list comes from the section list URL built from type, open course code,
            // apply sequence and course code. Offline, it is read locally for the current user and
            // course code.
            if (AppInitialize.networkAvailable()) {
                String requestUrl = UrlHelper.getSectionListUrl(
                        mLectureType,
                        lectureListItem.OpenCrsCode,
                        lectureListItem.ApplySeq,
                        lectureListItem.CrsCode);
                mAsyncSectionListTask = new AsyncSectionListDownloader(
                        this,
                        mProgressWheelUpdater,
                        requestUrl,
                        lectureListItem.CrsCode,
                        mLectureType,
                        BaseScreen.getUserID(mLectureType));
            } else {
                mAsyncSectionListTask = new AsyncSectionListLoader(
                        this,
                        mProgressWheelUpdater,
                        BaseScreen.getUserID(mLectureType),
                        lectureListItem.CrsCode);
            }
            // Both task kinds are stored in mAsyncSectionListTask so onStop can cancel whichever
            // is pending.
            mAsyncSectionListTask.executeParallel();
        }
    }

    /**
     * Needs both download mode and an existing pDialog. It shows a freshly built progress dialog
     * and points the global task's progress reports at this fragment and that dialog, so progress
     * reaches the current screen after a recreation or reload.
     */
    private void restoreDownloadMode() {
        if (downloadMode && pDialog != null) {
            final LspVideoDownloader videoFileDownloadTask = AppInitialize.getDownloadTask();
            if (videoFileDownloadTask != null) {
                EventHandler.videoFileDownloadProgressDialogShow(new WeakReference<>(this),
                        videoFileDownloadTask instanceof PlayListDownloader);
                videoFileDownloadTask.setProgressInterface(this, pDialog);
            }
        }
    }

    /**
     * The flag is always stored, but rows and layout change only on smaller screens, where the
     * checkboxes and download-mode views exist.
     */
    public void setDownloadMode(boolean mode) {
        downloadMode = mode;
        if (!isLargeScreen) {
            mSectionListAdapter.showDownloadSelectionBoxes(downloadMode);
            setMode(downloadMode);
        }
    }

    /**
     * Guarded on mSectionListHelpLayout, which onDestroyView clears. It is called only on smaller
     * screens, where mLectureControlLayout and mSectionListBtn are set. Download mode hides the
     * help, controls, continue button, download-mode button and message, and shows the
     * download-all row and the cancel view; normal mode does the opposite.
     */
    private void setMode(boolean isDownload) {
        if (mSectionListHelpLayout != null) {
            final int downloadModeVisible;
            final int downloadModeInvisible;
            if (isDownload) {
                downloadModeVisible = View.VISIBLE;
                downloadModeInvisible = View.GONE;
            } else {
                downloadModeVisible = View.GONE;
                downloadModeInvisible = View.VISIBLE;
            }
            mSectionListHelpLayout.setVisibility(downloadModeInvisible);
            mLectureControlLayout.setVisibility(downloadModeInvisible);
            mLectureContinueBtn.setVisibility(downloadModeInvisible);
            mSectionListBtn.setVisibility(downloadModeInvisible);

            setMessageMode(downloadModeInvisible);
            mDownloadAllLayout.setVisibility(downloadModeVisible);
            mSectionListTopOrDownloadAllCancel.setVisibility(downloadModeVisible);
        }
    }

    private void setMessageMode(int visibility) {
        // The message row can become visible only for course codes starting with "06"; for every
        // other course it stays gone whatever the mode.
        if (mLectureListItem.CrsCode.startsWith("06")) {
            mSectionListMessage.setVisibility(visibility);
        } else {
            mSectionListMessage.setVisibility(View.GONE);
        }
    }

    // Section List Events
    //-----------------------------------------------------------------------
    private void infoFileDownloadStartSafe(final int position, final int which) {
        // The target path is built from the app name, course name, formatted section name and file
        // name. An existing file triggers a yes/no overwrite prompt, and only "yes" starts the
        // download.
        final SectionListItem item = mSectionList.item(position);
        SectionFile file = item.Files.get(which);
        final File destinationFile = PathHelper.getDownloadDirectory(
                getString(R.string.app_name),
                mLectureListItem.CrsName,
                item.getFormattedSecName(),
                file.name);
        if (destinationFile.exists()) {
            // Ask before downloading over the existing file.
            MyAlertDialog dialog = DialogHelper.initYesNoDialog(getActivity(),
                    getString(R.string.dialog_msg_file_exists_overwrite),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoFileDownloadStart(position, which);
                        }
                    });
            dialog.show();
        } else {
            infoFileDownloadStart(position, which);
        }
    }

    public final void infoFileDownloadStart(final int position, final int which) {
        // Puts the file name into the shared progress dialog and stores the new task in
        // asyncInfoFileDownloader, so the dialog's cancel action can reach it.
        final SectionListItem item = mSectionList.item(position);
        final SectionFile file = item.Files.get(which);
        mContentProgressBarUpdater.updateMessage(file.name);

        asyncInfoFileDownloader = new AsyncInfoFileDownloader(
                this,
                mContentProgressBarUpdater,
                mLectureListItem.CrsName,
                item.getFormattedSecName(),
                file);
        asyncInfoFileDownloader.execute();
    }

    public final void loadItems(final SectionListItems items) {
        // mSectionEmptyView is null only after onDestroyView, so results that arrive once the view
        // is gone are dropped. The list is cleared and refilled in place because the adapter holds
        // the same SectionListItems object.
        if (mSectionEmptyView != null) {
            mSectionList.clear();

            if (items.count() > 0) {
                mSectionList.loadItems(items);
                mSectionEmptyView.setVisibility(View.GONE);
            } else {
                mSectionEmptyView.setVisibility(View.VISIBLE);
            }
            mSectionListAdapter.notifyDataSetChanged();

            final String crsName = mLectureListItem.CrsName;
            final SpannableString html = new SpannableString(HtmlHelper.fromHtml(crsName));
            // The course name is rebuilt from HTML so a notice icon can be added. The click
            // listener is also removed when there is no notice, so a previous lecture's notice
            // cannot be opened.
            if (mSectionList.hasNotice() && html.length() > 0 && !StringHelper.isNullOrEmpty(crsName)) {
                final Context context = getActivity();
                final ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_note);
                // The ImageSpan covers only the last character. For a name that renders as 10
                // characters, the span is 9 to 10, and the icon is drawn in place of that
                // character.
                html.setSpan(imageSpan, html.length() - 1, html.length(), 0);
                mLectureCrsName.setOnClickListener(onNoticeClickListener);
            } else {
                mLectureCrsName.setOnClickListener(null);
            }
            mLectureCrsName.setText(html);
        }
    }

    public void resumeLastRunTimeForLecture(LectureListItem lecture) {
        // Online, the server's answer supplies the section to resume. Offline, the helper resumes
        // from the lecture and type alone.
        if (AppInitialize.networkAvailable()) {
            final String requestUrl = UrlHelper.getLastStudiedCrsUrl(mLectureType, lecture);
            mAsyncContinueTask = new AsyncSectionContinueTask(
                    getActivity(),
                    mProgressWheelUpdater,
                    requestUrl,
                    lecture,
                    mLectureType,
                    BaseScreen.getUserID(mLectureType));
            mAsyncContinueTask.execute();
        } else {
            VideoPlayerHelper.resumeLastRunTimeForLecture(getActivity(), lecture, mLectureType);
        }
    }

    public void showToast(int message) {
        ToastHelper.showToast(getActivity(), message);
    }

    public void showToast(String message) {
        ToastHelper.showToast(getActivity(), message);
    }

    /**
     * Despite the name, this keeps the list's screen on and starts a one-second timer. The timer
     * counts seconds without a write and warns of a slow network while the progress dialog is up.
     * It replaces mTimer, so releaseWakeLock cancels this one.
     */
    public final void acquireWakeLock() {
        mDownloading = true;
        mTimer = new Timer();
        final TimerTask downloadTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (SectionListFragment.this) {
                        // CONTENT_DOWNLOAD_START and CONTENT_DOWNLOAD_WRITE reset the counter. If
                        // writes stop, the counter reaches 15 at the fifteenth tick, about 15
                        // seconds; a toast is queued and the count starts over, so the warning
                        // repeats every 15 seconds.
                        mDownloadLastWriteTime++;
                        if (mDownloadLastWriteTime >= 15) {
                            networkSlowToast();
                            mDownloadLastWriteTime = 0;
                        }
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }

            private void networkSlowToast() {
                // Timer callbacks run on the timer's own thread, so the dialog check and the toast
                // are posted to mHandler to run on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            showToast(R.string.dialog_msg_network_slow);
                        } else {
                            // Once the progress dialog is gone the timer stops itself, so no toast
                            // appears after the download screen has closed.
                            mTimer.cancel();
                        }
                    }
                });
            }
        };

        // First tick after one second, then one per second.
        mTimer.schedule(downloadTimerTask, Const.TIME.ONE_SECOND, Const.TIME.ONE_SECOND);
        if (mSectionListView != null) {
            mSectionListView.setKeepScreenOn(true);
        }
    }

    public final void releaseWakeLock() {
        // Clears keep-screen-on when the list view still exists, and cancels whichever timer
        // acquireWakeLock last created.
        if (mSectionListView != null) {
            mSectionListView.setKeepScreenOn(false);
        }
        mTimer.cancel();
        mDownloading = false;
    }

    public final void sendMessage(int w) {
        // Messages are taken from the handler's pool with obtainMessage. The overloads differ only
        // in filling arg1 (a list position or error code), arg2 and obj.
        final Message msg = mEventHandler.obtainMessage(w);
        mEventHandler.sendMessage(msg);
    }

    public final void sendMessage(int w, int arg1) {
        final Message msg = mEventHandler.obtainMessage(w);
        msg.arg1 = arg1;
        mEventHandler.sendMessage(msg);
    }

    public final void sendMessage(int w, int arg1, int arg2) {
        final Message msg = mEventHandler.obtainMessage(w, arg1, arg2);
        mEventHandler.sendMessage(msg);
    }

    public final void sendMessage(int w, int arg1, int arg2, Object obj) {
        final Message msg = mEventHandler.obtainMessage(w, arg1, arg2, obj);
        mEventHandler.sendMessage(msg);
    }

    /**
     * Stores position, lecture type and lecture item under the keys initState(Bundle) reads, so
     * the values are there at first creation.
     */
    public static SectionListFragment newInstance(int position, LectureListItem lectureListItem, int lectureType) {
        SectionListFragment sectionListFragment = new SectionListFragment();
        final Bundle args = new Bundle();
        args.putInt(SectionListFragment.ARG_POSITION, position);
        args.putInt(Const.LECTURES.TYPE, lectureType);
        args.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, lectureListItem);
        sectionListFragment.setArguments(args);

        return sectionListFragment;
    }

    /**
     * Holds the fragment weakly, so a long request does not keep a closed fragment in memory.
     */
    private static class AsyncSectionListDownloader extends SectionListDownloader {
        private final WeakReference<SectionListFragment> refFragment;

        AsyncSectionListDownloader(SectionListFragment fragment, ProgressWheelUpdater progressWheelUpdater, String requestUrl, String crsCode, int lectureType, String userId) {
            super(progressWheelUpdater, requestUrl, crsCode, lectureType, userId);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            final SectionListFragment fragment = refFragment.get();

            // On success, the items the base task placed in mItems are loaded, then a running
            // video download is reattached to the refreshed screen. A failed or orphaned task
            // changes nothing.
            if (fragment != null && result) {
                fragment.loadItems(mItems);
                fragment.restoreDownloadMode();
            }
        }

    }

    /**
     * Reuses the section list request with the last-studied URL. It keeps only the activity,
     * because its result starts the player and does not update the list.
     */
    private static class AsyncSectionContinueTask extends SectionListDownloader {
        private final WeakReference<FragmentActivity> refActivity;
        private final LectureListItem lecture;

        AsyncSectionContinueTask(FragmentActivity activity, ProgressWheelUpdater progressWheelUpdater, String requestUrl, LectureListItem lecture, int lectureType, String userId) {
            super(progressWheelUpdater, requestUrl, lecture.CrsCode, lectureType, userId);
            refActivity = new WeakReference<>(activity);
            this.lecture = lecture;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            final FragmentActivity activity = refActivity.get();
            if (activity != null) {
                // The first returned section is the one resumed, with the lecture type stamped on
                // it. With no result or an empty list it falls back to resuming from the lecture
                // alone.
                if (result && mItems.count() > 0) {
                    final SectionListItem section = mItems.item(0);
                    section.LectureType = mLectureType;
                    VideoPlayerHelper.resumeLastRunTimeForLecture(activity, lecture, section);
                } else {
                    VideoPlayerHelper.resumeLastRunTimeForLecture(activity, lecture, mLectureType);
                }
            }
        }
    }

    /**
     * Offline counterpart of AsyncSectionListDownloader, started by listRefresh when no network is
     * available. It reads the user's stored sections for the course code.
     */
    private static class AsyncSectionListLoader extends SectionListLoader {
        private final WeakReference<SectionListFragment> refFragment;

        AsyncSectionListLoader(SectionListFragment fragment, ProgressWheelUpdater progressWheelUpdater, String userId, String crsCode) {
            super(progressWheelUpdater, userId, crsCode);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            final SectionListFragment fragment = refFragment.get();
            if (fragment != null && result) {
                fragment.loadItems(mItems);
                fragment.restoreDownloadMode();
            }
        }
    }

    /**
     * Runs the click and download flow on the thread that created it in onCreateView. It reaches
     * the fragment only through a WeakReference, so queued messages are dropped once the fragment
     * is collected.
     */
    private static class EventHandler extends Handler {

        private final WeakReference<SectionListFragment> refFragment;
        /**
         * One handler receives the server reply before a download and the other before streaming;
         * both report back to this handler.
         */
        private final VideoDownloadCheckHandler videoDownloadCheckHandler;
        private final VideoStreamingCheckHandler videoStreamingCheckHandler;

        EventHandler(SectionListFragment fragment) {
            refFragment = new WeakReference<>(fragment);
            videoDownloadCheckHandler = new VideoDownloadCheckHandler(fragment, this);
            videoStreamingCheckHandler = new VideoStreamingCheckHandler(fragment, this);
        }

        @Override
        public void handleMessage(Message msg) {
            final SectionListFragment f = refFragment.get();

            if (f != null) {
                switch (msg.what) {
                    case CONTENT_ONCLICK_STREAMING:
                        // Records the tapped position before the check, because
                        // videoStreamingCheckHandler later reads mSelectedPosition to pick the
                        // section to play.
                        mVideoPlayClickState = CONTENT_ONCLICK_STREAMING;
                        f.mSelectedPosition = msg.arg1;
                        if (AppInitialize.networkNotAvailable()) {
                            DialogHelper.showAlertDialog(f.getActivity(), Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
                        } else {
                            videoAvailableCheck(videoStreamingCheckHandler);
                        }
                        break;
                    // Resets the silence counter before the timer starts, so a new download does
                    // not inherit seconds from an earlier one.
                    case CONTENT_DOWNLOAD_START:
                        synchronized (f) {
                            f.mDownloadLastWriteTime = 0;
                        }
                        f.acquireWakeLock();
                        break;
                    case CONTENT_DOWNLOAD_WRITE:
                        // Every write resets the silence counter under the fragment's lock, which
                        // is what keeps the slow-network toast away while data flows.
                        synchronized (f) {
                            f.mDownloadLastWriteTime = 0;
                        }
                        break;
                    case CONTENT_ONCLICK_DOWNLOAD:
                        mVideoPlayClickState = CONTENT_ONCLICK_DOWNLOAD;
                        f.mSelectedPosition = msg.arg1;
                        // Requires limitTimeCheck to pass first. Mobile data asks for
                        // confirmation, no network shows the retry alert, and any other connection
                        // checks with the server first. A failed check shows an alert built from
                        // the lecture's CrsLimitTime in hours.
                        if (VideoPlayerHelper.limitTimeCheck(f.mLectureListItem)) {
                            if (BaseScreen.network3GAvailable()) {
                                // 3,4G
                                nonWiFiFileDownload();
                            } else if (BaseScreen.networkNotAvailable()) {
                                DialogHelper.showAlertDialog(f.getActivity(), Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
                            } else {
                                // WiFi
                                videoAvailableCheck(videoDownloadCheckHandler);
                            }
                        } else {
                            DialogHelper.showAlertDialog(f.getActivity(), "오프라인 상태에서 동영상 강의는 약 " + f.mLectureListItem.CrsLimitTime + "시간 동안 학습이 가능합니다.");
                        }
                        break;
                    case CONTENT_ONCLICK_DOWNLOAD_MANY:
                        mVideoPlayClickState = CONTENT_ONCLICK_DOWNLOAD_MANY;
                        // An empty selection stops here with a prompt to pick lectures. Otherwise
                        // the first selected position becomes mSelectedPosition, and the same
                        // network checks as a single download apply.
                        f.mSelectedItems = f.mSectionListAdapter.getSelectedItems();
                        f.mSelectedItemIndex = 0;
                        if (f.mSelectedItems.size() > 0) {
                            f.mSelectedPosition = f.mSelectedItems.get(f.mSelectedItemIndex);
                            if (VideoPlayerHelper.limitTimeCheck(f.mLectureListItem)) {
                                if (BaseScreen.network3GAvailable()) {
                                    // 3,4G
                                    nonWiFiFileDownload();
                                } else if (BaseScreen.networkNotAvailable()) {
                                    DialogHelper.showAlertDialog(f.getActivity(), Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
                                } else {
                                    // WiFi
                                    videoAvailableCheck(videoDownloadCheckHandler);
                                }
                            } else {
                                DialogHelper.showAlertDialog(f.getActivity(), "오프라인 상태에서 동영상 강의는 약 " + f.mLectureListItem.CrsLimitTime + "시간 동안 학습이 가능합니다.");
                            }
                        } else {
                            DialogHelper.showAlertDialog(f.getActivity(), "다운로드 할 강의를 선택하세요.");
                        }
                        break;
                    case CONTENT_DOWNLOAD_END:
                        // msg.obj must be the LspInfo of the finished download and arg1 its list
                        // position. The item is marked complete, recorded locally and reported to
                        // the server only when the LspInfo was saved.
                        if (saveLspInfo((LspInfo) msg.obj)) {
                            SectionListItem item = f.mSectionList.item(msg.arg1);
                            item.setDownloadComplete();
                            f.mSectionListAdapter.notifyDataSetChanged();
                            VideoFileDownloadEnd(msg.arg1);

                            notifyCrsDownloadComplete(msg.arg1);
                        }

                        // Batch chaining runs whether or not saving succeeded. With selections [2,
                        // 5, 7], finishing 2 moves the index to 1 and starts 5. After 7 the index
                        // is 3, equal to the size, so download mode ends and the screen is
                        // released. A single download instead ends the mode and offers playback.
                        if (mVideoPlayClickState == CONTENT_ONCLICK_DOWNLOAD_MANY) {
                            f.mSelectedItemIndex++;
                            if (f.mSelectedItems.size() > f.mSelectedItemIndex) {
                                f.mSelectedPosition = f.mSelectedItems.get(f.mSelectedItemIndex);
                                videoFileDownloadStart();
                            } else {
                                f.setDownloadMode(false);
                                f.releaseWakeLock();
                            }
                        } else if (mVideoPlayClickState == CONTENT_ONCLICK_DOWNLOAD) {
                            f.setDownloadMode(false);
                            f.releaseWakeLock();
                            DownloadVideoPlayAlert(msg.arg1);
                        }

                        break;
                    case CONTENT_DOWNLOAD_CANCELED:
                        // The local study duration goes back to the server value, download mode
                        // ends, and the user chooses whether to keep or delete the partial file.
                        SectionListItem item = f.mSectionList.item(msg.arg1);
                        item.SecStudyDuration = item.SecStudyDurationServer;
                        f.mSectionListAdapter.notifyDataSetChanged();

                        f.setDownloadMode(false);
                        f.releaseWakeLock();

                        resumeDownloadOption();
                        break;
                    case CONTENT_DOWNLOAD_ERROR:
                        // Runs only while the fragment is attached. arg1 picks the text: 413 gives
                        // msg_download_no_space, 404 gives msg_download_failed, any other value
                        // the network-error text. The close button leads to the keep-or-delete
                        // choice for the partial file.
                        if (!f.isDetached() && f.isAdded()) {
                            f.setDownloadMode(false);
                            f.releaseWakeLock();

                            final int msgRes;
                            if (msg.arg1 == 413) {
                                msgRes = R.string.msg_download_no_space;
                            } else if (msg.arg1 == 404) {
                                msgRes = R.string.msg_download_failed;
                            } else {
                                msgRes = R.string.lecture_download_stopped_network_error;
                            }
                            final MyAlertDialog dialog = DialogHelper.initConfirmDialog(f.getActivity(),
                                    f.getString(msgRes),
                                    R.drawable.close_dialog_button,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            resumeDownloadOption();
                                        }
                                    },
                                    R.drawable.cancel_dialog_button,
                                    null);
                            dialog.show();
                        }
                        break;
                    case CONTENT_DATABASE_DELETE:
                        // The stored section row is deleted for the position in arg1, then that
                        // item's study duration goes back to the server value.
                        deleteSectionListItem(msg.arg1);
                        SectionListItem item2 = f.mSectionList.item(msg.arg1);
                        item2.SecStudyDuration = item2.SecStudyDurationServer;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Shows the spinner only when the fragment is visible, its activity is not finishing, the
         * dialog still exists and it is not already showing. This avoids a window error after the
         * screen closes and avoids a double show.
         */
        void showProgressCircularDialog() {
            final SectionListFragment f = refFragment.get();
            if (f != null && f.getActivity() != null && f.mMyProgressWheelDialog != null
                    && f.isVisible() && !f.getActivity().isFinishing()
                    && !f.mMyProgressWheelDialog.isShowing()) {
                f.mMyProgressWheelDialog.show();
            }
        }

        void dismissProgressCircularDialog() {
            final SectionListFragment f = refFragment.get();
            if (f != null && f.mMyProgressWheelDialog != null && f.mMyProgressWheelDialog.isShowing()) {
                // hide() rather than dismiss(), so the same dialog can be shown again for the next
                // check; onDestroyView dismisses it for good.
                f.mMyProgressWheelDialog.hide();
            }
        }

        /**
         * Shows the spinner and asks the play-record check URL about the selected section. The
         * reply is delivered to responseHandler, which hides the spinner again.
         */
        private void videoAvailableCheck(Handler responseHandler) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                showProgressCircularDialog();
                final SectionListItem sectionListItem = f.mSectionList.item(f.mSelectedPosition);
                sectionListItem.LectureType = f.mLectureType;
                final String requestUrl = UrlHelper.getCrsPlayRecordCheckUrl(f.mLectureListItem, sectionListItem);
                ProgressRateAsync.executeParallel(responseHandler, requestUrl);
            }
        }

        /**
         * True when the local database has at least one section row for the current user, course
         * code and section number; the helper is closed before returning.
         */
        boolean contentExist(String crsCode, int secNo) {
            boolean exists = false;
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final DataBaseHelper mDBHelper = new DataBaseHelper();
                exists = mDBHelper.getSectionListItemCount(BaseScreen.getUserID(f.mLectureType),
                        crsCode,
                        secNo) > 0;
                mDBHelper.close();
            }

            return exists;
        }

        /**
         * Also used after the mobile-data confirmation, so it runs on any connection. An existing
         * local copy asks before overwriting; otherwise the download starts at once.
         */
        private void WiFiFileDownload() {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                if (contentExist(f.mLectureListItem.CrsCode, f.mSectionList.item(f.mSelectedPosition).SecNo)) {
                    final MyAlertDialog dialog = DialogHelper.initYesNoDialog(f.getActivity(),
                            f.getString(R.string.lecture_exists_overwrite_warning),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoFileDownloadStart();
                                }
                            });
                    dialog.show();
                } else {
                    videoFileDownloadStart();
                }
            }
        }

        /**
         * If the mobile-data setting allows it, the confirmation's OK goes straight to
         * WiFiFileDownload, without the server check used on other connections. If the setting
         * forbids it, the dialog only informs and has no action.
         */
        private void nonWiFiFileDownload() {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final View.OnClickListener onDialogClick;
                final String message;
                if (BaseScreen.get3GNetworkUse()) {
                    // 통신망 옵션이 켜져 있고 LTE 상태이면
                    message = f.getString(R.string.lecture_download_data_connection_warning);
                    onDialogClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WiFiFileDownload();
                        }
                    };
                } else {
                    // 통신망 옵션이 꺼져 있고 LTE 상태이면
                    message = f.getString(R.string.dialog_msg_data_disabled_in_settings);
                    onDialogClick = null;
                }
                final MyAlertDialog dialog = DialogHelper.initOkCancelDialog(f.getActivity(), message, onDialogClick, false);
                DialogHelper.safeShow(f.getActivity(), dialog);
            }
        }

        /**
         * Static and weakly bound, so the cancel button and back key of a dialog built for an
         * earlier instance can still use it. Confirming cancels whatever download task
         * AppInitialize holds.
         */
        static void videoFileDownloadAbortWarningDialog(WeakReference<SectionListFragment> refFragment) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final MyAlertDialog dialog = DialogHelper.initYesNoDialog(f.getActivity(),
                        f.getString(R.string.lecture_download_abort_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final LspVideoDownloader videoFileDownloadTask = AppInitialize.getDownloadTask();
                                if (videoFileDownloadTask != null)
                                    videoFileDownloadTask.safeCancel();
                            }
                        });
                dialog.show();
            }
        }

        /**
         * Replaces f.pDialog with a new progress dialog. playListDownload is passed through to
         * DialogHelper along with the cancel button and key listener.
         */
        static void videoFileDownloadProgressDialogShow(final WeakReference<SectionListFragment> refFragment, boolean playListDownload) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final String title;
                // A single download gets a plain title. Any other state shows the batch counter,
                // for example index 1 of three selections gives "(2/3)".
                if (mVideoPlayClickState == CONTENT_ONCLICK_DOWNLOAD) {
                    title = "강의 다운로드 중";
                } else {
                    title = String.format(Locale.KOREAN, "강의 다운로드 중 (%d/%d)", f.mSelectedItemIndex + 1, f.mSelectedItems.size());
                }
                final String message = f.getString(R.string.msg_connecting);
                f.pDialog = DialogHelper.initProgressDialog(f.getActivity(),
                        title,
                        message,
                        R.drawable.section_list_download_cancel_button,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                videoFileDownloadAbortWarningDialog(refFragment);
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface mainProgressDialog, int keyCode, KeyEvent event) {
                                boolean handled = false;
                                // Handles only the release of the back key, so one press opens one
                                // abort prompt and the dialog is not closed directly.
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    videoFileDownloadAbortWarningDialog(refFragment);
                                    handled = true;
                                }
                                return handled;
                            }
                        },
                        true,
                        playListDownload);
                f.pDialog.show();
            }
        }

        private void videoFileDownloadStart() {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final SectionListItem item = f.mSectionList.item(f.mSelectedPosition);
                final LspVideoDownloader videoFileDownloadTask;
                // A null or blank SecUrl cannot be downloaded and is reported as a 404 error,
                // which shows msg_download_failed.
                if (item != null && item.SecUrl != null && item.SecUrl.trim().length() > 0) {

                    // The overwrite flag comes from whether a local row for this section already
                    // exists.
                    boolean overwrite = contentExist(f.mLectureListItem.CrsCode, item.SecNo);
                    // HLS URLs use the playlist downloader and the playlist form of the dialog;
                    // all others use MesVideoDownloader with the server URL and default message.
                    if (PathHelper.isHLS(item.SecUrl)) {
                        videoFileDownloadProgressDialogShow(refFragment, true);
                        videoFileDownloadTask = new PlayListDownloader(overwrite,
                                f.mLectureType,
                                f.mLectureListItem,
                                item, f.mSelectedPosition);
                    } else {
                        videoFileDownloadProgressDialogShow(refFragment, false);
                        videoFileDownloadTask = new MesVideoDownloader(
                                overwrite,
                                f.mLectureType,
                                f.mLectureListItem,
                                item, f.mSelectedPosition,
                                BaseScreen.getServerURL(),
                                BaseScreen.getDefaultMsg()
                        );
                    }

                    // For SecNo 3 and SecName "Intro" the line reads "3강. Intro".
                    final String progressMessage = String.format("%s강. %s", item.SecNo, item.SecName);
                    // The dialog is built above before this call, so the task reports into the
                    // dialog that is now showing.
                    videoFileDownloadTask.setProgressInterface(f, f.pDialog);
                    videoFileDownloadTask.setProgressMessage(progressMessage);
                    // The task is kept in AppInitialize before it runs, so initState, listRefresh,
                    // restoreDownloadMode and the abort prompt can all find it, even from another
                    // instance of this fragment.
                    AppInitialize.setDownloadTask(videoFileDownloadTask);
                    videoFileDownloadTask.executeParallel();
                } else {
                    f.sendMessage(CONTENT_DOWNLOAD_ERROR, 404);
                }
            }
        }

        /**
         * Inserts the lecture row and the section row only when each is missing, so repeated
         * downloads of the same section leave one row of each.
         */
        private void VideoFileDownloadEnd(int itemIndex) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final SectionListItem downloadItem = f.mSectionList.item(itemIndex);
                final DataBaseHelper mDBHelper = new DataBaseHelper();
                if (mDBHelper.getLectureListItemCount(BaseScreen.getUserID(f.mLectureType), f.mLectureListItem.CrsCode) <= 0) {
                    mDBHelper.insertLectureListItem(BaseScreen.getUserID(f.mLectureType), f.mLectureListItem);
                }

                if (mDBHelper.getSectionListItemCount(BaseScreen.getUserID(f.mLectureType), f.mLectureListItem.CrsCode, downloadItem.SecNo) <= 0) {
                    downloadItem.LectureType = f.mLectureType;
                    mDBHelper.insertSectionListItem(BaseScreen.getUserID(f.mLectureType), f.mLectureListItem.CrsCode, downloadItem);
                }
                mDBHelper.close();
            }
        }

        /**
         * Reports the finished download to the server on a plain background thread, without
         * blocking the main thread. The response is only logged: when it starts with "Error" or
         * its Result is not "0". Any exception is logged and ignored.
         */
        private void notifyCrsDownloadComplete(final int itemIndex) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final SectionListItem sectionListItem = f.mSectionList.item(itemIndex);
                            final String requestUrl = UrlHelper.getCrsDownloadEventUrl(f.mLectureType, f.mLectureListItem, sectionListItem);
                            final InputStream input = InStream.streamFromUrl(requestUrl);
                            final String responseXml;
                            try {
                                responseXml = InStream.toString(input);
                            } finally {
                                IOHelper.safeClose(input);
                            }

                            // Line breaks are removed before the prefix check and the XML parse.
                            final String CrsDownloadEventXml = responseXml.replaceAll("\r\n", "");
                            if (CrsDownloadEventXml.substring(0, 5).equals("Error")) {
                                Logger.e("CrsDownloadEvent: ", CrsDownloadEventXml);
                            }

                            String resultCode = XmlHelper.OneItemXMLParser(CrsDownloadEventXml.trim(), "Result");
                            if (!resultCode.equals("0")) {
                                Logger.e("CrsDownloadEvent: ", CrsDownloadEventXml);
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                    }
                }.start();
            }
        }

        /**
         * Returns false for null input or when the insert throws, and true only after a successful
         * insert. The helper is closed in finally on every path.
         */
        private boolean saveLspInfo(LspInfo lspInfo) {
            boolean lspInfoInserted = false;
            if (lspInfo != null) {
                final DataBaseHelper dbHelper = new DataBaseHelper();
                try {
                    dbHelper.insertLspInfo(lspInfo);
                    lspInfoInserted = true;
                } catch (Exception e) {
                    return lspInfoInserted;
                } finally {
                    dbHelper.close();
                }
            }
            return lspInfoInserted;
        }

        private void deleteSectionListItem(int deletePosition) {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                final DataBaseHelper mDBHelper = new DataBaseHelper();
                // Removes the stored row for this user, the given literal, the course code and the
                // section number of the list item at deletePosition.
                mDBHelper.deleteSectionListItem(BaseScreen.getUserID(f.mLectureType), "mltests",
                        f.mLectureListItem.CrsCode,
                        f.mSectionList.item(deletePosition).SecNo);
                mDBHelper.close();
            }
        }

        /**
         * Offers playback only while the fragment is visible; confirming plays the downloaded copy
         * through playDownloadedVideo.
         */
        private void DownloadVideoPlayAlert(final int position) {
            final SectionListFragment f = refFragment.get();
            if (f != null && f.isVisible()) {
                final MyAlertDialog dialog = DialogHelper.initYesNoDialog(f.getActivity(),
                        f.getString(R.string.lecture_download_complete_play_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                f.playDownloadedVideo(position);
                            }
                        });
                dialog.show();
            }
        }

        private void resumeDownloadOption() {
            final SectionListFragment f = refFragment.get();
            if (f != null) {
                // Skipped when mSelectedPosition is beyond the list. Save marks the item as partly
                // downloaded. Delete removes the section's video folder recursively and restores
                // the server study duration.
                if (f.mSectionList.count() > f.mSelectedPosition) {
                    final SectionListItem item = f.mSectionList.item(f.mSelectedPosition);
                    final MyAlertDialog dialog = DialogHelper.initConfirmDialog(f.getActivity(),
                            f.getString(R.string.lecture_download_partial_file_retain_confirm),
                            R.drawable.save_dialog_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    item.setDownloadIncomplete();
                                    f.mSectionListAdapter.notifyDataSetChanged();
                                }
                            },
                            R.drawable.delete_dialog_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final String saveFilePath = PathHelper.getLecturesVideoDirectory(f.mLectureListItem.CrsCode, item.SecNo);
                                    final File videoRoot = new File(saveFilePath);
                                    IOHelper.deleteRecursive(videoRoot);
                                    item.SecStudyDuration = item.SecStudyDurationServer;
                                    f.mSectionListAdapter.notifyDataSetChanged();
                                }
                            });
                    dialog.show();
                }
            }
        }

        /**
         * Reply handler for the streaming check. It always hides the spinner first, so the spinner
         * closes even when the fragment is gone.
         */
        private static class VideoStreamingCheckHandler extends Handler {

            private final WeakReference<SectionListFragment> refFragment;
            private final WeakReference<EventHandler> refHandler;

            VideoStreamingCheckHandler(SectionListFragment fragment, EventHandler handler) {
                refFragment = new WeakReference<>(fragment);
                refHandler = new WeakReference<>(handler);
            }

            @Override
            public void handleMessage(Message msg) {
                final EventHandler h = refHandler.get();
                if (h != null) {
                    h.dismissProgressCircularDialog();

                    final SectionListFragment f = refFragment.get();
                    if (f != null) {
                        final Bundle msgBundle = msg.getData();
                        String respCode = msgBundle.getString("RESPONSE");
                        if (respCode != null) {
                            // "3" shows lecture_time_over and "4" shows
                            // lecture_being_viewed_already. Anything else plays the stream,
                            // including the empty code ProgressRateAsync returns when its request
                            // fails.
                            switch (respCode) {
                                case "3":
                                    DialogHelper.showAlertDialog(f.getActivity(), R.string.lecture_time_over);
                                    break;
                                case "4":
                                    DialogHelper.showAlertDialog(f.getActivity(), R.string.lecture_being_viewed_already);
                                    break;
                                default:
                                    final SectionListItem sectionListItem = f.mSectionList.item(f.mSelectedPosition);
                                    sectionListItem.LectureType = f.mLectureType;
                                    VideoPlayerHelper.playVideo(f.getActivity(), f.mLectureListItem, sectionListItem);
                                    break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reply handler for the pre-download check. Only "3" stops the download, with
         * lecture_time_over. Every other code, including "4" and the empty failure code, goes on
         * to WiFiFileDownload.
         */
        private static class VideoDownloadCheckHandler extends Handler {

            private final WeakReference<SectionListFragment> refFragment;
            private final WeakReference<EventHandler> refHandler;

            VideoDownloadCheckHandler(SectionListFragment fragment, EventHandler handler) {
                refFragment = new WeakReference<>(fragment);
                refHandler = new WeakReference<>(handler);
            }

            @Override
            public void handleMessage(Message msg) {
                final EventHandler h = refHandler.get();

                if (h != null) {
                    h.dismissProgressCircularDialog();

                    final SectionListFragment f = refFragment.get();
                    if (f != null) {
                        final Bundle msgBundle = msg.getData();
                        String respCode = msgBundle.getString("RESPONSE");
                        if (respCode != null) {
                            if (respCode.equals("3")) {
                                DialogHelper.showAlertDialog(f.getActivity(), R.string.lecture_time_over);
                            } else {
                                h.WiFiFileDownload();
                            }
                        }
                    }
                }
            }
        }

        /**
         * One server request, run in the background. The handler is held weakly, so a reply for a
         * collected handler is dropped.
         */
        private static class ProgressRateAsync extends AsyncProgressRateTask {
            private final WeakReference<Handler> refHandler;

            ProgressRateAsync(Handler responseHandler) {
                refHandler = new WeakReference<>(responseHandler);
            }

            @Override
            protected String doInBackground(String... strings) {
                // Stays empty when the request fails; on success it becomes the text of the Result
                // element in the response.
                String resCode = "";
                String requestUrl = strings[0];
                StringBuilder response = new StringBuilder();
                boolean success = super.HttpRequestGet(requestUrl, response);
                if (success) {
                    resCode = XmlHelper.OneItemXMLParser(response.toString(), "Result");
                }
                return resCode;
            }

            @Override
            protected void onPostExecute(String resCode) {
                final Handler handler = refHandler.get();
                if (handler != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("RESPONSE", resCode);
                    final Message msg = Message.obtain();
                    msg.setData(bundle);

                    // Calls handleMessage directly instead of queueing it, so the reply is handled
                    // within this onPostExecute call. The code travels in the Bundle under
                    // "RESPONSE", the key both check handlers read.
                    handler.handleMessage(msg);
                }
            }

            /**
             * Creates a fresh task for each call, so each check runs its own request.
             */
            public static void executeParallel(Handler responseHandler, String requestUrl) {
                final ProgressRateAsync progressRateTask = new ProgressRateAsync(responseHandler);
                progressRateTask.executeParallel(requestUrl);
            }
        }
    }
}
