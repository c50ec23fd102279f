/*
 * Maps each supported HTTP version to its text, as used in a request or status line.
 */
package org.priritec;

/**
 * The HTTP protocol versions.
 */

enum ProtocolVersion
{
   HTTP_1_0("HTTP/1.0"), HTTP_1_1("HTTP/1.1");

   private final String text;

   ProtocolVersion(final String text)
   {
      this.text = text;
   }

   static ProtocolVersion parse(final String text)
   {
      // The match is exact and case sensitive. Any other text, such as "HTTP/2" or "http/1.1",
      // gives null.
      for (final ProtocolVersion version : values()) {
         if (version.text.equals(text)) {
            return version;
         }
      }

      return null;
   }

   @Override
   public final String toString()
   {
      return text;
   }
}
