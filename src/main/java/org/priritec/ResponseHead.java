/*
 * Holds a response status, which can be changed, along with the inherited version and header
 * fields. It writes them out as an HTTP response head.
 */
package org.priritec;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The status line and header fields of an HTTP response.
 */

class ResponseHead extends ProtocolMessage
{
   private ResponseStatus status;

   ResponseHead(final ProtocolVersion version, final ResponseStatus status)
   {
      super(version);
      this.status = status;
   }

   /**
    * Returns this, so calls can be chained.
    */
   final ResponseHead setStatus(final ResponseStatus status)
   {
      this.status = status;
      return this;
   }

   final byte[] toBytes()
   {
      // The status prints as its code and reason, for example "200 OK".
      final StringBuilder head = new StringBuilder().append(version).append(' ').append(status).append("\r\n");
      headerFields.appendTo(head);
      // The empty line ends the head; ISO-8859-1 writes each char as one byte.
      return head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
   }

   public void write(final OutputStream out) throws IOException
   {
      out.write(toBytes());
   }
}
