package prirono;

/**
 * The check status a CheckedObject holds and writes to the log.
 */
public class CheckStatus {
}	/* CheckStatus */
