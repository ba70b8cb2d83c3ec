/*
 * Wraps one lazily built OkHttpClient that every static entry point shares. fetchUri and
 * fetchStream check the URL and hand off to BuildFeatures.execute. The request is then enqueued
 * through executeCall, whose callback gives the listener a possibly decompressed stream and a
 * status code. executeUriCall builds on that to save the body to a cache file and deliver it as a
 * string. downloadBytes and ping make blocking calls instead, and cancelRequests cancels calls by
 * tag. setNetworkOptions drops the client so the next call rebuilds it, and setGateway supplies
 * what requests are built with.
 */
package com.quadarix.mapssdk;

import android.os.Build;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
* Wrapper around OkHttpClient used for the SDK's requests.
*/
final class UrlClient {

	static final String TAG = "co";

	/**
	 * Built on first use by getClient and shared by every request until setNetworkOptions clears
	 * it.
	 */
	private static OkHttpClient client;
	private static MPNetworkOptions networkOptions;
	/**
	 * Passed to HttpRequest.buildRequest and read by ping for a session token; it is null until
	 * setGateway runs.
	 */
	private static Gateway gateway;

	/**
	 * Turns every response with status 400 or above into 206 and keeps the real code in an
	 * Original-response-code header; since executeCall streams only 200 and 201, a 404, for
	 * example, reaches its listener as 206 with a null stream.
	 */
	private static final Interceptor statusCodeInterceptor =
		chain -> {
			Response response = chain.proceed(chain.request());
			int code = response.code();
			if( code >= 400 )
			{
				return response
					.newBuilder()
					.code(206)
					.addHeader("Original-response-code", String.valueOf(code))
					.build();
			}

			return response;
		};


	private UrlClient() {
		// Empty
	}

	/**
	 * Change networkOptions (reset client)
	 */
	static void setNetworkOptions( MPNetworkOptions networkOptions ) {
		UrlClient.networkOptions = networkOptions;
		// Clearing the client makes getClient rebuild it with the new timeouts on the next
		// request.
		client = null;
	}

	private static OkHttpClient getClient() {

		if( client == null ) {
			OkHttpClient.Builder clientBuilder;

			// On API level 21 and below the builder comes from createSslContextBuilder; newer
			// versions use a plain builder.
			if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ) {
				clientBuilder = createSslContextBuilder();
			} else {
				clientBuilder = new OkHttpClient.Builder();
			}

			// Timeouts are in milliseconds; without options OkHttp's defaults apply.
			if( networkOptions != null ) {
				clientBuilder.connectTimeout( networkOptions.connectTimeout, TimeUnit.MILLISECONDS );
				clientBuilder.readTimeout( networkOptions.readTimeout, TimeUnit.MILLISECONDS );
			}

			clientBuilder.addNetworkInterceptor( statusCodeInterceptor );

			client = clientBuilder.build();
		}

