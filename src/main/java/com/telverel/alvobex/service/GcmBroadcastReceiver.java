/*
 * Passes each received intent straight to a newly built GcmIntentService's onHandleIntent on the
 * receiver's thread. Then, if a network is active, it tells the fullView UI which connection type
 * is in use.
 */
package com.telverel.alvobex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telverel.alvobex.javascriptutil.commandobjects.UINotificationCommand;

// This class getting called when context notification has been fired
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GcmIntentService gcmIntentService = new GcmIntentService();
		gcmIntentService.onHandleIntent(intent);

		// Notify the UI of the type of the active network connection
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(
		      Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// With no active network, no connectionChange message is sent.
		if(netInfo != null){
			UINotificationCommand uiNotificationCommand;
			try {
				uiNotificationCommand = new UINotificationCommand();
				// For a Wi-Fi connection the body is {"messageType":"connectionChange",
				// "type":"WIFI"}. A failure in notifyUI is printed and does not stop the receiver.
				uiNotificationCommand.notifyUI("{\"messageType\":\"connectionChange\", \"type\":\""+netInfo.getTypeName()+"\"}", "fullView");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
