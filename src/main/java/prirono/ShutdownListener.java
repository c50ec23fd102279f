package prirono;

/**
 * Runs once when an object shuts down.
 */
public interface ShutdownListener extends Runnable {
}	/* ShutdownListener */
