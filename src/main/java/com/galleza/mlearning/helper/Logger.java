/*
 * Static wrapper over android.util.Log that writes a message only when two switches are both on: a
 * global one and a per-class one. setTag(Class) sets the shared tag to the class's simple name
 * and, for four known activities, copies that activity's constant switch into the class flag; all
 * four constants are true. Both flags start false, so nothing is logged until
 * setEnableGlobal(true) is called and a class switch has been applied. Overloads that take a tag
 * string keep the shared tag and put their own tag in front of the message.
 */
package com.galleza.mlearning.helper;

import android.util.Log;

import com.galleza.mlearning.activity.LectureListActivity;
import com.galleza.mlearning.activity.LoginActivity;
import com.galleza.mlearning.activity.SectionListActivity;
import com.galleza.mlearning.activity.VideoPlayerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    /** Toggles logger on debug/release */
    private static boolean enabledGlobal = false;

    /** Toggles logger for activity class on debug/release */
    private static boolean enabledClass = false;

    /**
     * Per-activity switches that setEnableClass(Class) copies into enabledClass.
     */
    private static final boolean ACTIVITY_LECTURE_LIST = true;

    private static final boolean ACTIVITY_LECTURE_LIST_CONTENT = true;

    private static final boolean ACTIVITY_LOGIN = true;

    private static final boolean ACTIVITY_PLAYER = true;

    /**
     * One tag is shared by all callers: a later setTag call changes the tag for every log after
     * it, and it stays null until setTag is first called.
     */
    private static String tag;

    public static void setEnableGlobal(boolean enable) {
        enabledGlobal = enable;
    }

    /** Toggle logging for scoped class */
    public static void setEnableClass(boolean enable) {
        enabledClass = enable;
    }

    /**
     * A class matching none of the four branches leaves enabledClass at whatever value an earlier
     * call set.
     */
    private static void setEnableClass(Class<?> cls) {
        if (cls.equals(VideoPlayerActivity.class)) {
            setEnableClass(ACTIVITY_PLAYER);
        } else if (cls.equals(SectionListActivity.class)) {
            setEnableClass(ACTIVITY_LECTURE_LIST_CONTENT);
        } else if (cls.equals(LectureListActivity.class)) {
            setEnableClass(ACTIVITY_LECTURE_LIST);
        } else if (cls.equals(LoginActivity.class)) {
            setEnableClass(ACTIVITY_LOGIN);
        }
    }

    public static void setTag(String name) {
        tag = name;
    }

    public static void setTag(Class<?> cls) {
        tag = cls.getSimpleName();
        /* Apply the logging switch of the given activity class, if it has one */
        setEnableClass(cls);
    }

    /** Utility method to print the current timestamp for testing */
    public static void printTimeStamp(String tag) {
        // The tag parameter hides the field, so Logger.tag is the log tag and the parameter
        // becomes a prefix; the time uses the default locale's date-time style and is logged at
        // error level.
        if (enabledGlobal && enabledClass) {
            long epochTime = System.currentTimeMillis();
            DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
            Date date = new Date(epochTime);
            Log.e(Logger.tag, tag + ": " + sdf.format(date));
        }
    }

    public static void v(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enabledGlobal && enabledClass) {
            Log.v(Logger.tag, tag + " " + msg);
        }
    }

    /**
     * A null builder is reported at error level instead of calling toString on it.
     */
    public static void v(String tag, StringBuilder msg) {
        if (enabledGlobal && enabledClass) {
            if (msg == null) {
                Log.e(Logger.tag, tag + " :::: IS NULL");
            } else {
                Log.v(Logger.tag, tag + " " + msg.toString());
            }
        }
    }

    public static void v(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabledGlobal && enabledClass) {
            Log.v(Logger.tag, tag + " " + msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabledGlobal && enabledClass) {
            Log.i(Logger.tag, tag + " " + msg);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabledGlobal && enabledClass) {
            Log.w(Logger.tag, tag + " " + msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabledGlobal && enabledClass) {
            Log.e(Logger.tag, tag + " " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.e(Logger.tag, tag + " " + msg, tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.e(tag, msg, tr);
        }
    }

    public static void printStackTrace(Throwable tr) {
        // Prints through Throwable.printStackTrace to standard error rather than through Log, so
        // no tag is attached.
        if (tr != null && enabledGlobal && enabledClass) {
            tr.printStackTrace();
        }
    }

    public static void printStackTrace(String tag, Throwable tr) {
        if (enabledGlobal && enabledClass && tr != null) {
            // If getMessage returns null, the concatenation logs the word null after the tag.
            Log.e(Logger.tag, tag + " " + tr.getMessage());
            tr.printStackTrace();
        }
    }

    /**
     * Log.wtf reports a condition that should never happen; depending on system settings, Android
     * may end the process.
     */
    public static void wtf(String msg) {
        if (enabledGlobal && enabledClass) {
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.wtf(tag, tr);
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (enabledGlobal && enabledClass) {
            Log.wtf(tag, msg, tr);
        }
    }
}
