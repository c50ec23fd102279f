/*
 * Pairs a numeric status code with its reason phrase. Shared constants cover common statuses, and
 * the package-visible constructor lets other codes be made.
 */
package org.priritec;

/**
 * The status of an HTTP response: its code and reason phrase.
 */

final class ResponseStatus
{
   static final ResponseStatus OK = new ResponseStatus(200, "OK");
   static final ResponseStatus REDIRECT = new ResponseStatus(302, "Found");
   static final ResponseStatus NOT_FOUND = new ResponseStatus(404, "Not Found");
   static final ResponseStatus METHOD_NOT_ALLOWED = new ResponseStatus(405, "Method Not Allowed");
   static final ResponseStatus BAD_GATEWAY = new ResponseStatus(502, "Bad Gateway");

   final int code;
   final String reason;

   ResponseStatus(final int code, final String reason)
   {
      this.code = code;
      this.reason = reason;
   }

   @Override
   public final String toString()
   {
      // Gives the end of a status line, for example "404 Not Found".
      return code + " " + reason;
   }
}
