// Stand-in for Google Cloud Messaging: reads the type of a received message from its intent and
// hands out a registration id of this device for the sender.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instance;
	}

	/**
	 * A received message without a message_type extra is a data message; other intents are no
	 * messages.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id");
		}
		// Unlike real GCM, no network call is made and no IOException thrown.
		return UUID.nameUUIDFromBytes(String.join(",", senderIds).getBytes()) + ":" + UUID.randomUUID();
	}
}
