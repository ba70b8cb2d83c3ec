/*
 * Holds one Gson-read group of resource URLs with its type and estimated size; getUrls replaces a
 * missing list with an empty one.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

final class UrlResourceGroup {

	@SerializedName("type")
	UrlResourceGroupType type;

	@SerializedName("urls")
	List<String> urls;

	@SerializedName("estimatedSize")
	long estimatedSize;


	final List<String> getUrls() {
		if( urls == null ) {
			urls = new ArrayList<>();
		}
		return urls;
	}
}
