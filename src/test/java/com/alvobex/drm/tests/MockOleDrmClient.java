/*
 * Implements OleDrmClient by recording what each call receives in public fields, so tests can
 * check what DrmManagerImpl sent to the client. The removal, acquisition and release calls return
 * 0, and checkRightsStatus echoes the requested action back. getAvailableDrmEngines returns the
 * array given to the constructor, or null when the no-argument constructor was used. The listener
 * setters only store the listener; nothing here invokes it.
 */
package com.alvobex.drm.tests;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;

import com.alvobex.drm.OleDrmClient;

public class MockOleDrmClient implements OleDrmClient{

	
	public boolean releaseCalled=false;
	public boolean removeAllRightsCalled=false;
	public DrmManagerClient.OnErrorListener listener;
	
	public DrmManagerClient.OnInfoListener onInfoListener;
	public DrmInfoRequest rightsAcquisitionInfo;
	public String uri;
	public String contentstring;
	public Uri contentUri;
	public DrmManagerClient.OnEventListener eventlistener;
	public String[] getAvailableDrmEngines=null;


	public MockOleDrmClient(){
		
	}
	public MockOleDrmClient(String[] drmEngines){
		this.getAvailableDrmEngines=drmEngines;
	}
	
	/**
	 * Returns the string last passed to removeRights(String), not the contentUri field that the
	 * Uri overload fills.
	 */
	public String getContentUri(){
		return this.contentstring;
	}
	@Override
	public int removeRights(String contentUri) {
		this.contentstring=contentUri;
		return 0;
	}

	
	@Override
	public int removeRights(Uri contentUri) {
		this.contentUri=contentUri;
		return 0;
	}

	@Override
	public void release() {
		
		this.releaseCalled=true;
	}

	@Override
	public int removeAllRights() {
		this.removeAllRightsCalled=true;
		return 0;
	}

	@Override
	public String[] getAvailableDrmEngines() {
		return getAvailableDrmEngines;
	}

	/**
	 * Builds a DrmInfo with the request's info type and a second argument made of the type number
	 * followed by "infotype"; for example, type 3 gives "3infotype". A null request yields null.
	 */
	@Override
	public DrmInfo acquireDrmInfo(DrmInfoRequest drmInfoRequest) {
		if(drmInfoRequest!=null)
			return new DrmInfo(drmInfoRequest.getInfoType(), drmInfoRequest.getInfoType()+"infotype",drmInfoRequest.getMimeType());
		else return null;
	}

	@Override
	public int acquireRights(DrmInfoRequest drmInfoRequest) {
		// The request is stored before the null check, so a null request is recorded as null and
		// the call still returns 0.
		this.rightsAcquisitionInfo=drmInfoRequest;
		if(drmInfoRequest!=null){
		drmInfoRequest.getInfoType();
		}
		return 0;
	}

	/**
	 * Returns the rightsAction argument as the status, so a caller asking about action 1 gets 1
	 * back; the uri is kept in a field for inspection.
	 */
	@Override
	public int checkRightsStatus(String uri, int rightsAction) {
		this.uri=uri;
		return rightsAction;
	}

	@Override
	public void setOnErrorListener(DrmManagerClient.OnErrorListener listener) {
		this.listener=listener;
		
	}

	@Override
	public void setOnInfoListener(DrmManagerClient.OnInfoListener listener) {
		this.onInfoListener=listener;
	}

	@Override
	public void setOnEventListener(DrmManagerClient.OnEventListener listener) {
		this.eventlistener=listener;
		
	}

}
