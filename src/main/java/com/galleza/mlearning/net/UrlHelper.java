/*
 * Builds the request URLs the app sends to its server endpoints, one static method per request.
 * Most methods start from BaseScreen.getServerURL(), add an endpoint path and query pairs that
 * each end in "&", finish with a shared tail from one of the BaseScreen.getDefaultMsg overloads,
 * log the result with Logger.v and return it. The class holds no state, so each call depends only
 * on its arguments and on what BaseScreen, the clock and the device report at that moment. Some
 * builders return "" or null when required inputs are missing, so callers must check the result
 * before requesting it.
 */
package com.galleza.mlearning.net;

import com.galleza.crypto.MsgScrambler;
import com.galleza.data.BoardListItem;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SubNoteListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.SystemUtility;
import com.galleza.mlearning.helper.WindowHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.Calendar;
import java.util.Locale;

/**
 * A final class made only of static methods, used as a namespace for URL builders.
 */
public final class UrlHelper {

    /**
     * Unlike the other builders, this one takes the server base from the caller and appends auth
     * verbatim as the last query segment, with no default tail. Locale.ENGLISH keeps the %d of
     * SecNo in ASCII digits whatever the device locale is.
     */
    public static String downloadKey(String server, LectureListItem lectureListItem,
            SectionListItem sectionListItem, String auth) throws IOException, InvalidKeyException {
        String urlStr = String.format(
                Locale.ENGLISH,
                "%sMovieKeyReq.asp?OpenCrsCode=%s&CrsCode=%s&CrsSecNo=%d&%s",
                server,
                lectureListItem.OpenCrsCode,
                lectureListItem.CrsCode, sectionListItem.SecNo,
                auth);
        Logger.v("Request URL : " + urlStr);

        return urlStr;
    }

