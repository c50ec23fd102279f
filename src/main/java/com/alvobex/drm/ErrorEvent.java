package com.alvobex.drm;

/**
 * A DRM error as the platform reported it: its event type, its unique id and a readable name.
 */
public class ErrorEvent {

	/**
	 * There are no setters: each getter returns the value given to the constructor.
	 */
	private int eventType;
	private int eventId;
	private String message;

	public ErrorEvent(int eventType, int eventId, String message) {
		this.eventType = eventType;
		this.eventId = eventId;
		this.message = message;
	}

	public int getEventType() {
		return eventType;
	}

	public int getEventId() {
		return eventId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ErrorEvent [eventType=" + eventType + ", eventId=" + eventId + ", message=" + message + "]";
	}
}
