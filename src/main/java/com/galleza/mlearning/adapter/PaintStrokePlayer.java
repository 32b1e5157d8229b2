/*
 * Records and replays timed paint strokes for one lecture section, kept in step with a playback
 * position. Public methods run on the caller's thread and post messages to a background
 * HandlerThread. Its callback owns the committed stroke list, the replay index, the pending queue
 * and the database writes. Drawing is posted back to the UI handler, whose owner passes those
 * messages to handleUIMessage. New strokes are staged by add and reach the background only on
 * commit, which saves them and inserts them in sorted order. setPosition draws every stroke
 * stamped at or before the position, and seekTo with a negative tolerance wipes the canvas and
 * rebuilds it from the first stroke.
 */
package com.galleza.mlearning.adapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galleza.android.graphics.PaintStroke;
import com.galleza.android.views.CanvasView;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.activity.BaseScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaintStrokePlayer implements Runnable {
    /**
     * Receives the clear, play and animated-play UI codes. Strokes are drawn only when its owner
     * passes those messages to handleUIMessage.
     */
    private final Handler mUIHandler;
    private final CanvasView mCanvas;

    private final LectureListItem lecture;
    private final SectionListItem section;

    /**
     * The UI codes are public so the owner's handler can recognize them; the background codes stay
     * private.
     */
    public static final int MSG_CLEAR_UI_EVENT = 30;
    public static final int MSG_PLAY_UI_EVENT = 31;
    public static final int MSG_PLAY_UI_ANIMATED_EVENT = 32;
    private static final int MSG_PLAY_BG_EVENT = 41;
    private static final int MSG_ADD_BG_EVENT = 42;
    private static final int MSG_REMOVE_BG_EVENT = 43;
    private static final int MSG_SEEK_BG_EVENT = 44;
    private static final int MSG_MODE_SYNC_BG_EVENT = 45;
    private static final int MSG_INIT_EVENT = 46;
    private static final int MSG_CLEAR_ALL_EVENT = 47;
    private static final int MSG_REPLAY_BG_EVENT = 48;
    Runnable self;

    /**
     * Used on the recorder thread. When true, replayed strokes are drawn at once; when false, they
     * are queued until sync is turned back on.
     */
    private boolean mSyncMode;
    /**
     * Set when sync turns back on, so the next play message first flushes what was queued while it
     * was off.
     */
    private boolean mReSync;

    public static final int SYNC_MODE_WRITING_OFF = 0;
    public static final int SYNC_MODE_WRITING_ON = 1;
    public static final int REC_MODE_STUDENT = 0;
    public static final int REC_MODE_TEACHER = 1;
    public static final int REC_MODE_SHARED = 2;


    private volatile boolean mAutoSyncMode;

    private final int mRecMode;

    private int screenId;

    private HandlerThread mRecorderThread;
    private Handler mRecorderHandler;

    /**
     * Holds strokes staged by add() on the caller's thread. They reach strokes only through
     * commit().
     */
    private ArrayList<PaintStroke> stagedStrokes = new ArrayList<PaintStroke>();
    /**
     * Committed strokes in PaintStroke's natural order; the recorder thread is the only one that
     * changes the list.
     */
    private ArrayList<PaintStroke> strokes = new ArrayList<PaintStroke>();
    /**
     * Strokes due for drawing but held back, either while sync is off or while a seek gathers
     * them; flushObjects drains it in order.
     */
    private ArrayList<PaintStroke> queuedStrokes = new ArrayList<PaintStroke>();
    /**
     * When false, setPosition and seekTo drop their requests instead of posting them.
     */
    private boolean mIsRunning;

    Handler.Callback mRecorderCallback = new Handler.Callback() {

        // Stays -1 until the first init or add. incIndex keeps it at most strokes.size(), which
        // marks the end.
        private int currentIndex = -1;

        // True only when the index points at an existing stroke, so it is false both before init
        // (-1) and after the last stroke (size).
        private boolean hasCurrent() {
            int curIndex = getIndex();
            return curIndex >= 0 && strokes.size() > curIndex;
        }

        private int nextIndex() {
            return currentIndex + 1;
        }

        private boolean moveNext() {
            boolean hasNext = nextIndex() < strokes.size();
            if (hasNext) incIndex();
            return hasNext;
        }

        private void moveFirst() {
            currentIndex = 0;
        }

        private int getIndex() {
            return currentIndex;
        }

        private int incIndex() {
            currentIndex++;
            // Clamps so the value is always a valid insertion index for strokes.add.
            if (strokes.size() < currentIndex)
                currentIndex = strokes.size();
            return currentIndex;
        }

        // stroke type 1 is drawn, stroke type 0 wipes the canvas
        private void addUI(PaintStroke stroke, boolean animated) {
            if (stroke.getStrokeType() == PaintStroke.TYPE_STROKE_DRAW) {
                Message msg = mUIHandler.obtainMessage();
                msg.what = animated ? MSG_PLAY_UI_ANIMATED_EVENT : MSG_PLAY_UI_EVENT;
                msg.obj = stroke;
                mUIHandler.sendMessage(msg);
            } else if (stroke.getStrokeType() == PaintStroke.TYPE_SCREEN_CLEAR) {
                clearUI();
            }
        }

        // Drains from the front so strokes reach the UI in the order they were queued; each is
        // drawn without animation.
        private void flushObjects() {
            while (queuedStrokes.size() > 0) {
                addUI(queuedStrokes.get(0), false);
                queuedStrokes.remove(0); // TODO - use poll
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handleResult = true;
            switch (msg.what) {
                case MSG_PLAY_BG_EVENT:
                    // After sync turns back on, strokes queued while it was off are drawn before
                    // any new ones.
                    if (mReSync) {
                        mReSync = false;
                        flushObjects();
                    }
                    int bgPosition = msg.arg1;
                    // Walks forward from the current index and stops at the first stroke later
                    // than the position, leaving the index on it. Example: with index 0,
                    // timestamps 100, 200, 300 and position 250, strokes 100 and 200 are handled
                    // and the index stays at 2, so the next message starts with 300.
                    while (hasCurrent()) {
                        PaintStroke playObject = strokes.get(getIndex());

                        if (playObject.getTimestamp() > bgPosition) break;

                        if (mSyncMode)
                            addUI(playObject, true);
                        else
                            queuedStrokes.add(playObject);
                        incIndex();
                    }
                    break;
                case MSG_REPLAY_BG_EVENT:
                    // Only rewinds the index; nothing is drawn or cleared until a later play or
                    // seek.
                    moveFirst();
                    break;
                case MSG_MODE_SYNC_BG_EVENT:
                    // Writing off turns live drawing on, and writing on turns it off so that
                    // replayed strokes are queued.
                    mSyncMode = (msg.arg1 == SYNC_MODE_WRITING_OFF);
                    mReSync = mSyncMode;
                    break;
                case MSG_ADD_BG_EVENT:
                    PaintStroke newStroke = (PaintStroke) msg.obj;
                    // The new stroke is inserted after the current index, and the sort then puts
                    // it in order. The index moves just past it, so later play messages start
                    // after it. It is stored in the database before it is added to the list, and
                    // it is not sent to the UI here.
                    int index = incIndex();
                    mDatabase.insertPaintStroke(BaseScreen.getUserID(), mRecMode, lecture, section, newStroke);
                    strokes.add(index, newStroke);
                    Collections.sort(strokes);
                    currentIndex = strokes.indexOf(newStroke);
                    incIndex();
                    break;
                case MSG_REMOVE_BG_EVENT:
                    break;
                case MSG_CLEAR_ALL_EVENT:
                    // Resets the index to -1, so the next add inserts at 0. The database rows for
                    // this user, lecture, section and mode are deleted as well.
                    strokes.clear();
                    currentIndex = -1;

                    mDatabase.deleteStrokes(BaseScreen.getUserID(), lecture, section, mRecMode);
                    strokes.clear();
                    queuedStrokes.clear();

                    break;

                case MSG_SEEK_BG_EVENT:
                    // With no strokes the message is reported as unhandled and nothing is cleared,
                    // even for a negative arg2.
                    if (strokes.size() <= 0) {
                        handleResult = false;
                        break;
                    }

                    // A negative arg2 wipes the canvas and replays from the first stroke;
                    // otherwise the seek continues from the current index.
                    if (msg.arg2 < 0) {
                        clearUI();
                        moveFirst();
                    }

                    if (hasCurrent()) {
                        int seekPos = msg.arg1;
                        for (; ; ) {
                            PaintStroke stroke = strokes.get(getIndex());
                            if (stroke.getTimestamp() > seekPos) break;
                            // A screen clear makes earlier queued strokes pointless to draw, so
                            // they are dropped and the clear itself is queued to wipe the canvas.
                            // Example: with timestamps 100, 200 (a clear) and 300, a seek to 250
                            // from the start leaves only the clear queued.
                            if (stroke.getStrokeType() == PaintStroke.TYPE_SCREEN_CLEAR)
                                queuedStrokes.clear();
                            queuedStrokes.add(stroke);
                            // On the last stroke moveNext fails, so incIndex moves the index to
                            // size and later play messages find nothing.
                            if (!moveNext()) { incIndex(); break; }
                        }
                        flushObjects();
                    }
                    break;
                case MSG_INIT_EVENT:
                    // Loads the strokes for this user, lecture and section, sorts them and
                    // replaces the list; the index then starts at the first stroke.
                    List<PaintStroke> loaded = mDatabase.getPaintStrokes(BaseScreen.getUserID(), lecture, section);
                    Collections.sort(loaded);
                    strokes.clear();
                    strokes.addAll(loaded);
                    moveFirst();
                    break;
                default:
                    handleResult = false;
            }

            return handleResult;
        }
    };

    private final DataBaseHelper mDatabase = new DataBaseHelper();

    // ======================================================================================
    // Control Section
    // ======================================================================================

    public PaintStrokePlayer(Handler uiHandler, CanvasView canvasWritable, LectureListItem lecture, SectionListItem section) {
        self = this;
        mSyncMode = true;
        mReSync = false;
        mAutoSyncMode = true;
        mUIHandler = uiHandler;
        mCanvas = canvasWritable;
        mIsRunning = true;

        // Fixed to student mode, which is the mode used for database inserts and deletes.
        mRecMode = REC_MODE_STUDENT;

        this.lecture = lecture;
        this.section = section;
        // The thread starts here, so the public methods that post to mRecorderHandler can be used
        // right after construction.
        startRecorderThread();
    }

    public void setAutoSyncMode(boolean syncMode) {
        mAutoSyncMode = syncMode;
    }

    public void onPause() {
        mIsRunning = false;
    }

    public void onResume() {
        clearUI();
        // Set before seeking, because seekTo drops the request while not running. The seek to 0
        // with -1 then replays the strokes stamped at or before 0.
        mIsRunning = true;
        seekTo(0, -1);
    }

    public void destroy() {
        mCanvas.recycle();
        stopRecorderThread();
    }

    private void startRecorderThread() {
        mRecorderThread = new HandlerThread("SObject-R-Event-Handler");
        mRecorderThread.start();
        // The callback runs on the recorder thread, so the list, index and queue change there in
        // message order.
        mRecorderHandler = new Handler(mRecorderThread.getLooper(), mRecorderCallback);
        android.os.Process.setThreadPriority(mRecorderThread.getThreadId(), 9);
    }

    private void stopRecorderThread() {
        mDatabase.close();
        // Posted behind the queued messages, so strokes committed just before destroy are still saved.
        mRecorderHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorderThread.quit();
            }
        });
    }

    public void run() {

    }

    // ======================================================================================
    // Sync Mode
    // ======================================================================================

    public void setSyncMode(int mode) {
        Message msg = mRecorderHandler.obtainMessage();
        msg.what = MSG_MODE_SYNC_BG_EVENT;
        msg.arg1 = mode;
        mRecorderHandler.sendMessage(msg);
    }

    // ======================================================================================
    // Playback control
    // ======================================================================================

    public void setPosition(long curInMsec) {
        if (mIsRunning) {
            Message msg = mRecorderHandler.obtainMessage();
            msg.what = MSG_PLAY_BG_EVENT;
            // The millisecond position is narrowed to int to fit arg1.
            msg.arg1 = (int) curInMsec;
            mRecorderHandler.sendMessage(msg);
        }
    }

    /**
     * Only the sign of tolerance is read: a negative value clears the canvas and replays from the
     * first stroke.
     */
    public void seekTo(long newPosition, int tolerance) {
        if (mIsRunning) {
            Message msg = mRecorderHandler.obtainMessage();
            msg.what = MSG_SEEK_BG_EVENT;
            msg.arg1 = (int) newPosition;
            msg.arg2 = tolerance;
            mRecorderHandler.sendMessage(msg);
        }
    }

    public void init() {
        // Pending play and seek messages are dropped, along with everything waiting on the UI
        // handler, so strokes from the old list are not drawn after the reload.
        mRecorderHandler.removeMessages(MSG_PLAY_BG_EVENT);
        mRecorderHandler.removeMessages(MSG_SEEK_BG_EVENT);
        mUIHandler.removeCallbacksAndMessages(null);

        Message msg = mRecorderHandler.obtainMessage();
        msg.what = MSG_INIT_EVENT;
        mRecorderHandler.sendMessage(msg);
    }

    public void clearAll() {
        // Staged strokes are dropped at once on this thread, before the background clear runs.
        stagedStrokes.clear();
        Message msg = mRecorderHandler.obtainMessage();
        msg.what = MSG_CLEAR_ALL_EVENT;
        mRecorderHandler.sendMessage(msg);
    }

    public void clearScreen(int timestamp, int recType) {
        // The clear is only staged; it is saved and replayed after commit.
        PaintStroke clear = new PaintStroke(PaintStroke.TYPE_SCREEN_CLEAR);
        clear.setTimestamp(timestamp);
        add(recType, clear);
    }

    public void add(int recType, PaintStroke stroke) {
        stroke.setRecType(recType);
        // add, commit, clearAll and rollback all use stagedStrokes on the calling thread; only
        // commit passes strokes to the recorder thread.
        stagedStrokes.add(stroke);
    }

    public final boolean isDirty() {
        return stagedStrokes.size() > 0;
    }

    public void reset() {
        Message msg = mRecorderHandler.obtainMessage();
        msg.what = MSG_REPLAY_BG_EVENT;
        mRecorderHandler.sendMessage(msg);
    }

    public void commit() {
        if (isDirty()) {
            // One add message per stroke, posted in staging order, so the recorder thread inserts
            // them in that order.
            for (PaintStroke ss : stagedStrokes) {
                Message msg = mRecorderHandler.obtainMessage();
                msg.what = MSG_ADD_BG_EVENT;
                msg.obj = ss;
                mRecorderHandler.sendMessage(msg);
            }
            stagedStrokes.clear();
        }
    }

    public void rollback(long pos) {
        if (isDirty()) {
            // Staged strokes never reached strokes, so only the replay index is reset. The seek
            // with -1 then wipes the canvas and redraws committed strokes up to pos.
            reset();
            stagedStrokes.clear();
        }
        seekTo(pos, -1);
    }

    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    public ArrayList<PaintStroke> getStrokes() {
        return strokes;
    }

    public void remove(PaintStroke stroke) {
        Message msg = mRecorderHandler.obtainMessage();
        msg.what = MSG_REMOVE_BG_EVENT;
        msg.obj = stroke;

        mRecorderHandler.sendMessageDelayed(msg, 1500);
    }

    // ======================================================================================
    // UI Message sender
    // ======================================================================================

    private void clearUI() {
        Message msg = mUIHandler.obtainMessage();
        msg.what = MSG_CLEAR_UI_EVENT;
        mUIHandler.sendMessage(msg);
    }

    // ======================================================================================
    // UI Message receiver
    // ======================================================================================

    public void handleUIMessage(Message msg) {
        // Unknown codes are ignored; the canvas is touched only on the thread that calls this.
        switch (msg.what) {
            case MSG_CLEAR_UI_EVENT:
                if (mCanvas.isInitialized()) {
                    mCanvas.clearAll();
                }
                break;
            case MSG_PLAY_UI_EVENT:
                PaintStroke stroke = (PaintStroke) msg.obj;
                drawStroke(stroke);
                break;
            case MSG_PLAY_UI_ANIMATED_EVENT:
                PaintStroke animatedStroke = (PaintStroke) msg.obj;
                drawStrokeAnimated(animatedStroke);
                break;
        }
    }

    public void drawStrokeAnimated(PaintStroke object) {
        // Skipped while the canvas is not initialized, so strokes sent before then are not drawn.
        if (mCanvas.isInitialized()) {
            mCanvas.insertStrokeAnimated(object);
        }
    }

    public void drawStroke(PaintStroke object) {
        if (mCanvas.isInitialized()) {
            mCanvas.insertStroke(object);
        }
    }
}
