/*
 * Decides whether a lecture section's video may play, then opens VideoPlayerActivity.
 * saveLastRunTimeForLecture writes the last-played state per course and lecture type. The resume
 * overload that takes a course code reads that state back, rebuilds a lecture and a section, and
 * passes them to the other resume overload. That overload chooses a downloaded local copy or the
 * stored URL. playVideo and VideoPlayer check the network type, the offline time limit and course
 * expiry. videoPlayerStart then opens the player at once when offline, or first asks the server
 * through AsyncVideoPlayPossibleCheck.
 */
package com.galleza.mlearning.helper;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.LecturePlanDownloadHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//---------------------------------------------------------------------------------------------------
public final class VideoPlayerHelper {
//---------------------------------------------------------------------------------------------------

	public static String getHomeLectureTitle() {
		// Every key is prefixed with the current user ID, so each user keeps their own home-screen
		// lecture. Missing keys read as empty strings.
		SharedPreferences prefs = PreferenceHelper.getMainPreferences();
        String userID = BaseScreen.getUserID();
        String code = prefs.getString(userID + "lessonCode", "");
        String title = prefs.getString(userID + "lectureTitle", "");
		// Only the title decides whether anything is returned. With code 3 and title Intro the
		// result is "[3강] Intro"; with a title but no code the brackets still appear, holding an
		// empty code.
		if (title.length() > 0) {
			return String.format("[%s강] %s", code, title);
		}
		return "";
	}

	public static int getHomeLecturePositionTime() {
		SharedPreferences prefs = PreferenceHelper.getMainPreferences();
        String userID = BaseScreen.getUserID();
        // Returns 0 when no position is stored for this user.
        return prefs.getInt(userID + "startTime", 0);
	}

	public static long getHomeLectureTotalTime() {
		SharedPreferences prefs = PreferenceHelper.getMainPreferences();
        String userID = BaseScreen.getUserID();
        // Returns 0 when no total time is stored for this user.
        return prefs.getLong(userID + "totalTime", 0);
	}

	//---------------------------------------------------------------------------------------------------
	public static void saveLastRunTimeForLecture(LectureListItem lecture, SectionListItem section) {
	//---------------------------------------------------------------------------------------------------
		SharedPreferences.Editor editor = PreferenceHelper.Lectures.getPreferencesEditor(lecture.CrsCode, section.LectureType);
		// The editor is scoped by course code and lecture type. The keys written here are the ones
		// resumeLastRunTimeForLecture(activity, item, courseGbnCode) reads back, so that method
		// must be given the same lecture type to find them.
		editor.putInt    ("LectureType"                     , section.LectureType     );
		editor.putBoolean("SecLecPlan"                      , section.SecLecPlan    );
		editor.putString( "SecName"                         , section.SecName        );
		editor.putString ("OpenCrsCode"                     , lecture.OpenCrsCode        );     // 강좌코드
		editor.putInt    ("SecNo"                           , section.SecNo              );     // 섹션코드
		editor.putInt    ("ApplySeq"                        , lecture.ApplySeq            );     // 신청번호
		editor.putString ("SecUrl"                          , section.SecUrl              );     // 저장경로
		editor.putLong   ("SecLength"                       , section.SecLength   );	       // 길이
		editor.putInt    ("SecPosition"                     , section.SecPosition );           // 이전회차 위치
		editor.putLong   ("CrsLimitTime"                    , lecture.CrsLimitTime );
		// Wall-clock milliseconds at save time; the resume overload reads this back into
		// section.LastTime.
		editor.putLong   ("LastTime"                        , System.currentTimeMillis());     // 회차 저장시간
		// The position is also stored under a per-section key built by Const. Each section
		// therefore keeps its own position, while "SecPosition" holds only the most recently saved
		// one.
		String key = Const.LECTURES.getPositionKeyForLecturePreference(section.SecNo);
		editor.putInt(key                                   , section.SecPosition );
		// Nothing is persisted until this call, so every value above is saved in one step.
		PreferenceHelper.savePreferences(editor);
	}

	//---------------------------------------------------------------------------------------------------
	public static void resumeLastRunTimeForLecture(FragmentActivity activity, LectureListItem lecture, SectionListItem section) {
	//---------------------------------------------------------------------------------------------------
		DataBaseHelper dbHelper = new DataBaseHelper();
		// The user ID is chosen by lecture type. Together with the lecture and the section, it
		// selects the offline record to check.
		String userId = BaseScreen.getUserID(section.LectureType);
		boolean available = dbHelper.isSectionAvailableOffline(userId, "mltests", lecture, section);

		// When a downloaded copy exists, the section is marked complete and its SecUrl is replaced
		// by the local directory. Otherwise the stored SecUrl is used as it is, which may be a
		// server path.
		if (available) {
            section.setDownloadComplete();
			playVideoOffline(activity, lecture, section);
		} else {
			playVideo(activity, lecture, section);
		}
	}

