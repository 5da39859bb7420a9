package com.obleno.utils.ebson;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * Interface used to decode binaries in BSON format.
 */
public interface BsonReader {

      /**
       * Reads a value from the source buffer.
       *
       * @param buffer The source buffer.
       * @return The read value.
       */
      @Nullable
      Object readFrom(ByteBuffer buffer);
}
