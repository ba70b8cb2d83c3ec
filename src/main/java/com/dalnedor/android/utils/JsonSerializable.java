package com.dalnedor.android.utils;

/**
 * Implementations convert between an object of type T and its JSON text.
 */
public interface JsonSerializable<T> {

    /**
     * Json to Object
     * @return Instance of T
     */
    public T deserialize(String json);

    /**
     * Object to Json
     * @return Json serialization of object
     */
    public String serialize();
}
