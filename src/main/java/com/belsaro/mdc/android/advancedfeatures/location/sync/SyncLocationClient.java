/*
 * Uploads a batch of location records to the sync server and reports the outcome through
 * SendLocationCallback. OutputWriter turns the records into text and returns it synchronously
 * through onFinish. That text is gzip-compressed and placed after a command header, the username
 * and a fixed "-" string in one binary POST body, which MdcHttpClient sends asynchronously. The
 * reply must carry a login code and a load code that both signal success. Transport errors map to
 * ERR_CONNECTION, and every other failure maps to ERR_GENERAL.
 */
package com.belsaro.mdc.android.advancedfeatures.location.sync;

import android.content.Context;

import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.mdc.android.advancedfeatures.location.model.LocationData;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;

public class SyncLocationClient {

	private static final String TAG = "SYNC_LOCATION_CLIENT";

	private static final boolean 					DEBUG_SYNC_DATA				= true;

	/**
	 * Only login code 1 together with load code 10 counts as success; any other pair of reply
	 * codes is a failure.
	 */
	private static final int 						SRV_RET_CODE_LOGIN_ERROR	= 0;
	private static final int 						SRV_RET_CODE_LOGIN_OK		= 1;
	private static final int 						SRV_RET_CODE_LOADDATA_OK	= 10;
	private static final int 						SRV_RET_CODE_LOADDATA_ERROR	= 11;

	private static final String 					CMD_SYNCLOCATIONDATA		= "CMD_SYNCLOCATIONDATA";

	private Context 								mContext					= null;

	public SyncLocationClient(Context context) {
		mContext = context;
	}

	/**
	 * Builds the first string of the request body from the command and area, in the NORMAL header
	 * format.
	 */
	private String getHeader(String command, String area) {
		return new MdcHttpHeader(
				command, // command
                area, // area
                MdcHttpHeader.HeaderFormat.NORMAL // header format
		).getFormattedHeader();
	}

