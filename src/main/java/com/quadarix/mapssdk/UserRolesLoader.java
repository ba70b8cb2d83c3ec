/*
 * Loads the user role list through the CachedDataLoader base class from the user roles sync URL,
 * and parses the JSON array into an ArrayList of UserRole with Gson.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

final class UserRolesLoader extends CachedDataLoader {

	UserRolesLoader() {
		// Uses the default key, unlike SolutionLoader; the prefix and the two error codes
		// configure the base class.
		this.useDefaultKey = true;
		super.datasetPrefix = "_userroles_";
		super.noDataErrorCode = 1038;
		super.connectionErrorCode = 1039;

		super.url = SyncUrls.buildUserRolesUrl( null, null );
	}

	@Override
	protected void startLoad( final OnMPDataReadyListener dataReadyListener ) {
		loadFromUrl( url, dataReadyListener );
	}

	@Override
	protected Object parseString( String data ) throws IOException, JsonIOException, JsonSyntaxException {
		// The TypeToken keeps the element type, so Gson builds UserRole objects rather than maps.
		return new Gson().fromJson(data, (new TypeToken<ArrayList<UserRole>>(){}).getType());
	}

	@Override
	protected Object parseStream( InputStream data ) throws IOException, JsonIOException, JsonSyntaxException {
		return new Gson().fromJson( new InputStreamReader(data), (new TypeToken<ArrayList<UserRole>>(){}).getType() );
	}

}
