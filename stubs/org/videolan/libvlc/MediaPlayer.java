// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer. No decoding and no pixels: it opens the
// media location it is given (file or http); when that is an HLS playlist it takes the length from
// it (the sum of its #EXTINF durations), other media have no known length (0). It plays by
// advancing its clock at the set rate, and its events go to the listener on the main thread.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int Vout = 0x112;

        public final int type;

        Event(int type) {
            this.type = type;
        }

        /**
         * No video output runs here, so no vout is counted.
         */
        public int getVoutCount() {
            return 0;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    // Milliseconds between the checks for the end while playing.
    private static final int TICK = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVideoOutput = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    // Raised for every new media or stop, so that a late open result or event of the older one is
    // dropped.
    private int mGeneration = 0;
    private boolean mOpening = false;
    private boolean mOpened = false;
    private boolean mPlayRequested = false;
    private boolean mPlaying = false;
    // Media time at mStartUptime; while playing, the time runs on from there at mRate.
    private long mTime = 0;
    private long mStartUptime = 0;
    private long mLength = 0;
    private float mRate = 1f;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mLength > 0 && getTime() >= mLength) {
                mTime = mLength;
                mPlaying = false;
                raise(Event.EndReached);
            } else {
                mHandler.postDelayed(this, TICK);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        reset();
        mMedia = media;
    }

    public void play() {
        if (mMedia == null || mPlaying) {
            return;
        }
        if (mOpened) {
            start();
            return;
        }
        mPlayRequested = true;
        if (!mOpening) {
            mOpening = true;
            open();
        }
    }

    public void pause() {
        mPlayRequested = false;
        if (mPlaying) {
            mTime = getTime();
            mPlaying = false;
            mHandler.removeCallbacks(mTicker);
            raise(Event.Paused);
        }
    }

    public void stop() {
        if (mMedia != null) {
            reset();
            raise(Event.Stopped);
        }
    }

    public void release() {
        reset();
        mMedia = null;
        mListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setTime(long time) {
        if (mLength > 0 && time > mLength) {
            time = mLength;
        }
        mTime = Math.max(0, time);
        mStartUptime = SystemClock.uptimeMillis();
    }

    public long getTime() {
        if (!mPlaying) {
            return mTime;
        }
        long time = mTime + (long) ((SystemClock.uptimeMillis() - mStartUptime) * mRate);
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    /**
     * 0 while the length is not known.
     */
    public long getLength() {
        return mLength;
    }

    public float getPosition() {
        return mLength > 0 ? (float) getTime() / mLength : 0f;
    }

    public void setRate(float rate) {
        if (mPlaying) {
            mTime = getTime();
            mStartUptime = SystemClock.uptimeMillis();
        }
        mRate = rate;
    }

    public IVLCVout getVLCVout() {
        return mVideoOutput;
    }

    /**
     * Nothing is decoded, so no video track is known.
     */
    public int getVideoTracksCount() {
        return 0;
    }

    /**
     * Nothing is decoded, so no audio track is known.
     */
    public int getAudioTracksCount() {
        return 0;
    }

    private void reset() {
        mHandler.removeCallbacks(mTicker);
        mGeneration++;
        mOpening = false;
        mOpened = false;
        mPlayRequested = false;
        mPlaying = false;
        mTime = 0;
        mLength = 0;
    }

    private void start() {
        mPlayRequested = false;
        mPlaying = true;
        mStartUptime = SystemClock.uptimeMillis();
        raise(Event.Playing);
        mHandler.removeCallbacks(mTicker);
        mHandler.postDelayed(mTicker, TICK);
    }

    /**
     * Reads the location on a worker thread and hands the result to the main thread.
     */
    private void open() {
        final int generation = mGeneration;
        final Uri uri = mMedia.getUri();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length;
                try {
                    length = readLength(uri);
                } catch (IOException | NumberFormatException e) {
                    length = -1;
                }
                final long result = length;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(generation, result);
                    }
                });
            }
        }, "MediaPlayer-open").start();
    }

    /**
     * A length below 0 means the location could not be read.
     */
    private void onOpened(int generation, long length) {
        if (generation != mGeneration) {
            return;
        }
        mOpening = false;
        if (length < 0) {
            mPlayRequested = false;
            raise(Event.EncounteredError);
            return;
        }
        mOpened = true;
        mLength = length;
        if (mLength > 0 && mTime > mLength) {
            mTime = mLength;
        }
        if (mPlayRequested) {
            start();
        }
    }

    /**
     * An HLS playlist (text starting with #EXTM3U) gives the sum of its #EXTINF durations in ms.
     * Any other media gives 0, as its length is not known without decoding.
     */
    private static long readLength(Uri uri) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(uri.toString()).openStream(), "UTF-8"));
        try {
            String line = reader.readLine();
            if (line == null || !line.startsWith("#EXTM3U")) {
                return 0;
            }
            double seconds = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                }
            }
            return Math.round(seconds * 1000);
        } finally {
            reader.close();
        }
    }

    /**
     * Posts the event to the listener on the main thread; it is dropped if the media changes first.
     */
    private void raise(int type) {
        final Event event = new Event(type);
        final int generation = mGeneration;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && generation == mGeneration) {
                    mListener.onEvent(event);
                }
            }
        });
    }

    private static class VideoOutput implements IVLCVout {
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            if (mVideoView != null && !mAttached) {
                mAttached = true;
                for (Callback callback : mCallbacks) {
                    callback.onSurfacesCreated(this);
                }
            }
        }

        @Override
        public void detachViews() {
            if (mAttached) {
                mAttached = false;
                for (Callback callback : mCallbacks) {
                    callback.onSurfacesDestroyed(this);
                }
            }
        }

        /**
         * No pixels are drawn, so the window size lays out nothing.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }
    }
}
