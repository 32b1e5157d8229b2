/*
 * Turns a deep-link URI into video playback, logging in automatically first if the session has
 * expired. onCreate ends the task when the intent has no data, or when the activity is recreated
 * after a download had already started. Each onResume checks the login; for an "mlVideo.asp" path
 * it builds an AsyncVideoRunner from the query parameters, and only one runner is started per
 * activity. The runner downloads the section list, plays the requested section's video or shows a
 * toast, and then closes the activity.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.NumberUtils;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressUpdater;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SectionListDownloader;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * GalleZa 학습URL 스키마에 의한 액티비티 실행
 *  세션이 만료된 상태에서의 자동로그인 기능
 *
 */
public class UrlSchemeActivity extends FragmentActivity
{
    /**
     * Set only once onResume starts a download; being non-null blocks a second start and is saved
     * as the "alreadyRun" flag.
     */
    private AsyncVideoRunner videoRunner;
    private ProgressWheelUpdater mProgressWheelUpdater;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, and "alreadyRun" is whatever
        // onSaveInstanceState stored earlier.
        if (null != savedInstanceState)
        {
            boolean alreadyRun = savedInstanceState.getBoolean("alreadyRun");
            if (alreadyRun)
            {
                // GalleZa App이 죽었다가 재시작하는 경우
                ClearTaskActivity.finishAndRemoveTask(this);
            }
        }
        Uri uri = getIntent().getData();
        if (null == uri)
        {
            // Data를 가진채 호출되어야 한다.
            ClearTaskActivity.finishAndRemoveTask(this);
            return;
        }
    }

    /**
     * Reads oCode, cCode, aSeq, cLim, sNo, lType and uId from the query; the numeric ones go
     * through NumberUtils.parseIntOrZero, and if sNo yields 0, safeExecute rejects it.
     */
    private AsyncVideoRunner getVideoRunner(Uri uri)
    {
        LectureListItem item = new LectureListItem();
        item.OpenCrsCode = uri.getQueryParameter("oCode");
        item.CrsCode = uri.getQueryParameter("cCode");
        String temp = uri.getQueryParameter("aSeq");
        item.ApplySeq = NumberUtils.parseIntOrZero(temp);
        temp = uri.getQueryParameter("cLim");
        item.CrsLimitTime = NumberUtils.parseIntOrZero(temp);

        temp = uri.getQueryParameter("sNo");
        int SecNo = NumberUtils.parseIntOrZero(temp);

        temp = uri.getQueryParameter("lType");
        int LectureType = NumberUtils.parseIntOrZero(temp);

        String uId = uri.getQueryParameter("uId");

        // The section-list URL depends on the lecture type, open course code, apply sequence and
        // course code.
        String url = UrlHelper.getSectionListUrl(LectureType, item.OpenCrsCode, item.ApplySeq, item.CrsCode);
        Handler handler = new Handler();
        // The progress dialog is created here and handed to the runner, which dismisses it through
        // refUpdater in onPostExecute.
        mProgressWheelUpdater = new ProgressWheelUpdater(handler);
        mProgressWheelUpdater.initDialog(this);
        return new AsyncVideoRunner(this, mProgressWheelUpdater, url, item, SecNo, LectureType, uId);
    }


    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // GalleZa App이 죽었다가 재시작하는 경우
        outState.putBoolean("alreadyRun", (null != videoRunner));
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // When not logged in, the login screen is shown and nothing else happens; the next
        // onResume after returning retries this check.
        if (doAutoLogin(this))
        {
            // Login ok.
            Uri uri = getIntent().getData();
            // Only a last path segment of exactly "mlVideo.asp" is handled, and any other path
            // ends the task.
            if ("mlVideo.asp".equals(uri.getLastPathSegment()))
            {
                // mlVideo
                if (null == videoRunner)
                {
                    videoRunner = getVideoRunner(uri);
                    videoRunner.safeExecute();
                }
                else
                {
                    // 이중 호출되었다 그만둔다.(이전 task는 죽인다.)
                    ClearTaskActivity.finishAndRemoveTask(this);
                }
            }
            else
            {
                // Unknown Action이었다 그만둔다.
                ClearTaskActivity.finishAndRemoveTask(this);
            }
        }
    }

    /**
     * Returns false after opening LoginActivity when BaseScreen reports no valid login, and true
     * otherwise.
     */
    private boolean doAutoLogin (Context context)
    {
        boolean result = true;
        if (!BaseScreen.getLoginCheck())
        {
            LoginActivity.show(context, true);
            result = false;
        }
        return result;
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        // Cancels only when the activity is really finishing, so a pause caused by the login
        // screen or the player leaves the download running.
        if (isFinishing())
            if (null != videoRunner)
                videoRunner.safeCancel();
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        // Drops the runner and dialog updater references together with the activity.
        videoRunner = null;
        mProgressWheelUpdater = null;
    }


    public static void show (Context context, Uri uri)
    {
        Intent pIntent = new Intent(context, UrlSchemeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task has the activities above
        // it cleared instead of another instance being stacked.
        pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pIntent.setData(uri);
        context.startActivity(pIntent);
    }

    private static class AsyncVideoRunner extends SectionListDownloader
    {
        /**
         * A weak reference keeps a pending download from holding a destroyed activity in memory.
         */
        private final WeakReference<UrlSchemeActivity> refActivity;
        private final LectureListItem lectureListItem;
        /**
         * One-based index of the section to play inside the downloaded list.
         */
        private final int SecNo;

        public AsyncVideoRunner (UrlSchemeActivity activity, ProgressWheelUpdater progressUpdater, String url,
                LectureListItem item, int SecNo,
                int lectureType, String uid)
        {
            super(progressUpdater, url, item.CrsCode, lectureType, uid);
            this.lectureListItem = item;
            this.SecNo = SecNo;
            refActivity = new WeakReference<UrlSchemeActivity>(activity);
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            super.onPostExecute(result);
            // refUpdater comes from SectionListDownloader; the dialog is dismissed whether or not
            // the download succeeded.
            ProgressUpdater updater = this.refUpdater.get();
            if (null != updater)
            {
                updater.dismissDialog();
            }
            UrlSchemeActivity activity = refActivity.get();
            if (null != activity)
            {
                if (result)
                {
                    // SecNo is 1-based
                    if (SecNo <= mItems.count())
                    {
                        SectionListItem item = mItems.item(SecNo - 1);
                        if (item.videoAvailable())
                        {

                            // This is the only path that leaves the activity open; every failure
                            // path falls through to the finishing code below.
                            VideoPlayerHelper.resumeLastRunTimeForLecture(activity, lectureListItem, item);
                            // done
                            return;
                        }
                        else
                        {
                            ToastHelper.showToast(activity, R.string.player_video_not_supported);
                        }
                    }
                    else
                        ToastHelper.showToast(activity, R.string.player_video_error);
                }
                else
                {
                    // network error
                    ToastHelper.showToast(activity, R.string.dialog_msg_network_slow);
                }
                // If this activity is the task's only screen, the whole task is removed; otherwise
                // finish() returns to the previous screen.
                if (activity.isTaskRoot())
                    ClearTaskActivity.finishAndRemoveTask(activity);
                else activity.finish();
            }
        }

        public void safeExecute ()
        {
            String errorMsg = null;
            // The checks run in order and stop at the first failure, so only one reason is
            // reported.
            if ((mLectureType) != 0 &&
                    (mLectureType) != 1)
            {
                errorMsg = "Invalid LectureType";
            }
            else if (StringUtils.isBlank(mUserId))
                errorMsg = "Invalid UserId";
            else if (StringUtils.isBlank(lectureListItem.OpenCrsCode))
                errorMsg = "Invalid OpenCrsCode";
            else if (StringUtils.isBlank(lectureListItem.CrsCode))
                errorMsg = "Invalid CrsCode";
            else if (SecNo < 1)
                errorMsg = "Invalid SecNo";
            if (StringUtils.isBlank(errorMsg))
            {
                // The download starts only when every check above has passed.
                executeParallel();
            }
            else
            {
                // invalid data
                UrlSchemeActivity activity = refActivity.get();
                if (null != activity)
                {
                    // Debuggable builds show the exact validation reason, while other builds show
                    // the generic unsupported-video message.
                    if (AppInitialize.isDebuggable())
                    {
                        DialogHelper.showAlertDialogAndKillActivity(activity, errorMsg);
                    }
                    else
                        DialogHelper.showAlertDialogAndKillActivity(activity, activity.getString(R.string.player_video_not_supported));
                }
            }
        }
    }
}
