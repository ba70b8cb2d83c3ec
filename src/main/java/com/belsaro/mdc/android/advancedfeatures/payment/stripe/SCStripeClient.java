/*
 * Sends the two payment-server requests, create customer and create payment intent, as JSON POSTs
 * under a configured base URL, and turns each reply into exactly one callback call. Both methods
 * follow the same pattern: build the request model, queue it on the shared MdcHttpClient, and then
 * parse the response body either as the success model or as a RespError. Any exception thrown
 * while the request is being built is caught and reported at once, on the calling thread. Every
 * other outcome arrives later, from the asyncExecute callback.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.stripe;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.model.RespError;
import com.stripe.android.model.PaymentIntent;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class SCStripeClient {

    private final String mServerPaymentBaseUrl;

    public SCStripeClient(String serverPaymentBaseUrl) {
        mServerPaymentBaseUrl = serverPaymentBaseUrl;
    }

    void createCustomer(String name, String cognome, String email, SCCreateCustomerCallback callback) {
        try {
            // The request body uses the same ModelCustomerData type that the response is parsed
            // into, filled with only name, surname and email.
            String reqUrl = mServerPaymentBaseUrl + "/v1/createCustomer";

            ModelCustomerData requestData = new ModelCustomerData();
            requestData.setName(name);
            requestData.setSurname(cognome);
            requestData.setEmail(email);

            MdcHttpClient stripeService = MdcHttpClient.getInstance();

            // create request
            Logger.d("createCustomer req: - " + requestData.toJson());
            RequestBody reqBody = RequestBody.create(requestData.toJson().getBytes());
            Request httpRequest = new Request.Builder().url(reqUrl).post(reqBody).build();

            stripeService.asyncExecute(new MdcHttpRequest(mServerPaymentBaseUrl, httpRequest, MdcHttpRequest.RequestHeader.BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onResponse(MdcHttpResponse response) {
                    try {
                        String bodyStr = response.getBodyAsString();
                        // An unsuccessful reply becomes the server's own error message when the
                        // body parses as a RespError, and the fixed code ERR_GENERAL otherwise.
                        if (response.isSuccessful()) {
                            // A null result is still passed on as success here; MdcStripe turns it
                            // into ERR_CREATE_CUSTOMER_NULL.
                            ModelCustomerData res = ModelCustomerData.fromJson(bodyStr, ModelCustomerData.class);
                            Logger.d("createCustomer resp: - " + bodyStr);
                            callback.onSuccess(res);
                        } else {
                            RespError err = RespError.fromJson(bodyStr, RespError.class);
                            if (err != null) {
                                callback.onFailure(err.getMessage());
                            } else {
                                callback.onFailure("ERR_GENERAL");
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures end here, and the message passed on is the exception's
                        // own, which may be null.
                        Logger.e(e);
                        callback.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    // Transport failures, such as having no connection, pass on only the exception
                    // message.
                    callback.onFailure(e.getMessage());
                }
            });

        } catch (Exception e) {
            // Reached synchronously, before anything is sent, for example when the URL builder
            // rejects an invalid base URL.
            Logger.e(e);
            callback.onFailure(e.getMessage());
        }
    }

    void getPaymentIntent(ModelCustomerData customerData, long amount, String currency, String transactionId, SCPaymentIntentCallback callback) {
        try {
            String reqUrl = mServerPaymentBaseUrl + "/v1/createPaymentIntent";

            ModelPaymentIntentRequest requestData = new ModelPaymentIntentRequest();
            requestData.setTransactionId(transactionId);
            // customerData must be non-null. If createCustomer has not succeeded, getId throws
            // here and the outer catch reports the failure synchronously.
            requestData.setCustomerId(customerData.getId());
            requestData.setAmount(amount);
            requestData.setCurrency(currency);

            MdcHttpClient stripeService = MdcHttpClient.getInstance();

            // create request
            Logger.d("request: " + requestData.toJson());
            RequestBody reqBody = RequestBody.create(requestData.toJson().getBytes());
            Request httpRequest = new Request.Builder().url(reqUrl).post(reqBody).build();

            stripeService.asyncExecute(new MdcHttpRequest(mServerPaymentBaseUrl, httpRequest, MdcHttpRequest.RequestHeader.BEARER_AND_MDC), new MdcHttpRequestCallback() {
                @Override
                public void onResponse(MdcHttpResponse response) {
                    try {
                        String bodyStr = response.getBodyAsString();
                        if (response.isSuccessful()) {
                            // The body is parsed by the Stripe SDK as Stripe's own PaymentIntent
                            // JSON. A non-JSON body throws into the catch below, and a null result
                            // is passed on as success for MdcStripe to report as
                            // ERR_GET_PAYMENT_INTENT_NULL.
                            PaymentIntent res = PaymentIntent.Companion.fromJson(new JSONObject(bodyStr));
                            callback.onSuccess(res);
                        } else {
                            RespError err = RespError.fromJson(bodyStr, RespError.class);
                            if (err != null) {
                                callback.onFailure(err.getMessage());
                            } else {
                                callback.onFailure("ERR_GENERAL");
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                        callback.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    callback.onFailure(e.getMessage());
                }
            });

        } catch (Exception e) {
            Logger.e(e);
            callback.onFailure(e.getMessage());
        }
    }
}
