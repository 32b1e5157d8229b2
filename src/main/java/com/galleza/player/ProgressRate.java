/*
 * Tracks how long and at what speed a lecture plays, and records that rate either by queuing the
 * record URL in the local database when offline or by sending it in the background when online.
 * The context must also implement IProgressRate. Callers run init with the media, then call update
 * repeatedly. After each record, update resets the accumulator, moves lastSyncTime forward and
 * enforces the lecture time limit; ProgressRateAsync checks the server's reply codes.
 */
package com.galleza.player;

import android.content.Context;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.SystemUtility;
import java.util.concurrent.TimeUnit;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.player.loggers.AsyncStatsTask;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.util.VLCHelper;

public final class ProgressRate
{
 //region Fields (4)
 private static int MAX_RECORD_INTERVAL_MINUTES = Const.TIME.FIVE_MINUTES / Const.TIME.ONE_MINUTE;
 private final Context context;
 private final IProgressRate player;
 private final boolean loggingRateEnabled;
 //endregion Fields
 //region Constructors (1)
 public ProgressRate(Context context)
 {
  this.context = context;
  // Throws ClassCastException if the context does not implement IProgressRate.
  this.player = (IProgressRate) context;
  int loggingMode = PreferenceHelper.Settings.getLoggingMode();
  this.loggingRateEnabled = AsyncStatsTask.isLoggingRateEnabled(loggingMode);
  this.lastSyncTime = System.currentTimeMillis();
 }
 //endregion Constructors
 //region Fields (5)
 private SectionListItem section;
 /**
  * Sum of the rate passed to each update call since the last record; at rate 1.5 over 60 calls it
  * reaches 90.
  */
 private float mPlayerSpeedRateTime = 0;
 private long mPlayLength;
 private long lastSyncTime;
 private LectureListItem lecture;
 //endregion Fields
 //region Methods (6)
 public boolean init(MediaWrapper mw)
 {
  final LectureListItem lecture = mw.getLecture();
  final SectionListItem section = mw.getSection();

  // If either item is missing, returns false and keeps the previous lecture, section and length.
  boolean result = lecture != null && section != null;
  if (result)
  {
   this.lecture = lecture;
   this.section = section;
   mPlayLength = mw.getLength();
  }

  return result;
 }

 public void adjust()
 {
  // Moves the interval start one second later, so the next measured interval is one second
  // shorter.
  lastSyncTime += 1000;
 }

