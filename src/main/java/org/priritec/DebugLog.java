/*
 * Wraps a java.util.logging Logger named by the tag: debug writes at FINE level and error writes
 * at SEVERE level.
 */
package org.priritec;

import java.util.logging.Logger;

/**
 * Logs through java.util.logging under a tag.
 */

final class DebugLog
{
   private final Logger logger;

   DebugLog(final String tag)
   {
      logger = Logger.getLogger(tag);
   }

   final void debug(final String message)
   {
      // FINE is below the default INFO level, so these messages appear only if logging is
      // configured to show them.
      logger.fine(message);
   }

   static void error(final String tag, final String message)
   {
      Logger.getLogger(tag).severe(message);
   }
}
