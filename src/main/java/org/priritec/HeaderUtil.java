/*
 * A static helper that sets header fields on a message, replacing earlier values.
 */
package org.priritec;

/**
 * Sets common header fields.
 */

final class HeaderUtil
{
   private HeaderUtil()
   {
   }

   static void setContentLength(final ProtocolMessage message, final long length)
   {
      message.headers().set("Content-Length", String.valueOf(length));
   }
}
