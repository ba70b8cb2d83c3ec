package belsaro.com.gulliverbeaconlibrary;

import java.io.Serializable;

/**
 * A named value a beacon carries besides its identifiers (battery level, temperature, ...): length bytes
 * (big-endian, unsigned) at offset in the beacon's service data element, counted from the first byte of
 * that element's data (its 16-bit service UUID sits at offsets 0-1). Registered on a
 * {@link BeaconParser} with {@link BeaconParser#addExtraDataField(ExtraDataField)}.
 */
public class ExtraDataField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mName;
    private final int mOffset;
    private final int mLength;

    public ExtraDataField(String name, int offset, int length) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name is empty");
        if (offset < 0) throw new IllegalArgumentException("offset < 0");
        if (length < 1 || length > 4) throw new IllegalArgumentException("length must be 1..4");
        mName = name;
        mOffset = offset;
        mLength = length;
    }

    public String getName() {
        return mName;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }

    @Override
    public String toString() {
        return "ExtraDataField{" + mName + " @" + mOffset + "+" + mLength + '}';
    }
}
