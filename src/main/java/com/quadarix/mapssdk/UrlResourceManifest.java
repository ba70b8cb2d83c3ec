/*
 * Gson model for a resource manifest: a list of typed URL groups and their total estimated size,
 * with a lookup of a group by type.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class UrlResourceManifest {

	static private final String TAG = "cp";

	@SerializedName("resources")
	List<UrlResourceGroup> resources;

	@Expose
	@SerializedName("totalEstimatedSize")
	long totalEstimatedSize;


	final UrlResourceGroup getResource( UrlResourceGroupType type ) {

        // Returns the first group whose type matches, or null when none does.
        for( UrlResourceGroup urg : resources ) {
            if( urg.type == type ) {
                return urg;
            }
        }

		return null;
	}

}
