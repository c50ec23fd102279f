package org.priritec;

/**
 * A part of a message that passes through a client connection: the first length bytes of bytes.
 */

final class MessagePart
{
   final byte[] bytes;
   /**
    * Only the first length bytes count; the array may be a reused buffer.
    */
   final int length;

   MessagePart(final byte[] bytes, final int length)
   {
      this.bytes = bytes;
      this.length = length;
   }
}
