/*
 * Writes the uploaded license to a file in the temp directory. checkLicense reads it back and has
 * the license server verify it. isLicensed is true only after a successful check, because both
 * storing and checking clear the license info first. When the server cannot be reached, the debug
 * page is marked offline.
 */
package org.priritec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

/**
 * Stores the uploaded license and has the license server check it.
 */

final class LicenseManager
{
   private static final File LICENSE_FILE = new File(System.getProperty("java.io.tmpdir"), "priritec-license.xml");

   /**
    * Null until a check succeeds, and null again after any store or failed check.
    */
   private static volatile String licenseInfo;

   private LicenseManager()
   {
   }

   static boolean isLicensed()
   {
      return licenseInfo != null;
   }

   static String getLicenseInfo()
   {
      final String info = licenseInfo;
      return info != null ? info : "unlicensed";
   }

   static void storeLicense(final String license) throws IOException
   {
      // A newly stored license counts only after checkLicense verifies it.
      licenseInfo = null;
      Files.write(LICENSE_FILE.toPath(), license.getBytes(StandardCharsets.UTF_8));
   }

   static String checkLicense(final String product, final String version) throws LicenseException
   {
      // Cleared first, so any failure below leaves the process unlicensed.
      licenseInfo = null;
      final String license;

      try {
         license = new String(Files.readAllBytes(LICENSE_FILE.toPath()), StandardCharsets.UTF_8);
      }
      catch (final NoSuchFileException e) {
         throw new LicenseException("No license found");
      }
      catch (final IOException e) {
         throw new LicenseException("License could not be read: " + e.getMessage());
      }

      try {
         licenseInfo = LicenseServer.verify(license, product, version);
      }
      catch (final IOException e) {
         // The offline mark makes the debug server stop after its next response.
         DebugPage.offline = true;
         throw new LicenseException("No internet connection available, the license could not be checked");
      }

      return licenseInfo;
   }
}
