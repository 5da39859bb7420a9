/*
 * Byte constants named after BSON element type codes, binary subtypes and boolean values, for the
 * BSON readers and writers in this package. Several names share the same byte value, so a reader
 * must know what kind of field it is at before it looks a byte up here.
 */
package com.obleno.utils.ebson;

/**
 * A set of bytes used in the BSON format.
 */
public final class BsonBytes {

     /**
      * The private constructor means this constants holder cannot be instantiated.
      */
     private BsonBytes() {

     }

     public static final byte EOF = (byte) 0xFF;
     public static final byte EOO = (byte) 0x00;
     public static final byte DOUBLE = (byte) 0x01;
     public static final byte STRING = (byte) 0x02;
     public static final byte EMBEDDED = (byte) 0x03;
     public static final byte ARRAY = (byte) 0x04;
     public static final byte BINARY = (byte) 0x05;
     /**
      * GENERIC through USER are named as binary subtypes. They reuse bytes of the element codes,
      * so the same byte can mean a type or a subtype depending on where it appears.
      */
     public static final byte GENERIC = (byte) 0x00;
     public static final byte FUNCTION = (byte) 0x01;
     public static final byte OLD = (byte) 0x02;
     public static final byte UUID = (byte) 0x03;
     public static final byte MD5 = (byte) 0x05;
     public static final byte USER = (byte) 0x80;
     @Deprecated
     public static final byte UNDEFINED = (byte) 0x06;
     public static final byte OBJECT_ID = (byte) 0x07;
     public static final byte BOOLEAN = (byte) 0x08;
     /**
      * These two name the value byte that follows a BOOLEAN element, and they are not element type
      * codes.
      */
     public static final byte FALSE = (byte) 0x00;
     public static final byte TRUE = (byte) 0x01;
     public static final byte UTC_DATE_TIME = (byte) 0x09;
     public static final byte NULL = (byte) 0x0A;
     public static final byte REGULAR_EXPRESSION = (byte) 0x0B;
     @Deprecated
     public static final byte DB_POINTER = (byte) 0x0C;
     public static final byte JAVASCRIPT_CODE = (byte) 0x0D;
     public static final byte SYMBOL = (byte) 0x0E;
     public static final byte JAVASCRIPT_CODE_WITH_SCOPE = (byte) 0x0F;
     public static final byte INT32 = (byte) 0x10;
     public static final byte TIMESTAMP = (byte) 0x11;
     public static final byte INT64 = (byte) 0x12;
     public static final byte MAX_KEY = (byte) 0x7F;
     public static final byte MIN_KEY = (byte) 0xFF;
}
