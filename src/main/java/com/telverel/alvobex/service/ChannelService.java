/*
 * Reports channel activity to the backend. It sends a start report ten seconds after a channel is
 * chosen, an end report, stream-time updates, and a crash report. updateStartChannelInfo stores
 * the channel details in fields and schedules timerRunnable on the shared handler from Utils, and
 * reset removes pending runs. When the timer fires with a channel set and authorization present,
 * it sends start_channel and records lastChannel and lastChannelUrl in Utils. The end and
 * stream-time reports later read lastChannel as the channel to report. Each request runs on a new
 * thread and only logs its failures.
 */
package com.telverel.alvobex.service;

import android.os.Handler;
import android.util.Log;

import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;
import com.telverel.alvobex.system.SystemInformation;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class ChannelService {

	/**
	 * These fields hold the details from the latest updateStartChannelInfo call. timerRunnable
	 * reads them when it fires, not when it was scheduled.
	 */
	private String channelId = null;
	private String channelUrl = null;
	private String programId = null;
	private String contentType = null;
	/**
	 * Starts as true, so updateEndChannelInfo saves vlcSucceeded even before any start call.
	 */
	private boolean usingVlcPlayer = true;

	public void updateStartChannelInfo(String channelId, String channelUrl, String programId, boolean usingVlcPlayer, String contentType) {
		this.channelId = channelId;
		this.channelUrl = channelUrl;
		this.programId = programId;
		this.usingVlcPlayer = usingVlcPlayer;
		this.contentType = contentType;

		Handler mHandler = Utils.getInstance().getChannelServiceHandler();
		// An earlier pending run stays queued unless reset removed it. Because runs read the
		// fields when they fire, every queued run reports the newest channel.
		mHandler.postDelayed(timerRunnable, 10000);
	}

	public void reset() {
		System.out.println("RESET HANDLER");
		Handler mHandler = Utils.getInstance().getChannelServiceHandler();
		mHandler.removeCallbacks(timerRunnable);
	}

	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Read only for the log below; the decision to report depends on channelId alone.
			String lastChannel = (String) Utils.getInstance().get("lastChannel");

			System.out.println("************************* ChannelService *************************");
			System.out.println("channelId :: " + channelId + ", lastChannel :: " + lastChannel );
			System.out.println("************************* ChannelService *************************");

			if (usingVlcPlayer)
				Utils.getInstance().save("vlcSucceeded", "true");

			// With no channel set, only the vlcSucceeded flag is saved and no request is made.
			if (channelId != null) {
				// Read here, on the handler's thread, so a switch while the report is sent changes
				// neither the report nor the last channel.
				final String channelId = ChannelService.this.channelId, channelUrl = ChannelService.this.channelUrl,
						programId = ChannelService.this.programId, contentType = ChannelService.this.contentType;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject data = new JSONObject();
							data.put("currentChannel", channelId);
							data.put("currentProgramId", programId);
							data.put("contentType", contentType);

							WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), Utils.getInstance().getVersionNumber());
							String url = "https://api.streamhub.example/service/user/start_channel";
							String authorization = Utils.getInstance().getAuthorization();

							// With blank authorization, nothing is sent and lastChannel keeps the
							// previous channel, so a later end report names that older channel.
							if (authorization != null && authorization.trim().length() > 0) {
								communicator.executeGenericRequest(url, CommandConstants.PUT, authorization, data.toString());
								// Reached only if the PUT returned without throwing; on an
								// exception the catch skips these updates and lastChannel stays
								// unchanged.
								Utils.getInstance().put("lastChannel", channelId);
								Utils.getInstance().put("lastChannelUrl", channelUrl);

								System.out.println("************* Updated Start Channel *************");
							}
						} catch (Exception ex) {
							Log.e("************* Error Updating Start Channel *************", String.valueOf(ex.getMessage()));
							ex.printStackTrace();
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Sends lastChannel, read on the worker thread, as the ended channel. If it is missing or
	 * blank, no request is made. Unlike the start report, the given authorization is used without
	 * a blank check.
	 */
	public void updateEndChannelInfo(final String authorization) {
		if (usingVlcPlayer)
			Utils.getInstance().save("vlcSucceeded", "true");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String channelName = (String) Utils.getInstance().get("lastChannel");
					if (channelName != null && channelName.trim().length() > 0) {
						JSONObject data = new JSONObject();
						data.put("currentChannel", channelName);

						WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), Utils.getInstance().getVersionNumber());
						String url = "https://api.streamhub.example/service/user/end_channel";

						communicator.executeGenericRequest(url, CommandConstants.PUT, authorization, data.toString());
						System.out.println("************* Updated End Channel *************");
					}
				} catch (Exception ex) {
					Log.e("************* Error Updating End Channel *************", String.valueOf(ex.getMessage()));
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reports playBackTime, passed through as given, against lastChannel sent under the key
	 * videoId. It is skipped when lastChannel is missing or blank.
	 */
	public void updateStreamTime(final String authorization, final String playBackTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String channelName = (String) Utils.getInstance().get("lastChannel");
					if (channelName != null && channelName.trim().length() > 0) {
						JSONObject data = new JSONObject();
						data.put("videoId", channelName);
						data.put("playBackTime", playBackTime);

						WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), Utils.getInstance().getVersionNumber());
						String url = "https://api.streamhub.example/service/user/update_stream_time";

						communicator.executeGenericRequest(url, CommandConstants.PUT, authorization, data.toString());
						System.out.println("************* Updated Stream Time for channelId : " + channelName + " *************");
					}
				} catch (Exception ex) {
					Log.e("************* Error Updating Stream Time  *************", String.valueOf(ex.getMessage()));
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	public void reportAppCrash(final SystemInformation sysInfo, final Throwable t) {
		// Runs on its own thread, so the end report and the crash report below are not ordered
		// relative to each other.
		updateEndChannelInfo(Utils.getInstance().getAuthorization());
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject();
					data.put("appVersion", sysInfo.getVersionName());
					data.put("osVersion", sysInfo.getAndroidVersion());
					data.put("sdkVersion", sysInfo.getVersion());
					data.put("brand", sysInfo.getBrand());
					data.put("model", sysInfo.getModel());
					
					// A null message stores no message key, because org.json removes the key when
					// put gets a null value.
					data.put("message", t.getMessage());
					
					// Prints the full trace, including causes, into a string so it can travel in
					// the JSON body.
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					String sStackTrace = sw.toString(); // stack trace as a string
					
					data.put("stackTrace", sStackTrace);
					
					System.out.println("************** reportAppCrash ***************");
					System.out.println(sStackTrace);
					
					WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), Utils.getInstance().getVersionNumber());
					String url = "https://api.streamhub.example/service/user/app_crash";
					
					String authorization = Utils.getInstance().getAuthorization();

					// The only report sent with POST; the authorization is not checked for blank
					// here.
					communicator.executeGenericRequest(url, CommandConstants.POST, authorization, data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
