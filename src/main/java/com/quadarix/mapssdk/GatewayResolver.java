/*
 * Resolves the gateway by requesting every backend URL listed in the resources at once and passing
 * the first usable answer to the result listener. One request is built per URL template, with the
 * solution id filled in, and requestAll starts them all with one shared response listener. The
 * first successful response cancels the other requests and is parsed into a Gateway and delivered.
 * If no response yields a Gateway, null is delivered once all requests have answered.
 */
package com.quadarix.mapssdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class GatewayResolver {
    private List<HttpRequest> gateways;
    private final String[] backendUrls;
    /**
     * Set once a result, real or null, has gone to the listener; later responses never deliver
     * again.
     */
    private boolean resultDelivered;
    /**
     * Counts responses that came back without a result being delivered, so the resolver knows when
     * every gateway has answered.
     */
    private final AtomicInteger failedResponses = new AtomicInteger();
    private UriLoaderListener listener;

    GatewayResolver(OnResultListener<Gateway> listener, Context context) {
        backendUrls = context.getResources().getStringArray(R.array.backendURLs);
        gateways = createGateways();

        this.listener = (tag, data, status, error) -> {
            if (status >= 200 && status < 400) {
                // successfully arrived gateway cancels other connections currently trying to resolve.
                for (HttpRequest request : gateways) {
                    // The body flag marks a request as already cancelled, so each request is
                    // cancelled at most once even when several succeed.
                    if (!request.body) {
                        UrlClient.cancelRequests(request);
                        request.body = true;
                    }
                }
                Gson gson = new Gson();
                Type listGateway = new TypeToken<Gateway>() {}.getType();

                // De-serialize into a JSON object of the Gateway class:
                Gateway backendBaseUrls = gson.fromJson(data, listGateway);

                // Move the base url of the answering request, if listed, to the top of the returned urls
                if(backendBaseUrls != null && !resultDelivered){
                    if(tag != null) {

                        // See if the returned Gateway object backendUrls array contains the base url of the request
                        String currentRequestBaseUrl = tag.getBaseUrl();
                        // Arrays.asList is backed by the array, so the swap below reorders
                        // backendBaseUrls.backendUrls itself. For example, [a, b, c] answered
                        // through c becomes [c, b, a].
                        List<String> urlsList = Arrays.asList(backendBaseUrls.backendUrls);

                        if (dbglog.isDeveloperMode()) {
                            dbglog.LogI("Check if the first result contains one of the base urls: (Before sorting)", Arrays.toString(backendBaseUrls.backendUrls));
                        }

                                                if(urlsList.contains(currentRequestBaseUrl)) {
                            if(urlsList.indexOf(currentRequestBaseUrl) != 0) {
                                Collections.swap(urlsList, urlsList.indexOf(currentRequestBaseUrl), 0);
                                if(dbglog.isDeveloperMode()){
                                    dbglog.LogI("Base url found and moved to top of Gateway url list (sorted)", Arrays.toString(backendBaseUrls.backendUrls));
                                }
                            }
                        }
                    }

                    listener.onResult(backendBaseUrls);
                    resultDelivered = true;
                }
            }
            // When every gateway has answered without a result, the failure is reported as no gateway.
            if (!resultDelivered && failedResponses.incrementAndGet() == gateways.size()) {
                listener.onResult(null);
                resultDelivered = true;
            }
        };
    }

    private List<HttpRequest> createGateways() {
        List<HttpRequest> requests;

        requests = new ArrayList<>(backendUrls.length);
        URITemplate uriTemplate = new URITemplate();
        HashMap<String, String> parameters = new HashMap<>(1);
        parameters.put("solutionId", QuadaRix.getSolutionId());

        String uriString;
        for (String s : backendUrls) {
            uriTemplate.setTemplate(s);
            uriString = uriTemplate.generate(parameters);
            HttpRequest.Builder builder = new HttpRequest.Builder(uriString);
            // The generated URI also serves as the request tag.
            builder.tag = uriString;

            requests.add(builder.build());
        }
        return requests;
    }

    /**
     * Does nothing if no requests were built. Responses arrive through the listener created in the
     * constructor.
     */
    final void requestAll() {
        if (gateways == null) {
            return;
        }
        for (HttpRequest gateway : gateways) {
            UrlClient.fetchUri(gateway, listener);
        }
    }
}
