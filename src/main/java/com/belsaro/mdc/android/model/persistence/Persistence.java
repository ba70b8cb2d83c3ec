package com.belsaro.mdc.android.model.persistence;

import java.util.HashMap;

/**
 * Class describing the generic persistence record
 *
 * Each persistence has at least a pair of key/value
 * Composition of the key/values create the persistence Pkey
 *
 * There is an abstract method that has to be implemented in order to clear the persistence
 */
public abstract class Persistence {
    private HashMap<String,String> mHsPKeyFields = new HashMap<>();
    private String mPKey = "";

    void addPKeyField(String name, int value){
        addPKeyField(name, String.valueOf(value));
    }
    void addPKeyField(String name, String value){
        mHsPKeyFields.put(name,value);
    }

    /**
     * The key is built once and cached, so fields added after the first call are ignored.
     */
    String getPkey(){
        if (mPKey.isEmpty()){
            // Order follows HashMap iteration, e.g. "idq=(5) idgr=(2) "; keys with the same fields
            // give the same string within one run.
            for (String key : mHsPKeyFields.keySet()){
                mPKey += key  + "=(" + mHsPKeyFields.get(key) + ") ";
            }
        }
        return mPKey;
    }

    public abstract void clearPersistence(String from);
}
