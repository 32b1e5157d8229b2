/*
 * Closes an activity and, on newer platforms, its whole task. finishAndRemoveTask launches this
 * activity into a cleared task, and onCreate immediately finishes it.
 */
package com.galleza.mlearning.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.videolan.vlc.util.Util;

public class ClearTaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop the task is also removed from recents; before that the activity only
        // finishes.
        if(Util.isLollyPopOrLater()) {
            super.finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @TargetApi(11)
    public static void finishAndRemoveTask(Activity activity) {
        // FLAG_ACTIVITY_CLEAR_TASK needs API 11, so on older versions only the caller is finished.
        if(Util.isHoneycombOrLater()) {
            Intent intent = new Intent(activity, ClearTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
