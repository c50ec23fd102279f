package org.priritec;

import org.json.simple.JSONValue;

/**
 * JSON output whose text is had with toString().
 */

final class JsonStringOutput extends JsonOutput
{
   @Override
   public final String toString()
   {
      // With nothing written, result is null, and json-simple writes that as null.
      return JSONValue.toJSONString(result);
   }
}
