/*
 * Sends a prepared multipart POST on a new thread and turns any answer other than 204 into a
 * failure callback.
 */
package com.welnovia.communication;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class FileUploadRequest{

	/**
	 * Returns as soon as the thread starts; the listener, if any, hears of a failure.
	 */
	public void executeUpload(final PostMethod filePost, final ProgressListener progressListener) throws Exception {
		try {
			Runnable uploadTask = new Runnable() {
				boolean uploadResult = false;
				
				@Override
				public void run() {
					try {
						int status = 0;
						HttpClient client = new HttpClient();
						try {
							// If sending throws, status stays 0, and the listener receives 0 as
							// the failure code.
							status = client.executeMethod(filePost);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							String response = filePost.getResponseBodyAsString();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if(status == 204)
							uploadResult = true;
						if(!uploadResult && progressListener != null)
							progressListener.uploadFailed(status);
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs whether the request succeeded or not, so the connection goes back
						// to the client in every case.
						filePost.releaseConnection();
					}
				}
			};
			Thread uploadThread = new Thread(uploadTask);
			uploadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Only a failure to start the thread reaches the caller; errors inside the thread are
			// printed and reported through the listener.
			throw e;
		}
	}
}
