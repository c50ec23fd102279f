package prirono;

/**
 * The code an OctoThread runs.
 */
public interface ThreadBody {

  /**
   * May throw anything; ThreadErrorHandler reports what escapes.
   */
  void run() throws Throwable;

}	/* ThreadBody */
