/*
 * Keeps a stack of the open arrays and objects. A value is put into the object on top under the
 * pending key, added to the array on top, or, with nothing open, becomes the single result.
 * Opening a container first places it as a value and then pushes it. For example, object, key "a",
 * array, value 1, endArray, endObject gives {"a":[1]}.
 */
package org.priritec;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;

/**
 * Builds a JSON value step by step: arrays and objects are opened, filled with keys and values, and closed.
 */

abstract class JsonOutput
{
   /**
    * The top of the stack is the container that receives the next value.
    */
   private final Deque<Object> open = new ArrayDeque<Object>();
   /**
    * Set by key and cleared when the value is put, so at most one key is pending at a time.
    */
   private String key;
   Object result;

   final JsonOutput array() throws JsonOutputException
   {
      return begin(new JSONArray());
   }

   final JsonOutput object() throws JsonOutputException
   {
      return begin(new LinkedHashMap<String, Object>());
   }

   final JsonOutput key(final String name) throws JsonOutputException
   {
      // A key is allowed only directly inside an object and only when no key is already waiting
      // for its value.
      if (!(open.peek() instanceof Map) || key != null) {
         throw new JsonOutputException("Misplaced key: " + name);
      }

      key = name;
      return this;
   }

   @SuppressWarnings("unchecked")
   final JsonOutput value(final Object value) throws JsonOutputException
   {
      if (open.peek() instanceof Map) {
         if (key == null) {
            throw new JsonOutputException("Missing key before value");
         }

         ((Map<String, Object>) open.peek()).put(key, value);
         key = null;
      }
      else if (open.peek() instanceof List) {
         ((List<Object>) open.peek()).add(value);
      }
      else if (result == null) {
         result = value;
      }
      else {
         throw new JsonOutputException("Misplaced value");
      }

      return this;
   }

   final JsonOutput endArray() throws JsonOutputException
   {
      return end(List.class);
   }

   final JsonOutput endObject() throws JsonOutputException
   {
      return end(Map.class);
   }

   private JsonOutput begin(final Object container) throws JsonOutputException
   {
      // The container is placed into its parent before it is pushed, so it becomes the parent's
      // value and not its own.
      value(container);
      open.push(container);
      return this;
   }

   private JsonOutput end(final Class<?> type) throws JsonOutputException
   {
      // Ending fails if the top is not the expected kind or if a key is still waiting. For
      // example, object, key "a", endObject throws.
      if (!type.isInstance(open.peek()) || key != null) {
         throw new JsonOutputException("Misplaced end of " + type.getSimpleName());
      }

      open.pop();
      return this;
   }
}
