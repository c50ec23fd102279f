// Stand-in for the license server that LicenseManager checks licenses with, which can't be reached from here: it refuses every license.
package org.priritec;

import java.io.IOException;

/**
 * Checks a license with the license server; answers the license holder's description when the license is valid.
 */

final class LicenseServer
{
   private LicenseServer()
   {
   }

   static String verify(final String license, final String product, final String version) throws IOException, LicenseException
   {
      throw new LicenseException("License refused by the license server for " + product + " " + version);
   }
}
