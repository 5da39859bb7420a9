package com.obleno.utils.ebson;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Represents a "binary JSON" document.
 */
public interface BsonDocument extends Map<String, Object> {

     /**
      * Gets the number of elements in this document.
      *
      * @return The number of elements.
      */
     int size();

     /**
      * Checks if this document is empty.
      *
      * @return If this document is empty.
      */
     boolean isEmpty();

     /**
      * Gets a set view of the document keys.
      *
      * @return A set of keys.
      */
     Set<String> keySet();

     /**
      * Gets a collection view of the document values.
      *
      * @return A collection of values.
      */
     Collection<Object> values();

     /**
      * Gets a set view of the document entries.
      *
      * @return A set of key with value.
      */
     Set<Entry<String, Object>> entrySet();

     /**
      * Gets the element with the specified key.
      *
      * @param <T> The element type.
      * @param key The element key.
      * @param type The element class.
      * @return The element.
      */
     @Nullable
     <T> T get(Object key, @Nullable Class<T> type);

     /** {@inheritDoc} */
     @Override
     @CheckForNull
     Object get(Object key);

     /** {@inheritDoc} */
     @Override
     boolean containsKey(Object key);

     /** {@inheritDoc} */
     @Override
     boolean containsValue(@Nullable Object value);

     /** {@inheritDoc} */
     @Override
     int hashCode();

     /** {@inheritDoc} */
     @Override
     boolean equals(@CheckForNull Object other);

     /** {@inheritDoc} */
     @Override
     String toString();

     /** {@inheritDoc} */
     @Override
     @Nullable
     Object remove(Object key);

     /** {@inheritDoc} */
     @Override
     void clear();

     /** {@inheritDoc} */
     @Override
     void putAll(Map<? extends String, ? extends Object> data);



     /**
      * Allows to compute an BSON document step by step.
      */
     public interface Builder {

          /**
           * Adds an element to the document.
           *
           * @param key The element key.
           * @param element The element.
           * @return A builder instance for chaining.
           */
          Builder put(String key, @Nullable Object element);

          /**
           * Adds all elements from the map.
           *
           * @param data The elements.
           * @return A builder instance for chaining.
           */
          Builder putAll(Map<String, Object> data);


          /**
           * Gets the document.
           *
           * @return The document.
           */
          BsonDocument build();
     }
}
