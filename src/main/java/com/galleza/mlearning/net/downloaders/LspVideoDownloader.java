/*
 * Runs one section's video download as a background task and reports its progress to a
 * SectionListFragment as message codes and to a MyProgressDialog as text and bar values.
 * Subclasses implement doInBackground, set mSuccess and send error codes there. This base class
 * sends the start, write, end and cancel codes from the task callbacks, and clears AppInitialize's
 * current download task when the task finishes or is cancelled. setProgressInterface must be
 * called before the task starts, because onPreExecute already reads the fragment reference.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.res.Resources;

import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.xml.parsers.MovieKeyReqXmlParser;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SectionListFragment;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.DownloaderTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.player.m3u8.LspInfo;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;

/**
 * Base for tasks that download one section's video into the directory built from crsCode and
 * secNo. The fragment and dialog are held weakly, so a running task does not keep them alive.
 */
public abstract class LspVideoDownloader extends DownloaderTask<String, LspInfo> {

    /**
     * Codes passed as the what argument of SectionListFragment.sendMessage; the first two are
     * package-visible so subclasses can report a deleted database entry and download errors.
     */
    static final int CONTENT_DATABASE_DELETE = 61448;
    static final int CONTENT_DOWNLOAD_ERROR = 61446;
    private static final int CONTENT_DOWNLOAD_START = 61441;
    private static final int CONTENT_DOWNLOAD_END = 61445;
    private static final int CONTENT_DOWNLOAD_WRITE = 61449;
    private static final int CONTENT_DOWNLOAD_CANCELED = 61447;

    private WeakReference<SectionListFragment> refFragment;
    private WeakReference<MyProgressDialog> refDialog;

    /**
     * Cleared in onPostExecute or onCancelled.
     */
    private boolean mRunning = true;
    /**
     * Set only in onCancelled; onPostExecute checks it after mSuccess to choose the cancel
     * message.
     */
    private boolean mCancelled = false;
    boolean mSuccess = false;
    /**
     * Time of the last dialog refresh; it starts at 0 so the first progress update passes the
     * throttle.
     */
    private long lastUpdateTime = 0;

    protected String mUrl;
    final String crsCode;
    final int secNo;
    final File videoRoot;
    final String saveFilePath;
    /**
     * Row position sent as arg1 with the database-delete, end and cancel messages.
     */
    final int downloadPosition;
    /**
     * When true, subclasses wipe an existing non-empty videoRoot before downloading.
     */
    final boolean mOverwrite;
    private String progressMessage;