    /**
     * The banner endpoints take no parameters, so the URL is only the server base plus a fixed
     * page name.
     */
    public static String getHomePhoneBannersUrl() {
        String url = String.format("%sbanner.asp", BaseScreen.getServerURL());

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getHomeTabletMainBannersUrl() {
        String url = String.format("%sbanner_tablet.asp", BaseScreen.getServerURL());

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getHomeTabletSubBannersUrl() {
        String url = String.format("%sbanner_tablet_sub.asp", BaseScreen.getServerURL());

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getPlayerLargeBannersUrl() {
        String url = String.format("%sbanner_inside_player.asp", BaseScreen.getServerURL());

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * The default tail is chosen by lectureType through the getDefaultMsg(int) overload, not the
     * no-argument one.
     */
    public static String getHomeItemsUrl(int lectureType) {
        String url = String.format("%smain.asp?device=ML&%s",
                BaseScreen.getServerURL(),
                BaseScreen.getDefaultMsg(lectureType));

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getSubNoteDeleteUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            int secNo) {
        // getSubNoteItemUrl returns "" on invalid input; the tail is appended only to a non-empty
        // prefix, so an invalid request stays "" instead of becoming a bare tail.
        String resultUrl = getSubNoteItemUrl("SubNoteD.asp?device=ML&", openCrsCode, crsCode, applySeq, secNo);
        if (resultUrl.length() > 0) {
            resultUrl += BaseScreen.getDefaultMsg();
        }

        Logger.v("Request URL : " + resultUrl);

        return resultUrl;
    }

    public static String getSubNoteWriteUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            int secNo,
            SubNoteListItem subNoteItem) {
        // subNoteItem is not read here; the URL carries only the course keys and the default tail.
        String resultUrl = getSubNoteItemUrl("SubNoteW.asp?device=ML&", openCrsCode, crsCode, applySeq, secNo);

        if (resultUrl.length() > 0) {
            resultUrl += BaseScreen.getDefaultMsg();
        }

        Logger.v("Request URL : " + resultUrl);

        return resultUrl;
    }

    public static String getSubNoteViewUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            int secNo) {
        String resultUrl = getSubNoteItemUrl("SubNoteV.asp?device=ML&", openCrsCode, crsCode, applySeq, secNo);

        if (resultUrl.length() > 0) {
            resultUrl += BaseScreen.getDefaultMsg();
        }

        Logger.v("Request URL : " + resultUrl);

        return resultUrl;
    }

    /**
     * Shared prefix for the sub-note view, write and delete requests. It needs non-empty
     * openCrsCode and crsCode and a positive secNo; for example secNo 0 gives "". Each pair ends
     * in "&" so the caller can append the default tail directly.
     */
    private static String getSubNoteItemUrl(
            String apiString,
            String openCrsCode,
            String crsCode,
            int applySeq,
            int secNo) {
        String resultUrl = "";

        if (openCrsCode != null && openCrsCode.length() > 0
                && crsCode != null && crsCode.length() > 0
                && secNo > 0) {

            resultUrl = BaseScreen.getServerURL() + apiString;

            resultUrl += "OpenCrsCode=" + openCrsCode + "&";
            resultUrl += "ApplySeq=" + applySeq + "&";
            resultUrl += "CrsCode=" + crsCode + "&";
            resultUrl += "CrsSecNo=" + secNo + "&";
        }

        return resultUrl;
    }

    public static String getSubNoteListUrl(
            LectureListItem lectureListItem,
            SectionListItem sectionListItem) {
        String resultUrl = "";

        // 제한 없이 endpoint url을 요청하기 위해 강제로 페이징 없음 코드로 셋팅
        resultUrl = BaseScreen.getServerURL() + "SubNoteL.asp?device=ML&PLC=999999&";

        // If the items fail these checks, the course keys are left out but a URL is still
        // returned, unlike getSubNoteItemUrl, which returns "" in that case.
        if (lectureListItem != null && sectionListItem != null
                && lectureListItem.OpenCrsCode != null && lectureListItem.OpenCrsCode.length() > 0
                && lectureListItem.CrsCode != null && lectureListItem.CrsCode.length() > 0
                && sectionListItem.SecNo > 0) {
            resultUrl += "OpenCrsCode=" + lectureListItem.OpenCrsCode + "&";
            resultUrl += "CrsCode=" + lectureListItem.CrsCode + "&";
            resultUrl += "CrsSecNo=" + sectionListItem.SecNo + "&";
        }

        resultUrl += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + resultUrl);

        return resultUrl;
    }

    /**
     * The server base is rewritten by swapping its "/ML/V2/" segment for "/CM/"; if the base has
     * no such segment, replace leaves it unchanged. The result is a format string with three %s
     * slots (domain name, category and a final query tail), so it must go through String.format
     * before use.
     */
    public static String getDailyTestUrl() {
        // The %s placeholders are left for the caller to fill in
        String url =
                BaseScreen.getServerURL().replace("/ML/V2/", "/CM/") +
                        "oneday_test.asp?device=ML&domainname=%s&withoutHeader=Yes&Cate=%s&hideKey&%s";

        Logger.v("Request URL : " + url);

        return url;
    }

    /**
     * The information, Q&A and news boards share the BoardList.asp and BoardView.asp endpoints and
     * differ only in bbsid. CP takes the caller's page number and PLC is fixed at 10.
     */
    public static String getInformationListUrl(int currentPage) {
        String url = BaseScreen.getServerURL() + "BoardList.asp?device=ML&bbsid=3516&";

        url += "CP=" + Integer.toString(currentPage) + "&";
        url += "PLC=" + Integer.toString(10) + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getInformationUrl(String id) {
        String url = BaseScreen.getServerURL() + "BoardView.asp?device=ML&bbsid=3516&ID=" + id + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getQnaListUrl(int currentPage) {
        String url = BaseScreen.getServerURL() + "BoardList.asp?device=ML&bbsid=3609&";

        url += "CP=" + Integer.toString(currentPage) + "&";
        url += "PLC=" + Integer.toString(10) + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getQnaViewUrl(String id) {
        String url = BaseScreen.getServerURL() + "BoardView.asp?device=ML&bbsid=3609&";

        url += "ID=" + id + "&";

        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * qnaItem must be non-null. A non-empty Id selects mode=Update for that ID; a null or empty Id
     * selects mode=Insert with no ID.
     */
    public static String getQnaWriteUrl(BoardListItem qnaItem) {
        String url = BaseScreen.getServerURL() + "BoardSave.asp?device=ML&bbsid=3609&";

        if (qnaItem.Id != null && qnaItem.Id.length() > 0) {
            url += "mode=Update&";
            url += "ID=" + qnaItem.Id + "&";
        } else {
            url += "mode=Insert&";
        }

        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getQnaDeleteUrl(String id) {
        String url = BaseScreen.getServerURL() + "BoardSave.asp?device=ML&bbsid=3609&";
        url += "ID=" + id + "&";
        url += "mode=Delete&";

        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * Only Subject and Message are URL-encoded, because they hold free text; the ID, VID and Depth
     * values are appended as they are. If the encoding is not supported, the stack trace is logged
     * and "" is returned, so callers must treat an empty result as failure.
     */
    public static String getQnaReplyUrl(BoardListItem qnaItem) {
        String url = BaseScreen.getServerURL() + "BoardSave.asp?device=ML&bbsid=3609&";

        try {
            url += "ID=" + qnaItem.Id + "&";
            url += "VID=" + qnaItem.VId + "&";
            url += "Depth=" + Integer.toString(qnaItem.Depth) + "&";
            url += "mode=Reply&";
            url += "Subject=" + URLEncoder.encode(qnaItem.Title, Const.ENCODINGS.UTF_8) + "&";
            url += "Message=" + URLEncoder.encode(qnaItem.getContentRaw(), Const.ENCODINGS.UTF_8) + "&";
            url += BaseScreen.getDefaultMsg();
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);

            url = "";
        }

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getNewsListUrl(int currentPage) {
        String url = BaseScreen.getServerURL() + "BoardList.asp?device=ML&bbsid=3399&";

        url += "CP=" + Integer.toString(currentPage) + "&";
        url += "PLC=" + Integer.toString(10) + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getNewsUrl(String id) {
        String url = BaseScreen.getServerURL() + "BoardView.asp?device=ML&bbsid=3399&ID=" + id + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * Both items are dereferenced without null checks, so callers must pass non-null values.
     */
    public static String getLessonPlanUrl(
            LectureListItem lectureListItem,
            SectionListItem sectionListItem) {
        String url = BaseScreen.getServerURL() + "LecPlan.asp?device=ML&";

        url += "OpenCrsCode=" + lectureListItem.OpenCrsCode + "&";
        url += "ApplySeq=" + lectureListItem.ApplySeq + "&";
        url += "CrsCode=" + lectureListItem.CrsCode + "&";
        url += "CrsSecNo=" + sectionListItem.SecNo + "&";

        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getSectionListUrl(
            int lectureType,
            String openCrsCode,
            int applySeq,
            String crsCode) {
        String url = BaseScreen.getServerURL() + "SectionList.asp?device=ML&";

        url += "OpenCrsCode=" + openCrsCode + "&";
        url += "ApplySeq=" + applySeq + "&";
        url += "CrsCode=" + crsCode + "&";
        // PageListCnt=1000 is a fixed value in the request; it does not depend on the course.
        url += "PageListCnt=1000&";
        url += BaseScreen.getDefaultMsg(lectureType);

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getLastStudiedCrsUrl(int lectureType, LectureListItem lecture) {
        String url = BaseScreen.getServerURL() + "getLastStudiedCrsUrl.asp?device=ML&";
        url += "OpenCrsCode=" + lecture.OpenCrsCode + "&";
        url += "ApplySeq=" + lecture.ApplySeq + "&";
        url += "CrsCode=" + lecture.CrsCode + "&";
        url += BaseScreen.getDefaultMsg(lectureType);

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * Hidden and favorite flags share one endpoint. The field name and the flag are joined into a
     * single value, for example "Favorite" and true become CrsHiddenFavoriteYN=FavoriteY.
     */
    public static String getLectureHiddenUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            boolean isHidden) {
        return getHiddenFavoriteUrl(openCrsCode, crsCode, applySeq, "Hidden", isHidden);
    }

    public static String getLectureFavoriteUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            boolean isFavorite) {
        return getHiddenFavoriteUrl(openCrsCode, crsCode, applySeq, "Favorite", isFavorite);
    }

    private static String getHiddenFavoriteUrl(
            String openCrsCode,
            String crsCode,
            int applySeq,
            String field,
            boolean yesOrNo) {
        String resultUrl = "";

        // Returns "" when either code is null or empty. No secNo is involved here, and this path
        // does not log the URL.
        if (openCrsCode != null && openCrsCode.length() > 0
                && crsCode != null && crsCode.length() > 0) {
            resultUrl = BaseScreen.getServerURL() + "CrsHiddenFavoriteYN.asp?device=ML&";

            resultUrl += "OpenCrsCode=" + openCrsCode + "&";
            resultUrl += "ApplySeq=" + applySeq + "&";
            resultUrl += "CrsCode=" + crsCode + "&";
            resultUrl += "CrsHiddenFavoriteYN=" + field + (yesOrNo ? "Y" : "N") + "&";

            if (resultUrl.length() > 0) {
                resultUrl += BaseScreen.getDefaultMsg();
            }
        }

        return resultUrl;
    }


    public static String getLectureListUrl(int lectureType) {
        // CP=1 with PLC=500 asks for the first page of the course list, with PLC as large as the
        // caller allows.
        String url = BaseScreen.getServerURL() + "MyCrs.asp?device=ML&CP=1&PLC=500&" + BaseScreen.getDefaultMsg(lectureType);

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getCrsDownloadEventUrl(
            int lectureType,
            LectureListItem lectureListItem,
            SectionListItem sectionListItem) {
        String url = BaseScreen.getServerURL() + "CrsDownloadEvent.asp?device=ML&";

        url += "OpenCrsCode=" + lectureListItem.OpenCrsCode + "&";
        url += "ApplySeq=" + lectureListItem.ApplySeq + "&";
        url += "CrsCode=" + lectureListItem.CrsCode + "&";
        url += "CrsSecNo=" + sectionListItem.SecNo + "&";

        url += BaseScreen.getDefaultMsg(lectureType);

        Logger.v("Request URL : " + url);

        return url;
    }

    public static String getCrsPlayRecordCheckUrl(
            LectureListItem lectureListItem,
            SectionListItem sectionListItem) {
        // A single timestamp is used for both start and end, so the check request reports a
        // zero-length span along with zero play and speed times.
        long time = System.currentTimeMillis();

        return getCrsPlayRecordUrl(
                lectureListItem,
                sectionListItem,
                0,
                0,
                5,
                time,
                time,
                Const.LECTURES.PROGRESS_TYPE_CHECK);
    }

    /**
     * Returns null, not "", when either item is null, so callers must null-check the result. The
     * default tail uses the section's own LectureType rather than a caller-supplied type.
     */
    public static String getCrsPlayRecordUrl(
            LectureListItem lectureListItem,
            SectionListItem sectionListItem,
            float playTime,
            float speedRateTime,
            int autoBookmarkTime,
            long startTime,
            long endTime,
            String uType) {
        String url = null;

        if (lectureListItem != null && sectionListItem != null) {
            url = BaseScreen.getServerURL() + "CrsPlayRecord.asp?device=ML&";

            url += "uType=" + uType + "&";
            url += "OpenCrsCode=" + lectureListItem.OpenCrsCode + "&";
            url += "ApplySeq=" + lectureListItem.ApplySeq + "&";
            url += "CrsCode=" + lectureListItem.CrsCode + "&";
            url += "CrsSecNo=" + sectionListItem.SecNo + "&";
            url += "URLOrder=1&";
            // Play and speed times are written with one decimal in Locale.ENGLISH so the separator
            // is always '.', for example 12.36f becomes "12.4".
            url += "PlayTime=" + String.format(Locale.ENGLISH, "%.1f", playTime) + "&";
            url += "SpeedTime=" + String.format(Locale.ENGLISH, "%.1f", speedRateTime) + "&";
            url += "AutoBookmarkTime=" + autoBookmarkTime + "&";
            // SystemUtility.getTimeForServer converts the epoch-millisecond arguments into the
            // text sent as StartTime and EndTime.
            url += "StartTime=" + SystemUtility.getTimeForServer(startTime) + "&";
            url += "EndTime=" + SystemUtility.getTimeForServer(endTime) + "&";
            url += BaseScreen.getDefaultMsg(sectionListItem.LectureType);

            Logger.v("Request URL : " + url);
        }

        return url;
    }

    /**
     * timeForToken is inserted into the token parameter as given; the caller supplies it.
     */
    public static String getDeviceSupportExtUrl(String timeForToken) {
        String url = String.format(
                "%sDeviceSupportExt.asp?device=ML&token=%s&%s", BaseScreen.getServerURL(),
                timeForToken, BaseScreen.getDefaultMsg()
        );

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * Same scrambled token as getLoginUrl, but the tail comes from the getDefaultMsg overload that
     * takes the given userId and BaseScreen.getUserKey().
     */
    public static String getDebugLoginUrl(String sha256, String userId) {
        String timeForToken = String.valueOf(System.currentTimeMillis());
        MsgScrambler.MessageHolder holder = MsgScrambler.scramble(timeForToken, sha256);

        String param = String.format(
                "i=%s&k=%s&t=%s",
                holder.IV, holder.Key, holder.Scrambled);

        String url = String.format(
                "%sLoginChkV2.asp?device=ML&%s&%s",
                BaseScreen.getServerURL(),
                param,
                BaseScreen.getDefaultMsg(userId, BaseScreen.getUserKey()));

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getLoginUrl(String sha256) {
        // The current time in milliseconds is scrambled with sha256 through MsgScrambler.scramble;
        // the holder's IV, Key and Scrambled fields become the i, k and t parameters. Each call
        // reads the clock again, so two calls produce different URLs.
        String timeForToken = String.valueOf(System.currentTimeMillis());
        MsgScrambler.MessageHolder holder = MsgScrambler.scramble(timeForToken, sha256);

        String param = String.format(
                "i=%s&k=%s&t=%s",
                holder.IV, holder.Key, holder.Scrambled);

        String url = String.format(
                "%sLoginChkV2.asp?device=ML&%s&%s", BaseScreen.getServerURL(),
                param, BaseScreen.getDefaultMsg()
        );

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * Builds the same i, k and t parameters as getLoginUrl but sends them to a different endpoint.
     */
    public static String getLoginForWebUrl(String sha256) {
        String timeForToken = String.valueOf(System.currentTimeMillis());
        MsgScrambler.MessageHolder holder = MsgScrambler.scramble(timeForToken, sha256);

        String param = String.format(
                "i=%s&k=%s&t=%s",
                holder.IV, holder.Key, holder.Scrambled);

        String url = String.format(
                "%sLoginSetCookie.asp?device=ML&%s&%s", BaseScreen.getServerURL(),
                param, BaseScreen.getDefaultMsg()
        );

        Logger.v("Request URL : " + url);
        return url;
    }

    public static String getPhoneAuthUrl() {
        String url = BaseScreen.getServerURL() + "PhoneAuth.asp?device=ML&" + BaseScreen.getDefaultMsg();

        Logger.v("Request URL : ", url);

        return url;
    }

    /**
     * sSDate is the calendar's own date and eSDate is the last day of the same month, both as
     * year-MM-dd. For a calendar on day 5 of month 3 in year Y, sSDate is Y-03-05 and eSDate is
     * Y-03-31. Calendar.MONTH is zero-based, hence the +1.
     */
    public static String getCrsScheduleUrl(Calendar calendar) {
        String url = BaseScreen.getServerURL() + "CrsSchedule.asp?device=ML&";

        String sDateStr = calendar.get(Calendar.YEAR) + "-";
        // The month's last day is at least 28, so it never needs zero padding.
        String eDateStr = Integer.toString(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            sDateStr += "0";
        }
        sDateStr += (calendar.get(Calendar.MONTH) + 1) + "-";
        // eDate is taken from the prefix before the day is added, so it shares the padded year and
        // month and gets its own day.
        eDateStr = sDateStr + eDateStr;

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            sDateStr += "0";
        }
        sDateStr += calendar.get(Calendar.DAY_OF_MONTH);

        url += "sSDate=" + sDateStr + "&";
        url += "eSDate=" + eDateStr + "&";
        url += BaseScreen.getDefaultMsg();

        Logger.v("Request URL : " + url);
        return url;
    }

    /**
     * The version check sends no default tail; the platform is fixed in the query as android.
     */
    public static String getVersionUrl() {
        String url = BaseScreen.getServerURL() + "version.asp?type=android";
        Logger.v("Request URL : " + url);

        return url;
    }

    public static String getPreviousVersionUrl() {
        // The device type comes from the screen size check, and the version integer is formatted
        // with Locale.ENGLISH so its digits are ASCII.
        String deviceType = WindowHelper.isLargeScreen() ? "tablet" : "phone";
        int appVersion = AppInitialize.getAppVersion();
        String url = String.format(
                Locale.ENGLISH,
                "%sgetPreviousVersion.asp?deviceType=%s&version=%d", BaseScreen.getServerURL(),
                deviceType,
                appVersion
        );

        Logger.v("Request URL : " + url);

        return url;
    }
}
