/*
 * Deletes downloaded section folders on disk, either all of them or only those with no matching
 * section in the database, while driving a ProgressWheelUpdater. doInBackground lists the lecture
 * folders under the lectures directory and gathers their numbered entries as content folders. When
 * only invalid content is targeted, it drops the valid ones from that set. It then deletes what
 * remains and removes lecture folders left empty. Progress runs on a 0 to 100 scale: 10, 20, 30,
 * then 40 rising to 90 across the deletions. If the updater is gone at a callback, the task
 * cancels itself.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.Context;

import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PartialContentDeleter extends BaseAsyncTask<Void, Boolean> {

    private final WeakReference<ProgressWheelUpdater> refUpdater;
    protected final WeakReference<Context> refContext;
    private final boolean onlyInvalid;

    public PartialContentDeleter(Context context, ProgressWheelUpdater updater, boolean clearAll) {
        this.refContext = new WeakReference<>(context);
        this.refUpdater = new WeakReference<>(updater);
        // clearAll false means only folders without a database section are removed.
        this.onlyInvalid = !clearAll;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Context context = refContext.get();
        Integer[] progress = new Integer[]{0, 100};
        // If the context has been collected, nothing is deleted, yet the result is still true.
        if (context != null) {
            progress[0] = 10;
            publishProgress(progress);
            DataBaseHelper dataBaseHelper = new DataBaseHelper();
            ArrayList<SectionListItem> contentItems = dataBaseHelper.getAllSectionList();
            progress[0] = 20;
            publishProgress(progress);

            List<File> lectureFolders = getAllLectureRoot();
            // With no lecture folders there is nothing to delete, and this is reported as false.
            if (lectureFolders.size() <= 0)
                return false;

            Set<String> contentFolders = getAllContentRoot(lectureFolders);
            if (onlyInvalid) {
                progress[0] = 30;
                publishProgress(progress);
                excludeValidContent(contentItems, contentFolders);
            } else
                dataBaseHelper.deleteAllOffline();

            progress[0] = 40;
            publishProgress(progress);
            deleteContentFolders(contentFolders, progress);

            progress[0] = 90;
            publishProgress(progress);
            deleteLectureFolders(lectureFolders);
        }
        return true;
    }

    /**
     * Runs after content deletion, so a lecture folder is removed only when none of its entries
     * survived; one that kept a valid section stays.
     */
    private void deleteLectureFolders(List<File> lectureFolders) {
        for (File f : lectureFolders) {
            String[] contents = f.list();
            if (contents.length <= 0)
                f.delete();
        }
    }

    private void deleteContentFolders(Set<String> contentFolders, Integer[] progress) {
        int total = contentFolders.size();
        int count = 0;
        // Spreads 50 points over the folders: with 4 folders each adds 12.5, giving 52, 65, 77 and
        // 90 after truncation. With no folders the division gives Infinity, but the loop never
        // runs.
        float progressPerFolder = 50f / total;
        for (String f : contentFolders) {
            File folder = new File(f);
            IOHelper.deleteRecursive(folder);
            progress[0] = 40 + (int) (++count * progressPerFolder);
            publishProgress(progress);
        }
    }

    /**
     * A folder is kept only when PathHelper.getLecturesDirectory returns exactly the string built
     * in getAllContentRoot, trailing slash included; any other form leaves it marked for deletion.
     */
    private void excludeValidContent(ArrayList<SectionListItem> contentItems, Set<String> contentFolders) {
        for (SectionListItem item : contentItems) {
            String path = PathHelper.getLecturesDirectory(item.CrsCode, item.SecNo);
            contentFolders.remove(path);
        }
    }

    /**
     * listFiles returns null for a missing or unreadable root, which yields an empty list.
     */
    private List<File> getAllLectureRoot() {
        List<File> lectureFolders = new ArrayList<>();
        String lecturePath = PathHelper.getLecturesDirectory();
        File lectureRoot = new File(lecturePath);
        File[] files = lectureRoot.listFiles();
        if (files != null) {
            for (File f : files)
                if (f.isDirectory())
                    lectureFolders.add(f);
        }
        return lectureFolders;
    }

    private Set<String> getAllContentRoot(List<File> lectureFolders) {
        //폴더 밑에 최하위 폴더 내용 가져오기.
        Set<String> contentFolders = new HashSet<>();
        for (File lecture : lectureFolders) {
            if (lecture.isDirectory()) {
                File[] folders = lecture.listFiles();
                for (File f : folders) {
                    try {
                        // Any entry whose name parses as an integer counts as a content folder;
                        // other names throw, are logged and skipped. The path is stored with a
                        // trailing slash for string comparison.
                        Integer.parseInt(f.getName());
                        contentFolders.add(String.format("%s/", f.getPath()));
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        }
        return contentFolders;
    }

    /**
     * Shows the dialog, or cancels at once when the updater is no longer reachable.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressWheelUpdater updater = refUpdater.get();
        if (updater != null)
            updater.showDialog();
        else
            cancel(true);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ProgressWheelUpdater updater = refUpdater.get();
        if (updater != null)
            updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
        else
            cancel(true);
    }

    /**
     * Dismisses the dialog before the base cancellation so it does not stay on screen.
     */
    @Override
    public boolean safeCancel() {
        ProgressWheelUpdater updater = refUpdater.get();
        if (updater != null)
            updater.dismissDialog();
        return super.safeCancel();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ProgressWheelUpdater updater = refUpdater.get();
        if (updater != null)
            updater.dismissDialog();
    }
}
