package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** Common part of the downloaded models: the status bits (1 active, 2 searchable). */
public class GeoData {
    /**
     * Boxed so a "status" missing from the JSON stays null instead of reading as 0; test bits with
     * status & 1 and status & 2.
     */
    @SerializedName("status")
    Integer status;
}
