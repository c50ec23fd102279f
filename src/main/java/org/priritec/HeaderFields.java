/*
 * Stores fields as name and value pairs in a list. get returns the first value whose name matches
 * without case, add appends even a duplicate, set replaces every match, and appendTo writes the
 * fields as header lines.
 */
package org.priritec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The header fields of an HTTP message, in the order they were added; names compare without case.
 */

final class HeaderFields
{
   private final List<String[]> fields = new ArrayList<String[]>();

   /**
    * Returns null when no field has the name. With duplicates, the earliest one wins.
    */
   final String get(final String name)
   {
      for (final String[] field : fields) {
         if (field[0].equalsIgnoreCase(name)) {
            return field[1];
         }
      }

      return null;
   }

   final HeaderFields add(final String name, final String value)
   {
      fields.add(new String[] {name, value});
      return this;
   }

   /**
    * Removes every field with the name, in any case, then appends the new one at the end. For
    * example, "content-length: 5" is replaced by "Content-Length: 7" as the last field.
    */
   final HeaderFields set(final String name, final String value)
   {
      fields.removeIf(new Predicate<String[]>()
      {
         @Override
         public boolean test(final String[] field)
         {
            return field[0].equalsIgnoreCase(name);
         }
      });
      return add(name, value);
   }

   final void appendTo(final StringBuilder head)
   {
      for (final String[] field : fields) {
         // Each field ends with CRLF. The blank line that ends the head is not added here.
         head.append(field[0]).append(": ").append(field[1]).append("\r\n");
      }
   }
}
