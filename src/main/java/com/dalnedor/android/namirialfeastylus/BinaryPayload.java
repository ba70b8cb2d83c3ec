/*
 * Reads an int and then a byte array from an ObjectGraphReader; XteaInputStream's second
 * constructor uses them as its keyMode and iv bytes in mode 3.
 */
package com.dalnedor.android.namirialfeastylus;

import java.io.IOException;

public class BinaryPayload implements DataReadable {
    public int length;
    public byte[] bytes;

    public BinaryPayload() {
        super();
    }

    @Override
    public void readFrom(ObjectGraphReader reader) throws IOException {
        this.length = reader.readInt();
        this.bytes = (byte[])reader.readArray(byte[].class);
    }
}
