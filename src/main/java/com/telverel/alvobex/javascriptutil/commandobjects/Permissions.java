package com.telverel.alvobex.javascriptutil.commandobjects;

/**
 * The Facebook permissions that the app asks for, each either read or published.
 */
public enum Permissions {

	EMAIL("email", Type.READ),
	PUBLISH_ACTION("publish_actions", Type.PUBLISH);

	/**
	 * Which kind of permission a constant is; each constant has exactly one kind.
	 */
	public enum Type {
		READ, PUBLISH
	}

	/**
	 * The permission name as Facebook spells it, e.g. email.
	 */
	private final String value;
	private final Type type;

	private Permissions(String value, Type type) {
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public Type getType() {
		return type;
	}
}
