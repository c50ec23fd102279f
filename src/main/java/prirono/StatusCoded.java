package prirono;

/**
 * Something that carries an error code and an HTTP status.
 */
public interface StatusCoded {

  /** The prirono error code, such as 40029. */
  int errorCode();

  /** The HTTP status that stands for it. */
  int httpStatus();

}	/* StatusCoded */