 public final String update(boolean forced
  , long time
  , float pos
  , float rate
  , boolean forceNot)
 {
  int playerTime = getPlayerTime(time, pos);
  mPlayerSpeedRateTime += 1 * rate;
  long syncTime = System.currentTimeMillis();
  float playRateInterval = getCrsPlayRecordInterval(syncTime);
  // Below the cap, a forced call records, but with a zero interval unless more than 5 rate units
  // have built up. A forceNot call returns a log line or null and neither records nor resets. Any
  // other call falls through and records. At or above the cap, every call records.
  if (playRateInterval < MAX_RECORD_INTERVAL_MINUTES)
  {
   if (forced)
   {
    playRateInterval = mPlayerSpeedRateTime > 5 ? playRateInterval : 0;
   }
   else if (forceNot) // logging only
   {
    if (loggingRateEnabled)
    {
     // For example, 3725000 ms elapsed is formatted as 01:02:05.
     long elapsed = syncTime - lastSyncTime;
     String format = "%02d:%02d:%02d";
     String elapsedString = String.format(
      Locale.ENGLISH,
      format,
      TimeUnit.MILLISECONDS.toHours(elapsed),
      TimeUnit.MILLISECONDS.toMinutes(elapsed) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsed)),
      TimeUnit.MILLISECONDS.toSeconds(elapsed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsed)));

     return String.format(
      Locale.ENGLISH,
      "elapsed:%s rate:%.1f time:%s",
      elapsedString,
      mPlayerSpeedRateTime,
      SystemUtility.getTimeString((int) time));
    }
    else
     return null; // nothing to log
   }
  }

  // An accumulated 90 gives 90 / 60 = 1.5; the value is zero whenever the interval is zero, for
  // example when less than a full minute has passed.
  float iPlayRateMin = playRateInterval > 0 ? (mPlayerSpeedRateTime / 60) : 0;

  String uType = "offline";
  if (AppInitialize.networkNotAvailable())
  {
   // The offline record is stored in the local database under the current user's ID instead of
   // being sent.
   String url = UrlHelper.getCrsPlayRecordUrl(lecture
    , section
    , playRateInterval
    , iPlayRateMin
    , (playerTime / 1000)
    , lastSyncTime
    , syncTime
    , uType
   );
   if (!StringHelper.isNullOrEmpty(url))
   {
    DataBaseHelper dbHelper = new DataBaseHelper();
    String userID = BaseScreen.getUserID();
    dbHelper.insertLectureRate(userID, url);
    dbHelper.close();
   }
  }
  else
  {
   uType = "live";
   String url = UrlHelper.getCrsPlayRecordUrl(lecture
    , section
    , playRateInterval
    , iPlayRateMin
    , (playerTime / 1000)
    , lastSyncTime
    , syncTime
    , uType
   );

   if (!StringHelper.isNullOrEmpty(url))
   {
    ProgressRateAsync.executeParallel(context, url);
   }
  }

  // startTime keeps the old interval start for the summary below; then the interval restarts now
  // and the accumulator is cleared.
  long startTime = lastSyncTime;
  lastSyncTime = syncTime;
  mPlayerSpeedRateTime = 0; // reset

  /// 강의 제한 시간이 되어버린 강의에서는, 시간체크시 앱을 종료 시킨다.
  if (lecture != null && !VideoPlayerHelper.limitTimeCheck(lecture))
  {
   player.pause();
   String msg;
   if (isRemote())
   {
    msg = "동영상 강의는 약 " + lecture.CrsLimitTime + "시간 동안 학습이 가능합니다.";
   }
   else
   {
    msg = "오프라인 상태에서 동영상 강의는 약 " + lecture.CrsLimitTime + "시간 동안 학습이 가능합니다.";
   }

   player.showAlertDialogAndAbort(msg);
  }

  String result = String.format("sRateMin:%s sTime%s eTime:%s"
   , String.format(Locale.ENGLISH, "%.1f", iPlayRateMin)
   , SystemUtility.getTimeForServer(startTime)
   , SystemUtility.getTimeForServer(syncTime));

  Logger.d(result);

  return result;
 }

 private int getPlayerTime(long time, float pos)
 {
  // With no known length, the raw time is used; otherwise the position fraction is converted to
  // time through VLCHelper.
  return (int) (mPlayLength <= 0 ? time : VLCHelper.positionToTime(pos, mPlayLength));
 }

 private float getCrsPlayRecordInterval(long syncTime)
 {
  /// 재생속도가 변경되도 SyncTime의 경우 실제 시간 간격으로 하기 위해
  long intervalSeconds = (syncTime - lastSyncTime) / 1000;
  // Integer division truncates: 130500 ms gives 130 seconds and then 2 minutes, which is then
  // capped.
  long intervalMinutes = (intervalSeconds / 60);
  return Math.min(intervalMinutes, MAX_RECORD_INTERVAL_MINUTES);
 }

 private boolean isRemote()
 {
  return PathHelper.isRemoteMedia(section.SecUrl);
 }
 //endregion Methods
 //region Nested Classes (2)
 public interface IProgressRate
 {
  void pause();
  void showAlertDialogAndAbort(String msg);
 }

 /**
  * async with weak reference to context
  */
 private static class ProgressRateAsync extends AsyncProgressRateTask
 {
  private final WeakReference<Context> refContext;

  ProgressRateAsync(Context context)
  {
   this.refContext = new WeakReference<>(context);
  }

  @Override
  protected void onPostExecute(String resCode)
  {
   // If the context has been collected, the reply is ignored entirely.
   final Context context = this.refContext.get();
   if (context != null)
   {
    // Stored for every reply, including the empty string that a failed request yields.
    PreferenceHelper.Offline.putLastRateUpdateTime(System.currentTimeMillis());

    IProgressRate player = SystemUtility.safeCast(IProgressRate.class, context);
    if (player != null)
    {
     // An empty reply from a failed request matches none of these codes, so no alert is shown.
     if (resCode.equals("3")) // 수강기간이 마감되어 수강이 불가능합니다.
     {
      player.showAlertDialogAndAbort(context.getString(R.string.lecture_time_over));
     }
     else if (resCode.equals("4")) // 중복 수강이 불가능한 강의입니다.
     {
      player.showAlertDialogAndAbort(context.getString(R.string.lecture_being_viewed_already));
     }
     if (resCode.equals("13")) // 없는 강의
     {
      player.showAlertDialogAndAbort(context.getString(R.string.lecture_not_available));
     }

     if (resCode.equals("14")) // 확인 실패
     {
      player.showAlertDialogAndAbort(context.getString(R.string.lecture_illegal_access));
     }
    }
   }
  }

  public static void executeParallel(Context context, String url)
  {
   AsyncProgressRateTask task = new ProgressRateAsync(context);
   task.executeParallel(new String[] {url});
  }
 }
 //endregion Nested Classes
}
