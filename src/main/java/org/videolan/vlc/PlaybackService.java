package org.videolan.vlc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.ServiceDialogActivity;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.player.ProgressRate;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.util.VLCInstance;

import java.util.ArrayList;

/**
 * Plays one section's media on the renderer's MediaPlayer for the activities bound to it, passes
 * the renderer's events to their callbacks and keeps the play-time record (ProgressRate) of the
 * loaded media: once a second while playing, and forced on pause and stop; each second not played
 * moves the record's interval start on (ProgressRate.adjust()).
 */
public class PlaybackService extends Service implements ProgressRate.IProgressRate {

    public interface Callback {
        void update();

        void updateProgress(String logMessage);

        void onMediaEvent(Media.Event event);

        void onMediaPlayerEvent(MediaPlayer.Event event);
    }

    public static class Client {
        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }
    }

    private static final int NOTIFICATION_ID = 0x504c4159;
    // ProgressRate sums the rate of each call and divides by 60, so it is called once a second.
    private static final int PROGRESS_INTERVAL = 1000;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
    private MediaPlayer mMediaPlayer;
    private MediaWrapper mCurrentMedia;
    private ProgressRate mProgressRate;
    private boolean mProgressRateReady = false;
    // Set when a licence verdict or the offline time limit ended the playback of this media.
    private boolean mAborted = false;
    private float mRate = 1f;
    // Saved start time of the loaded media, applied once the renderer reports Playing.
    private long mStartTime = 0;

    private class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    public static PlaybackService getService(IBinder binder) {
        return ((LocalBinder) binder).getService();
    }

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            String logMessage = null;
            if (mMediaPlayer.isPlaying()) {
                logMessage = updateProgressRate(false);
            } else if (mProgressRate != null && mProgressRateReady) {
                // A second not played is no study time: the record's interval starts a second later.
                mProgressRate.adjust();
            }
            for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
                callback.updateProgress(logMessage);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final MediaPlayer.EventListener mMediaPlayerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            boolean stateChanged = false;
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    if (mStartTime > 0) {
                        mMediaPlayer.setTime(mStartTime);
                        mStartTime = 0;
                    }
                    // The record starts with the first Playing, when the renderer knows the length.
                    if (mProgressRate != null && !mProgressRateReady) {
                        mCurrentMedia.setLength(mMediaPlayer.getLength());
                        mProgressRateReady = mProgressRate.init(mCurrentMedia);
                    }
                    stateChanged = true;
                    break;
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                case MediaPlayer.Event.EndReached:
                case MediaPlayer.Event.EncounteredError:
                    stateChanged = true;
                    break;
            }
            for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
                if (stateChanged) {
                    callback.update();
                }
                callback.onMediaPlayerEvent(event);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer(VLCInstance.get());
        mMediaPlayer.setEventListener(mMediaPlayerListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mProgressUpdater);
        hideNotification();
        mMediaPlayer.release();
        super.onDestroy();
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void load(MediaWrapper mw) {
        mCurrentMedia = mw;
        mAborted = false;
        mProgressRate = new ProgressRate(this);
        mProgressRateReady = false;
        mMediaPlayer.setMedia(new Media(VLCInstance.get(), mw.getUri()));
        mStartTime = mw.getTime();
        mMediaPlayer.setRate(mRate);
        mMediaPlayer.play();
        mHandler.removeCallbacks(mProgressUpdater);
        mHandler.postDelayed(mProgressUpdater, PROGRESS_INTERVAL);
    }

    public void play() {
        if (mAborted) {
            return;
        }
        mMediaPlayer.play();
    }

    /**
     * Also called by ProgressRate when the offline time limit is over.
     */
    @Override
    public void pause() {
        boolean wasPlaying = mMediaPlayer.isPlaying();
        mMediaPlayer.pause();
        if (wasPlaying) {
            updateProgressRate(true);
        }
    }

    public void stopAsync() {
        mHandler.removeCallbacks(mProgressUpdater);
        updateProgressRate(true);
        mMediaPlayer.stop();
        mCurrentMedia = null;
        mProgressRate = null;
        mProgressRateReady = false;
        hideNotification();
        stopSelf();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void setRate(float rate) {
        mRate = rate;
        mMediaPlayer.setRate(rate);
    }

    public long getTime() {
        return mMediaPlayer.getTime();
    }

    public void setTime(long time) {
        mMediaPlayer.setTime(time);
    }

    public long getLength() {
        return mMediaPlayer.getLength();
    }

    public float getPosition() {
        return mMediaPlayer.getPosition();
    }

    /**
     * 0 while a media is loaded, -1 once the service has none.
     */
    public int getCurrentMediaPosition() {
        return mCurrentMedia != null ? 0 : -1;
    }

    public IVLCVout getVLCVout() {
        return mMediaPlayer.getVLCVout();
    }

    public int getVideoTracksCount() {
        return mMediaPlayer.getVideoTracksCount();
    }

    public int getAudioTracksCount() {
        return mMediaPlayer.getAudioTracksCount();
    }

    /**
     * Shows the playing section while the player is in the background; a tap brings the player back.
     */
    public void showNotification() {
        if (mCurrentMedia == null) {
            return;
        }
        Intent intent = new Intent(this, VideoPlayerActivity.class)
                .putExtra("LECTURE_TYPE", mCurrentMedia.getSection().LectureType)
                .putExtra("LectureListItem", mCurrentMedia.getLecture())
                .putExtra("SectionListItem", mCurrentMedia.getSection());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_notify)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(mCurrentMedia.getSection().getFormattedSecName())
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    public void hideNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * A licence verdict (3, 4, 13, 14) or the offline time limit: playback of this media stops for
     * good and the alert is shown once.
     */
    @Override
    public void showAlertDialogAndAbort(String msg) {
        pause();
        if (!mAborted) {
            mAborted = true;
            ServiceDialogActivity.show(this, msg);
        }
    }

    /**
     * Forced sends the record now (pause and stop); otherwise it is sent once its interval is due
     * and the log line is returned.
     */
    private String updateProgressRate(boolean forced) {
        if (mProgressRate == null || !mProgressRateReady) {
            return null;
        }
        return mProgressRate.update(forced, mMediaPlayer.getTime(), mMediaPlayer.getPosition(), mRate, !forced);
    }
}
