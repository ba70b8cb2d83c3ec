/*
 * Key and description pair for one selectable item. Ordering, equality and hash code all use only
 * the key, so two items with the same key and different descriptions count as the same. toString
 * returns the description.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

/**
 * Raw Comparable: compareTo casts its argument, so comparing against a non-ItemDetail throws
 * ClassCastException.
 */
public class ItemDetail implements Comparable {

    private String mKey;
    private String mDescription;

    public ItemDetail( String key, String description) {
        this.mKey = key;
        this.mDescription = description;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    public void clear() {
        mKey = "";
        mDescription = "";
    }

    /**
     * As in ItemDef, an empty key also clears the description; a null key throws
     * NullPointerException.
     */
    public boolean isEmpty() {
        if(mKey.equals("")) {
            clear();
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        // String order, so keys sort lexically: "10" comes before "9". A null key on either side
        // throws NullPointerException.
        String strCompare = this.mKey ;
        String strCompareTo = ((ItemDetail)o).getKey();
        return  strCompare.compareTo( strCompareTo );
    }

    /**
     * Equality is by key only, and hashCode is derived from the key as well.
     * Non-ItemDetail arguments return false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemDetail)) {
            return false;
        }
        String strCompare = this.mKey ;
        String strCompareTo = ((ItemDetail)o).getKey();
        return  strCompare.equals( strCompareTo );
    }

    @Override
    public int hashCode() {
        // Null key hashes to 0, otherwise the same as the key string.
        return mKey == null ? 0 : mKey.hashCode();
    }
}
