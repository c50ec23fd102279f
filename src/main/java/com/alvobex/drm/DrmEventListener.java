/*
 * Receives callbacks from the platform DRM manager client and turns error callbacks into an
 * ErrorEvent stored on the owning DRM object through setError, where getErrorEvent later reads it.
 * Info and plain event callbacks are accepted but do nothing. The private helpers map event type
 * codes to readable names, with a fallback text for codes they do not list. Only parseErrorEvent
 * is reached from a callback.
 */
package com.alvobex.drm;

import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmManagerClient;

public class DrmEventListener implements DrmManagerClient.OnEventListener, DrmManagerClient.OnErrorListener, DrmManagerClient.OnInfoListener {

	private static final String TAG = "DrmEventListener";
	/**
	 * The DRM object that receives errors, stored as given by the constructor. onError calls it
	 * directly, so it must be non-null before this listener is registered on a client.
	 */
	private DRM manager = null;
	
	public DrmEventListener(DRM manager) {
		this.manager = manager;
	}

	
	@Override
	public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
		
	}
	
	@Override
	public void onError(DrmManagerClient client, DrmErrorEvent event) {
		// Builds the stored error from the platform event's type, its unique id and the readable
		// name from parseErrorEvent. Each error replaces any earlier one held by the manager.
		manager.setError(new ErrorEvent(event.getType(), event.getUniqueId(), parseErrorEvent(event)));
	}

	
	@Override
	public void onEvent(DrmManagerClient client, DrmEvent event) {
	
	}	
	
	private String parseEvent(DrmEvent devent){
		String event = "";
		switch( devent.getType()){
			case  DrmEvent.TYPE_ALL_RIGHTS_REMOVED	 		: event = "TYPE_ALL_RIGHTS_REMOVED";			break;
			case  DrmEvent.TYPE_DRM_INFO_PROCESSED 			: event = "TYPE_DRM_INFO_PROCESSED"; 			break;
			// Codes other than the two listed keep their number in the text, e.g. a type of 7
			// gives "NO_EVENT_7".
			default                                         : event = "NO_EVENT_" + devent.getType();				break;
		}
		return event;
	}
	
	private String parseInfoStatus(DrmInfoEvent devent){
		String event = "";
		switch( devent.getType()){
        case   DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT : event = "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT" 	; 	break;
		case   DrmInfoEvent.TYPE_REMOVE_RIGHTS                 : event = "TYPE_REMOVE_RIGHTS" 							; 	break;
		case   DrmInfoEvent.TYPE_RIGHTS_INSTALLED              : event = "TYPE_RIGHTS_INSTALLED" 						; 	break;
		case   DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS               : event = "TYPE_WAIT_FOR_RIGHTS" 						; 	break;
		case   DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED    : event = "TYPE_ACCOUNT_ALREADY_REGISTERED"				;   break;
		case   DrmInfoEvent.TYPE_RIGHTS_REMOVED                : event = "TYPE_RIGHTS_REMOVED"               			; 	break;
		case  DrmInfoEvent.TYPE_ALL_RIGHTS_REMOVED	 		   : event = "TYPE_ALL_RIGHTS_REMOVED" 	; 			        	;	break;
		case  DrmInfoEvent.TYPE_DRM_INFO_PROCESSED 			   : event = "TYPE_DRM_INFO_PROCESSED" 						; 	break;
		default:
	    	// Unlisted codes become "UNKNOWN" with no number attached, unlike the other two
	    	// helpers.
	    	event = "UNKNOWN";
	    	break;
	    }
		return event;
	}
	
	private String parseErrorEvent(DrmErrorEvent devent){
		String event = "";
		switch( devent.getType()){
			case   DrmErrorEvent.TYPE_NOT_SUPPORTED	          : event = "TYPE_NOT_SUPPORTED" 	;           			  	;	break;
			case   DrmErrorEvent.TYPE_OUT_OF_MEMORY 			: event = "TYPE_OUT_OF_MEMORY" 						; 	break;
			case   DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION 	: event = "TYPE_NO_INTERNET_CONNECTION" 			;	break;
			case   DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED  	: event = "TYPE_PROCESS_DRM_INFO_FAILED" 			;	break;
			case   DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED  : event = "TYPE_REMOVE_ALL_RIGHTS_FAILED" 			;	break;  
			case   DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED     	: event = "TYPE_RIGHTS_NOT_INSTALLED" 				;	break;
			case   DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED: event = "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED" 			;	break;
			case   DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED   : event = "TYPE_ACQUIRE_DRM_INFO_FAILED" 	;			break;
			// Plain DrmEvent codes are matched here as well, so an error event carrying one of
			// those types still gets a name.
			case  DrmEvent.TYPE_ALL_RIGHTS_REMOVED	 		    : event = "TYPE_ALL_RIGHTS_REMOVED" 	; 			        	;	break;
			case  DrmEvent.TYPE_DRM_INFO_PROCESSED 			    : event = "TYPE_DRM_INFO_PROCESSED" 						; 	break;
			
			// The fallback keeps the code, e.g. an unlisted type of 9 yields
			// "NO_EVENT_TYPE_MATCH_9".
			default                                              : event = "NO_EVENT_TYPE_MATCH_" + devent.getType();				break;
	    }
		return event;
	}	
	
}
