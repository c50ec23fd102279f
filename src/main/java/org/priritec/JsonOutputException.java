package org.priritec;

/**
 * Thrown when JSON output is built in the wrong order.
 */

final class JsonOutputException extends Exception
{
   /**
    * The message names the misplaced step, e.g. a key outside an object.
    */
   JsonOutputException(final String message)
   {
      super(message);
   }
}
