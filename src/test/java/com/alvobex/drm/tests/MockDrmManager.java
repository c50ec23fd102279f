/*
 * Implements DRM with fixed answers for the tests. Every query returns false or null except
 * canHandleDRM, which returns true, and the release methods do nothing. Only setError has an
 * effect: it keeps the last event in setErrorEvent so a test can read what a DrmEventListener
 * passed on.
 */
package com.alvobex.drm.tests;

import android.content.Context;
import android.net.Uri;

import com.alvobex.drm.AssetDescriptor;
import com.alvobex.drm.DRM;
import com.alvobex.drm.DrmException;
import com.alvobex.drm.ErrorEvent;

public class MockDrmManager implements DRM{

	public ErrorEvent errorEvent=null;
	public boolean canHandle=false;
	public boolean masterResetCalled=false;
	public boolean destroyCalled=false;
	public Context setContext=null;
	public Uri contentUri=null;
	public String setContentUri;
	public ErrorEvent setErrorEvent;
	
	public MockDrmManager(){
	}

	public MockDrmManager(final ErrorEvent event){
		this.errorEvent=event;
	}
	
	public MockDrmManager(final boolean show) {
		canHandle=show;
	}

	@Override
	public boolean isWidevineMedia(String uri) {
		return false;
	}
	@Override
	public boolean userHasRightsToWatch(AssetDescriptor assetDescriptor,
			Context context) throws DrmException {
		return false;
	}
	
	@Override
	public void release() {
		
	}
	@Override
	public void releaseMasterClearAllRights() {
		
	}
	@Override
	public void releaseDRMRights(String uri) {
		
	}
	@Override
	public void releaseDRMRights(Uri uri) {
		
	}
	/**
	 * Returns null whatever event was given to the constructor or to setError; tests read
	 * setErrorEvent directly instead.
	 */
	@Override
	public ErrorEvent getErrorEvent() {
		return null;
	}
	@Override
	public void setError(ErrorEvent event) {
		this.setErrorEvent= event;
	}

	/**
	 * Answers true regardless of the context and of the canHandle flag set by the boolean
	 * constructor.
	 */
	@Override
	public boolean canHandleDRM(final Context activity) {
		return true;
	}
}
