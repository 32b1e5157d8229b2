/*
 * Downloads a section delivered as an M3U playlist. It fetches and parses the playlist, builds
 * LspInfo from the serialized playlist and an optional key stream, then downloads each media
 * element into the section directory. An interrupted download resumes from the last media file
 * found on disk. Errors are logged, null the result and send CONTENT_DOWNLOAD_ERROR, with 413 or
 * 404 for the no-space and not-found messages. The finally block closes whichever stream
 * inputStream last held.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Pair;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.player.m3u8.Element;
import com.galleza.player.m3u8.EncryptionInfo;
import com.galleza.player.m3u8.LspInfo;
import com.galleza.player.m3u8.Playlist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

public class PlayListDownloader extends LspVideoDownloader {
    private final int lectureType;
    private final LectureListItem lecture;
    private final SectionListItem section;

    /**
     * URLs containing "IStreamList.m3u" get BaseScreen.getDefaultMsg() appended as a further query
     * parameter after "&"; other URLs pass through unchanged.
     */
    private static String getUrl(SectionListItem sectionListItem) {
        String mUrl = sectionListItem.SecUrl;
        if (mUrl.contains("IStreamList.m3u"))
            mUrl = mUrl + "&" + BaseScreen.getDefaultMsg();
        return mUrl;
    }

    public PlayListDownloader(boolean overwrite, int lectureType, LectureListItem lecture, SectionListItem section, int position) {
        super(overwrite, lecture.CrsCode, section.SecNo, getUrl(section), position);
        this.lectureType = lectureType;
        this.lecture = lecture;
        this.section = section;
    }

    @Override
    protected LspInfo doInBackground(String... lectureinfo) {
        LspInfo lspInfo = null;
        InputStream inputStream = null;
        boolean atLeastOneMediaDownloaded = false;
        try {
            PathHelper.makeDirectory(crsCode, secNo);

            String[] children = videoRoot.list();

            // A non-empty existing directory is cleared and recreated only when overwriting, and
            // the fragment is told the stored row is gone.
            if (mOverwrite && children != null && children.length > 0) {
                progress[2] = 2;
                this.publishProgress(progress);

                IOHelper.deleteRecursive(videoRoot);
                PathHelper.makeDirectory(crsCode, secNo);
                sendMessage(CONTENT_DATABASE_DELETE, downloadPosition);
            }

            progress[2] = 1;
            this.publishProgress(progress);

            inputStream = InStream.streamFromUrl(mUrl);
            Playlist playlist = Playlist.parse(inputStream);
            // Returning here skips the close below, but the finally block still closes the
            // playlist stream.
            if (isCancelled())
                return null;

            IOHelper.safeClose(inputStream);

            // Serialized with saveFilePath, crsCode and secNo before any media is fetched, so
            // LspInfo carries the playlist text stored for this section.
            String dbPlayList = playlist.toString(saveFilePath, crsCode, secNo);
            EncryptionInfo eInfo = playlist.getEncryptionInfo();
            // With an encryption entry, the key is opened as a stream from its URI and handed to
            // LspInfo; the stream is closed right after LspInfo is built.
            if (eInfo != null) {
                inputStream = InStream.streamFromUrl(eInfo.getURI().toString());
                lspInfo = new LspInfo(BaseScreen.getUserID(lectureType), crsCode, secNo, dbPlayList, inputStream);
            } else
                lspInfo = new LspInfo(BaseScreen.getUserID(lectureType), crsCode, secNo, dbPlayList);

            IOHelper.safeClose(inputStream);

            if (isCancelled())
                return null;

            // Resume from the last media file already on disk, deleting it since it may be incomplete
            int index;
            List<Element> elements = playlist.getElements();
            // Example: media elements 0 to 9 with files 0 to 6 on disk stops at 6, deletes file 6
            // and restarts there, keeping earlier files as complete. If no file is found, index
            // ends at -1 and is reset to 0 below.
            for (index = elements.size() - 1; index >= 0; index--) {
                Element element = elements.get(index);
                if (element.isMedia()) {
                    URI downloadURI = element.getURI();
                    String fileName = PathHelper.getLastBitFromUrl(downloadURI);
                    File saveFile = new File(saveFilePath, fileName);
                    if (saveFile.exists()) {
                        saveFile.delete();
                        break;
                    }
                }
            }

            Pair<Boolean, String> pair;
            progress[2] = 0;
            if (index < 0)
                index = 0;
            // Non-media elements are passed over. Each media element gets up to five attempts 5000
            // ms apart, and a fifth failure throws SocketTimeoutException, which the IOException
            // handler reports as a generic error. A cancel returns null immediately rather than
            // breaking.
            for (; index < elements.size(); index++) {
                if (isCancelled())
                    return null;

                Element element = elements.get(index);
                // Set once any media element is handled, and stays set after later non-media
                // elements.
                if (element.isMedia()) {
                    atLeastOneMediaDownloaded = true;
                    URI downloadURL = element.getURI();
                    String fileName = PathHelper.getLastBitFromUrl(downloadURL);
                    File saveFile = new File(saveFilePath, fileName);
                    int attempts = 0;
                    int retryCount = 5;
                    while (++attempts <= retryCount) {
                        pair = downloadFile(downloadURL.toURL(), saveFile, index, elements.size());
                        if (pair.first)
                            break;

                        if (isCancelled())
                            return null;

                        if (attempts >= retryCount)
                            throw new SocketTimeoutException();

                        Thread.sleep(5000);
                    }
                }
            }

            // Reaching here means every media element from the resume point was downloaded. If no
            // media element was reached, there is no lecture plan and mSuccess stays false, so
            // onPostExecute sends neither end nor cancel.
            if (!isCancelled() && atLeastOneMediaDownloaded) {
                LecturePlanDownloadHelper lecturePlanDownloadHelper = new LecturePlanDownloadHelper(lecture, section);
                lecturePlanDownloadHelper.downloadLecturePlan(true, false);
            }

            mSuccess = !isCancelled() && atLeastOneMediaDownloaded;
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
        } finally {
            IOHelper.safeClose(inputStream);
        }
        return lspInfo;
    }
}
