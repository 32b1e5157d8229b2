/*
 * Downloads a course section's lecture plan XML and then the zip that the XML points to, placing
 * them in a per-course local folder, a shared cache folder, or both, and unpacks the zip into the
 * cache. downloadLecturePlan is the entry point: it fetches the XML first, and only a usable XML
 * file leads to the zip step, which parses that file for the zip URL. Both steps share the cache
 * folder, and each one empties it whenever it ends without success. The download calls run on the
 * caller's thread through the inherited HttpRequestGet, because doInBackground does no work.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.xml.parsers.LecturePlanXmlParser;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.UnZip;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

public class LecturePlanDownloadHelper extends BaseAsyncTask<Void, Void> {

    private final LectureListItem lecture;
    private final SectionListItem section;


    public LecturePlanDownloadHelper(LectureListItem lecture,
                                     SectionListItem section) {
        this.lecture = lecture;
        this.section = section;
    }


    /**
     * When the section's SecLecPlan flag is off, the cache folder is emptied, so no files from an
     * earlier plan are left there.
     */
    public void downloadLecturePlan(boolean saveLocal, boolean copyToCache) {
        if (section.SecLecPlan) {
            File xml = downloadLecturePlanXml(saveLocal, copyToCache);
            if (xml != null) {
                downloadAndDecompressLecturePlanZip(xml, saveLocal, copyToCache);
            }
        } else {
            clearCacheFolder(false, null);
        }
    }


    /**
     * Returns the XML the zip step should parse: the cache copy when copyToCache is set, otherwise
     * the local file, or null on failure. With both flags set, ok ends up holding the cache step's
     * result. For example, if the local download fails but an older local XML exists, the copy
     * succeeds and the cache file is returned.
     */
    private File downloadLecturePlanXml(boolean saveLocal, boolean copyToCache) {
        boolean ok = false;
        File fXml2 = null;
        try {
            String fileUrl;
            String filePath;
            boolean deleteExisting = true;
            filePath = PathHelper.getLecturesPlanDirectory(lecture.CrsCode, section.SecNo);
            filePath = PathHelper.getLecturesPlanXmlFile(filePath);
            File fXml  = new File(filePath);

            fileUrl = UrlHelper.getLessonPlanUrl(lecture, section);

            //copy from server to local file
            if (saveLocal) {
                ok = super.HttpRequestGet(fileUrl, fXml);
            }


            if (copyToCache) {
                //copy from local file to cache directory
                String currentCacheDir = PathHelper.getLecturesPlanCache();
                String cacheXml = PathHelper.getLecturesPlanXmlFile(currentCacheDir);
                fXml2 = new File(cacheXml);
                // An existing local XML is preferred, whether it was fetched just now or earlier.
                // The server is used only when the network is up, and if neither source is
                // available, ok keeps its earlier value.
                if (fXml.exists()) {
                    ok = IOHelper.copyFile(fXml, fXml2,  deleteExisting);
                } else if (AppInitialize.networkAvailable()) {
                    //copy from server to cache file
                    ok = super.HttpRequestGet(fileUrl, fXml2);
                }
            }


            if (copyToCache) {
                return ok ? fXml2 : null;
            } else {
                return ok ? fXml : null;
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            ok = false;
            return null;
        } finally {
            // This runs after either return and after an IOException, so any failed XML step
            // empties the whole cache folder.
            if (!ok) {
                clearCacheFolder(false, null);
            }
        }
    }


    /**
     * Deletes every entry in the cache folder. When notClearPlanXml is true, the entry equal to
     * planXml is skipped, which keeps a freshly fetched XML so the zip download can follow it.
     */
    private void clearCacheFolder(boolean notClearPlanXml, File planXml) {
        File dir = new File(PathHelper.getLecturesPlanCache());
        for (File child : dir.listFiles()) {
            if (notClearPlanXml && child.equals(planXml)) {
                //not delete plan xml file from cache folder.
                continue;
            }
            IOHelper.deleteRecursive(child);
        }
    }


    /**
     * The zip's file name is the last segment of its URL, and the unpacked output always goes into
     * the cache folder. If neither flag is set, ok stays false, so the finally block empties the
     * cache.
     */
    private boolean downloadAndDecompressLecturePlanZip(File fXml2, boolean saveLocal, boolean copyToCache) {
        boolean ok = false;
        String filePath;
        try{
            LecturePlanXmlParser parser = new LecturePlanXmlParser(this);
            Reader src = InStream.readerFromFile(fXml2);
            //set LecturePlan Url info. into the parser
            if (parser.parse(src)) {
                String lpZipFileUrl = parser.getLpListUrl();
                String zipFileName = PathHelper.getLastBitFromUrl(lpZipFileUrl);

                //download lecture plan zip from galleza server to local storage.
                String offlineZipFileFolderPath = PathHelper.getLecturesPlanDirectory(lecture.CrsCode, section.SecNo);
                File offLineZipFile = new File(offlineZipFileFolderPath, zipFileName);

                if (saveLocal) {
                    // An existing zip counts as success without a download, so only a new URL file
                    // name causes a fresh fetch.
                    ok = offLineZipFile.exists();
                    if (!ok) {
                        //copy from server to local file folder
                        ok = super.HttpRequestGet(lpZipFileUrl, offLineZipFile);
                    }
                }


                if (copyToCache) {
                    //download lecture plan zip from galleza server to cache storage.
                    String zipCacheFileFolder;
                    zipCacheFileFolder = PathHelper.getLecturesPlanCache();


                    File toFile;
                    // ok is recomputed here, so the saveLocal result above no longer decides the
                    // return value when copyToCache is set.
                    ok = offLineZipFile.exists();
                    if (ok) {
                        //unzip from local file folder
                        filePath = offlineZipFileFolderPath;
                    } else {
                        //copy from server to cache file folder
                        toFile = new File(zipCacheFileFolder, zipFileName);
                        // Clears old cache content except the XML that is being parsed, before the
                        // zip is written beside it.
                        clearCacheFolder(true, fXml2);
                        ok = super.HttpRequestGet(lpZipFileUrl, toFile);
                        filePath = zipCacheFileFolder;
                    }


                    //decompress lecture plan into the cache folder
                    if (ok) {
                        // filePath points to whichever folder actually holds the zip: the local
                        // folder if it existed there, otherwise the cache.
                        UnZip unzipFiles = new UnZip(filePath, zipFileName);
                        ok = unzipFiles.decompress(zipCacheFileFolder);
                    }
                }
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            ok = false;
        } finally {
            if (!ok) {
                clearCacheFolder(false, null);
            }
        }
        return ok;
    }


    /**
     * Left empty, because the work is started by calling downloadLecturePlan directly.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
