/*
 * Manages GCM registration. It checks Play services and registers with GCM in the background when
 * no ID is stored for the current app version. It stores the ID with that version in
 * SharedPreferences and later sends it to the backend. getRegistrationId is the shared check: an
 * empty result means no usable ID and leads to a fresh registration. sendRegistrationIdToBackend
 * makes a user-details GET first and PUTs the ID only if the GET does not throw. With no ID, it
 * starts registration instead, so the ID is sent on a later call.
 */
package com.telverel.alvobex.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.common.MainActivity;
import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotificationService {
	/**
	 * Request code for the Play services error dialog; the dialog's result comes back to the
	 * activity with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	String regid;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;

	public void registerPushNotification(final Activity activity) {
		gcm = GoogleCloudMessaging.getInstance(activity);
		// A stored ID that matches the current app version prevents any new registration.
		regid = getRegistrationId(activity);

		if (regid == null || regid.trim().length() == 0) {
			registerInBackground(activity);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void registerInBackground(final Activity activity) {
		// The msg built here becomes the task's result.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
					}
					// This blocking network call is why registration runs in doInBackground. The
					// ID is stored only when register succeeds, so after a failure the next
					// getRegistrationId returns empty and registration is tried again.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					storeRegistrationId(activity, regid);
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}
		}.execute(null, null, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sendRegistrationIdToBackend(final Activity activity) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// Read fresh from preferences, so an ID stored by an earlier registration is
				// picked up here.
				regid = getRegistrationId(activity);

				if (regid != null && regid.trim().length() > 0) {
					WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), Utils.getInstance().getVersionNumber());

					boolean getUserDetailsIsSuccessful = false;
					try {
						communicator.executeGenericRequest("https://api.streamhub.example/service/user/details", CommandConstants.GET, Utils.getInstance()
								.getAuthorization(), null);
						// Success means only that the GET did not throw; the response itself is
						// not examined.
						getUserDetailsIsSuccessful = true;
					} catch (Exception e) {
						getUserDetailsIsSuccessful = false;
						e.printStackTrace();
					}

					if (getUserDetailsIsSuccessful) {
						String authorization = Utils.getInstance().getAuthorization();
						String registrationIdUrl = "https://api.streamhub.example/service/user/pn/" + regid;

						// The ID travels in the URL path with no body. Unlike the GET, this call
						// has no try block around it.
						communicator.executeGenericRequest(registrationIdUrl, CommandConstants.PUT, authorization, null);
					}

				} else {
					// Starts another background registration and sends nothing now; the stored ID
					// is sent on a later call to this method.
					registerPushNotification(activity);
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Returns true only for SUCCESS. A recoverable error shows the resolution dialog, any other
	 * error finishes the activity, and both return false.
	 */
	public boolean checkPlayServices(Activity mainActivity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mainActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				mainActivity.finish();
			}
			return false;
		}
		return true;
	}

	public String getRegistrationId(Activity activity) {
		SharedPreferences prefs = getGCMPreferences(activity.getApplicationContext(), activity);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == null || registrationId.trim().length() == 0) {
			return "";
		}
		// Check if app was updated; if so, the registration ID is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(activity.getApplicationContext());
		if (registeredVersion != currentVersion) {
			System.out.println("App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Keyed by MainActivity's simple class name, so getRegistrationId and storeRegistrationId use
	 * the same private preferences file.
	 */
	private SharedPreferences getGCMPreferences(Context context, Activity activity) {
		return activity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The checked lookup failure is rethrown unchecked, so callers need no catch.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void storeRegistrationId(Activity activity, String regId) {
		SharedPreferences prefs = getGCMPreferences(activity.getApplicationContext(), activity);
		int appVersion = getAppVersion(activity.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes before returning. storeRegistrationId is called only from
		// registerInBackground's background task.
		editor.commit();
	}
}
