package prirono.util;

/**
 * Builds a message text for a user.
 */
public class MessageBuilder extends TextBuilder {
}	/* MessageBuilder */
