package org.priritec;

/**
 * Watches the state changes of a client connection (the ordinal of its ConnectionState); installs itself on the connection.
 */

abstract class StateMonitor
{
   StateMonitor(final ClientConnection connection)
   {
      // Replaces any monitor already set, so a connection has at most one.
      connection.stateMonitor = this;
   }

   protected abstract void onState(final int state);
}
