/*
 * Builds a byte sequence piece by piece from raw bytes, unsigned ints, characters, text and
 * decimal numbers, then hands it out as a byte array or ByteBuffer. Each adder appends to the end
 * of one boxed list. insertBytes, removeAt and removeFirst edit that list in place, while toArray
 * and toByteBuffer copy its current contents.
 */
package it.custom.printer.api.android.protocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByteList
{
    List<Byte> bytes = new ArrayList<>();
    public ByteList() {
        this.bytes = new ArrayList<>();
    }
    public ByteList(byte[] bytes) {
        this.bytes = new ArrayList<>();
        this.addBytes(bytes);
    }

    public void clear() {
        this.bytes = new ArrayList<>();
    }
    public void add(byte b) {
        this.bytes.add(b);
    }

    /**
     * The character is encoded with the platform default charset, so a non-ASCII character can add
     * more than one byte.
     */
    public void addChar(char c)
    {
        char[] buf = new char[1];
        buf[0]=c;
        String value = new String(buf);
        byte[] bytes = value.getBytes();
        addBytes(bytes);
    }

    public void removeAt(int index) {
        this.bytes.remove(index);
    }

    /**
     * Each byte goes to index+i, so buf keeps its order; index may be anywhere from 0 to size().
     */
    public void insertBytes(int index, byte[] buf) {
        for (int i = 0; i<buf.length; i++)
            this.bytes.add(index+i, buf[i]);
    }

    public void append(ByteList list) {;
        this.addBytes(list.toArray());
    }
    public void add(Byte b) { this.bytes.add(b); }
    public void addString(String str) {
        byte[] bytes = str.getBytes();
        this.addBytes(bytes);
    }
    public void addBytes(byte[] buf) {
        if (buf == null)
            return;
        for (int i=0; i<buf.length; i++)
            this.bytes.add(buf[i]);
    }
    /**
     * Copies buf[0] through buf[length-1]; a length above buf.length throws.
     */
    public void addBytes(byte[] buf, int length) {
        if (buf == null)
            return;
        for (int i=0; i<length; i++)
            this.bytes.add(buf[i]);
    }
    public void addInts(int[] buf) {
        if (buf == null)
            return;
        for (int i=0; i<buf.length; i++)
            this.addUnsignedByte(buf[i]);
    }

    public void addBytes(Byte[] buf) {
        if (buf == null)
            return;
        Collections.addAll(this.bytes, buf);
    }
    public void addBytes(Byte[] buf, int length) {
        if (buf == null)
            return;
        for (int i=0; i<length; i++)
            this.bytes.add(buf[i]);
    }

    public byte get(int i) { return this.bytes.get(i).byteValue(); }

    public byte[] toArray() {
        byte[] res = new byte[size()];
        for (int i=0; i<this.bytes.size(); i++)
            res[i] = this.bytes.get(i);
        return res;
    }

    public byte removeFirst() {
        // On an empty list get(0) throws IndexOutOfBoundsException.
        byte res = this.bytes.get(0).byteValue();;
        this.bytes.remove(0);
        return res;
    }

    /**
     * Adds the ASCII digits of the number, e.g. 42 adds 0x34 0x32 and -5 adds '-' then '5'.
     */
    public void addDecimal(int value) {
        byte[] buf = String.valueOf(value).getBytes();
        addBytes(buf);
    }

    public ByteBuffer toByteBuffer() {
        // The absolute put calls leave the position at 0 and the limit at size(), so the buffer
        // can be read without a flip.
        ByteBuffer b = ByteBuffer.allocate(size());
        for (int i=0; i<this.bytes.size(); i++)
            b.put(i, this.bytes.get(i));
        return b;
    }

    /**
     * Values above 255 are dropped silently; 128 to 255 map to their two's-complement byte, e.g.
     * 200 becomes -56.
     */
    public void addUnsignedByte(int value) {
        if (value> 255)
            return;
        byte b;
        if (value>=128)
            b=(byte)(value-256);
        else
            b=(byte)value;
        this.add(b);
    }

    public int size() {
        return this.bytes.size();
    }

}
