package com.belsaro.android.lib.gui.widget.planner.model;

/**
 * Raw Comparable: compareTo casts its argument and throws ClassCastException for other types.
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
     * Side effect: an empty key also blanks the description. A null key throws.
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
        String strCompare = this.mKey ;
        String strCompareTo = ((ItemDetail)o).getKey();
        return  strCompare.compareTo( strCompareTo );
    }

    /**
     * Equality is by key only, while hashCode is inherited, so equal items may hash differently in
     * hash-based collections. Non-ItemDetail arguments throw rather than return false.
     */
    public boolean equals(Object o) {
        String strCompare = this.mKey ;
        String strCompareTo = ((ItemDetail)o).getKey();
        return  strCompare.equals( strCompareTo );
    }
}
