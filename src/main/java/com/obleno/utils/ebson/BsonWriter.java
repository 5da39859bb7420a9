package com.obleno.utils.ebson;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * Interface used to encode binaries in BSON format.
 */
public interface BsonWriter {

      /**
       * Writes a value into the a byte buffer.
       *
       * @param buffer The byte buffer.
       * @param value The value to write.
       */
      void writeTo(ByteBuffer buffer, @Nullable Object value);

      /**
       * Gets the value size
       *
       * @param value The value to get the size.
       * @return The value's size.
       */
      int getSize(@Nullable Object value);

}
