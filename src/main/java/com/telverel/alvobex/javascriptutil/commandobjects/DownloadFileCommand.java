/*
 * Handles a file download request. It reads url, id, name and desc from the request parameter and
 * checks that the name stays inside the Downloads/alvobex folder. It then queues the download with
 * the system DownloadManager and records the expected file path under the video id through Utils.
 * The command returns an empty JSON object; the download itself runs later under the system
 * service.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class DownloadFileCommand extends BaseCommandObject {
	final MainActivity mainActivity = (MainActivity) Utils.getInstance()
			.getMainActivity();

	@Override
	public void executeCommand(String command, Object request,
			String callbackFunction) throws Exception, ParseException,
			IOException, JSONException {
		JSONObject requestJSON = (JSONObject) request;
		// Stays null when the request has no REQUEST_PARAM entry, and the reads below depend on it
		// being set.
		JSONObject fileDownloadReq = null;
		if (null != requestJSON
				&& requestJSON.containsKey(CommandConstants.REQUEST_PARAM)) {
			fileDownloadReq = (JSONObject) requestJSON
					.get(CommandConstants.REQUEST_PARAM);
		}

		String url = (String) fileDownloadReq.get("url");
		String videoId = (String) fileDownloadReq.get("id");
		String name = (String) fileDownloadReq.get("name");
		String desc = (String) fileDownloadReq.get("desc");

		// The folder under the public Downloads directory that both the check and the
		// DownloadManager destination use.
		File downloadDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "alvobex");
		File targetFile = new File(downloadDir, name);
		// Canonical paths resolve ".." segments. For example, a name of "../x.mp4" resolves to
		// Downloads/x.mp4, which lacks the "alvobex/" prefix, so it is rejected before anything is
		// queued or saved.
		if (!targetFile.getCanonicalPath().startsWith(
				downloadDir.getCanonicalPath() + File.separator)) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}

		DownloadManager.Request downloadMgrReq = new DownloadManager.Request(Uri.parse(url));

		downloadMgrReq.setDescription(desc);
		downloadMgrReq.setTitle(name);

		// The scanner and completion-notification calls are used only on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadMgrReq.allowScanningByMediaScanner();
			downloadMgrReq
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		// The destination is the same relative path that was checked above.
		downloadMgrReq.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, "alvobex/" + name);
		
		// Remember where the file for this video will end up
		Utils.getInstance().save(videoId, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/alvobex/" + name);

		DownloadManager manager = (DownloadManager) mainActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);

		// The download id returned by enqueue is not kept.
		manager.enqueue(downloadMgrReq);

		jsonResponse = new JSONObject();

	}
}
