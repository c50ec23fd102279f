/*
 * Serves two kinds of server call: plain requests, handed to WelnoViaRequest, and multipart file
 * uploads, whose form fields are built from a JSON parameter object and sent in the background.
 * The entity of the latest upload is kept, so its progress can be polled afterwards.
 */
package com.welnovia.communication.communicator;

import com.welnovia.communication.WelnoViaRequest;
import com.welnovia.communication.FileEntity;
import com.welnovia.communication.FileUploadRequest;
import com.welnovia.communication.ProgressListener;

import java.io.File;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.simple.JSONObject;

public class WelnoViaCommunicator {

	WelnoViaRequest request;
	FileUploadRequest uploadFileReq;
	FileEntity mpRequestEntity;

	public WelnoViaCommunicator(String deviceId, String versionNumber) {
		request = new WelnoViaRequest(deviceId, versionNumber);
	}

	/**
	 * Any exception from the request is swallowed, and the caller then gets an empty string rather
	 * than an error.
	 */
	public String executeGenericRequest(String url, String reqType,	String sessionToken, String postData) {
		String response = "";
		try {
			response = request.executeRequest(url, reqType, sessionToken,
					postData);
		} catch (Exception e) {
		}
		return response;
	}

	public void executeFileUploadRequest(String sourceFileUri,
			JSONObject uploadParameter, ProgressListener progressListener) {
		try {
			uploadFileReq = new FileUploadRequest();
			try {
				PostMethod filePost = new PostMethod(
						(String) uploadParameter.get("url"));
				File targetFile = new File(sourceFileUri);

				// Each form field is read from uploadParameter by name and cast to String. A value
				// of another type throws here and is reported as a failure with status 0. The file
				// part comes last.
				Part[] parts = { 
						new StringPart("acl", (String) uploadParameter.get("acl")), 
						new StringPart("policy", (String) uploadParameter.get("policy")), 
						new StringPart("AWSAccessKeyId", (String) uploadParameter.get("AWSAccessKeyId")), 
						new StringPart("signature", (String) uploadParameter.get("signature")), 
						new StringPart("key", (String) uploadParameter.get("key"), "UTF-8"), //key should be UTF-8 encoded
						new FilePart("file", targetFile) };
				mpRequestEntity = new FileEntity(parts,	filePost.getParams());

				// A null listener is accepted, since FileEntity and FileUploadRequest both check
				// for it before calling it.
				mpRequestEntity.setProgressListener(progressListener);

				filePost.setRequestEntity(mpRequestEntity);

				uploadFileReq.executeUpload(filePost, progressListener);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressListener != null) progressListener.uploadFailed(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads from the entity built by the latest executeFileUploadRequest call, so that call must
	 * come first.
	 */
	public int getUploadProgress(){
		return mpRequestEntity.getProgress();
	}
	
}
