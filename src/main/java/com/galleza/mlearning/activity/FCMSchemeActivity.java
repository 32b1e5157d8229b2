/*
 * Relays a notification action. On first creation it turns the actionType and actionUri extras
 * into an intent through FCMMessagingService.getActionIntent and starts it. The alreadyRun flag is
 * set on the first resume and always saved as true. Once set, any later resume restarts the app
 * from SplashActivity with its parent stack and finishes this activity.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;

import com.galleza.mlearning.services.FCMMessagingService;

public class FCMSchemeActivity extends FragmentActivity {

    boolean alreadyRun = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            alreadyRun = savedInstanceState.getBoolean("alreadyRun");
        } else {
            String actionType = getIntent().getStringExtra("actionType");
            String actionUri = getIntent().getStringExtra("actionUri");
            Intent intent = FCMMessagingService.getActionIntent(this, actionType, actionUri);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (alreadyRun) {
            // Coming back to this activity: restart the app from the splash screen with its parent stack.
            Intent intent = new Intent(this, SplashActivity.class);
            TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
            finish();
        }
        // Set after the check, so the first resume after forwarding does nothing and the next one
        // goes to the splash screen.
        alreadyRun = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("alreadyRun", true);
    }

    public static void show(Context context, Bundle extras) {
        Intent intent = new Intent(context, FCMSchemeActivity.class);
        // CLEAR_TOP removes the activities above an existing instance of this activity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
