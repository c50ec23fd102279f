/*
 * Stand-in for the Facebook SDK's sign-in session (sign-in can't be had here). The account signed
 * in on the device, and whether its owner consents, are read from the settings file that the
 * system property facebook.account names (stubs/facebook-account.properties by default), or set
 * by a test through setDeviceAccount.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs in without a login screen: openForRead and requestNewPublishPermissions grant the
 * requested permissions and a random access token when the device account's consents setting is
 * true, and otherwise close the session as a failed login. Each state change reaches the callbacks
 * at once on the calling thread, whereas the Facebook SDK posts them through a handler.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		/**
		 * The audience is ignored here, while the Facebook SDK keeps it for the sign-in request.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private static Properties deviceAccount;

	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static synchronized void setDeviceAccount(Properties account) {
		deviceAccount = account;
	}

	static synchronized Properties getDeviceAccount() {
		if (deviceAccount == null) {
			Properties account = new Properties();
			try (InputStream in = new FileInputStream(System.getProperty("facebook.account", "stubs/facebook-account.properties"))) {
				account.load(in);
			} catch (IOException e) {
				// no account on this device: nobody can consent
			}
			deviceAccount = account;
		}
		return deviceAccount;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		change(SessionState.OPENING, null);
		authorize(request.permissions, SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		authorize(request.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Sign-in completes without a login activity here, so no result is pending.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		change(SessionState.CLOSED, null);
	}

	private void authorize(List<String> asked, SessionState granted) {
		if (Boolean.parseBoolean(getDeviceAccount().getProperty("consents"))) {
			permissions.addAll(asked);
			accessToken = UUID.randomUUID().toString();
			change(granted, null);
		} else {
			change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("The user declined to sign in"));
		}
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : callbacks) {
			callback.call(this, newState, exception);
		}
	}
}