    //---------------------------------------------------------------------------------------------------
    public static void resumeLastRunTimeForLecture(FragmentActivity activity, LectureListItem coursLectureItem, int courseGbnCode) {
    //---------------------------------------------------------------------------------------------------
    	SharedPreferences prefs = PreferenceHelper.Lectures.getPreferences(coursLectureItem.CrsCode, courseGbnCode);
    	LectureListItem lecture = new LectureListItem();
        SectionListItem section = new SectionListItem();
        section.SecUrl = prefs.getString("SecUrl"            , "");           // 저장경로
        // An empty SecUrl means no URL was saved for this course and type. An alert is shown and
        // nothing plays.
        if (section.SecUrl.length() <= 0) {
            DialogHelper.showAlertDialog(activity, "본 강좌에 재생된 영상이 없습니다.");
		} else {
	    	// Missing keys fall back to 0, empty or false; LectureType falls back to 1.
	    	section.SecNo         = prefs.getInt   ("SecNo"            ,  0); // 섹션코드
	    	section.SecName         = prefs.getString   ( "SecName", "");
		    section.SecLength     = prefs.getLong  ("SecLength"	     ,  0); // 길이
		    section.SecPosition   = prefs.getInt   ("SecPosition"    ,  0); // 이전회차 위치
		    section.LastTime      = prefs.getLong  ("LastTime"         ,  0);
		    section.LectureType     = prefs.getInt   ( "LectureType"        ,  1);
		    section.SecLecPlan      = prefs.getBoolean("SecLecPlan", false);
		    // Only CrsCode comes from the caller's item. Every other restored field comes from
		    // preferences, and fields never saved, such as CrsTerm, keep whatever a new
		    // LectureListItem holds.
		    lecture.CrsCode       = coursLectureItem.CrsCode;               // 과정코드
		    lecture.OpenCrsCode     = prefs.getString("OpenCrsCode"      , "");           // 강좌코드
		    lecture.ApplySeq        = prefs.getInt   ("ApplySeq"	     ,  0           );           // 신청번호
		    lecture.CrsLimitTime  = (int)prefs.getLong  ("CrsLimitTime"     ,  0);
			resumeLastRunTimeForLecture(activity, lecture, section);
		}
    }

