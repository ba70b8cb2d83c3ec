package com.quadarix.livesdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The live data sources active for a solution, as answered by the live data REST service
 * ({@code /api/livedata/details/<apiKey>}): the dataset id and the domain types it publishes
 * (e.g. "occupancy", "availability", "position", "temperature", "count", "co2", "humidity").
 */
public class ActiveLiveDataModel {

    @SerializedName("datasetId")
    private String datasetId;

    /**
     * Gson sets this to null when the JSON has "domainTypes": null, and the getter then replaces
     * it with an empty list.
     */
    @SerializedName("domainTypes")
    private List<String> domainTypes = new ArrayList<>();

    /**
     * @return the domain types with live data for the solution; never null
     */
    public List<String> getDomainTypes() {
        // The field itself is replaced, so later callers get the same list and any changes made
        // through it persist.
        if (domainTypes == null) {
            domainTypes = new ArrayList<>();
        }
        return domainTypes;
    }
}
