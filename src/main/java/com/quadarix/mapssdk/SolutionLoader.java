/*
 * Loads the solution configuration through the CachedDataLoader base class from the solutions sync
 * URL. Gson parses the JSON into a Solution, which is then stamped with the current solution id.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
* Loads the Solution configuration of a QuadaRix solution.
*/
final class SolutionLoader extends CachedDataLoader {

	SolutionLoader() {
		// Unlike UserRolesLoader, this loader turns the default key off; the prefix and the two
		// error codes configure the base class.
		useDefaultKey = false;
		super.datasetPrefix = "_solutions";
		super.noDataErrorCode = 1001;
		super.connectionErrorCode = 1002;
		// The URL is computed once, when the loader is constructed.
		super.url = SyncUrls.buildSolutionsUrl(null);
	}

    @Override
    protected void startLoad( final OnMPDataReadyListener dataReadyListener ) {
		loadFromUrl(url, dataReadyListener);
    }

	@Override
	protected Object parseString( String data ) throws IOException, JsonIOException, JsonSyntaxException {
		// The solution id is taken from QuadaRix rather than from the JSON.
		Solution solution = new Gson().fromJson( data, (new TypeToken<Solution>(){}).getType() );
		solution.mId = QuadaRix.getSolutionId();
		return solution;
	}

	@Override
	protected Object parseStream( InputStream data ) throws IOException, JsonIOException, JsonSyntaxException {
		// Does the same parse as parseString, but reads from the stream through a reader instead
		// of a string.
		Solution solution = new Gson().fromJson( new InputStreamReader(data), (new TypeToken<Solution>(){}).getType() );
		solution.mId = QuadaRix.getSolutionId();
		return solution;
	}
}