		return client;
	}

	/**
	 * This method initiates and executes an async request for the given file.
	 *
	 * @param uri Uri
	 * @param listener UriLoaderListener
	 */
	static void fetchUri( final HttpRequest uri, final UriLoaderListener listener ) {

        // An invalid URL returns without calling the listener, and a method other than GET, DELETE
        // or POST likewise sends nothing and never calls it.
        if( !URLUtil.isValidUrl(uri.url) ) {
			return;
        }

		if( uri.method == HttpRequest.HttpMethod.GET || uri.method == HttpRequest.HttpMethod.DELETE ) {
			BuildFeatures.execute(() -> executeUriCall(uri, listener));
		} else if( uri.method == HttpRequest.HttpMethod.POST ) {
			BuildFeatures.execute(() -> executeUriCall(uri, listener));
		}
	}

	/**
	 * This method initiates and executes an async request for the given file.
	 *
	 * @param uri Uri
	 * @param listener UrlClientStreamListener
	 */
	static void fetchStream(final HttpRequest uri, final UrlClientStreamListener listener) {
	    if( !URLUtil.isValidUrl(uri.url) ) {
            return;
        }

		if( uri.method == HttpRequest.HttpMethod.GET || uri.method == HttpRequest.HttpMethod.DELETE ) {
			BuildFeatures.execute(() -> executeCall(uri, listener));
		} else if (uri.method == HttpRequest.HttpMethod.POST) {
			BuildFeatures.execute(() -> executeCall(uri, listener));
        }
	}

	/**
	 * Builds the request with the current gateway and enqueues it; the listener hears from
	 * OkHttp's callback, or gets 503 at once if getting the client or enqueueing throws.
	 */
	private static void executeCall(final HttpRequest uri, final UrlClientStreamListener listener) {

		okhttp3.Request request = uri.buildRequest( gateway );

        try {
            OkHttpClient client = getClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    // An unknown host maps to 404 and any other failure to 400; a "canceled"
                    // failure gives 502 only when uri.body is false, and otherwise 0 with an empty
                    // message.
                    int errorId = 0;
                    String infoMessage = "";
                    if (error.getClass() == UnknownHostException.class) {
                        infoMessage = "UnknownHostException for " + uri.url;
                        errorId = 404;
                    } else if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("canceled")) {
                        if (!uri.body) {
                            infoMessage = "Unexpected Canceled call: " + uri.url;
                            errorId = 502; // Bad Gateway
                        }
                    } else {
                        infoMessage = "Unknown error: " + error.getMessage();
                        errorId = 400; // Bad Request
                    }
                    if (dbglog.isDeveloperMode()) {
                        dbglog.LogW(TAG, infoMessage );
                    }
                    if ( listener != null ) {
                        listener.onResult( uri, null, errorId, null );
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int responseCode = response.code();
                    InputStream stream = null;
                    String lastModifiedHeader = null;

                    // Only 200 and 201 responses hand a stream to the listener
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                        String contentEncodingHeader = response.header("Content-Encoding");

                        // On 200 or 201 the response stays open so the listener can read the body
                        // and must close the stream, as readString does; other codes close the
                        // response here and pass a null stream.
                        ResponseBody body = response.body();
                        if (body != null) {
                            stream = new BufferedInputStream(body.source().inputStream());
                        }

                        // If the response was a compressed stream then decompress it
                        if (contentEncodingHeader != null && contentEncodingHeader.toLowerCase(Locale.ROOT).contains("gzip")) {
                            stream = new GZIPInputStream(stream);
                        }

                        // read the Last-Modified header

                        lastModifiedHeader = response.header("Last-Modified");

                        if (dbglog.isDeveloperMode()) {
                            dbglog.LogI(TAG, "Response from: " + uri.url + " ResponseCode : " + responseCode);
                        }
                    } else {
                        response.close();
                    }
                    // return stream to listener
                    if (listener != null) {
                        listener.onResult(uri, stream, responseCode, lastModifiedHeader);
                    }
                }
            });
        } catch (Exception e) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(TAG, e.getMessage());
            }
            if (listener != null) {
                listener.onResult( uri, null, 503, null );
            }
        }
    }

    private static void executeUriCall(final HttpRequest uri,final UriLoaderListener listener) {

	    // Reuses executeCall and turns its stream into a string for a UriLoaderListener.
	    executeCall(uri,  (requestSrc, inputStream, responseCode, lastModifiedHeader) -> {

            // Only a non-null stream with a cache file is saved, and the Last-Modified value is
            // then passed with the saved file to AssetUtils.writeText.
            if( uri.cacheFile != null && inputStream != null ) {

                AssetUtils.prepare();
                File cacheFile = AssetUtils.saveStream(uri.cacheFile, inputStream);
                if( cacheFile != null ) {

                    // Store Last-Modified
                    if ( lastModifiedHeader != null ) {
                        AssetUtils.prepare();
                        AssetUtils.writeText( cacheFile, lastModifiedHeader );
                    }

                    // A saved file counts as success whatever the server sent, so a 201 becomes
                    // 200, for example; a failed save reports 404.
                    responseCode = 200;

                } else {
                    responseCode = 404;
                }
            }

            // readString gives null for a null stream, so failures reach the listener with a null
            // string.
            String stream = readString( inputStream );

            if( listener != null ) {
                listener.onResult( uri, stream, responseCode, lastModifiedHeader);
            }

        });
    }

	/**
	 * Set new MPGateway for UrlClient
	 *
	 * @param gateway MPGateway
	 */
	static void setGateway(Gateway gateway) {

        if (dbglog.isDeveloperMode()) {
            dbglog.Log(TAG, "Setting new MPGateway for UrlClient");
        }

		UrlClient.gateway = gateway;
	}

	/**
	 * Reads line by line, so line breaks are dropped from the result, and any IOException yields
	 * null; available() only sizes the builder's initial capacity.
	 */
	private static String readString( InputStream is ) {

		if (is == null) {
			return null;
		}

		String result = null;

		try {

			StringBuilder stringBuilder = new StringBuilder(is.available());
			BufferedReader isReader = new BufferedReader(new InputStreamReader(is), 8192);

			for ( String l; (l = isReader.readLine()) != null; ) {
				stringBuilder.append(l);
			}

			is.close();

			result = stringBuilder.toString();

		} catch( IOException e ) {
			// a failed read returns null
		}

		return result;
	}

	/**
	 * Times a blocking GET to tileUrl, adding the gateway session token when there is one; the
	 * listener is called only on success, and an IOException is just printed.
	 */
	static void ping( String tileUrl, PingResultListener pingResultListener ) {
		BuildFeatures.execute(() -> {
			Headers.Builder headersBuilder = new Headers.Builder();
			headersBuilder.set( "Accept-Encoding", "gzip" );
			headersBuilder.set( "QuadaRix-SDK-Version", "Android/3.10.0" );

			if ((gateway != null) && (gateway.sessionToken != null)) {
				headersBuilder.set( "X-Session-Token", gateway.sessionToken );
			}

			Headers headers = headersBuilder.build();

			Request originalRequest = new Request.Builder()
					.url( tileUrl )
					.headers( headers )
					.get()
					.build();

			Request request = new Request.Builder(originalRequest)
					.build();

			try {
				Response response = getClient().newCall(request).execute();
				// Uses OkHttp's sent and received timestamps; for example, sent at 1000 and
				// received at 1085 gives a ping of 85 milliseconds.
				int ping = (int)(response.receivedResponseAtMillis() - response.sentRequestAtMillis());
				response.close();
				pingResultListener.onPingResult(ping);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Cancels each queued and running call whose request tag is the same object as uri.tag,
	 * compared with ==; it returns true if at least one was cancelled, and an empty tag cancels
	 * nothing.
	 */
	static boolean cancelRequests(final HttpRequest uri) {

		boolean result = false;

		String tag = uri.tag;

		if( !tag.isEmpty() ) {
			List<Call> callsQueued = getClient().dispatcher().queuedCalls();
			List<Call> callsRunning = getClient().dispatcher().runningCalls();

			int count = 0;
			for (Call call : callsQueued) {
				if (call.request().tag() == tag) {
					call.cancel();
					count++;
					if( dbglog.isDeveloperMode() ) {
						dbglog.LogI("Cancelling queued request", call.request().url().toString());
					}
				}
			}
			for (Call call : callsRunning) {
				if (call.request().tag() == tag) {
					call.cancel();
					count++;
					if( dbglog.isDeveloperMode() ) {
						dbglog.LogI("Cancelling running request", call.request().url().toString());
					}
				}
			}

			if( count > 0 ) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Blocking counterpart to executeCall's success path: only status 200 yields a stream, which
	 * the caller must close, while other codes and IOExceptions give null.
	 */
	private static InputStream openStream(final HttpRequest uri) {
        InputStream stream = null;

        try {
            okhttp3.Request request = uri.buildRequest(gateway);

            OkHttpClient client = getClient();

            Response response = client.newCall(request).execute();

            if (response.code() == 200) {

                String contentEncodingHeader = response.header("Content-Encoding");

                ResponseBody body = response.body();
                if ( body != null ) {
                    stream = new BufferedInputStream(body.source().inputStream());
                }

                if( contentEncodingHeader != null && contentEncodingHeader.toLowerCase(Locale.ROOT).contains("gzip") ) {
                    stream = new GZIPInputStream(stream);
                }
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            stream = null;
        }

        return stream;
    }

	/**
	 * Copies the whole body into memory in 4096-byte chunks; returns null when openStream gives no
	 * stream or reading fails.
	 */
	static byte[] downloadBytes( final HttpRequest req ) {
		InputStream stream = openStream(req);

		if( stream == null ) {
		    return null;
		}

		byte[] bytes = null;

        try {

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            BufferedInputStream buf = new BufferedInputStream( stream, 4096 );

            byte[] tmp = new byte[4096];

            int n;
            while( (n = buf.read( tmp )) != -1 ) {
                bytesOut.write( tmp, 0, n );
            }
            bytesOut.flush();

            bytesOut.close();
            // Closing the buffer also closes the underlying response stream.
            buf.close();

            bytes = bytesOut.toByteArray();
        } catch( IOException e ) {
            e.printStackTrace();
            bytes = null;
        }

		return bytes;
	}

	private static OkHttpClient.Builder createSslContextBuilder() {
        // Builds the client on an own SSL context that uses the platform's default trust managers
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Passing a null KeyStore to init gives the platform default trust material, and the
            // first trust manager is cast to X509TrustManager for OkHttp's certificate checks.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            return builder;
        } catch (Exception e) {
            // The unchecked wrapper escapes getClient; in executeCall it is caught and reported as
            // 503.
            throw new RuntimeException(e);
        }
    }
}
