package com.obleno.utils.ebson;

import java.nio.ByteBuffer;

/**
 * Represents a timestamp in the binary JSON specification.
 *
 */

public interface BsonTimestamp {
    /**
     * The complete timestamp.
     *
     * @return the timestamp value
     */
    ByteBuffer timestamp();

    /**
     * The time part of the timestamp.
     *
     * @return the time value
     */
    ByteBuffer time();

    /**
     * The increment part of the timestamp.
     *
     * @return the increment value
     */
    ByteBuffer increment();
}
