/*
 * Downloads a section's video as a single file after fetching its decryption key, and builds the
 * LspInfo that the base class passes on when the task ends. The steps run in order: optionally
 * wipe the old copy, fetch the key, build LspInfo, download with retries, then fetch the lecture
 * plan, with cancellation checked between steps. Any exception is logged, nulls the result and
 * sends CONTENT_DOWNLOAD_ERROR, with arg1 413 for NO_SPACE and 404 for NOT_FOUND.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Pair;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.player.m3u8.LspInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class MesVideoDownloader extends LspVideoDownloader {
    private final int lectureType;
    private final LectureListItem lecture;
    private final SectionListItem section;
    private final String mBaseUrl;
    private final String mAuthStr;

    public MesVideoDownloader(boolean overwrite, int lectureType, LectureListItem lecture, SectionListItem section, int position, String baseUrl, String authStr) {
        super(overwrite, lecture.CrsCode, section.SecNo, section.getSecUrl(), position);
        this.lectureType = lectureType;
        this.lecture = lecture;
        this.section = section;
        this.mBaseUrl = baseUrl;
        this.mAuthStr = authStr;
    }

    @Override
    protected LspInfo doInBackground(String... lectureinfo) {
        LspInfo lspInfo = null;
        try {
            PathHelper.makeDirectory(crsCode, secNo);
            String children[] = videoRoot.list();

            // list() gives null for a missing or unreadable directory, so a fresh directory skips
            // the wipe; after deleting, the directory is recreated and the fragment is told the
            // stored row is gone.
            if (mOverwrite && children != null && children.length > 0) {
                progress[2] = 2;
                this.publishProgress(progress);
                IOHelper.deleteRecursive(videoRoot);
                PathHelper.makeDirectory(crsCode, secNo);
                sendMessage(CONTENT_DATABASE_DELETE, downloadPosition);
            }

            progress[2] = 1;
            this.publishProgress(progress);

            String key = LspVideoDownloader.downloadKey(mBaseUrl, lecture, section, mAuthStr);

            if (isCancelled())
                return null;

            String fileName = PathHelper.getLastBitFromUrl(mUrl);
            // A key containing "NOT_ENCRYPTED" marks an unencrypted file, so LspInfo is built
            // without the key.
            lspInfo = (key.contains("NOT_ENCRYPTED"))
                    ? new LspInfo(BaseScreen.getUserID(lectureType), crsCode, secNo, fileName)
                    : new LspInfo(BaseScreen.getUserID(lectureType), crsCode, secNo, fileName, key);

            if (isCancelled())
                return null;

            Pair<Boolean, String> pair;
            progress[2] = 0;
            URL downloadURL = new URL(mUrl);
            File saveFile = new File(saveFilePath, fileName);
            int attempts = 0;
            int retryCount = 5;
            // Up to five attempts with 5000 ms pauses: failures on attempts 1 to 4 each wait, and
            // a fifth failure throws SocketTimeoutException, which the IOException handler reports
            // as a generic error. No-space and not-found results stop retrying at once.
            while (++attempts <= retryCount) {
                pair = downloadFile(downloadURL, saveFile, 0, 0);
                // A cancel breaks out instead of returning, so the lecture plan step and mSuccess
                // below both see isCancelled and skip.
                if (pair.first || isCancelled())
                    break;
                else if (NO_SPACE.equals(pair.second))
                    throw new IOException(NO_SPACE);
                else if (NOT_FOUND.equals(pair.second))
                    throw new FileNotFoundException(NOT_FOUND);

                if (attempts >= retryCount)
                    throw new SocketTimeoutException();

                Thread.sleep(5000);
            }

            if (!isCancelled()) {
                LecturePlanDownloadHelper lecturePlanDownloadHelper = new LecturePlanDownloadHelper(lecture, section);
                lecturePlanDownloadHelper.downloadLecturePlan(true, false);
            }

            // A cancel leaves mSuccess false, so the base class reports cancellation rather than
            // completion.
            mSuccess = !isCancelled();
        } catch (MalformedURLException e) {
            Logger.printStackTrace(e);
            lspInfo = null;
            sendMessage(CONTENT_DOWNLOAD_ERROR);
        } catch (IOException e) {
            Logger.printStackTrace(e);
            lspInfo = null;
            if (NO_SPACE.equals(e.getMessage()))
                sendMessage(CONTENT_DOWNLOAD_ERROR, 413);
            else if (NOT_FOUND.equals(e.getMessage()))
                sendMessage(CONTENT_DOWNLOAD_ERROR, 404);
            else
                sendMessage(CONTENT_DOWNLOAD_ERROR);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            lspInfo = null;
            sendMessage(CONTENT_DOWNLOAD_ERROR);
        }
        return lspInfo;
    }


}
