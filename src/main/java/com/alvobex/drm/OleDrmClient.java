/*
 * Lists the DrmManagerClient operations that DrmManagerImpl calls: listener registration, engine
 * discovery, info and rights acquisition, rights status checks, rights removal and release.
 * DrmManagerClientDecorator implements it by delegating each call to the platform client.
 */
package com.alvobex.drm;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;

public interface OleDrmClient {
	int removeRights(String path);

	void release();

	int removeAllRights();

	String[] getAvailableDrmEngines();

	DrmInfo acquireDrmInfo(DrmInfoRequest drmInfoRequest);

	int checkRightsStatus(String path, int action);

	void setOnErrorListener(DrmManagerClient.OnErrorListener onErrorListener);

	void setOnInfoListener(DrmManagerClient.OnInfoListener onInfoListener);

	void setOnEventListener(DrmManagerClient.OnEventListener onEventListener);

	int removeRights(Uri path);

	int acquireRights(DrmInfoRequest drmInfoRequest);
}
