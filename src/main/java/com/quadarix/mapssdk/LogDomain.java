/*
 * Lists the logging domains of the API backend. Each constant's @SerializedName gives the
 * lowercase string Gson uses for it, for example "search" for SEARCH.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * API-backend logging domains.
 */
enum LogDomain
{
    @SerializedName("app_life_time")
    APP_LIFE_TIME,
    @SerializedName("configuration")
    CONFIGURATION,
    @SerializedName("search")
    SEARCH,
    @SerializedName("directions")
    DIRECTIONS,
    @SerializedName("live_data")
    LIVE_DATA,
    @SerializedName("location_sources")
    LOCATION_SOURCES,
    @SerializedName("map")
    MAP,
    @SerializedName("dataset_manager")
    DATASET_MANAGER
}
