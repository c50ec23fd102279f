/*
 * Checked exception for DRM failures that carries either a wrapped cause or an ErrorEvent;
 * toString prints the event next to the usual exception text.
 */
package com.alvobex.drm;

public class DrmException extends Exception {


	private static final long serialVersionUID = 6531585694300444277L;
	
	@Override
	public String toString() {
		return "DrmException [event=" + event + ", toString()="
				+ super.toString() + "]";
	}


	public DrmException(Exception e) {
		super(e);
	}
	
	public DrmException() {
	}


	private ErrorEvent event;


	public ErrorEvent getEvent() {
		return event;
	}


	public void setEvent(ErrorEvent event) {
		this.event = event;
	}
	
	
	public DrmException(ErrorEvent event) {
		this.event = event;
	}
	
}
