package com.belsaro.mdc.android.sync;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.sync.callback.SFSCallback;
import com.belsaro.mdc.android.util.HashIndexedArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Fetches the records of an entity from the server and hands them over table by table to be stored
 * (AppSyncFetchAndStoreProcess, script JSMTabGen.fetchAndStore(jsonUrl, operationId)).
 * <p>
 * entityName is the address of a JSON document: an absolute http(s) URL, or a path on the sync
 * server (relative to the server base URL, e.g. "resources/fetch/clienti.json"). It is fetched
 * with GET and the session's bearer and MDC headers (as the other sync requests). The document
 * holds, per table, the rows to insert or replace, each field as in the sync text (names that
 * AppSyncProcessDb reads):
 * <pre>
 * { "tabgen": [ {"tabname":"CLIENTI","reckey":"C009","val01":"Rossi srl", ...}, ... ], "&lt;table&gt;": [...] }
 * </pre>
 * Values are taken as text (numbers as written, null as ""). mdcParams identifies the operation to
 * the caller and is not sent.
 * <p>
 * The callbacks are called on the main thread: onStartLoadingData when the answer has come, one
 * onDbInsertOrUpdate per table, then onSuccess(entityName); onFailure(entityName, message) for a
 * connection error, an HTTP status other than 200/204 or a document that isn't such an object.
 */
public abstract class SyncFetchAndStore {

	private static final String TAG = "SYNC_FETCH_AND_STORE";

	/**
	 * Every callback, success or failure, is posted through this main-looper handler. So
	 * SFSCallback runs on the main thread whatever thread the HTTP answer arrives on.
	 */
	private final MHandler mCallbackHandler = new MHandler(Looper.getMainLooper());

	protected SyncFetchAndStore() {
	}

	/**
	 * Returns before the request completes. entityName goes back to the callbacks unchanged
	 * (untrimmed).
	 */
	public void fetchAndStore(final String entityName, final String mdcParams, final SFSCallback callback) {

		Logger.d(TAG, "fetchAndStore " + entityName + " (" + mdcParams + ")");
		// Read before the try, so an exception here reaches the caller instead of onFailure.
		final String serverBaseUrl = AppLogin.getInstance().getConnectionParams().getServerBaseUrl();

		try {
			// Trimmed only for the request. The callbacks get entityName as given.
			String url = entityName.trim();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				// With base B, "resources/fetch/clienti.json" becomes B +
				// "/resources/fetch/clienti.json" and "/x" becomes B + "/x". No second slash is
				// added.
				url = serverBaseUrl + (url.startsWith("/") ? "" : "/") + url;
			}

			// OkHttp's url() throws IllegalArgumentException for a URL it can't parse. The outer
			// catch turns that into onFailure with GENERAL.
			Request request = new Request.Builder().url(url).get().build();
			MdcHttpRequest httpRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

			MdcHttpClient.getInstance().asyncExecute(httpRequest, new MdcHttpRequestCallback() {

				@Override
				public void onFailure(IOException ex) {
					// A null exception message gives "CONNECTION null".
					fail(callback, entityName, "CONNECTION " + ex.getMessage());
				}

				@Override
				public void onResponse(MdcHttpResponse response) {
					try {
						// A null or blank body, as a 204 may give, parses as {}. Then only
						// onStartLoadingData and onSuccess are called.
						if (!response.isOk()) {
							fail(callback, entityName, "HTTP " + response.code());
							return;
						}
						String body = response.getBodyAsString();
						// Parsing runs here, on the network thread, before anything is posted. A
						// bad document fails the whole fetch and no table reaches the callback.
						final List<Map.Entry<String, ArrayList<DataValues>>> tables = parse(body);
						// One posted task carries all the tables. onStartLoadingData, every table
						// and onSuccess run back to back on the main thread, with no other posted
						// work between them.
						mCallbackHandler.post(() -> {
							callback.onStartLoadingData();
							for (Map.Entry<String, ArrayList<DataValues>> table : tables) {
								callback.onDbInsertOrUpdate(table.getKey(), table.getValue());
							}
							callback.onSuccess(entityName);
						});
					} catch (Exception ex) {
						Logger.e(ex);
						fail(callback, entityName, "GENERAL " + ex.getMessage());
					} finally {
						// Closed on every path. The body is already a string, so the posted task
						// doesn't need the response.
						response.close();
					}
				}
			});

		} catch (Exception ex) {
			Logger.e(ex);
			// Errors building the request end here. They are posted like the others, so onFailure
			// still runs on the main thread.
			fail(callback, entityName, "GENERAL " + ex.getMessage());
		}
	}

	private void fail(final SFSCallback callback, final String entityName, final String message) {
		// Posted to the main thread whatever thread calls fail, just as the success path is.
		mCallbackHandler.post(() -> callback.onFailure(entityName, message));
	}

	/** The tables of the document, in its order. */
	private static List<Map.Entry<String, ArrayList<DataValues>>> parse(String body) {
		// A null or blank body counts as an empty object: no tables, then success.
		JsonElement root = JsonParser.parseString(body == null || body.trim().isEmpty() ? "{}" : body);
		// A top-level array or plain value fails the fetch instead of being skipped.
		if (!root.isJsonObject()) {
			throw new IllegalArgumentException("not a JSON object");
		}
		List<Map.Entry<String, ArrayList<DataValues>>> out = new ArrayList<>();
		// Gson's JsonObject keeps insertion order, so tables are handed on in document order.
		for (Map.Entry<String, JsonElement> table : root.getAsJsonObject().entrySet()) {
			// One non-array value fails the whole document, including the tables before it.
			if (!table.getValue().isJsonArray()) {
				throw new IllegalArgumentException(table.getKey() + ": not an array of rows");
			}
			JsonArray rows = table.getValue().getAsJsonArray();
			ArrayList<DataValues> records = new ArrayList<>(rows.size());
			for (JsonElement rowEl : rows) {
				// Every row must be an object. An array or value as a row fails the document.
				if (!rowEl.isJsonObject()) {
					throw new IllegalArgumentException(table.getKey() + ": a row is not an object");
				}
				JsonObject row = rowEl.getAsJsonObject();
				// names and values stay parallel by index. Rows may differ in their fields and
				// field order.
				List<String> names = new ArrayList<>();
				List<String> values = new ArrayList<>();
				for (Map.Entry<String, JsonElement> field : row.entrySet()) {
					JsonElement v = field.getValue();
					names.add(field.getKey());
					// Examples: "C009" gives C009, 12.50 gives "12.50", true gives "true", null
					// gives "", and a nested object or array gives its JSON text.
					values.add(v == null || v.isJsonNull() ? "" : (v.isJsonPrimitive() ? v.getAsString() : v.toString()));
				}
				// Each row gets its own name index, built from its own fields.
				records.add(new DataValues(new HashIndexedArray<>(names), values));
			}
			// A list of entries rather than a map, so the callbacks see the tables in document
			// order.
			out.add(new java.util.AbstractMap.SimpleImmutableEntry<>(table.getKey(), records));
		}
		return out;
	}
}
