package org.priritec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What a request handler answers: a response that writes itself to the client.
 */

interface Response
{
   /**
    * Given the client's output stream; the response writes all of itself there.
    */
   void write(OutputStream out) throws IOException;
}
