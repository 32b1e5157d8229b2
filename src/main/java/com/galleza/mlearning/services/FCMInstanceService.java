/*
 * Keeps the device's message topic subscriptions in step with the stored registration token. When
 * Firebase issues a new token, onTokenRefresh saves it to notification preferences and then, if
 * any subjects are saved, subscribes the debug topic (debuggable builds only) and one topic per
 * subject. Other code can use the public static helpers to add or remove subject topics later.
 * Each helper first reads the token back from preferences, so nothing is subscribed before a token
 * has been stored. Topic names are built as path, a tilde, then name.
 */
package com.galleza.mlearning.services;

import android.content.Context;
import android.content.Intent;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.helper.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * FCM (Firebase Cloud Messaging)
 */

public final class FCMInstanceService extends FirebaseInstanceIdService {

	private static final String TOPIC_DEBUG = "debug";
	private static final String TOPIC_SUBJECTS = "subjects";

	@Override
	public void onTokenRefresh() {
		//Getting registration token
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// A blank token means none has been issued yet, so nothing is stored or subscribed.
		if (StringUtils.isNotBlank(refreshedToken)) {

			Logger.d("Refreshed Token: " + refreshedToken);

			// The token must be stored before subscribing, because the add helpers read it back
			// and return early while it is blank.
			PreferenceHelper.Notifications.putUserToken(refreshedToken);

			subscribeToTopics();
		}
	}

	private void subscribeToTopics() {
		Set<String> subjects = PreferenceHelper.Notifications.getSubjects();
		// With no saved subjects, the debug topic is skipped too.
		if (subjects == null || subjects.size() == 0) {
			return;
		}
		addDebugTopics();
		addSubjectTopics(subjects);
	}

	public static void addDebugTopics() {
		boolean debuggable = AppInitialize.isDebuggable();
		if (debuggable) {
			String userToken = PreferenceHelper.Notifications.getUserToken();
			if (StringUtils.isBlank(userToken)) {
				return;
			}
			addToTopics(TOPIC_DEBUG, "topic");
		}
	}

	public static void addSubjectTopics(Set<String> subjects) {
		String userToken = PreferenceHelper.Notifications.getUserToken();
		if (StringUtils.isBlank(userToken)) {
			return;
		}

		for (String subject : subjects) {
			addToTopics(TOPIC_SUBJECTS, subject);
		}
	}

	public static void removeSubjectTopics(Set<String> subjects) {
		String userToken = PreferenceHelper.Notifications.getUserToken();
		if (StringUtils.isBlank(userToken)) {
			return;
		}

		for (String subject : subjects) {
			removeFromTopics(TOPIC_SUBJECTS, subject);
		}
	}

	private static void addToTopics(String topicPath, String topicName) {
		String topic = getTopic(topicPath, topicName);

		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}

	private static void removeFromTopics(String topicPath, String topicName) {
		String topic = getTopic(topicPath, topicName);

		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}

	private static String getTopic(String topicPath, String topicName) {
		// For example, path "subjects" and name "a" give "subjects~a"; the debug topic is always
		// "debug~topic".
		return String.format("%s~%s", topicPath, topicName);
	}

	public static void start(Context context){
		Intent intent = new Intent(context, FCMInstanceService.class);
		context.startService(intent);
	}
}
