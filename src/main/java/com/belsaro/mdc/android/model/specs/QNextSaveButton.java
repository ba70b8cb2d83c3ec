/*
 * Wraps an int code for a next or save button and maps it to a Type enum, while getTypeInt still
 * returns the raw int.
 */
package com.belsaro.mdc.android.model.specs;

import java.io.Serializable;

public class QNextSaveButton implements Serializable {

    public enum Type {
        STANDARD,
        SAVE,
        SEND,
        CONFIRM,
        REFRESH,
        PHOTO,
        SEARCH,
        DELETE,
        FILTER,
        SETTINGS
    }

    private int mTypeInt;

    public QNextSaveButton(int typeInt) {
        super();
        this.mTypeInt = typeInt;
    }

    public int getTypeInt() {
        return mTypeInt;
    }

    /**
     * Codes 1 to 9 follow the enum order after STANDARD, so 1 gives SAVE and 7 gives DELETE; 0,
     * negative numbers and anything above 9, such as 10, give STANDARD.
     */
    public Type getType() {
        switch (mTypeInt) {
            case 1:
                return Type.SAVE;
            case 2:
                return Type.SEND;
            case 3:
                return Type.CONFIRM;
            case 4:
                return Type.REFRESH;
            case 5:
                return Type.PHOTO;
            case 6:
                return Type.SEARCH;
            case 7:
                return Type.DELETE;
            case 8:
                return Type.FILTER;
            case 9:
                return Type.SETTINGS;
            default:
                return Type.STANDARD;
        }
    }


}
