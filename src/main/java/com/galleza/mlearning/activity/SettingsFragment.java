/*
 * A list screen of app settings whose rows come from a SettingsAdapter and are filtered by a mode.
 * Tapping a row either opens a dialog that writes the choice to PreferenceHelper.Settings (and
 * sometimes BaseScreen), rewrites that row's description and redraws the list, or runs an action
 * such as sharing, dialing, opening a page or starting a background task. Inner task classes check
 * for updates, fetch an older build's link and delete offline content. Each task is tracked in a
 * field that stays non-null while it runs, so repeated taps start nothing new. setMode needs the
 * view from onCreateView, so onStart is where it is first applied.
 */
package com.galleza.mlearning.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.android.views.dialogs.MyProgressWheelDialog;
import com.galleza.android.views.dialogs.NumberPickerDialog;
import com.galleza.data.SettingsItem;
import com.galleza.data.SettingsItemCompat;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SettingsAdapter;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.IntentHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.helper.XmlHelper;
import com.galleza.mlearning.net.HttpRequestAsyncSimple;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.PartialContentDeleter;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.views.dialogs.SettingsSyncNoteDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every row is identified by the item id of its SettingsItem, and the same ids are passed to
 * getTitle and setDescription. Dialog ids are a separate numbering used only by the showDialog
 * switches.
 */
public class SettingsFragment extends ListFragment implements SettingsAdapter.OnItemSelectedListener {

	/**
	 * Dialog keys for the showDialog switches; they do not equal the row ids that open them (for
	 * example row 8 opens DIALOG_VIDEO_OUT, which is 9).
	 */
	private static final int DIALOG_FILE_LOCATION = 3;
	/**
	 * Only handled by showDialog(int, Bundle), because its confirm step needs the chosen location
	 * index passed in a Bundle.
	 */
	private static final int DIALOG_FILE_LOCATION_EXEC = 2;
	private static final int DIALOG_NETWORK_SETTINGS_WARN = 4;
	private static final int DIALOG_NETWORK_SETTINGS = 5;
	private static final int DIALOG_LECTURE_SEARCH_NUMBER_PICKER = 6;
	private static final int DIALOG_BACKGROUND_PLAYBACK = 7;
	private static final int DIALOG_VIDEO_OUT = 9;
	private static final int DIALOG_VIDEO_CHROMA = 10;
	private static final int DIALOG_VIDEO_FRAME_SKIP = 11;
	private static final int DIALOG_AUDIO_OUT = 12;
	private static final int DIALOG_AUDIO_PITCH = 13;
	private static final int DIALOG_NETWORK_CACHE_TIME = 17;
	private static final int DIALOG_PLAYER_SYNC_NOTE = 14;
	private static final int DIALOG_SERVER_SETTINGS = 15;
	private static final int DIALOG_PLAYER_HW_ACCELERATION = 16;
	private static final int DIALOG_WIFI_PING = 18;
	private static final int DIALOG_OSD_LOGGING = 19;

	/**
	 * Argument keys shared by newInstance, the saved state read in onCreateView and the arguments
	 * read in onStart.
	 */
	final static String ARG_POSITION = "position";
    final static String ARG_MODE = "mode";
	/**
	 * Starts at -1 (nothing chosen) and mode 0 until arguments or saved state replace them.
	 */
	int mCurrentPosition = -1;
	int mCurrentMode = 0;
	View mLayout;
	ImageView mSettingTitle;
	SettingsAdapter mAdapter;
	/**
	 * Non-null only while a check is in flight; onItemSelected tests it so a second tap does
	 * nothing, and the task's onPostExecute or onCancelled sets it back to null.
	 */
	private AsyncUpdateCheck updateCheckTask = null;
	/**
	 * Same guard rule as updateCheckTask, cleared by this task's own onPostExecute or onCancelled.
	 */
	private AsyncPreviousVersionDownloader apkDownloader = null;
	// Progress Wheel
	private ProgressWheelUpdater mProgressWheelUpdater;
	/**
	 * Guard fields for the two deleters; each is reset to null in its task's onPostExecute, so
	 * another run is possible afterwards.
	 */
	private AsyncPartialContentDeleter partialContentDeleter;
	private AsyncAllContentDeleter allContentDeleter;

