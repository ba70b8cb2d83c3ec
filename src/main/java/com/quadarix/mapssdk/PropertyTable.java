/*
 * Gson model with two JSON keys. "properties" is a string array, and "values" is an array of
 * string arrays.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class PropertyTable
{
    //**********************************************************************
    // Public Members
    //**********************************************************************
    @SerializedName("properties")
    String[] properties;

    @SerializedName("values")
    String[][] values;
}
