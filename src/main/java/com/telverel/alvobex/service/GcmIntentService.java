/*
 * Turns a GCM data message into a JSON object of its extras plus an isBackground flag. It stores
 * this in Utils and forwards it to the UI through PushNotificationCommand. When the message has a
 * message key, it also posts a status-bar notification. The main activity is fetched from Utils
 * when the instance is built and serves as the notification's context. Without it, nothing beyond
 * storing the message happens.
 */
package com.telverel.alvobex.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telverel.alvobex.javascriptutil.commandobjects.PushNotificationCommand;
import com.alvobex.drm.R;

import java.util.Set;

import org.json.simple.JSONObject;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	// Main activity used to show notifications
	MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);

		// Only non-empty GCM data messages are handled; other message types are ignored.
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			JSONObject msgObj = new JSONObject();
			Set<String> set = extras.keySet();
			for (String key : set) {
				// Every value is stored as its toString form, so numbers and booleans in the
				// bundle arrive as strings.
				msgObj.put(key, extras.get(key).toString());
			}

			// isBackground is true whenever Utils reports the app is not in the foreground.
			if (Utils.getInstance().isAppInForeground())
				msgObj.put("isBackground", false);
			else
				msgObj.put("isBackground", true);

			Utils.getInstance().setNotificationMsg(msgObj);
			sendNotification(msgObj);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(JSONObject msg) {
		if (activity != null) {
			// Cleared before notifying the UI; it becomes true again only when a status-bar
			// notification is posted below.
			Utils.getInstance().setResumedForPushNotification(false);
			
			try {
				PushNotificationCommand pushNotificationCommand = new PushNotificationCommand();
				pushNotificationCommand.notifyUI(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (msg.get("message") != null) {
				Utils.getInstance().setResumedForPushNotification(true);
				NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(activity, MainActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, 0);
				Notification notification = new Notification.Builder(activity)
						.setContentTitle("StreamHub")
						.setContentText((String) msg.get("message"))
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pIntent)
						.setAutoCancel(true)
						.getNotification();
				// Replaces the builder's content intent, so tapping the notification reopens the
				// activity's current intent rather than a fresh MainActivity intent.
				PendingIntent mainIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), 0);
				notification.contentIntent = mainIntent;
				
				// The fixed id 0 makes each new notification replace one still showing.
				notificationManager.notify(0, notification);
			}
		}
	}
}