	/**
	 * Must run after onCreateView, since it writes to mSettingTitle; it switches the header image
	 * and the adapter's row set, then refreshAdapter fills in the descriptions for the new rows.
	 */
	public void setMode(int mode) {
		mCurrentMode = mode;
		mSettingTitle.setImageResource(SettingsItemCompat.getTitle(mode));
		mAdapter.setMode(mode);
		refreshAdapter();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter lives from onCreate onward and survives onDestroyView, so the dialog
        // callbacks and tasks can use mAdapter even after the view is gone; the debuggable flag is
        // passed to the adapter as well.
        mAdapter = new SettingsAdapter(getActivity(), this, AppInitialize.isDebuggable());
		mCurrentMode = mAdapter.getMode();
        setListAdapter(mAdapter);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values are read here, but onStart later replaces both whenever arguments exist,
        // and newInstance always sets them.
        if (savedInstanceState != null) {
        	// Restore last state for checked position
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            mCurrentMode = savedInstanceState.getInt(ARG_MODE);
        }
		
        ViewDimension dimension = ViewDimension.getInstance();
        View root = inflater.inflate(R.layout.settings_fragment, container, false);
        mLayout = root.findViewById(R.id.settings_layout);
        mSettingTitle = (ImageView)mLayout.findViewById(R.id.settings_title); 
        // The header height and the large-screen paddings are base sizes scaled by ViewDimension,
        // for example 74 for the title and 30 and 50 for the paddings.
        mSettingTitle.getLayoutParams().height = dimension.getScaledPxInt(74);
        
		// The updater is built with a Handler on this thread and given to every deleter this
		// fragment starts.
		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity());
        if (WindowHelper.isLargeScreen()) {
        	int left = dimension.getScaledPxInt(30);
        	int padding = dimension.getScaledPxInt(50);
        	mSettingTitle.setPadding(left, 0, 0, 0);
        	root.setPadding(0, padding, 0, padding);
        }
        return root;
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	Bundle args = getArguments();
        if (args != null) {
            mCurrentPosition = args.getInt(ARG_POSITION, -1);
            // If the arguments hold no mode, the adapter's current mode is kept; setMode then
            // applies it on every start, which also refreshes every description from the stored
            // preferences.
            mCurrentMode =  args.getInt(ARG_MODE, mAdapter.getMode());
        }
        setMode(mCurrentMode);
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only view-bound references are dropped here; the adapter and any running task fields
		// stay.
		mProgressWheelUpdater = null;
		mLayout = null;
		mSettingTitle = null;
	}
	
	@Override
	public void onItemSelected(int position, SettingsItem<?> item) {
		// The cases map row ids to actions. Ids with no case here, such as 7 or 26, fall through
		// to default and do nothing when tapped.
		switch (item.id) {
		case 6:
			showDialog(DIALOG_BACKGROUND_PLAYBACK);
			break;
		case 5:
			showDialog(DIALOG_LECTURE_SEARCH_NUMBER_PICKER);
			break;
		 case 8:
			 showDialog(DIALOG_VIDEO_OUT);
			 break;
		case 9:
			showDialog(DIALOG_VIDEO_CHROMA);
			break;
		case 10:
			showDialog(DIALOG_VIDEO_FRAME_SKIP);
			break;
		case 11:
			showDialog(DIALOG_AUDIO_OUT);
			break;
		case 12:
			showDialog(DIALOG_AUDIO_PITCH);
			break;
		case 13:
			showDialog(DIALOG_PLAYER_HW_ACCELERATION);
			break;
		case 14:
			showDialog(DIALOG_NETWORK_CACHE_TIME);
			break;
		case 15:
			showDialog(DIALOG_PLAYER_SYNC_NOTE);
			break;
		case 16:
			showDialog(DIALOG_WIFI_PING);
			break;
		case 17:
			showDialog(DIALOG_OSD_LOGGING);
			break;
		case 0:
			showDialog(DIALOG_NETWORK_SETTINGS);
			break; 
		case 24:
			showDialog(DIALOG_FILE_LOCATION);
			break;
		case 23:
			executePartialContentDeleter();
			break;
		case 25:
			showDialog(DIALOG_SERVER_SETTINGS);
			break;
		case 1:
			informationFriend();
			break;
		case 21:
			WebBrowserActivity.showTermsAndConditions(getActivity());
			break;
		case 20:
			WebBrowserActivity.showEULA(getActivity());
			break;
		case 22:
			WebBrowserActivity.showPrivacyPolicy(getActivity());
			break;
		case 4:
			QnaListActivity.show(getActivity());
			break;
		case 2:
			// Builds the store address by formatting a string resource with this app's package
			// name, then opens it with ACTION_VIEW.
			String playStoreURI = getActivity().getString(R.string.store_url, AppInitialize.PACKAGE_NAME);
			openExternalBrowser(playStoreURI);
			break;
		case 18:
			// Starts a check only when none is running; the task clears this field itself when it
			// finishes or is cancelled.
			if (updateCheckTask == null) {
				updateCheckTask = new AsyncUpdateCheck(getActivity());
				updateCheckTask.doCheck();
			}
			break;
		case 19:
			if (apkDownloader == null) {
				apkDownloader = new AsyncPreviousVersionDownloader(getActivity());
				apkDownloader.download();
			}
			break;
		case 3:
			callCustomerCenter();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only DIALOG_FILE_LOCATION_EXEC is handled; args must carry "FilesLocationOption", and the
	 * deletion starts only if the user confirms. Cancelling leaves the stored location unchanged.
	 */
	void showDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_FILE_LOCATION_EXEC:
			final int fileLocationOption = args.getInt("FilesLocationOption");

			MyAlertDialog dialogFilesDeleteWarn = DialogHelper.initOkCancelDialog(getActivity(),
					getActivity().getString(R.string.dialog_msg_offline_content_clear_confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							executeAllContentDeleter(fileLocationOption);
						}
					}, true);

			dialogFilesDeleteWarn.show();
			break;
		}
	}
	
	/**
	 * Each case builds, fills and shows one dialog. Choice dialogs persist the choice, rewrite the
	 * matching row description and call notifyDataSetChanged, because setDescription alone does
	 * not redraw the list.
	 */
	void showDialog(int id) {
		switch (id) {
		case DIALOG_NETWORK_SETTINGS_WARN:
			// A null click listener, so confirming only closes the dialog; it is purely a warning.
			MyAlertDialog dialogNetworkSettingsWarn = DialogHelper.initOkCancelDialog(getActivity(), getActivity().getString(R.string.dialog_msg_data_warning), 
				null, false);
			dialogNetworkSettingsWarn.show();
			break;
		case DIALOG_NETWORK_SETTINGS:
			MyListDialog dialogNetworkSettings = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogNetworkSettings.setTitle(getTitle(0));
			// Index 0 of enableDisableOptions means mobile data is allowed, which matches
			// getSelectedNetworkOption. Picking 0 stores true, updates BaseScreen and then raises
			// the data warning; picking 1 stores false and shows no warning.
			dialogNetworkSettings.setSingleChoiceItems(SettingsItem.enableDisableOptions, getSelectedNetworkOption(), new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
					boolean useData = (index == 0 ? true : false);
	            	PreferenceHelper.Settings.putDataEnabled(useData);
	            	BaseScreen.set3GNetworkUse(useData);
	                setDescription(0, SettingsItem.enableDisableOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
	            	if (useData) {
	            		showDialog(DIALOG_NETWORK_SETTINGS_WARN);	
	            	}
				}
			});
			dialogNetworkSettings.show();
			break;
		case DIALOG_LECTURE_SEARCH_NUMBER_PICKER:
			// The seconds value is written both to preferences and to BaseScreen; the row text is
			// read back from preferences, so it shows what was stored, e.g. 10 gives "10" followed
			// by the seconds label.
			NumberPickerDialog dialogNumberPicker = new NumberPickerDialog(getActivity(), 0, 120, 5);
			dialogNumberPicker.setTitle("탐색 이동 시간(초)");
			dialogNumberPicker.setOkButtonListener(new NumberPickerDialog.NumberPickerDialogListener() {
				@Override
				public void OnClickListener(NumberPickerDialog dialog) {
					int num = dialog.getValue();
					PreferenceHelper.Settings.putSkipDuration(num);
					BaseScreen.setVideoSearchTime(num);
	                setDescription(5,
	                	String.format(Locale.KOREAN, "%d (초)", PreferenceHelper.Settings.getSkipDuration()));
	                mAdapter.notifyDataSetChanged();
					Logger.d("NumberPicker", "Number selected: " + num);
				}
			});
			dialogNumberPicker.setValue(PreferenceHelper.Settings.getSkipDuration());
			dialogNumberPicker.show();
			break;
		case DIALOG_NETWORK_CACHE_TIME:	  
			// The picker works in the stored caching-time units, while the row shows
			// getNetworkCachingTimeInSec formatted with one decimal place.
			NumberPickerDialog npdNetCacheTime = new NumberPickerDialog(getActivity(), 1000, 10000, 500);
			npdNetCacheTime.setTitle(getTitle(14));
			npdNetCacheTime.setOkButtonListener(new NumberPickerDialog.NumberPickerDialogListener() {
				@Override
				public void OnClickListener(NumberPickerDialog dialog) {
					int time = dialog.getValue();
					PreferenceHelper.Settings.putNetworkCachingTime(time);
	                setDescription(14, 
	                	String.format(Locale.KOREAN, "%.1f (초)", PreferenceHelper.Settings.getNetworkCachingTimeInSec()));
	                mAdapter.notifyDataSetChanged();
					Logger.d("NumberPicker", "Caching Time selected: " + time);
				}
			});
			npdNetCacheTime.setValue(PreferenceHelper.Settings.getNetworkCachingTime());
			npdNetCacheTime.show();
			break;	
		case DIALOG_BACKGROUND_PLAYBACK:
			MyListDialog dialogBackground = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogBackground.setTitle(getTitle(6));
			// Here the stored index is passed directly as the initial check, while other dialogs
			// pass 0 and then call setItemChecked with the stored index.
			dialogBackground.setSingleChoiceItems(SettingsItem.enableDisableOptions, PreferenceHelper.Settings.getBackgroundPlayback(), new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putBackgroundPlayback(index);
	                setDescription(6, SettingsItem.enableDisableOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogBackground.show();
			break;
		case DIALOG_VIDEO_OUT:
			MyListDialog dialogVideoOut = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogVideoOut.setTitle(getTitle(8));
			dialogVideoOut.setSingleChoiceItems(SettingsItem.videoOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putVideoOutIndex(index);
	                setDescription(8, SettingsItem.videoOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogVideoOut.setItemChecked(PreferenceHelper.Settings.getVideoOutIndex(), true);
			dialogVideoOut.show();
			break;
		case DIALOG_VIDEO_CHROMA:
			MyListDialog dialogVideoChroma = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogVideoChroma.setTitle(getTitle(9));
			dialogVideoChroma.setSingleChoiceItems(SettingsItem.chromaOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
					// Preferences keep the chroma value string rather than the index;
					// getChromaIndex maps it back to a row when the dialog opens.
					String data = SettingsItem.chromaValues[index];
	            	PreferenceHelper.Settings.putVideoChroma(data);
	                setDescription(9, SettingsItem.chromaOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogVideoChroma.setItemChecked(getChromaIndex(), true);
			dialogVideoChroma.show();
			break;
		case DIALOG_VIDEO_FRAME_SKIP:
			MyListDialog dialogFrameSkip = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogFrameSkip.setTitle(getTitle(10));
			dialogFrameSkip.setSingleChoiceItems(SettingsItem.enableDisableOptions, PreferenceHelper.Settings.getFrameSkip(), new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putFrameSkip(index);
	                setDescription(10, SettingsItem.enableDisableOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogFrameSkip.show();
			break;
		case DIALOG_AUDIO_OUT:
			MyListDialog dialogAudioOut = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogAudioOut.setTitle(getTitle(11));
			dialogAudioOut.setSingleChoiceItems(SettingsItem.audioOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putAudioOut(index);
	                setDescription(11, SettingsItem.audioOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogAudioOut.setItemChecked(PreferenceHelper.Settings.getAudioOut(), true);
			dialogAudioOut.show();
			break;
		case DIALOG_AUDIO_PITCH:
			MyListDialog dialogAudioPitch = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogAudioPitch.setTitle(getTitle(12));
			dialogAudioPitch.setSingleChoiceItems(SettingsItem.audioPitchOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putAudioPitch(index);
	                setDescription(12, SettingsItem.audioPitchOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogAudioPitch.setItemChecked(PreferenceHelper.Settings.getAudioPitch(), true);
			dialogAudioPitch.show();
			break;
		case DIALOG_PLAYER_SYNC_NOTE:
			SettingsSyncNoteDialog syncNoteDialog = new SettingsSyncNoteDialog(getActivity());
			syncNoteDialog.setTitle("싱크노트 설정");
			// The sync note dialog saves its own settings, so the row text is rebuilt on dismiss
			// from whatever pen colour and size are stored by then.
			syncNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
	                setDescription(15, getSyncNoteSettingDescription());
	                mAdapter.notifyDataSetChanged();
				}
			});
			syncNoteDialog.show();
			break;
		case DIALOG_SERVER_SETTINGS:
			MyListDialog dialogServerSettings = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogServerSettings.setTitle("Select Acme Server");
			dialogServerSettings.setSingleChoiceItems(SettingsItem.networkServersUrls, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
					String data = SettingsItem.networkServersUrls[index];
	            	// The chosen URL string is stored, pushed to BaseScreen and shown as the row
	            	// text; getSelectedServerUrl finds its index again the next time this opens.
	            	PreferenceHelper.Settings.putServerURL(data);
	            	BaseScreen.setServerURL(data);
	                setDescription(25, data);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogServerSettings.setItemChecked(getSelectedServerUrl(), true);
			dialogServerSettings.show();
			break;
		case DIALOG_PLAYER_HW_ACCELERATION:
			MyListDialog dialogHWAcceleration = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogHWAcceleration.setTitle(getTitle(13));
			// The initial checked index of 3 is replaced right away by setItemChecked with the
			// stored value.
			dialogHWAcceleration.setSingleChoiceItems(SettingsItem.hwAccelerationOptions, 3, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putHWAcceleration(index);
	                setDescription(13, SettingsItem.hwAccelerationOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogHWAcceleration.setItemChecked(PreferenceHelper.Settings.getHWAcceleration(), true);
			dialogHWAcceleration.show();
			break;
		case DIALOG_WIFI_PING:
			MyListDialog dialogWifiPing = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogWifiPing.setTitle(getTitle(16));
			dialogWifiPing.setSingleChoiceItems(SettingsItem.enableDisableOptions, PreferenceHelper.Settings.getWifiPing(), new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putWifiPing(index);
	                setDescription(16, SettingsItem.enableDisableOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogWifiPing.show();
			break;
		case DIALOG_OSD_LOGGING:
			MyListDialog dialogOsdLogging = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogOsdLogging.setTitle(getTitle(17));
			dialogOsdLogging.setSingleChoiceItems(SettingsItem.loggingOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
	            	PreferenceHelper.Settings.putLoggingMode(index);
	                setDescription(17, SettingsItem.loggingOptions[index]);
	                mAdapter.notifyDataSetChanged();
	            	dialogInterface.dismiss();
				}
			});
			dialogOsdLogging.setItemChecked(PreferenceHelper.Settings.getLoggingMode(), true);
			dialogOsdLogging.show();
			break;
		case DIALOG_FILE_LOCATION:
			MyListDialog dialogFileLocation = new MyListDialog(getActivity(), ViewDimension.getInstance());
			dialogFileLocation.setTitle(getTitle(24));
			// Picking a location changes nothing by itself: the dialog closes and the confirm step
			// starts. The new index is stored only after AsyncAllContentDeleter finishes.
			dialogFileLocation.setSingleChoiceItems(SettingsItem.filesLocationOptions, 0, new MyListDialog.MyListDialogListener() {
				@Override
				public void onItemClicked(MyListDialog dialogInterface, int index) {
					dialogInterface.dismiss();
	            	// Confirm clearing the existing files before switching the location
	            	Bundle bundle = new Bundle();
	            	bundle.putInt("FilesLocationOption", index);
					showDialog(DIALOG_FILE_LOCATION_EXEC, bundle);
				}
			});
			dialogFileLocation.setItemChecked(getFilesLocationIndex(), true);
			
			dialogFileLocation.show();
			break;
		}
	}
	
	/**
	 * Rebuilds every row text from stored preferences. Ids that are not rows in the current mode
	 * are skipped by setDescription, so one list covers all modes. Stored indexes must stay within
	 * the bounds of their option arrays, since they are used as indexes without a check.
	 */
	public void refreshAdapter() {
        setDescription(24, SettingsItem.filesLocationOptions[getFilesLocationIndex()]);
        setDescription(0, SettingsItem.enableDisableOptions[getSelectedNetworkOption()]);
		setDescription(5,
				String.format(Locale.KOREAN, "%d (초)", PreferenceHelper.Settings.getSkipDuration()));
        setDescription(6, SettingsItem.enableDisableOptions[PreferenceHelper.Settings.getBackgroundPlayback()]);
        setDescription(8, SettingsItem.videoOptions[PreferenceHelper.Settings.getVideoOutIndex()]);
        setDescription(11, SettingsItem.audioOptions[PreferenceHelper.Settings.getAudioOut()]);
        setDescription(12, SettingsItem.audioPitchOptions[PreferenceHelper.Settings.getAudioPitch()]);
        setDescription(15, getSyncNoteSettingDescription());
        setDescription(13, SettingsItem.hwAccelerationOptions[PreferenceHelper.Settings.getHWAcceleration()]);
        setDescription(9, SettingsItem.chromaOptions[getChromaIndex()]);
        setDescription(10, SettingsItem.enableDisableOptions[PreferenceHelper.Settings.getFrameSkip()]);
        setDescription(14,
			String.format(Locale.KOREAN, "%.1f (초)", PreferenceHelper.Settings.getNetworkCachingTimeInSec()));
        setDescription(16, SettingsItem.enableDisableOptions[PreferenceHelper.Settings.getWifiPing()]);
        setDescription(17, SettingsItem.loggingOptions[PreferenceHelper.Settings.getLoggingMode()]);
        setDescription(18, "최신 버전을 확인하고 설치할 수 있습니다.");
        setDescription(19, "최근 업데이트 이전의 파일을 다운로드 할 수 있습니다");
        // App Settings
        setDescription(25, PreferenceHelper.Settings.getServerURL());
        // The build stamp row is filled only in debuggable builds, matching the flag given to the
        // adapter.
        if (AppInitialize.isDebuggable()) {
        	setDescription(26, getBuildStamp());	
        }
        mAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Compares the stored pen colour with six colour resources; any other colour keeps the first
	 * label. The stored pen size is shown one higher, so a stored 2 gives the chosen label with
	 * "3pt".
	 */
	public String getSyncNoteSettingDescription() {
        int penColor = PreferenceHelper.Settings.getSyncnotePenColor();
        int penWidth = PreferenceHelper.Settings.getSyncnotePenSize();
        String colorInKorean = "화이트";
        if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_black)) {
        	colorInKorean = "블랙";
        } else if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_gray)) {
        	colorInKorean = "그레이";
        } else if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_red)) {
        	colorInKorean = "레드";
        } else if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_blue)) {
        	colorInKorean = "블루";
        } else if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_green)) {
        	colorInKorean = "그린";
        } else if (penColor == ContextCompat.getColor(getActivity(), R.color.player_syncnote_yellow)) {
        	colorInKorean = "옐로우";
        }
        return String.format(Locale.ENGLISH, "%s, %dpt", colorInKorean, penWidth + 1);
    }
    
	/**
	 * Fetches a version document, reads its "code" element as an integer and compares it with the
	 * installed versionCode. The activity is held weakly, so a finished screen only loses the
	 * result dialogs.
	 */
	private class AsyncUpdateCheck extends HttpRequestAsyncSimple {
		private MyProgressWheelDialog pDialog = null;
		private final WeakReference<FragmentActivity> refActivity;
		AsyncUpdateCheck(FragmentActivity activity) {
			super();
			refActivity = new WeakReference<FragmentActivity>(activity);
		}
		/**
		 * Posts to the version URL from UrlHelper; call this once per instance, since a new task
		 * is made for each check.
		 */
		final void doCheck() {
	        String postUrl = UrlHelper.getVersionUrl();
	        this.execute(postUrl);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			updateCheckTask = null;
		}
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if (!this.isCancelled()) {
	            showDialogWheel();
	        }
	    }
		private void showDialogWheel() {
	    	final FragmentActivity activity = refActivity.get();
			if (activity != null) {
				// The wheel's cancel button cancels through the outer field, which points at this
				// task while it runs; onCancelled then clears that field.
				pDialog = DialogHelper.initProgressWheelDialog(activity,
						R.string.msg_please_wait, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (updateCheckTask != null) {
									updateCheckTask.cancel(true);
								}
							}
						});
			}
    	}
        private void safeDismissProgressDialog() {
        	if (pDialog != null && pDialog.isShowing()) {
        		pDialog.dismiss();
        	}
        }
	    @Override
	    protected void onPostExecute(StringBuilder result) {
	        safeDismissProgressDialog();
	        Logger.v("Response Update check XML Data : ", result);
	        final FragmentActivity activity = refActivity.get();
	        if (activity != null) {
		        // A result counts as a reply to parse only when "Error" is not found. Either way,
		        // updateCheckTask is cleared in both branches so another update check can
		        // start.
		        if (result != null && result.indexOf("Error", 0) < 0) {
		        	// Line breaks are removed and the text trimmed before one XML element is
		        	// pulled out. For example, a code of 42 against an installed 41 asks whether
		        	// to update, while 41 or less reports that no update exists.
		        	String xmlTxt = result.toString().replaceAll("\r\n", "").trim();
		            String onlineVersionNumber = XmlHelper.OneItemXMLParser(xmlTxt, "code");
		            PackageManager manager = activity.getPackageManager();
		            
		            // A code that is not a number or a package lookup failure lands in the catch
		            // and gets the same "no update" alert.
		            try {
			            int onlineVersionCode = Integer.parseInt(onlineVersionNumber);
			            int installedVersionCode = 0;
			            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			            installedVersionCode = info.versionCode;
			            if (onlineVersionCode > installedVersionCode) {
			            	MyAlertDialog dialog = DialogHelper.initYesNoDialog(activity, 
			            		activity.getString(R.string.dialog_msg_update_available), 
		            			new View.OnClickListener() {
			            			@Override
			            			public void onClick(View v) {
			        	            	final String appPackageName = activity.getPackageName();
			        	    			// The market: scheme is tried first; if no app handles it,
			        	    			// the same details page opens over http instead.
			        	    			try {
			        	                	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			        	    			} catch (ActivityNotFoundException anfe) {
			        	                	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			        	    			}
			            			}
							});
			            	DialogHelper.safeShow(activity, dialog);
			            } else {
				            DialogHelper.showAlertDialog(activity, activity.getString(R.string.dialog_msg_update_not_available));
			            }
		            } catch (Exception e) {
		            	Logger.printStackTrace(e);
			            DialogHelper.showAlertDialog(activity, activity.getString(R.string.dialog_msg_update_not_available));
		            }
		    		updateCheckTask = null;
		        } else {
		           	// A null result or a reply holding "Error" is treated as a network failure and
		           	// shown with the code "C100".
		           	DialogHelper.showAlertDialog(activity, String.format(Const.NETWORK.MESSAGE_NETWORK_DISCONNECT_FORMAT, "C100"));
		           	updateCheckTask = null;
		        }
	        }
	    }
	}
	
	/**
	 * Asks the server for the address of an earlier build and opens it in a browser; the response
	 * body is taken as that address.
	 */
	private class AsyncPreviousVersionDownloader extends HttpRequestAsyncSimple {
		private MyProgressWheelDialog pDialog = null;
		private final WeakReference<FragmentActivity> refActivity;
		AsyncPreviousVersionDownloader(FragmentActivity activity) {
			super();
			refActivity = new WeakReference<FragmentActivity>(activity);
		}
		/**
		 * Runs only while the activity is alive; the URL comes from UrlHelper.
		 */
		public final void download() {
	    	final FragmentActivity activity = refActivity.get();
			if (activity != null) {
				String postUrl = UrlHelper.getPreviousVersionUrl();
				this.execute(postUrl);
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			apkDownloader = null;
		}
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if (!this.isCancelled()) {
	            showDialogWheel();
	        }
	    }
		private void showDialogWheel() {
	    	final FragmentActivity activity = refActivity.get();
			if (activity != null) {
				pDialog = DialogHelper.initProgressWheelDialog(activity,
						R.string.msg_please_wait, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (apkDownloader != null) {
									apkDownloader.cancel(true);
								}
							}
						});
			}
    	}
        private void safeDismissProgressDialog() {
        	if (pDialog != null && pDialog.isShowing()) {
        		pDialog.dismiss();
        	}
        }
	    @Override
	    protected void onPostExecute(StringBuilder result) {
	        safeDismissProgressDialog();
	        // The guard is cleared before anything else, so even when the activity is gone a new
	        // download can be started later.
	        apkDownloader = null;
	        Logger.v("Response Update check XML Data : ", result);
	        final FragmentActivity activity = refActivity.get();
	        // A null result shows nothing. A blank body shows the "no previous version" alert, and
	        // otherwise the trimmed text is parsed as a Uri and opened.
	        if (activity != null && result != null) {
	        	if (!StringHelper.isNullOrWhitespace(result.toString())) {
		        	String url = result.toString().trim();
			        IntentHelper.launchWeb(activity, Uri.parse(url), true);
	        	} else {
		            DialogHelper.showAlertDialog(activity, R.string.dialog_msg_no_previous_version_available);
	        	}
	        }
	    }
	}
    
	/**
	 * Runs the base deleter with false as its last argument and shows a "cache cleared" alert once
	 * it finishes, if its context is still reachable.
	 */
	private class AsyncPartialContentDeleter extends PartialContentDeleter {

		AsyncPartialContentDeleter(Context context, ProgressWheelUpdater updater) {
			super(context, updater, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			partialContentDeleter = null;
			// refContext is the base class's context reference; a null here means the screen is
			// gone, so no alert is shown.
			Context ctxt = refContext.get();
			if (ctxt != null) {
				// Show ok alert dialog
				DialogHelper.showAlertDialog(getActivity(), R.string.dialog_msg_cache_cleared);
			}
		}
	}

	/**
	 * Runs the base deleter with true and records which file location was chosen; the new location
	 * is committed only after deletion ends.
	 */
	private class AsyncAllContentDeleter extends PartialContentDeleter {
		final int fileLocationOption;

		AsyncAllContentDeleter(Context context, ProgressWheelUpdater updater, int fileLocationOption) {
			super(context, updater, true);
			this.fileLocationOption = fileLocationOption;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			allContentDeleter = null;
			Context ctxt = refContext.get();
			if (ctxt != null) {
				// The new location is stored, pushed to BaseScreen and shown on row 24 only now
				// that the old content is gone.
				PreferenceHelper.Settings.putFilesLocationIndex(fileLocationOption);
				BaseScreen.setFilesLocationIndex(fileLocationOption);
				setDescription(24, SettingsItem.filesLocationOptions[fileLocationOption]);
				mAdapter.notifyDataSetChanged();

				// Show ok alert dialog
				String message = ctxt.getString(R.string.dialog_msg_offline_content_cleared);
				// Index 0 is the default location; any higher index is checked with
				// PathHelper.sdCardHasIssues, and if that is true a warning with the package name
				// is added and shown with the larger size argument, 15.
				if (fileLocationOption > 0 && PathHelper.sdCardHasIssues()) {
					String warnMessage = getString(R.string.msg_sd_card_may_have_issues, AppInitialize.PACKAGE_NAME);
					message += "\n\n" + warnMessage;

					// Bigger font used
					DialogHelper.showAlertDialog(getActivity(), message, 15);
				} else {
					DialogHelper.showAlertDialog(getActivity(), message);
				}
			}
		}
	}
	
	/**
	 * Ignores the request while a full deletion is already running.
	 */
	private void executeAllContentDeleter(int fileLocationOption) {
		if (allContentDeleter == null) {
			allContentDeleter = new AsyncAllContentDeleter(getActivity(), mProgressWheelUpdater, fileLocationOption);
			allContentDeleter.execute();
		}
	}

	/**
	 * Ignores the request while a partial deletion is already running.
	 */
	private void executePartialContentDeleter() {
		if (partialContentDeleter == null) {
			partialContentDeleter = new AsyncPartialContentDeleter(getActivity(), mProgressWheelUpdater);
			partialContentDeleter.execute();
		}
	}
	
	/**
	 * Shares fixed promotional text as plain text through the system chooser, so the user picks
	 * the target app.
	 */
	private void informationFriend() {
		String messageDefault = "애크미의 Mobile learning무료 어플 출시!\n " +
			"공무원, 공인중개사, 경찰승진/채용, 임용고시 등 애크미에서 수강하는 강의를 Mobile learning 어플에서도 학습할 수 있으며, " +
			"플레이어의 최대 강점인 교안보기, 1.0~2.0배 배속지원, 구간반복, 동영상시점에 맞게 교안을 나타내주는 싱크적용, " +
			"플레이어의 왼쪽/오른쪽 터치 시 강의시점을 이동, 강의 학습의 진도율표시, 강의 콘텐츠를 스마트폰 1대, 태블릿PC 1대에서도 사용할 수 있는 n-screen 기능 등을 제공합니다.\n" +
			"이외의 다양한 기능은 Mobile learning무료 어플에서 직접 확인하시어 합격의 영광을 누리세요.";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, messageDefault);
		getActivity().startActivity(Intent.createChooser(intent, "친구에게 알리기"));
	}
	
	/**
	 * Any app that handles ACTION_VIEW for the Uri can open it; no exception is caught here.
	 */
	private void openExternalBrowser(String uriString) {
    	// Just call the browser app
        final Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    	getActivity().startActivity(launcher);
	}

	/**
	 * ACTION_DIAL only fills in the dialer and places no call. Any exception, such as a device
	 * with no dialer, is turned into a toast.
	 */
	private void callCustomerCenter() {
		String customerCenterNumber = SettingsItem.customerCareOption;
				
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(String.format("tel:%s", customerCenterNumber)));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			ToastHelper.showToast(getActivity(), "이 기기에서는 전화 연결을 할 수 없습니다.");
		}
	}
	
	/**
	 * Uses the time stamp of the classes.dex entry inside the installed APK, formatted with the
	 * default date format. On any failure it falls back to the version name, and if that lookup
	 * fails too, to fixed error text.
	 */
	private String getBuildStamp() {
		String buildStamp = null;
		try {
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			buildStamp = SimpleDateFormat.getInstance().format(new Date(time));
		} catch (Exception e) {
			try {
				PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				buildStamp = "Version: " + pi.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				buildStamp = "Error occurred";
			}
		}
		return buildStamp;
	}
	
	/**
	 * Returns an empty string when the current mode has no row with this id, so dialog titles
	 * never get null.
	 */
	String getTitle(int id) {
		SettingsItem<?> settingsItem = mAdapter.getItemById(id);
		return settingsItem != null ? settingsItem.title : "";
	}
	
	/**
	 * Changes the item in place and does nothing if the id is not a row in this mode; callers must
	 * call notifyDataSetChanged themselves.
	 */
	void setDescription(int id, String description) {
		SettingsItem<?> settingsItem = mAdapter.getItemById(id);
		if (settingsItem != null) {
			settingsItem.description = description;
		}
	}
    
	/**
	 * Linear search of chromaValues for the stored string; when nothing matches it returns 0. The
	 * stored value must not be null, since equals is called on it.
	 */
	int getChromaIndex() {
		int defaultIndex = 0;
		String chromaString = PreferenceHelper.Settings.getVideoChroma();
		int length = SettingsItem.chromaValues.length;
		for (int i = 0; i < length; i++) {
			String currentString = SettingsItem.chromaValues[i];
			if (chromaString.equals(currentString)) {
				defaultIndex = i;
				break;
			}
		}
		return defaultIndex;
	}
	
	/**
	 * Same search over networkServersUrls; a stored URL that is not in the list selects index 0.
	 */
	int getSelectedServerUrl() {
		int index = 0;
		String serverUrl = PreferenceHelper.Settings.getServerURL();
		int length = SettingsItem.networkServersUrls.length;
		for (int i = 0; i < length; i++) {
			String currentString = SettingsItem.networkServersUrls[i];
			if (serverUrl.equals(currentString)) {
				index = i;
				break;
			}
		}
		return index;	
	}
	
	/**
	 * Data enabled maps to 0 and disabled to 1, matching the order that the network dialog and
	 * refreshAdapter use with enableDisableOptions.
	 */
	int getSelectedNetworkOption() {
        return (PreferenceHelper.Settings.getDataEnabled() ? 0 : 1);
    }
	
	int getFilesLocationIndex() {
		return PreferenceHelper.Settings.getFilesLocationIndex();
	}

    /**
     * Because arguments are always set here, onStart always takes the mode from them.
     */
    public static SettingsFragment newInstance(int mode) {
    	SettingsFragment fragment = new SettingsFragment();
        // Supply the mode as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }
}
