/*
 * Turns each incoming message into a local notification. The data payload may carry an action type
 * and a URI. When both are non-blank, getActionIntent picks the target; otherwise the home screen
 * is opened. sendNotification wraps that intent in a one-shot pending intent. It then posts a
 * notification titled with the app name and showing the message's notification body, if there is
 * one.
 */
package com.galleza.mlearning.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * FCM (Firebase Cloud Messaging)
 */

public class FCMMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String actionType = null;
		String actionUri = null;

		Map<String, String> map = remoteMessage.getData();
		// A missing key leaves its value null, and a null or blank value sends the message to the
		// default intent.
		if (map != null && map.size() > 0) {

			if (map.containsKey("actionType")) {
				actionType = map.get("actionType");
			}

			if (map.containsKey("actionUri")) {
				actionUri = map.get("actionUri");
			}
		}
		Intent intent;
		if (StringUtils.isNotBlank(actionType) && StringUtils.isNotBlank(actionUri)) {
			intent = getActionIntent(this, actionType, actionUri);
		} else {
			intent = getDefaultIntent(this);
		}
		sendNotification(this, remoteMessage, intent);
	}

	public static Intent getActionIntent(Context context, String actionType, String actionUri) {
		Intent intent;
		// Only "openInBrowser", in any letter case, builds a view intent for the URI with the HTML
		// MIME type. Any other type opens the home screen.
		if (actionType.equalsIgnoreCase("openInBrowser")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(actionUri), Const.MIME.HTML);
		} else {
			intent = getDefaultIntent(context);
		}
		return intent;
	}

	private static Intent getDefaultIntent(Context context){
		Intent intent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP closes any activities above an existing HomeActivity in the task, so tapping
		// returns to it instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private static void sendNotification(Context context, RemoteMessage remoteMessage, Intent intent) {
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// A data-only message has no notification part, so the body stays null and only the title
		// is shown.
		String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.app_notify)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(body)
				.setTicker(body)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ID comes from the current time cast to int. Messages posted in different
		// milliseconds therefore get separate notifications instead of replacing one another.
		notificationManager.notify((int)System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
	}
}
