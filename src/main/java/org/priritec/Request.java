/*
 * Parses one HTTP request from a byte stream: the request line, then header lines up to a blank
 * line, then a body whose size comes from Content-Length. readLine takes one byte at a time, so no
 * bytes past the request are consumed and the next request stays on the stream. A malformed
 * request line or an unknown method becomes an IOException.
 */
package org.priritec;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP request read from a client: request line, header fields and content.
 */

final class Request extends ProtocolMessage
{
   private final RequestMethod method;
   private final String uri;
   private final ByteArrayOutputStream content = new ByteArrayOutputStream();

   private Request(final RequestMethod method, final String uri, final ProtocolVersion version)
   {
      super(version);
      this.method = method;
      this.uri = uri;
   }

   final RequestMethod method()
   {
      return method;
   }

   final String uri()
   {
      return uri;
   }

   final ByteArrayOutputStream content()
   {
      return content;
   }

   /**
    * Reads the next request, or returns null if the stream ends before one starts.
    */
   static Request read(final InputStream in) throws IOException
   {
      final String requestLine = readLine(in);

      if (requestLine == null) {
         return null;
      }

      // "GET /a HTTP/1.1" splits into three parts; a line with extra or missing spaces gives
      // another count and is rejected.
      final String[] parts = requestLine.split(" ");
      final ProtocolVersion version = parts.length == 3 ? ProtocolVersion.parse(parts[2]) : null;

      if (version == null) {
         throw new IOException("Malformed request line: " + requestLine);
      }

      final Request request;

      try {
         // valueOf is case-sensitive, so "get" counts as an unknown method.
         request = new Request(RequestMethod.valueOf(parts[0]), parts[1], version);
      }
      catch (final IllegalArgumentException e) {
         throw new IOException("Unknown method: " + parts[0]);
      }

      // Stops at the empty line that ends the header, or when the stream ends.
      for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
         final int colon = line.indexOf(':');

         // A line with no colon, or one starting with a colon, is skipped.
         if (colon > 0) {
            request.headerFields.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
         }
      }

      final String contentLength = request.headerFields.get("Content-Length");

      if (contentLength != null) {
         final int length = Integer.parseInt(contentLength);
         // readNBytes blocks until length bytes arrive or the stream ends, so a short result means
         // the stream ended early.
         request.content.write(in.readNBytes(length));

         if (request.content.size() < length) {
            throw new EOFException("Request content ended early");
         }
      }

      return request;
   }

   private static String readLine(final InputStream in) throws IOException
   {
      final StringBuilder line = new StringBuilder();

      for (int c = in.read(); c != '\n'; c = in.read()) {
         if (c < 0) {
            // A last line without a newline is still returned; null only when no bytes were read.
            return line.length() == 0 ? null : line.toString();
         }

         // Each byte becomes one char, so bytes are read as ISO-8859-1.
         line.append((char) c);
      }

      // Drops one trailing CR, so lines ending in CRLF and in bare LF both work.
      return line.toString().endsWith("\r") ? line.substring(0, line.length() - 1) : line.toString();
   }
}
