package org.priritec;

/**
 * An HTTP message: its protocol version and header fields.
 */

class ProtocolMessage
{
   final ProtocolVersion version;
   /**
    * Always present and mutable, so fields can be added after construction.
    */
   final HeaderFields headerFields = new HeaderFields();

   ProtocolMessage(final ProtocolVersion version)
   {
      this.version = version;
   }

   final HeaderFields headers()
   {
      return headerFields;
   }
}
