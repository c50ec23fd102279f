/*
 * Serves the license page for any path starting with /license and accepts license files posted to
 * /license/upload/ followed by a time. An upload needs a license element and a time within four
 * hours of the server clock; it is then stored and checked. Every upload outcome redirects to /.
 * The resulting text is kept in a field shared between requests and shown by the next page render.
 */
package org.priritec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Shows the license page and handles license uploads.
 */

final class LicenseHandler extends RequestHandler
{
   private DebugServer server;
   /**
    * Set by an upload and read by the page render; null makes the next render ask the license
    * manager and keep its answer.
    */
   private Object licenseMessage;

   LicenseHandler(final DebugServer server)
   {
      super();
      this.server = server;
   }

   @Override
   public final boolean matches(final Object message)
   {
      if (message instanceof Request) {
         return new UriDecoder(((Request)message).uri()).path().startsWith("/license");
      }

      return false;
   }

   @Override
   public final Response handle(final Request request)
   {
      final DefaultResponse response = new DefaultResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.OK);
      response.headerFields.set("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");

      // The upload check uses the raw URI, while matching used the decoded path; any other method
      // or path renders the page.
      if (RequestMethod.POST.equals(request.method()) && request.uri().startsWith("/license/upload")) {
         try {
            final String content = request.content().toString(Charset.defaultCharset());
            final int licenseStart = content.indexOf("<license");
            final int licenseEnd = content.indexOf("</license>");
            // Cleared first; if checkLicense below throws, it stays null and the next page render
            // checks the license again.
            licenseMessage = null;

            // Both markers must be found at a position above zero; otherwise the upload is
            // rejected as not containing a license.
            if (licenseStart > 0 && licenseEnd > 0) {
               // The last path segment carries the submit time that the form's script puts into
               // the action URL.
               final int dollarPos = request.uri().lastIndexOf("/");

               if (dollarPos <= 0) {
                  licenseMessage = "License expired (1)";
                  response.setStatus(ResponseStatus.REDIRECT).headers().set("Location", "/");
               }
               else {
                  final String sinceTime = request.uri().substring(dollarPos + 1);
                  final Calendar calendar = Calendar.getInstance();
                  // A segment that is not a number leaves since at 0, which fails the window check
                  // below.
                  long since = 0;

                  try {
                     since = Long.parseLong(sinceTime);
                  }
                  catch (final NumberFormatException numberFormatException) {
                  }

                  // Accepts a time within four hours either side of now: 4 * 60 * 60 * 1000 =
                  // 14,400,000 ms, so now 100,000,000 allows 85,600,000 to 114,400,000.
                  if ((since >= calendar.getTime().getTime() - 4 * 60 * 60 * 1000) && (since <= calendar.getTime().getTime() + 4 * 60 * 60 * 1000)) {
                     // The closing tag "</license>" is 10 characters, so licenseEnd + 10 makes the
                     // stored text include it.
                     LicenseManager.storeLicense(content.substring(licenseStart, licenseEnd + 10));

                     try {
                        licenseMessage = LicenseManager.checkLicense("pririTec", "4.5.3");
                     }
                     catch (final LicenseException e) {
                     }

                     response.setStatus(ResponseStatus.REDIRECT).headers().set("Location", "/");
                  }
                  else {
                     // The echoed segment is escaped because the message is later placed into the
                     // HTML unchanged.
                     licenseMessage = "License expired (2) : " + escapeHtml(sinceTime);
                     response.setStatus(ResponseStatus.REDIRECT).headers().set("Location", "/");
                  }
               }
            }
            else {
               licenseMessage = "File does not contain a valid license (1)";
               response.setStatus(ResponseStatus.REDIRECT).headers().set("Location", "/");
            }
         }
         catch (final IOException e) {
            licenseMessage = "File does not contain a valid license (2)";
            response.setStatus(ResponseStatus.REDIRECT).headers().set("Location", "/");
         }
      }
      else {
         final StringBuilder page = new StringBuilder();
         page.append("<!DOCTYPE html><html><body style='font-family:verdana'>");

         try {
            // Uses any stored message, otherwise asks the license manager; a LicenseException goes
            // to the red error branch instead.
            if (licenseMessage == null) {
               licenseMessage = LicenseManager.checkLicense("pririTec", "4.5.3");
            }

            page.append("<img src=\"https://www.priritec.com/assets/img/logo-315" + (LicenseManager.isLicensed() ? "" : "-nl") + ".png\"><br /><h1>pririTec "
                    + "4.5.3" + "</h1>");
            page.append("<p>" + licenseMessage + "</p>");
         }
         catch (final LicenseException licenseException) {
            page.append("<img src=\"https://www.priritec.com/assets/img/logo-315-nl.png\"><br /><h1>pririTec 4.5.3</h1>");
            page.append("<p style='color:red'>" + licenseException.getMessage() + "</p>");
            DebugLog.error("DebugServer", licenseException.getMessage());
         }

         // The form action is built in the browser so it ends with the current time in
         // milliseconds, which the upload branch checks against its four-hour window.
         page.append("<script>document.write(\"<form enctype='multipart/form-data' action='/license/upload/\" + new Date().getTime() + \"' method='post'>\");</script>");

         if (!LicenseManager.isLicensed()) {
            // Called before sessionId is read for the limited-session link.
            server.prepareSession();
            page.append("<p>If you have a license, please use the dialog below to upload it.<br />Otherwise, <a target='_blank' href='https://www.priritec.com/#!/buy'>visit our store</a> to purchase a license or <a href='/?id=" + server.sessionId
                    + "'>start a limited session</a> without a license.</p>");
         }

         page.append("Upload license: <input style='background-color:grey' name='upload' type='file'/>&nbsp;");
         page.append("<input type='submit' value='Upload'/></form>");

         page.append("</body></html>");

         final byte[] contentBytes = page.toString().getBytes();
         // Length comes from the encoded bytes, not the string, since they differ for non-ASCII
         // text.
         HeaderUtil.setContentLength(response, contentBytes.length);
         response.content().writeBytes(contentBytes);
      }

      return response;
   }

   private static String escapeHtml(final String text)
   {
      // Replaces the five HTML-special characters with entities, e.g. <a&b> becomes
      // &lt;a&amp;b&gt;; all other characters pass through.
      final StringBuilder escaped = new StringBuilder(text.length());

      for (int i = 0; i < text.length(); i++) {
         final char c = text.charAt(i);

         switch (c) {
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '&': escaped.append("&amp;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
         }
      }

      return escaped.toString();
   }
}
