/*
 * Holds a page's id, URL, title, description and attached flag for the debug server to list. Its
 * static part records when sessions start in this process. An unlicensed process is time limited
 * two minutes after its latest session start, and session limited once more than three sessions
 * started within twelve hours.
 */
package org.priritec;

import java.util.ArrayList;
import java.util.List;

/**
 * A debuggable page that the embedding program registers with the debug server, and the limits of unlicensed sessions.
 */

public final class DebugPage
{
   /**
    * Two minutes, in milliseconds: 120000.
    */
   static final long SESSION_TIME = 2 * 60 * 1000;
   /**
    * Twelve hours, in milliseconds: 43200000.
    */
   static final long SESSION_WINDOW = 12 * 60 * 60 * 1000;
   static final int SESSIONS_PER_WINDOW = 3;

   /** Start times of the sessions of this process, oldest first. */
   static final List<Long> sessionStarts = new ArrayList<Long>();
   /**
    * Set by LicenseManager when the license server cannot be reached, and read by the debug
    * server.
    */
   static volatile boolean offline;

   private final String id;
   private final String url;
   private final String title;
   private final String description;
   private volatile boolean attached;

   public DebugPage(final String id, final String url, final String title, final String description)
   {
      this.id = id;
      this.url = url;
      this.title = title;
      this.description = description;
   }

   public final String id()
   {
      return id;
   }

   public final String url()
   {
      return url;
   }

   public final String title()
   {
      return title;
   }

   public final String description()
   {
      return description;
   }

   public final boolean isAttached()
   {
      return attached;
   }

   public final void setAttached(final boolean attached)
   {
      this.attached = attached;
   }

   static void startSession()
   {
      // Synchronized on the list itself because the debug server's threads add and read starts at
      // the same time.
      synchronized (sessionStarts) {
         sessionStarts.add(System.currentTimeMillis());
      }
   }

   static boolean isTimeLimited()
   {
      synchronized (sessionStarts) {
         // True only when unlicensed and the newest start is over 2 minutes old. A start 150000 ms
         // ago is limited, one 60000 ms ago is not. With no starts recorded, it is never limited.
         return !LicenseManager.isLicensed() && !sessionStarts.isEmpty()
            && System.currentTimeMillis() - sessionStarts.get(sessionStarts.size() - 1) > SESSION_TIME;
      }
   }

   static boolean isSessionLimited()
   {
      final long since = System.currentTimeMillis() - SESSION_WINDOW;
      int sessions = 0;

      synchronized (sessionStarts) {
         for (final long start : sessionStarts) {
            if (start > since) {
               sessions++;
            }
         }
      }

      // Four starts within the last 12 hours limit an unlicensed process, but three do not,
      // because the test is strictly greater than.
      return !LicenseManager.isLicensed() && sessions > SESSIONS_PER_WINDOW;
   }

   static boolean isOffline()
   {
      return offline;
   }
}
