package com.obleno.utils.ebson;

import java.nio.ByteBuffer;

/**
 * Represents the BSON symbol data type.
 *
 */
public interface BsonSymbol {

    /**
     * @return Buffer with the symbol value
     */
    ByteBuffer symbol();

}
