/*
 * Describes one outgoing HTTP call and turns it into an OkHttp Request. A Builder validates the
 * url and body, defaults to GET with a JSON content type, and adds gzip, SDK-version and
 * If-Modified-Since headers. buildRequest(Gateway) is then called for each send: it may swap the
 * API host for the gateway's backend url and add a session token before choosing the OkHttp verb.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Basic HTTP request specification
 */

final class HttpRequest {
	
	/**
	 * hasBody marks the methods for which build() insists on a body. Only POST sets it, so DELETE
	 * may go out with or without one.
	 */
	enum HttpMethod {
		GET(false),
        POST(true),
        DELETE(false);

        final boolean hasBody;

        HttpMethod(boolean hasBody) {
            this.hasBody = hasBody;
        }
	}

    enum ContentType {
        JSON("application/json");

        final String mimeType;

        ContentType ( final String mimeType ) {
            this.mimeType = mimeType;
        }
    }
	
	String url;
	String tag;
	boolean body;
	
	HttpMethod method = HttpMethod.GET;
	String requestBody;
    ContentType contentType;
	/**
	 * This is the same map instance the builder filled. buildRequest also writes the session token
	 * into it, so the token stays for later calls.
	 */
	Map<String,String> headers;
	File cacheFile;
	String ifModifiedSince;

	static final class Builder {
		private Map<String, String> headers;
		private String ifModifiedSince;
		
		//Mandatory
		private final String url;
		//Optional
		String body;
		String tag = "";
		HttpMethod method;
		File cacheFile = null;
        ContentType contentType;
		
		public Builder( final String url ) {
			headers = new HashMap<String,String>();
			ifModifiedSince = null;
			this.url = url;
		}
		
		public final HttpRequest build() {
			if( TextUtils.isEmpty(url) ) {
				throw new IllegalStateException("A url must be set");
			}
			
			if( method == null ) {
				method = HttpMethod.GET;
			}

            if( contentType == null ) {
                contentType = HttpRequest.ContentType.JSON;
            }

			if( method.hasBody && body == null ) {
				throw new IllegalArgumentException("The method: " + method.name() + "requires a body, but none was set");
			}
			
			//Add headers:
			headers.put("Accept-Encoding", "gzip");
			headers.put("QuadaRix-SDK-Version", "Android/3.10.0");

            if( cacheFile != null ) {
                AssetUtils.getInstance();
                headers.put("If-Modified-Since", AssetUtils.getLastModifiedHeader(cacheFile));
            }

			// This runs after the cache-file header, so an explicit ifModifiedSince value
			// overwrites that header under the same key.
			if( ifModifiedSince != null ) {
				headers.put("If-Modified-Since", ifModifiedSince);
			}

			final HttpRequest built = new HttpRequest();
			built.url = url;
			built.tag = tag;
			built.cacheFile = cacheFile;
			built.ifModifiedSince = ifModifiedSince;
			built.method = method;
			built.requestBody = body;
			built.contentType = contentType;
			built.headers = headers;
			
			return built;			
		}		
	}

    final String getBaseUrl() {
        return "https://" + url.split("/")[2];
    }

	/**
	 * Build a new {@link Request} instance and overriding the base url of {@link HttpRequest} with the base url from
	 * {@link Gateway}. Likewise, the {@link Gateway} provides a session token
	 * that will be injected in the request headers.
	 * 
	 * @param overrideGateway the gateway providing the backend url and session token, may be null
	 * @return new build request
	 */
	
	final Request buildRequest ( final Gateway overrideGateway ) {
		final String baseURL = this.url;
		String url = baseURL;

		Request.Builder builder = new Request.Builder();

        // A body is built for every method, empty when none was set, but only POST and DELETE
        // attach it.
        String body = requestBody != null ? requestBody : "";
        final RequestBody requestBody = RequestBody.create(body, MediaType.parse(contentType.mimeType));

		if( overrideGateway != null ) {
			
			if( baseURL.startsWith("https://api") ) {
				String backendUrl = overrideGateway.backendUrls[0];
				if( backendUrl != null ) {
					url = baseURL.replace("https://api.quadarix.com", backendUrl);
				}
			}
			
			if( overrideGateway.sessionToken != null ) {
				headers.put("X-Session-Token", overrideGateway.sessionToken);
			}
		}

        switch(method) {
			case POST:
                builder.post(requestBody);
				break;

            case DELETE:
                if (this.requestBody != null) {
                    builder.delete(requestBody);
                } else {
                    builder.delete();
                }
                break;
			default:
			case GET:
				builder.get();
		}

		builder.url(url);
		builder.tag(tag);
		builder.headers(Headers.of(headers));
		
		return builder.build();
	}

    private HttpRequest() { }
}
