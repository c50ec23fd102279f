/*
 * Holds the fields of a rights check on one asset, plus the status and event key recorded as its
 * outcome. validate decides whether the fields are complete enough for the asset's type, and copy
 * duplicates every field including the outcome. equals and hashCode compare all seven fields.
 */
package com.alvobex.drm;

import java.util.Objects;

/**
 * Describes the content to check rights for: a local file, or a stream of a given user. The rights
 * check records its outcome in the status and the event key.
 */
public class AssetDescriptor {

	public enum Type {
		FILE, STREAM
	}

	private String uri;
	/**
	 * The no-argument constructor keeps FILE, while the four-argument constructor sets STREAM.
	 */
	private Type type = Type.FILE;
	private String deviceId;
	private String userId;
	private String streamId;
	private String status;
	/**
	 * Zero until setEventKey is called.
	 */
	private int eventKey;

	public AssetDescriptor() {
	}

	public AssetDescriptor(String uri, String deviceId, String userId, String streamId) {
		this(uri, Type.STREAM, deviceId, userId, streamId);
	}

	public AssetDescriptor(String uri, Type type, String deviceId, String userId, String streamId) {
		this.uri = uri;
		this.type = type;
		this.deviceId = deviceId;
		this.userId = userId;
		this.streamId = streamId;
	}

	/**
	 * A uri is always required; a stream also needs its user and stream ids.
	 */
	public boolean validate() {
		if (isEmpty(uri)) {
			return false;
		}
		// A FILE passes on its uri alone; a STREAM with a uri but a null or empty userId fails.
		// deviceId is never checked.
		return type != Type.STREAM || (!isEmpty(userId) && !isEmpty(streamId));
	}

	private static boolean isEmpty(String value) {
		// Only null and the empty string count as empty; a string of spaces passes.
		return value == null || value.length() == 0;
	}

	public AssetDescriptor copy() {
		AssetDescriptor copy = new AssetDescriptor(uri, type, deviceId, userId, streamId);
		// Status and eventKey are not constructor arguments, so they are set here for the copy to
		// equal the original.
		copy.status = status;
		copy.eventKey = eventKey;
		return copy;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getEventKey() {
		return eventKey;
	}

	public void setEventKey(int eventKey) {
		this.eventKey = eventKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AssetDescriptor)) {
			return false;
		}
		AssetDescriptor other = (AssetDescriptor) obj;
		// Status and eventKey take part, so two descriptors of the same asset differ once their
		// rights checks record different outcomes. hashCode uses the same fields, so a setter call
		// changes both.
		return eventKey == other.eventKey && type == other.type && Objects.equals(uri, other.uri)
				&& Objects.equals(deviceId, other.deviceId) && Objects.equals(userId, other.userId)
				&& Objects.equals(streamId, other.streamId) && Objects.equals(status, other.status);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uri, type, deviceId, userId, streamId, status, eventKey);
	}

	@Override
	public String toString() {
		return "AssetDescriptor [uri=" + uri + ", type=" + type + ", deviceId=" + deviceId + ", userId=" + userId
				+ ", streamId=" + streamId + ", status=" + status + ", eventKey=" + eventKey + "]";
	}
}
