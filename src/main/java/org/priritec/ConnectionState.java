package org.priritec;

/**
 * The states of a client connection.
 */

enum ConnectionState
{
   /**
    * Order counts, since ClientConnection reports states to monitors by ordinal.
    */
   NEGOTIATING_TLS, AWAITING_INITIAL, CONNECTING, NEGOTIATING_CONNECT, TUNNELING, DISCONNECTED
}
