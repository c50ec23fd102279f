package org.priritec;

/**
 * Watches the message parts that a client connection writes and relays; installs itself on the connection.
 */

abstract class MessageMonitor
{
   /**
    * Constructing a monitor replaces any the connection had.
    */
   MessageMonitor(final ClientConnection connection)
   {
      connection.messageMonitor = this;
   }

   protected abstract void onMessage(final MessagePart message);
}