    LspVideoDownloader(boolean overwrite, String crsCode, int secNo, String url, int position) {
        this.mOverwrite = overwrite;
        this.crsCode = crsCode;
        this.secNo = secNo;
        this.mUrl = url;
        this.downloadPosition = position;
        this.saveFilePath = PathHelper.getLecturesVideoDirectory(crsCode, secNo);
        this.videoRoot = new File(saveFilePath);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Both references are dereferenced without a null check in sendMessage and setProgress, so
     * this must run before the task starts; once the referents are collected, reporting quietly
     * does nothing.
     */
    public void setProgressInterface(SectionListFragment fragment, MyProgressDialog dialog) {
        refFragment = new WeakReference<>(fragment);
        refDialog = new WeakReference<>(dialog);
    }

    protected void onPreExecute() {
        sendMessage(CONTENT_DOWNLOAD_START);
        super.onPreExecute();
        setProgress(R.string.msg_please_wait, 0, 0, false);
    }

    /**
     * Dismisses the dialog, then reports end with the LspInfo result when mSuccess is set, or
     * cancel when mCancelled is set; a failed download sends neither, since subclasses already
     * sent an error code from doInBackground.
     */
    @Override
    protected void onPostExecute(LspInfo result) {
        super.onPostExecute(result);
        mRunning = false;
        Resources resources = AppInitialize.getInstance().getResources();
        setProgress(resources.getString(R.string.msg_please_wait), 0, 0, true);
        if (mSuccess) {
            sendMessage(CONTENT_DOWNLOAD_END, downloadPosition, 0, result);
        } else if (mCancelled) {
            sendMessage(CONTENT_DOWNLOAD_CANCELED, downloadPosition);
        }
        AppInitialize.setDownloadTask(null);
    }

    /**
     * Marks the task stopped and cancelled, shows a cancelling message while dismissing the
     * dialog, and reports cancel with downloadPosition.
     */
    @Override
    protected void onCancelled() {
        AppInitialize.setDownloadTask(null);
        mCancelled = true;
        mRunning = false;
        setProgress("Cancelling...", 0, 0, true);
        sendMessage(CONTENT_DOWNLOAD_CANCELED, downloadPosition);
        super.onCancelled();
    }

    /**
     * progress[2] picks the phase: 1 shows the wait message, 2 the storage text that subclasses
     * publish before deleting an old copy, and any other value shows progressMessage with a bar.
     * Updates are throttled to one per Const.TIME.ONE_SECOND; skipped ones are dropped, not
     * queued.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        long nowTime = System.currentTimeMillis();
        if (lastUpdateTime + Const.TIME.ONE_SECOND <= nowTime) {
            sendMessage(CONTENT_DOWNLOAD_WRITE);
            int max = 0;
            int position = 0;
            switch (progress[2]) {
                case 1:
                    setProgress(R.string.msg_please_wait, 0, 0, false);
                    break;
                case 2:
                    setProgress("저장 공간을 초기화 중에 있습니다.", 0, 0, false);
                    break;
                default:
                    // A bar is drawn only while progress[0] < progress[1], so 3 of 10 shows 3/10,
                    // but 10 of 10 or 0 of 0 shows an empty bar.
                    if (progress[0] < progress[1]) {
                        max = progress[1];
                        position = progress[0];
                    }
                    setProgress(progressMessage, max, position, false);
                    break;
            }
            lastUpdateTime = nowTime;
        }
    }

    /**
     * Builds the key request URL, reads the response and parses it with MovieKeyReqXmlParser; an
     * empty parsed string becomes InvalidKeyException, so callers never receive a blank key.
     */
    public static String downloadKey(String baseUrl, LectureListItem lecture, SectionListItem section, String authStr) throws IOException, InvalidKeyException {
        String url = UrlHelper.downloadKey(baseUrl, lecture, section, authStr);
        Reader reader = InStream.readerFromUrl(url);
        String result = MovieKeyReqXmlParser.parse(reader);
        if (result.length() <= 0) {
            throw new InvalidKeyException("KEY_ERROR");
        }

        return result;
    }

    public void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    void sendMessage(int what) {
        SectionListFragment sectionListFragment = refFragment.get();
        if (sectionListFragment != null)
            sectionListFragment.sendMessage(what);
    }

    void sendMessage(int what, int arg1) {
        SectionListFragment sectionListFragment = refFragment.get();
        if (sectionListFragment != null)
            sectionListFragment.sendMessage(what, arg1);
    }

    void sendMessage(int what, int arg1, int arg2) {
        SectionListFragment sectionListFragment = refFragment.get();
        if (sectionListFragment != null)
            sectionListFragment.sendMessage(what, arg1, arg2);
    }

    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        SectionListFragment sectionListFragment = refFragment.get();
        if (sectionListFragment != null)
            sectionListFragment.sendMessage(what, arg1, arg2, obj);
    }

    /**
     * The string is resolved through the fragment, so once the fragment is collected the dialog is
     * not updated even if it is still alive.
     */
    private void setProgress(int stringId, int max, int progress, boolean isComplete) {
        SectionListFragment sectionListFragment = refFragment.get();
        if (sectionListFragment != null) {
            String message = sectionListFragment.getString(stringId);
            setProgress(message, max, progress, isComplete);
        }
    }

    /**
     * Touches the dialog only while it is showing; with dismiss true it first writes the final
     * message and values, then closes it.
     */
    private void setProgress(String message, int max, int progress, boolean dismiss) {
        MyProgressDialog dialog = refDialog.get();
        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.setMessage(message);
                dialog.setMax(max);
                dialog.setProgress(progress);
                if (dismiss)
                    dialog.dismiss();
            }
    }
}
