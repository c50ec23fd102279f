package org.priritec;

/**
 * Watches the events of a client connection; installs itself on the connection.
 */

abstract class EventMonitor
{
   static final int CONNECTED = 0;
   static final int HANDSHAKE_SUCCEEDED = 1;
   static final int DISCONNECTED = 2;

   /**
    * Constructing a monitor replaces any the connection had.
    */
   EventMonitor(final ClientConnection connection)
   {
      connection.eventMonitor = this;
   }

   protected abstract void onEvent(final int event);
}
