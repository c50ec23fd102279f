/*
 * Stand-in for the Facebook SDK's Graph API request: the "me" request answers the account signed
 * in on the device, on the main thread, as the SDK's asynchronous requests do.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Unlike the Facebook SDK, this makes no Graph API call. The user is read from
	 * Session.getDeviceAccount, or is null if the session isn't open, and the Response is empty.
	 */
	public void executeAsync() {
		final GraphUser user = session != null && session.isOpened() ? new AccountUser(Session.getDeviceAccount()) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}

	private static class AccountUser implements GraphUser {
		private final Properties account;

		AccountUser(Properties account) {
			this.account = account;
		}

		public String getId() {
			return account.getProperty("id");
		}

		public String getUsername() {
			return account.getProperty("username");
		}

		public String getFirstName() {
			return account.getProperty("first_name");
		}

		public String getLastName() {
			return account.getProperty("last_name");
		}

		public Object getProperty(String name) {
			return account.getProperty(name);
		}

		@Override
		public String toString() {
			return "GraphUser" + account;
		}
	}
}