    /**
     * Gate in front of videoPlayerStart. A null activity ends the call without a message, since
     * every branch needs the activity for dialogs or for starting playback.
     */
    private static void VideoPlayer(final FragmentActivity activity, final LectureListItem lecture, final SectionListItem section) {
		if (activity == null) {
			return;
		}

		final long limitTime = lecture.CrsLimitTime;

        // Server path. On 3G, the user's 3G setting decides between a confirm dialog, whose OK
        // button starts playback, and a refusal alert. With no network an alert is shown;
        // otherwise playback starts at once.
        if (section.isRemotePath()) {   // 재생할 경로가 서버 경로 일경우
            if (BaseScreen.getNetworkState().equals("3G")) {
                if (BaseScreen.get3GNetworkUse()) {
                    MyAlertDialog dlg = DialogHelper.initOkCancelDialog(activity, activity.getString(R.string.dialog_msg_data_warning), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPlayerStart(activity, lecture, section);
                        }
                    }, false);
                    DialogHelper.safeShow(activity, dlg);
                } else {
                    DialogHelper.showAlertDialog(activity, activity.getString(R.string.dialog_msg_data_disabled_in_settings));
                }
            } else if (AppInitialize.networkNotAvailable()) {
                DialogHelper.showAlertDialog(activity, "네트워크 사용이 불가능합니다.  WIFI 또는 3G/4G 네트워크를 활성화 한 후 재시도 하시기 바랍니다.");
            } else {
                videoPlayerStart(activity, lecture, section);
            }
        } else {    // 재생할 경로가 로컬 경로일경우
            // Local path. Offline play needs a positive CrsLimitTime: 0 gives the "offline not
            // supported" alert, while 24 goes on to limitTimeCheck, and if that fails the alert
            // quotes the 24-hour allowance.
            if (AppInitialize.networkNotAvailable()) {
                if (limitTime <= 0) {
                    DialogHelper.showAlertDialog(activity, "해당 강의는 오프라인 모드를 지원하지 않습니다.");
                } else {
                    if (limitTimeCheck(lecture)) {
                        videoPlayerStart(activity, lecture, section);
                    } else {
                        DialogHelper.showAlertDialog(activity, "오프라인 상태에서 동영상 강의는 약 " + limitTime + "시간 동안 학습이 가능합니다.");
                    }
                }
            } else {
                // limitTimeCheck returns true whenever AppInitialize.networkAvailable() is true,
                // so with a network this branch starts playback.
                if (limitTimeCheck(lecture)) {
                    videoPlayerStart(activity, lecture, section);
                } else {
                    DialogHelper.showAlertDialog(activity, " 동영상 강의는 약 " + limitTime + "시간 동안 학습이 가능합니다.");
                }
            }
        }
    }

	//---------------------------------------------------------------------------------------------------
	public static void playVideoOffline(FragmentActivity activity, LectureListItem lectureItem, SectionListItem sectionItem) {
	//---------------------------------------------------------------------------------------------------
		sectionItem.SecUrl = PathHelper.getLecturesDirectory(lectureItem.CrsCode, sectionItem.SecNo);
		// The SecUrl field of the caller's own section object is overwritten with this course and
		// section's local lectures directory before the usual checks run.
		playVideo(activity, lectureItem, sectionItem);
	}

	//---------------------------------------------------------------------------------------------------
    public static void playVideo(FragmentActivity activity, LectureListItem lectureItem, SectionListItem sectionItem) {
	//---------------------------------------------------------------------------------------------------
        final String SecUrl = sectionItem.SecUrl;
        // A null or empty URL makes the call return without any message.
        if (SecUrl != null && SecUrl.length() > 0) {
            VideoPlayer(activity, lectureItem, sectionItem);
        }
    }

    public static void videoPlayerStart(FragmentActivity activity, LectureListItem lecture, SectionListItem section) {
        // Offline there is no server check. For a local section the lecture plan helper is called
        // first, then the player opens directly. With a network, the server must approve through
        // AsyncVideoPlayPossibleCheck, which opens the player itself.
        if (AppInitialize.networkNotAvailable()) {
			if (section.isLocalPath()) {
            	LecturePlanDownloadHelper helper = new LecturePlanDownloadHelper(lecture, section);
            	helper.downloadLecturePlan(false, true);
			}
            VideoPlayerActivity.show(activity, lecture, section);
        } else {
            AsyncVideoPlayPossibleCheck task = new AsyncVideoPlayPossibleCheck(activity, lecture, section);
	        task.execute();
        }
    }

    /**
     * @return true : 재생가능  /  false : 재생 불가능
     */
    //---------------------------------------------------------------------------------------------------
    public static boolean limitTimeCheck(LectureListItem lecture) {
    //---------------------------------------------------------------------------------------------------
        boolean playable = true;
        if (AppInitialize.networkAvailable()) { // 네트워크 사용이 가능한 경우는 체크하지 않음
            return true;
        }

        // 오프라인에서 재생시 유효기간 및 제한시간 확인
        // 리미트 타임
        if (lecture == null || lecture.CrsLimitTime < 1) {
            // A missing lecture, or a limit under 1 hour, refuses offline play.
            return false;
        }

        // Elapsed time is measured from the last stored rate-update time, not from when the
        // lecture was saved.
        long lastTime = PreferenceHelper.Offline.getLastRateUpdateTime();
        long currentTime = System.currentTimeMillis();
        // Converts hours to milliseconds; 60L makes the product a long. For example, 48 hours
        // gives 172,800,000 ms.
        long limitTime = lecture.CrsLimitTime * 60L * 60 * 1000;	// 강좌 제한 시간

        boolean timeLimitOk = false;
        // The bound is inclusive: playback is allowed while no more than limitTime has passed
        // since lastTime.
        if (limitTime >= currentTime - lastTime) {
        	timeLimitOk = true;
        }

        if (timeLimitOk) {
	        // 유효기간 확인
			Date dtToday = getTodayDate();
			// Today is truncated to local midnight, and the expiry parses to midnight of its own
			// day. The expiry day itself still passes, and only later days fail. A null expiry
			// skips this check.
			Date dtExpire = getExpireDate(lecture.CrsTerm);

			if (dtExpire != null) {
				if (dtToday.getTime() > dtExpire.getTime()) {
					playable = false;
				}
			}
        } else {
        	playable = false;
        }

        return playable;
    }

    //---------------------------------------------------------------------------------------------------
	public static Date getExpireDate(String mCrsTerm) {
    //---------------------------------------------------------------------------------------------------
		Date dtExpire = null;
        // Two-digit-year pattern. The term is split on "~", and only the second piece, the text
        // after the first tilde, is parsed as the expiry.
        String dateFormat = "yy/MM/dd";
        String dtsExpire = null;

		if(mCrsTerm.contains("~")){
			dtsExpire = mCrsTerm.split("~")[1];
		}

	    // With no tilde or an empty end part, null is returned; a parse error is logged and also
	    // gives null. limitTimeCheck treats null as no expiry.
	    if(dtsExpire != null && dtsExpire.length() > 0) {
	        // Locale.ENGLISH keeps parsing the same whatever the device locale.
	        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
	        try {
	            dtExpire = formatter.parse(dtsExpire);
	        } catch (ParseException e) {
	            Logger.printStackTrace(e);
	        }
	    }
	    return dtExpire;
    }

    //---------------------------------------------------------------------------------------------------
	public static Date getTodayDate() {
    //---------------------------------------------------------------------------------------------------
	    Date dtToday = new Date(System.currentTimeMillis());

        // Clears the hour, minute, second and millisecond fields, so the comparison with a
        // date-only expiry is made by day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dtToday);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

	//---------------------------------------------------------------------------------------------------
    private static class AsyncVideoPlayPossibleCheck extends BaseAsyncTask<String, Integer> {
    //---------------------------------------------------------------------------------------------------
        private final FragmentActivity activity;
		private final LectureListItem lecture;
		private final SectionListItem section;
		/**
		 * Local result codes. parseResult maps the server's Result values 3, 4, 13 and 14 to the
		 * four negative codes, and any other Result to RESULT_SUCCESS.
		 */
		protected static final int RESULT_SUCCESS = 1;
		private static final int RESULT_UNKNOWN_ERROR = 0;
		private static final int RESULT_TIME_OVER = -1;
		private static final int RESULT_BEING_VIEWED = -2;
		private static final int RESULT_NOT_AVAILABLE = -13;
		private static final int RESULT_ILLEGAL_ACCESS = -14;

        public AsyncVideoPlayPossibleCheck(FragmentActivity activity, LectureListItem lecture, SectionListItem section) {
            this.activity = activity;
			this.lecture = lecture;
			this.section = section;
        }

        @Override
        protected void onCancelled() {
			super.onCancelled();
        }

        @Override
        protected Integer doInBackground(String... params) {

			StringBuilder sb = new StringBuilder();

	    	int result = RESULT_UNKNOWN_ERROR;
            long tt = System.currentTimeMillis();
		    // A play-record request with action "check", three zero arguments and the current time
		    // as both timestamps asks the server whether playback may begin.
		    String serverUrl = UrlHelper.getCrsPlayRecordUrl(lecture, section, 0, 0, 0, tt, tt, "check");
            // If the GET fails, the result stays RESULT_UNKNOWN_ERROR and no dialog other than the
            // reset message follows.
            if (super.HttpRequestGet(serverUrl, sb)) {
				result = parseResult(sb);
		    }

            // The lecture plan download runs inside this background step, and only after approval.
            // Its first argument says whether the section is a local file.
            if (result == RESULT_SUCCESS) {
                LecturePlanDownloadHelper helper = new LecturePlanDownloadHelper(lecture, section);
                helper.downloadLecturePlan(section.isLocalPath(), true);
            }

            return result;
        }

		@Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Each failure code shows its own alert. Any other value, including RESULT_SUCCESS,
            // opens the player.
            if(result == RESULT_UNKNOWN_ERROR){
				DialogHelper.showAlertDialog(activity, String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)", "C100"));
	        } else if(result == RESULT_TIME_OVER){
            	DialogHelper.showAlertDialog(activity, R.string.lecture_time_over);
			} else if (result == RESULT_BEING_VIEWED) {
            	DialogHelper.showAlertDialog(activity, R.string.lecture_being_viewed_already);
			} else if (result == RESULT_NOT_AVAILABLE) {
            	DialogHelper.showAlertDialog(activity, R.string.lecture_not_available);
			} else if (result == RESULT_ILLEGAL_ACCESS) {
            	DialogHelper.showAlertDialog(activity, R.string.lecture_illegal_access);
            } else {
				VideoPlayerActivity.show(activity, lecture, section);
            }
        }

		private int parseResult(StringBuilder sb) {
        	Logger.v("Response LectureListContent XML Data : ", sb);
            int result = RESULT_SUCCESS;
            // A null buffer, or "Error" found after the response's first character, gives
            // RESULT_UNKNOWN_ERROR.
            if (sb == null || sb.indexOf("Error", 0) > 0) {
                return RESULT_UNKNOWN_ERROR;
            }

            // CRLF pairs are stripped before the Result element is read. Any Result other than the
            // four codes below, including an empty one, leaves RESULT_SUCCESS.
            String strData = XmlHelper.OneItemXMLParser(sb.toString().replaceAll("\r\n", "").trim(), "Result");

            if (strData.equals("3")) // 수강제한시간을 넘었습니다.
                result = RESULT_TIME_OVER;
            else if (strData.equals("4")) // 이 강좌는 현재 수강중인 강좌입니다.(이어듣기 불가)
                result = RESULT_BEING_VIEWED;
            else if (strData.equals("13"))
            	result = RESULT_NOT_AVAILABLE;
            else if (strData.equals("14"))
            	result = RESULT_ILLEGAL_ACCESS;

            return result;
        }
    }

}
