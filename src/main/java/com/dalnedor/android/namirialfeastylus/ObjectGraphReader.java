/*
 * Rebuilds an object graph from a big-endian DataInputStream. readObject reads an id: 0 gives
 * null, an id already seen returns the stored object so shared and cyclic references resolve to
 * one instance, and otherwise a class id follows. That class id is looked up first in
 * readableClasses, whose types read themselves through DataReadable, and then in classTable, whose
 * collections, boxed primitives, big numbers and strings readInstance builds. readArray handles
 * arrays, and the public primitive readers let DataReadable implementations read their fields from
 * the same stream in order.
 */
package com.dalnedor.android.namirialfeastylus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectGraphReader {
    /**
     * Lives as long as the reader, so an id stays valid across later readObject calls.
     */
    private Map objectsById;
    /**
     * Looked up with an autoboxed Integer class id; values must be DataReadable classes with a
     * public no-argument constructor.
     */
    private Map readableClasses;
    /**
     * Also keyed by Integer class id; container classes here must be concrete with a no-argument
     * constructor, since readInstance calls newInstance.
     */
    private Map classTable;
    private DataInputStream input;

    public ObjectGraphReader(InputStream stream, Map readableClasses, Map classTable) {
        super();
        this.objectsById = new HashMap();
        this.input = new DataInputStream(stream);
        this.readableClasses = readableClasses;
        this.classTable = classTable;
    }

    private Object readInstance(int id, Class type) throws IOException, IllegalAccessException, InstantiationException {
        Object value;
        int index = 0;
        // Containers are registered under their id before their elements are read, so an element
        // that refers back to the container resolves to this same instance; a count of zero or
        // less adds nothing.
        if(Map.class.isAssignableFrom(type)) {
            Map map = (Map)type.newInstance();
            this.objectsById.put(id, map);
            int count = this.input.readInt();
            while(index < count) {
                // Java evaluates the arguments left to right, so each entry is read as key, then
                // value.
                map.put(this.readObject(), this.readObject());
                ++index;
            }

            return map;
        }
        else if(List.class.isAssignableFrom(type)) {
            List list = (List)type.newInstance();
            this.objectsById.put(id, list);
            int count = this.input.readInt();
            while(index < count) {
                list.add(this.readObject());
                ++index;
            }

            return list;
        }
        else if(Set.class.isAssignableFrom(type)) {
            Set set = (Set)type.newInstance();
            this.objectsById.put(id, set);
            int count = this.input.readInt();
            while(index < count) {
                set.add(this.readObject());
                ++index;
            }

            return set;
        }
        else if(type == Boolean.class) {
            value = Boolean.valueOf(this.readBoolean());
        }
        else if(type == Byte.class) {
            value = Byte.valueOf(this.readByte());
        }
        else if(type == Character.class) {
            value = Character.valueOf(this.readChar());
        }
        else if(type == Short.class) {
            value = Short.valueOf(this.readShort());
        }
        else if(type == Integer.class) {
            value = Integer.valueOf(this.readInt());
        }
        else if(type == Long.class) {
            value = Long.valueOf(this.readLong());
        }
        else if(type == Float.class) {
            value = Float.valueOf(this.readFloat());
        }
        else if(type == Double.class) {
            value = Double.valueOf(this.readDouble());
        }
        else if(type == BigDecimal.class) {
            // Big numbers arrive as text through readUTF, for example "12.50" for a BigDecimal.
            value = new BigDecimal(this.input.readUTF());
        }
        else if(type == BigInteger.class) {
            value = new BigInteger(this.input.readUTF());
        }
        else if(type == String.class) {
            value = this.input.readUTF();
        }
        else {
            // A class id found in neither map makes type null, and isAssignableFrom then throws
            // NullPointerException, which readObject wraps in an IOException.
            throw new IllegalArgumentException("Unsupported class:" + type);
        }

        // Scalar values are registered under their id only after they are read.
        this.objectsById.put(id, value);
        return value;
    }

    public double readDouble() throws IOException {
        return this.input.readDouble();
    }

    public float readFloat() throws IOException {
        return this.input.readFloat();
    }

    /**
     * Reads an int length, where -1 gives null; a byte[] of length 3 is the int 3 followed by
     * three bytes. Arrays are not entered in objectsById, so each array read is a new instance.
     */
    public Object readArray(Class arrayType) throws IOException {
        Object array;
        Class componentType = arrayType.getComponentType();
        int length = this.input.readInt();
        if(length == -1) {
            array = null;
        }
        else {
            array = Array.newInstance(componentType, length);
            for(int index = 0; index < length; index++) {
                Object element;
                // Nested arrays recurse with the component type, so an int[][] carries its own
                // length for every row.
                if(componentType.isArray()) {
                    element = this.readArray(componentType);
                }
                else if(componentType == Boolean.TYPE) {
                    Array.setBoolean(array, index, this.readBoolean());
                    // continue skips the Array.set below, which is reached only for nested arrays
                    // and object elements.
                    continue;
                }
                else if(componentType == Byte.TYPE) {
                    Array.setByte(array, index, this.readByte());
                    continue;
                }
                else if(componentType == Character.TYPE) {
                    Array.setChar(array, index, this.readChar());
                    continue;
                }
                else if(componentType == Short.TYPE) {
                    Array.setShort(array, index, this.readShort());
                    continue;
                }
                else if(componentType == Integer.TYPE) {
                    Array.setInt(array, index, this.readInt());
                    continue;
                }
                else if(componentType == Long.TYPE) {
                    Array.setLong(array, index, this.readLong());
                    continue;
                }
                else if(componentType == Float.TYPE) {
                    Array.setFloat(array, index, this.readFloat());
                    continue;
                }
                else if(componentType == Double.TYPE) {
                    Array.setDouble(array, index, this.readDouble());
                    continue;
                }
                else {
                    element = this.readObject();
                }
                Array.set(array, index, element);
            }
        }

        return array;
    }

    public short readShort() throws IOException {
        return this.input.readShort();
    }

    public char readChar() throws IOException {
        return this.input.readChar();
    }

    public int readInt() throws IOException {
        return this.input.readInt();
    }

    public boolean readBoolean() throws IOException {
        return this.input.readBoolean();
    }

    public byte readByte() throws IOException {
        return this.input.readByte();
    }

    public long readLong() throws IOException {
        return this.input.readLong();
    }

    /**
     * Nothing is ever registered under id 0, so 0 always yields null; a known id returns its
     * stored object without reading further.
     */
    public Object readObject() {
        try {
            int id = this.input.readInt();
            Object value = this.objectsById.get(id);
            if(id != 0 && value == null) {
                int classId = this.input.readInt();
                Class readableClass = (Class)this.readableClasses.get(classId);
                if(readableClass != null) {
                    value = readableClass.newInstance();
                    // Registered before readFrom so that fields inside the object can point back
                    // to it.
                    this.objectsById.put(id, value);
                    DataReadable readable = (DataReadable)value;
                    readable.readFrom(this);
                }
                else {
                    value = this.readInstance(id, ((Class)this.classTable.get(Integer.valueOf(classId))));
                }
            }

            return value;
        }
        catch(Exception e) {
            // Every failure, including an EOFException at the end of input, is wrapped in a new
            // IOException and thrown without being declared.
            throw rethrow(new IOException(e));
        }
    }

    // Lets a checked throwable pass through code that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic return type lets the caller write throw rethrow(...), so the compiler sees
        // that path end; the method never returns normally.
        throw (T) thrown;
    }
}
