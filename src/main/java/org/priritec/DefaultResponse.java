/*
 * Collects the body in a byte buffer and, when written, sets Content-Length from the buffer size
 * before writing the head and then the body.
 */
package org.priritec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A response with its whole content in memory.
 */

final class DefaultResponse extends ResponseHead implements Response
{
   private final ByteArrayOutputStream content = new ByteArrayOutputStream();

   DefaultResponse(final ProtocolVersion version, final ResponseStatus status)
   {
      super(version, status);
   }

   final ByteArrayOutputStream content()
   {
      return content;
   }

   @Override
   public final void write(final OutputStream out) throws IOException
   {
      // Replaces any earlier Content-Length so the header always matches the bytes that follow. A
      // 5-byte body gives "Content-Length: 5".
      HeaderUtil.setContentLength(this, content.size());
      super.write(out);
      content.writeTo(out);
   }
}
