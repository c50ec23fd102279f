/*
 * Answers with a single JSON object naming the browser string, which includes the current license
 * information, and a protocol version of 1.0.
 */
package org.priritec;

/**
 * Serves the browser and protocol version as JSON.
 */

final class VersionHandler extends RequestHandler
{
   VersionHandler(final DebugServer server, final String path)
   {
      super(path);
   }

   @Override
   public final Response handle(final Request request)
   {
      final DefaultResponse response = new DefaultResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.OK);

      try {
         final String json = new JsonStringOutput().object().key("Browser").value("pririTec 4.5.3, " + LicenseManager.getLicenseInfo())
            .key("Protocol-Version").value("1.0").endObject().toString();

         response.headerFields.set("Content-type", "application/json");
         response.content().writeBytes(json.getBytes());
      }
      catch (final JsonOutputException e) {
         // On a JSON error the trace is printed and an empty 200 response with no content type is
         // returned.
         e.printStackTrace();
      }

      return response;
   }
}
