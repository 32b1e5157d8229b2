/*
 * Shows one alert message as its own activity, so code holding only a Context can raise an alert
 * dialog. The message travels as the ALERT_MESSAGE extra and onCreate passes it to DialogHelper,
 * which shows it and ends the activity.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galleza.mlearning.helper.DialogHelper;

@SuppressWarnings("WeakerAccess")
public final class ServiceDialogActivity extends FragmentActivity {

    public static final String ALERT_MESSAGE = "alert_message";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
     * Activity.
     */
    public static void show(Context context, String alertMessage) {
        Intent serviceDialogActivityIntent = new Intent(context, ServiceDialogActivity.class)
                .putExtra(ALERT_MESSAGE, alertMessage)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(serviceDialogActivityIntent);
    }

    public static void show(Context context, int alertResourceId) {
        show(context, context.getString(alertResourceId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra passes a null message on to DialogHelper.
        String alertMessage = intent.getStringExtra(ALERT_MESSAGE);
        DialogHelper.showAlertDialogAndKillActivity(this, alertMessage);
    }
}
