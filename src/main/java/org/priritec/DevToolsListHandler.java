/*
 * Builds a JSON array with one entry for each debuggable page that has a URL. Each entry carries
 * icon links, a frontend link built from the request's Host header, an optional description and
 * the page URL. The title and websocket link depend on the page flags. A JSON error replaces the
 * body with the error text as plain text.
 */
package org.priritec;

/**
 * Serves the list of debuggable pages as JSON.
 */

final class DevToolsListHandler extends RequestHandler
{
   private DebugServer server;

   DevToolsListHandler(final DebugServer server, final String path)
   {
      super(path);
      this.server = server;
   }

   @Override
   public final Response handle(final Request request)
   {
      final DefaultResponse response = new DefaultResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.OK);
      // Tells clients and proxies not to cache the list, since pages and their attachment state
      // change.
      response.headerFields.add("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");

      final JsonOutput jsonArray;

      try {
         // May be null; the frontend link then falls back to "//" and the websocket link to an
         // empty host.
         final String host =request.headers().get("Host");
         final String iconLink = "http://www.priritec.com/adb" + (LicenseManager.isLicensed() ? "" : "-nl") + ".ico";
         jsonArray = new JsonStringOutput().array();

         for (final DebugPage tab : server.pages.values()) {
            // Pages without a URL are skipped and produce no entry at all.
            if (tab.url() != null) {
               jsonArray.object().key("faviconUrl").value(iconLink).key("thumbnailUrl").value(iconLink).key("devtoolsFrontendUrl")
                  .value(String.format("http://chrome-devtools-frontend.appspot.com/serve_rev/@161986/devtools.html?ws=%s/devtools/page/%s", host != null ? host : "//", tab.id()));

               // The description is left out for one specific client user agent.
               if (!"ChromeDevTools for Java SDK".equals(request.headers().get("User-Agent"))) {
                  final String description = tab.description();

                  if (description != null) {
                     jsonArray.key("description").value(description);
                  }
               }

               // Only one title is written, checked in this order; when any limit or offline flag
               // is set, the page's own title and websocket link are left out.
               if (DebugPage.isTimeLimited()) {
                  jsonArray.key("title").value((Object) "No license found, pririTec sessions are limited to 2 minutes. Restart pririTec and/or your app.");
               }
               else if (DebugPage.isSessionLimited()) {
                  jsonArray.key("title").value((Object) "No license found, the number of pririTec sessions is limited to 3 within 12 hours.");
               }
               else if (DebugPage.isOffline()) {
                  jsonArray.key("title").value((Object) "No internet connection available, pririTec will terminate.");
               }
               else {
                  jsonArray.key("title").value((Object) tab.title());

                  // A websocket link is offered only for pages not already attached.
                  if (!tab.isAttached()) {
                     jsonArray.key("webSocketDebuggerUrl").value((Object) ("ws://" + (host != null ? host : "") + "/devtools/page/" + tab.id()));
                  }
               }

               jsonArray.key("url").value(tab.url());
               jsonArray.endObject();
            }
         }

         jsonArray.endArray();

         response.headerFields.set("Content-type", "application/json");
         response.content().writeBytes(jsonArray.toString().getBytes());
      }
      catch (final JsonOutputException e) {
         e.printStackTrace();
         response.headerFields.set("Content-type", "text/plain");
         response.content().writeBytes(e.toString().getBytes());
      }

      return response;
   }
}
