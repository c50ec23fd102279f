package com.alvobex.drm;

import android.content.Context;
import android.net.Uri;

/**
 * Contract for checking, acquiring and releasing Widevine rights through the platform DRM
 * framework. Listener callbacks report errors back through setError, and getErrorEvent returns the
 * last one stored.
 */
public interface DRM {

	/**
	 * Set as an asset's event key when the device check fails, so callers can tell it apart from
	 * rights status codes.
	 */
	public static final int CAN_HANDLE_DRM  = -30234;
	public static final int CANNOT_HANDLE_DRM = -30264;
	
	/**
	 * Removes the DRM rights held for the given content.
	 * 
	 * @param uri 
	 */
	
	void releaseDRMRights(Uri uri);
	
	/**
	 * Removes the DRM rights held for the given content.
	 * 
	 * @param uri 
	 */
	
	void releaseDRMRights(String uri);
	
	/**
	 * Returns the last error passed to setError, or null if none has been set.
	 */
	ErrorEvent getErrorEvent();
	
	void setError(ErrorEvent error);
	
	/**
	 * Will master reset the DRM rights inside the library.
	 */
	void releaseMasterClearAllRights();
	
	/**
	 * 
	 * @return true if a Widevine engine is available and its registration request reports a status of "0"
	 */
	boolean canHandleDRM(Context context);
	
	/**
	 * Will clean up any thing before exit by releasing the underlying DRM client.
	 */
	void release();
	
	

	
    /**
     * Check if a rights object for a specific media file (by given localisation) exists
     * and the user has the right to play it, acquiring the rights if needed.
     * 
     * @param asset can be either file (in which case only the filepath is required) or an stream location (by giving at least remotePath and both userId and streamId). This will be validated
     * @param context
     * @return true if the rights are valid
     * @throws DrmException if acquiring the rights failed
     */
    boolean userHasRightsToWatch(AssetDescriptor asset, Context context) throws DrmException;
  
    
    /**
     * Checks whether the url points to a Widevine (.wvm) resource.
     * 
     * @param url
     * @return true if the url matches the Widevine pattern
     */
    boolean isWidevineMedia(String url);
}
