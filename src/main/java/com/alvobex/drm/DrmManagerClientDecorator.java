/*
 * Adapts the platform DrmManagerClient to the OleDrmClient interface by passing each call straight
 * to the wrapped client and returning its result unchanged. Because DrmManagerImpl works only
 * against the interface, a different OleDrmClient can be handed to its second constructor instead
 * of this wrapper.
 */
package com.alvobex.drm;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;

class DrmManagerClientDecorator implements OleDrmClient {

	/**
	 * Set once in the constructor and never replaced, so every forwarded call, including those
	 * made after release, goes to that same client.
	 */
	private DrmManagerClient mDrmManager = null;
	
	public DrmManagerClientDecorator(DrmManagerClient client) {
		this.mDrmManager = client;
	}

	@Override
	public int removeRights(String contentUri) {
		return mDrmManager.removeRights(contentUri);
	}

	@Override
	public void release() { 
		mDrmManager.release();
	}

	@Override
	public int removeAllRights() {
		return mDrmManager.removeAllRights();
	}
	@Override
	public String[] getAvailableDrmEngines() {
		return mDrmManager.getAvailableDrmEngines();
	}
	@Override
	public DrmInfo acquireDrmInfo(DrmInfoRequest drmInfoRequest) {
		 return mDrmManager.acquireDrmInfo(drmInfoRequest);
	}
	@Override
	public int checkRightsStatus(String path, int action) {
		return mDrmManager.checkRightsStatus(path, action);
	}
	@Override
	public void setOnErrorListener(DrmManagerClient.OnErrorListener onErrorListener) {
		mDrmManager.setOnErrorListener(onErrorListener);
	}
	@Override
	public void setOnInfoListener(DrmManagerClient.OnInfoListener onInfoListener) {
		mDrmManager.setOnInfoListener(onInfoListener);
	}
	@Override
	public void setOnEventListener(DrmManagerClient.OnEventListener onEventListener) {
		mDrmManager.setOnEventListener(onEventListener);
	}
	@Override
	public int removeRights(Uri path) {
		return mDrmManager.removeRights(path);
	}
	@Override
	public int acquireRights(DrmInfoRequest drmInfoRequest) {
		return mDrmManager.acquireRights(drmInfoRequest);
	} 
	
	
}
