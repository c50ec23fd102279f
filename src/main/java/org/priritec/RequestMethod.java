package org.priritec;

/**
 * The HTTP request methods.
 */

enum RequestMethod
{
   /**
    * Request.read looks names up with valueOf, so they must match the request line exactly.
    */
   GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, PATCH, CONNECT
}