	/**
	 * Swallows every exception, including the NullPointerException that a null argument raises, so
	 * it can take dis even when the response body was never opened.
	 */
	private void silentClose(Closeable closable) {
		try {
			closable.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The outcome arrives only through callback. Preparation errors call onFailure before this
	 * method returns, while the server reply arrives later from the HTTP client. A null data list
	 * fails inside OutputWriter and reaches the outer catch, which reports ERR_GENERAL.
	 */
	public void sendLocationData(final String baseurl, final String area, String username, ArrayList<LocationData> data, final SendLocationCallback callback) {
		// The path and query are fixed, so a baseurl that ends in "/" produces "//syncserver".
		final String urlToRequest = baseurl + "/syncserver" + "?" + "gpstracker";
		try {
			Logger.d(TAG, "sendLocationData - Preparing data to send");
		// -- Preparo i dati e creo il file di output da inviare al server
			new OutputWriter().unloadData(data, new OutputWriterCallback() {

				@Override
				public void onFinish(String outputDataToSend) {
					Logger.d(TAG, "sendLocationData - Prepared data to send: " + (outputDataToSend != null));
					try {
						if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Writing data");
				// -- Invio la richiesta al server

							MdcHttpClient mdcHttpClient = MdcHttpClient.getInstance();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							final DataOutputStream dos = new DataOutputStream(baos);
							String cmd = getHeader(CMD_SYNCLOCATIONDATA, area);												// Stringa con il codice del comando da eseguire
							// writeUTF prefixes each string with a two-byte length so the fields
							// can be read back one by one. A null username throws
							// NullPointerException, and a string longer than 65535 encoded bytes
							// throws UTFDataFormatException; both end in ERR_GENERAL.
							dos.writeUTF(cmd);
							dos.writeUTF(username);														// UserName
							dos.writeUTF("-");
                // -- Comprimo il file di output da inviare al server
                if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Compressing data");
                byte[] gzip_NMEALocations = GZipUtils.compress(outputDataToSend);
                // The byte count comes before the gzip data so the reader knows where the
                // compressed text ends.
                dos.writeInt(gzip_NMEALocations.length);												// Indica i bytes effettivi da leggere
                dos.write(gzip_NMEALocations); 											// Contengono i dati
                if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Compressed data size: " + gzip_NMEALocations.length + " bytes");
							if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Writed data");
						if (DEBUG_SYNC_DATA) Logger.d(TAG, "sendLocationData - Sending data");

              // -- Create request
                        RequestBody requestBody = RequestBody.create(baos.toByteArray());
                        // The body bytes were copied with toByteArray just above, so anything
                        // written to dos after that point would not be sent.
                        Request request = new Request.Builder()
                                .url(urlToRequest)
                                .post(requestBody)
                                .build();

              // -- Preparo la richiesta
              MdcHttpRequest mdcHttpRequest = new MdcHttpRequest(baseurl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

              // -- Execute request
              mdcHttpClient.asyncExecute(mdcHttpRequest, new MdcHttpRequestCallback() {
                @Override
                public void onResponse(MdcHttpResponse response) {
									Logger.d(TAG, "sendLocationData - Sent data success" + " " + "(Http code " + response.code() + ")");
								// -- Chiudo i dati
									silentClose(dos);
									if (response.isOk()) {
                    Logger.d(TAG, "sendLocationData - Reading response");
                      int loggedIn = 0;
                      int serverLoadedData = 0;
                      DataInputStream dis = null;
                      try {
                        dis = new DataInputStream(response.getBodyAsInputStream());
                        // The reply is two big-endian ints. A body shorter than eight bytes makes
                        // readInt throw EOFException, which is reported as ERR_GENERAL.
                        loggedIn = dis.readInt();
                        serverLoadedData = dis.readInt();
                        Logger.d(TAG, "sendLocationData - Readed response (LoggedIn: " + loggedIn + ", SrvLoadedData: " + serverLoadedData + ")");
                      } catch (Exception e) {
                        Logger.d(TAG, "sendLocationData - Readed response failure: " + e.getMessage());
                    // -- Chiudo i dati
                        silentClose(dis);
                        response.close();
                        callback.onFailure(ICallback.ERR_GENERAL);
                        Logger.d(TAG, "sendLocationData - Failed");
                        return;
                      }
                      // For example, a reply of 1 and 10 calls onSuccess, while 1 and 11, or 0
                      // with any load code, calls onFailure.
                      if ((loggedIn == SRV_RET_CODE_LOGIN_OK) && (serverLoadedData == SRV_RET_CODE_LOADDATA_OK)) {
                        callback.onSuccess();
                      } else {
                        callback.onFailure(ICallback.ERR_GENERAL);
                        Logger.d(TAG, "sendLocationData - Failed");
                      }
										} else {
										// -- Http error
											callback.onFailure(ICallback.ERR_GENERAL);
											Logger.d(TAG, "sendLocationData - Failed");
										}
                }

                @Override
                public void onFailure(IOException e) {
                  Logger.d(TAG, "sendLocationData - Sent data failure" + ": " + e.getMessage());
                // -- Chiudo i dati
                  silentClose(dos);
                  // Only this transport-level failure uses ERR_CONNECTION, so callers can tell a
                  // network problem apart from a server or format error.
                  callback.onFailure(ICallback.ERR_CONNECTION);
                  Logger.d(TAG, "syncData - Failed");
                }

              });

					} catch (Exception e) {
						// Catches errors raised while building the body or submitting the request,
						// such as encoding or compression failures.
						callback.onFailure(ICallback.ERR_GENERAL);
						Logger.d(TAG, "syncData - Failed");
						Logger.e(e);
					}
				}

				// Progress reports from OutputWriter are ignored here.
				@Override
				public void onProcess(int outRecordIndex) {
				}
			});
		} catch (Exception e) {
			callback.onFailure(ICallback.ERR_GENERAL);
			Logger.d(TAG, "syncData - Failed");
		}
	}


		
}
