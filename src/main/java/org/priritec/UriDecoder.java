/*
 * Cuts the query from a request URI and percent-decodes the path as UTF-8.
 */
package org.priritec;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Splits a request URI and decodes its path.
 */

final class UriDecoder
{
   private final String uri;

   UriDecoder(final String uri)
   {
      this.uri = uri;
   }

   final String path()
   {
      final int end = uri.indexOf('?');
      final String path = end < 0 ? uri : uri.substring(0, end);

      try {
         // URLDecoder turns '+' into a space, so escaping it first keeps "a+b" as it is.
         return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
      }
      catch (final IllegalArgumentException e) {
         // A malformed escape such as "%zz" makes decode throw, and the undecoded path is
         // returned.
         return path;
      }
   }
}
