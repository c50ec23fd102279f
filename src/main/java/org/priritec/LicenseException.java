package org.priritec;

/**
 * Thrown when there is no valid license.
 */

final class LicenseException extends Exception
{
   /**
    * The message tells why no license is in effect, e.g. none was found.
    */
   LicenseException(final String message)
   {
      super(message);
   }
}
