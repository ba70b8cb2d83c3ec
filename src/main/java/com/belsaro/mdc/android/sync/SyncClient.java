package com.belsaro.mdc.android.sync;

import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.android.lib.util.Partition;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.FileToSend;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.client.MdcHttpSession;
import com.belsaro.mdc.android.network.model.RespError;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.sync.callback.SCActivationCallback;
import com.belsaro.mdc.android.sync.callback.SCCallServerScriptFunctionCallback;
import com.belsaro.mdc.android.sync.callback.SCChangePasswordCallback;
import com.belsaro.mdc.android.sync.callback.SCLoginCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCRegisterCmdCallback;
import com.belsaro.mdc.android.sync.callback.SCSignupCompleteCallback;
import com.belsaro.mdc.android.sync.callback.SCSyncDataCallback;
import com.belsaro.mdc.android.sync.callback.SCUpdateUserProfileCallback;
import com.belsaro.mdc.android.sync.callback.SCUserStatusCallback;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.request.ReqChangePassword;
import com.belsaro.mdc.android.sync.model.request.ReqLogin;
import com.belsaro.mdc.android.sync.model.request.ReqLoginOauth;
import com.belsaro.mdc.android.sync.model.request.ReqLoginRedirect;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationGProducts;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationSmartVodafone;
import com.belsaro.mdc.android.sync.model.request.ReqRedirectActivationToken;
import com.belsaro.mdc.android.sync.model.request.ReqSignup;
import com.belsaro.mdc.android.sync.model.request.ReqSignupRedirect;
import com.belsaro.mdc.android.sync.model.request.ReqUpdateUserProfile;
import com.belsaro.mdc.android.sync.model.request.ReqUserInfo;
import com.belsaro.mdc.android.sync.model.response.RespLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectActivation;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLoginFailure;
import com.belsaro.mdc.android.sync.model.response.RespRedirectSignup;
import com.belsaro.mdc.android.sync.model.response.RespSignup;
import com.belsaro.mdc.android.sync.model.response.RespUserStatus;
import com.belsaro.mdc.android.sync.model.util.RespModelToModel;
import com.belsaro.mdc.android.util.JSonUtil;
import com.belsaro.mdc.android.util.SynchronizeUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public abstract class SyncClient {

	private static final String TAG = "SYNC_CLIENT";
	private static final String TAG_VERBOSE_DATA = "SYNC_CLIENT_DATA";
	
	private static final boolean DEBUG_SYNC_DATA = false;
	private static final boolean DEBUG_VERBOSE_DATA = false;
	
	private static final String CMD_SIGNUP 					= "CMD_SIGNUP";
	private static final String CMD_LOGIN 					= "CMD_LOGIN";
	private static final String CMD_SYNCALLDATA 			= "CMD_SYNCALLDATA";
	private static final String CMD_SYNCDATA 				= "CMD_SYNCDATA";
	private static final String CMD_SYNCDATA_SEND_ONLY 		= "CMD_SYNCDATA_SEND_ONLY";
	private static final String CMD_TABGEN 					= "CMD_TABGEN";
	private static final String CMD_FUNCTION 				= "CMD_FUNCTION";
	private static final String CMD_CM_REGISTER 			= "CMD_CM_REGISTER";
	private static final String CMD_UPDATE_USER_PROFILE 	= "CMD_UPDATE_USER_PROFILE";

	// Server return codes for data transfer
	private static final int SRV_RET_CODE_LOADDATA_OK 			= 10;
	private static final int SRV_RET_CODE_LOADDATA_ERROR 		= 11;
	private static final int SRV_RET_CODE_UNLOADATA_OK 			= 20;
	private static final int SRV_RET_CODE_UNLOADDATA_ERROR 		= 21;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_LAST 	= 30;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_MORE 	= 31;
	
	// Server return codes for tablet registration
	private static final int SRV_RET_CODE_CMREGISTERID_OK 		= 40;
	private static final int SRV_RET_CODE_CMREGISTERID_ERROR 	= 41;
	
	// Server return codes for signup
	private static final int SRV_RET_CODE_SIGNEDUP_OK 			= 50;
	private static final int SRV_RET_CODE_SIGNEDUP_ERROR 		= 51;
	
	// Server return codes for user profile update 
	private static final int SRV_RET_CODE_UPDATEUSERPROFILE_OK 		= 60;
	private static final int SRV_RET_CODE_UPDATEUSERPROFILE_ERROR 	= 61;
	
	/**
	 * The type of synchronization
	 */
	public enum SyncType {
		SYNC_DATA(0), 							// Send and receive data
		SYNC_DATA_ALL(1), 						// Send and receive all data
		SYNC_DATA_SEND_DATA_ONLY(2), 			// Only send tablet data to server
		SYNC_DATA_SEND_MEDIA_ONLY(3), 			// Only send acquired media to media server
		SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND(4),// Only send acquired media to media server
		SYNC_DATA_GET_DATA_ONLY(5); 			// Only get server data to tablet

		private final int value;

		SyncType(int value) {
			this.value = value;
		}

		/**
		 * Reverse lookup from the numeric value. valueOf(int) returns null for a number that has
		 * no constant.
		 */
		private static final HashMap<Integer, SyncType> map = new HashMap<>();
		static {
			for (SyncType s : SyncType.values()) {
				map.put(s.value, s);
			}
		}

		public static SyncType valueOf(int value) {
			return map.get(value);
		}

		/**
		 * Passing null throws NullPointerException, because a switch on a null enum does. The
		 * default branch is reached only for a constant that has no case here.
		 */
		public static String nameOf(SyncType syncType) {

			switch (syncType) {
			case SYNC_DATA:
				return "SYNC_DATA";
			case SYNC_DATA_ALL:
				return "SYNC_DATA_ALL";
			case SYNC_DATA_SEND_DATA_ONLY:
				return "SYNC_DATA_SEND_DATA_ONLY";
			case SYNC_DATA_SEND_MEDIA_ONLY:
				return "SYNC_DATA_SEND_MEDIA_ONLY";
			case SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND:
				return "SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND";
			case SYNC_DATA_GET_DATA_ONLY:
				return "SYNC_DATA_GET_DATA_ONLY";
			default:
				return "UDEFINED";
			}
		}

		public int getValue() {
			return value;
		}
	}


	/**
	 * Every public entry point posts its results through this handler, so caller callbacks run on
	 * the handler's thread. The private helpers call their callbacks directly on the network
	 * thread.
	 */
	private MHandler mWorkerCallbackHandler = new MHandler();


	/** Base URL of the auth gateway (config "redirecturl"). */
	private String getRedirectUrl() {
		return AppConfig.getInstance().getStringValue("redirecturl");
	}

	private String getHeader(String cmd, String area) {
		return new MdcHttpHeader(cmd, area, MdcHttpHeader.HeaderFormat.NORMAL).getFormattedHeader();
	}

	/**
	 * Swallows any exception, including a null argument, so cleanup can never hide the result
	 * being reported.
	 */
	private void silentClose(Closeable in) {
		try {
			in.close();
		} catch (Exception ex) {
			// Do nothing
		}
	}

	/**
	 * Reads exactly len bytes. DataInputStream.read may return fewer bytes than asked, so it loops
	 * until the count is met, and a stream that ends early throws EOFException instead of
	 * returning a short array. A negative length read from the wire is rejected before any
	 * allocation. The starting capacity is capped at 8192, so a large declared length does not
	 * reserve memory before the bytes arrive. For example, len 20000 is read as 8192, 8192 and
	 * then 3616 bytes.
	 */
	private byte[] readBytes(DataInputStream dis, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buffer = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			// Never ask for more than is still owed, so bytes that belong to whatever follows in
			// the stream are not consumed.
			int read = dis.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}


	/**
	 * Check if a login session exists for the current user (the used to perform login or signup)
	 * @return true if a login session exists, false otherwise
	 */
	public boolean sessionTokenExists() {
		try {
			MdcHttpClient httpClient = MdcHttpClient.getInstance();
			return httpClient.sessionTokenExists();
		} catch (Exception ex) {
			Logger.e(ex);
			return false;
		}
	}

	/**
	 * Perform registration of the customer corresponding to the passed in activationToken
	 * @param activationToken The activation token which identify the customer
	 * @param lastLoggedUser  The  username of the last logged user, may be empty string if none
	 * @param lastUpdatedTs   The latest synchronized timestamp, may be empty string if none
	 * @param callback		  The callback
	 */
	public void activationByToken(final String activationToken,
								  final String lastLoggedUser,
								  final String lastUpdatedTs,
								  SCActivationCallback callback) {


		final SCActivationCallback resultCallback = callback;
		// The redirect result goes to the caller first, before the OAuth login starts.
		// onRedirectSuccess is therefore not posted through the handler and runs on the network
		// thread.
		_redirectByToken(activationToken, new SCRedirectActivationCallback() {
			@Override
			public void onSuccess(final RedirectActivation result) {
				resultCallback.onRedirectSuccess(result);


				// Perform the login through OAuth on the server returned by the redirect
				String url = result.getServerUrl();
				String authProvider  = result.getAuthProvider();
				String authIdToken = result.getAuthIdToken();

				// The activation token is sent as the activation code, with no custom params.
				_loginOauth(url, authProvider, authIdToken, lastLoggedUser, activationToken, lastUpdatedTs, null, new SCLoginCallback() {
					@Override
					void onFailure(final String errorCode, final String errorMessage, LoginExtraData loginExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage);
						});
					}

					@Override
					void onSuccess(final Login loginResult) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onLoginSuccess(loginResult);
						});
					}

				});
			}


			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage);
				});
			}
		});
	}


	public void activationSmartVodafone(final String username,
										final String password,
										final String lastLoggedUser,
										final String lastUpdatedTs,
										SCActivationCallback callback) {

		final SCActivationCallback resultCallback = callback;
		// The same credentials are used for the redirect and then for the login on the returned
		// server, with an empty activation code.
		_redirectSmartVodafone(username, password, new SCRedirectActivationCallback() {
			@Override
			public void onSuccess(final RedirectActivation result) {
				resultCallback.onRedirectSuccess(result);

				// Perform usual login (LDAP or database)
				String fUrl = result.getServerUrl();


				_login(fUrl, username, password, lastLoggedUser, "", lastUpdatedTs, null, new SCLoginCallback() {
					@Override
					void onFailure(final String errorCode, final String errorMessage, LoginExtraData loginExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage);
						});
					}

					@Override
					void onSuccess(final Login loginResult) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onLoginSuccess(loginResult);
						});
					}

				});
			}


			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage);
				});
			}
		});

	}


	public void activationGProducts(final String username,
									final String password,
									final String lastLoggedUser,
									final String lastUpdatedTs,
									SCActivationCallback callback) {

		final SCActivationCallback resultCallback = callback;
		// Only the username goes to the redirect. The password is used only for the login that
		// follows.
		_redirectGProducts(username, new SCRedirectActivationCallback() {
			@Override
			public void onSuccess(final RedirectActivation result) {
				resultCallback.onRedirectSuccess(result);

				// Perform usual login (LDAP or database)
				String fUrl = result.getServerUrl();


				_login(fUrl, username, password, lastLoggedUser, "", lastUpdatedTs, null, new SCLoginCallback() {
					@Override
					void onFailure(final String errorCode, final String errorMessage, LoginExtraData loginExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage);
						});
					}

					@Override
					void onSuccess(final Login loginResult) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onLoginSuccess(loginResult);
						});
					}

				});
			}


			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage);
				});
			}
		});

	}


	/**
	 * Register the device registration id on the server
	 * @param server The server (protocol://domain:port)
	 * @param area   The server area
	 * @param user   The user to logon on the server
	 * @param uniqueRegistrationId The registration id to uniquely identify the device
	 * @param callback    			  The callback
	 */
	public void registerCmId(final String server, final String area, final String user, final String uniqueRegistrationId, final SCRegisterCmdCallback callback) {

		final String syncServer = server + "/syncserver";

		try {

			MdcHttpClient httpClient = MdcHttpClient.getInstance();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			final DataOutputStream dos = new DataOutputStream(baos);
			// Same framing as the other binary commands: header, user, a "-" placeholder, then the
			// registration id.
			dos.writeUTF(getHeader(CMD_CM_REGISTER, area));	
			dos.writeUTF(user);
			dos.writeUTF("-");
			dos.writeUTF(uniqueRegistrationId);


			RequestBody body    = RequestBody.create(baos.toByteArray());
			Request request = new Request.Builder().url(syncServer).post(body).build();
			MdcHttpRequest syncRequest = new MdcHttpRequest(server, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC); 
			httpClient.asyncExecute(syncRequest, new MdcHttpRequestCallback() {

				@Override
				public void onFailure(IOException ex) {
					silentClose(dos);
					mWorkerCallbackHandler.post(() -> {
						callback.onFailure("CONNECTION");
					});
				}

				@Override
				public void onResponse(MdcHttpResponse response) {

					silentClose(dos);

					if (response.isOk()) {

						DataInputStream dis = null;
						try {
							dis = new DataInputStream(( response.getBodyAsInputStream()));
							// The reply holds just one int. Only code 40 counts as success, and
							// anything else is reported as ERR_REGISTER.
							int returnCode = dis.readInt();
							silentClose(dis);

						
							if (returnCode==SRV_RET_CODE_CMREGISTERID_OK) {
								mWorkerCallbackHandler.post(() -> {
									callback.onSuccess();
								});
							} else {
								mWorkerCallbackHandler.post(() -> {
									callback.onFailure(SCRegisterCmdCallback.ERR_REGISTER);
								});
							}

						} catch(Exception ex) {
							silentClose(dis);
							mWorkerCallbackHandler.post(() -> {
								callback.onFailure("GENERAL");
							});
						}

					} else {

						mWorkerCallbackHandler.post(() -> {
							callback.onFailure("GENERAL");
						});
					}
					silentClose(response);

				}
			});


		} catch (Exception ex) {
			mWorkerCallbackHandler.post(() -> {
				callback.onFailure("GENERAL");
			});
		}
	}


	/**
	 * Perform signup of a new user
	 * @param serverUser 	   The user to logon on the server
	 * @param serverPwd 	   The password
	 * @param serverArea 	   The server area
	 * @param lastLoggedUser   The last logged user
	 * @param name 	 			  The name of the user profile
	 * @param surname 			  The surname of the user profile
	 * @param b64ProfilePhoto The user profile photo (in Base64)
	 * @param lastUpdatedTs   The latest synchronized timestamp, may be empty string if none
	 * @param callback 				The callback
	 */
	public void signup(final String      serverUser, 
			final String      serverPwd, 
			final String      serverArea,
			final String      lastLoggedUser,
			final String      name,
			final String      surname,
			final String      b64ProfilePhoto,
			final String 	  lastUpdatedTs,
			final SCSignupCompleteCallback callback) {


		final SCSignupCompleteCallback resultCallback = callback;
		_redirectSignup(serverUser, serverArea, new SCRedirectSignupCallback() {
			@Override
			void onFailure(final String errorCode, final String errorMessage) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage, null);
				});
			}

			@Override
			void onSuccess(final RedirectSignup result) {

				// Get the base server to use to perform signup (empty if no redirect)
				String _serverUrl     = result.getServerUrl();
				// The emptiness check trims the URL, but when it is not empty the untrimmed value
				// is the one used.
				final String serverBaseUrl    = (StringUtils.trim(_serverUrl).isEmpty()) ? "" : _serverUrl;


				// Perform signup on the base server
				_signup(serverBaseUrl, serverUser, serverPwd, name, surname, b64ProfilePhoto, new SCSignupCallback() {

					@Override
					void onFailure(String errorCode, String errorMessage, SignupExtraData signupExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage, signupExtraData);
						});
					}

					@Override
					void onSuccess(final Signup signupResult) {


						// When the server has sent a verification code, no login is tried, and the
						// caller gets a null Login.
						if (!signupResult.isVerificationCodeSent()) {
							// Login new user on the base server
							_login(serverBaseUrl, serverUser, serverPwd, lastLoggedUser, "", lastUpdatedTs, null, new SCLoginCallback() {

								@Override
								void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {
									mWorkerCallbackHandler.post(() -> {
										resultCallback.onFailure(errorCode, errorMessage, null);
									});
								}

								@Override
								void onSuccess(final Login loginResult) {
									mWorkerCallbackHandler.post(() -> {
										// The redirect, signup and login results are all returned
										// together.
										resultCallback.onSuccess(result, signupResult, loginResult);
									});
								}
							});

						} else {
							mWorkerCallbackHandler.post(() -> {
								resultCallback.onSuccess(result, signupResult, null);
							});
						}

					}
				});

			}
		});



	}

	/**
	 * Perform login using the passed email and password
	 * @param server           The server to use for the login
	 * @param serverUser 	   The user to logon on the server
	 * @param serverPwd 	   The password
	 * @param lastLoggedUser   The  username of the last logged user, may be empty string if none
     * @param activationCode   The activation code (may be empty string if no activation code is present)
	 * @param lastUpdatedTs    The latest synchronized timestamp, may be empty string if none
	 * @param callback 		   The callback
	 */
	public void login(final String server,
					  final String serverUser,
					  final String serverPwd,
					  final String lastLoggedUser,
					  final String activationCode,
					  final String lastUpdatedTs,
					  SCLoginCompleteCallback callback) {

		final String _server = server;
		final SCLoginCompleteCallback resultCallback = callback;


		// Perform usual login
		_login(_server, serverUser, serverPwd, lastLoggedUser, activationCode, lastUpdatedTs, null, new SCLoginCallback() {

			@Override
			void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {

				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage, loginExtraData);
				});
			}

			@Override
			void onSuccess(final Login loginResult) {

				mWorkerCallbackHandler.post(() -> {
					// A direct login carries no redirect data, so null is passed.
					resultCallback.onSuccess(null, loginResult);
				});
			}
		});


	}


	public void loginWithRedirect(final String serverUser,
								  final String serverPwd,
								  final String serverArea,
								  final String lastLoggedUser,
								  final String activationCode,
								  final String lastUpdatedTs,
								  SCLoginCompleteCallback callback) {

		final String appToken;
		final MdcHttpSession session = MdcHttpClient.getInstance().getCurrentSession();
		final SCLoginCompleteCallback resultCallback = callback;


		// Retrieve the current app token in order to pass it to the redirect server
		// If no current session is available (no login done previously by this user) leave app token empty
		appToken = (session != null) ? session.getAppToken() : "";


		// Redirect login
		_redirectLogin(serverUser, serverArea, "", appToken, null, new SCRedirectLoginCallback() {


			@Override
			void onSuccess(final RedirectLogin result) {

				// Get the base server to use to perform login (empty if no redirect)
				String _serverUrl     = StringUtils.trim(result.getServerUrl());
				final String serverBaseUrl    = (_serverUrl.isEmpty()) ? "" : _serverUrl;

				// Perform usual login on the base server
				_login(serverBaseUrl, serverUser, serverPwd, lastLoggedUser, activationCode, lastUpdatedTs, null, new SCLoginCallback() {

					@Override
					void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage, loginExtraData);
						});
					}

					@Override
					void onSuccess(final Login loginResult) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onSuccess(result, loginResult);
						});
					}

				});

			}

			@Override
			void onFailure(RespRedirectLoginFailure respRedirectLoginFailure) {


				// No user configuration found on the redirect server
				// Perform login on main server

				if (respRedirectLoginFailure.getStatus().equals("REDIRECT_PROVIDER_NOT_SUPPORTED") || respRedirectLoginFailure.getStatus().equals("REDIRECT_USER_NOT_FOUND")) {
					_login("", serverUser, serverPwd, lastLoggedUser, activationCode, lastUpdatedTs, null, new SCLoginCallback() {


						@Override
						void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {
							mWorkerCallbackHandler.post(() -> {
								resultCallback.onFailure(errorCode, errorMessage, loginExtraData);
							});
						}

						@Override
						void onSuccess(final Login loginResult) {

							mWorkerCallbackHandler.post(() -> {
								resultCallback.onSuccess(null, loginResult);
							});
						}

					});
				} else {
					// Managed redirect error
					mWorkerCallbackHandler.post(() -> {
						// The failure status is passed on as the error code, and the failure
						// message as the error message.
						resultCallback.onFailure(respRedirectLoginFailure.getStatus(), respRedirectLoginFailure.getMessage(), null);
					});
				}
			}
		});

	}



	public void loginOauthWithRedirect(final String       fUser,
									   final String       fServerArea,
									   final String       authProvider,
									   final String       authIdToken,
									   final String 	  lastLoggedUser,
                                       final String       activationCode,
									   final String 	  lastUpdatedTs,
									   final HashMap<String, String> customParams,
									   final SCLoginCompleteCallback callback) {


		final String appToken;
		final MdcHttpSession session = MdcHttpClient.getInstance().getCurrentSession();
		final SCLoginCompleteCallback resultCallback = callback;


		// Retrieve the current app token in order to pass it to the redirect server
		// If no current session is available (no login done previously by this user) leave app token empty
		appToken = (session != null) ? session.getAppToken() : "";

		// Redirect login
		_redirectLogin(fUser, fServerArea, authProvider ,appToken, customParams, new SCRedirectLoginCallback() {

			@Override
			void onSuccess(final RedirectLogin result) {

				// Get the base server to use to perform login (empty if no redirect)
				String _serverUrl  = StringUtils.trim(result.getServerUrl());
				final String serverBaseUrl = (_serverUrl.isEmpty()) ? "" : _serverUrl;

				// Perform usual login on the base server
				_loginOauth(serverBaseUrl, authProvider, authIdToken, lastLoggedUser, activationCode, lastUpdatedTs, customParams, new SCLoginCallback() {

					@Override
					void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onFailure(errorCode, errorMessage, loginExtraData);
						});
					}

					@Override
					void onSuccess(final Login loginResult) {
						mWorkerCallbackHandler.post(() -> {
							resultCallback.onSuccess(result, loginResult);
						});
					}

				});
			}

			@Override
			void onFailure(RespRedirectLoginFailure respRedirectLoginFailure) {

				// No user configuration found on the redirect server
				// Perform login on main server
				String serverBaseUrl = "";
				String serverArea    = fServerArea;
				// The sync URL and area in the failure reply are used only when custom params were
				// supplied. In that case they are also saved through AppLogin before the fallback
				// login. Without custom params, the fallback uses the default server and the
				// caller's area.
				if (customParams != null) {
					serverBaseUrl = respRedirectLoginFailure.getSyncUrl();
					serverArea    = respRedirectLoginFailure.getSyncArea();

					// Handle empty data
					serverBaseUrl = (serverBaseUrl.isEmpty()) ? "" : serverBaseUrl;
					// An empty area in the reply falls back to the area the caller passed in.
					serverArea    = (serverArea.isEmpty()) ? fServerArea : serverArea;

					// Save server data received as extra params
					AppLogin.getInstance().setConnectionParams(serverBaseUrl, serverArea);
				}

				final String loginServerBaseUrl = serverBaseUrl;
				final String loginServerArea    = serverArea;

				if (respRedirectLoginFailure.getStatus().equals("REDIRECT_PROVIDER_NOT_SUPPORTED") || respRedirectLoginFailure.getStatus().equals("REDIRECT_USER_NOT_FOUND")) {
					_loginOauth(loginServerBaseUrl, authProvider, authIdToken, lastLoggedUser, activationCode, lastUpdatedTs, customParams, new SCLoginCallback() {

						@Override
						void onFailure(String errorCode, String errorMessage, LoginExtraData loginExtraData) {
							mWorkerCallbackHandler.post(() -> {
								resultCallback.onFailure(errorCode, errorMessage, loginExtraData);
							});

						}

						@Override
						void onSuccess(final Login loginResult) {


							// A successful fallback login still returns a RedirectLogin, built
							// from the values used and the app token sent, so the caller always
							// gets non-null redirect data on this path.
							RedirectLogin redirectLogin = new RedirectLogin(loginServerBaseUrl, loginServerArea, appToken);
							mWorkerCallbackHandler.post(() -> {
								resultCallback.onSuccess(redirectLogin, loginResult);
							});
						}

					});
				} else {
					// Managed redirect error
					mWorkerCallbackHandler.post(() -> {
						resultCallback.onFailure(respRedirectLoginFailure.getStatus(), respRedirectLoginFailure.getMessage(), null);
					});
				}
			}
		});

	}


	
	public void syncData(final String server,
						 final String area,
						 final String user,
						 final String uniqueRegistrationId,
						 final SyncType syncType,
						 final boolean lastSyncDone,
						 final SCSyncDataCallback callback) {

		final SCSyncDataCallback resultCallback = callback;
		// Wraps the caller's callback so that every call made from the sync worker runs on the
		// handler thread. The data and database calls block until they are done; onSuccess and
		// onFailure return at once.
		_syncData(server, area, user, uniqueRegistrationId, syncType, lastSyncDone, new SCSyncDataCallback() {
			@Override
			public String onGetData() {
				final StringBuilder returnValueString = new StringBuilder();
				final SynchronizeUtil synUtil = new SynchronizeUtil();
				// The network worker thread blocks here until the handler thread has run the
				// caller's onGetData. The StringBuilder carries the result back across threads.
				// release() must run after append, or await could return an empty string.
				mWorkerCallbackHandler.post(() -> {
					String retValue = resultCallback.onGetData();
					returnValueString.append(retValue);
					synUtil.release();
				});
				// Blocks the worker until release() is called. If the posted runnable throws
				// before release(), this thread waits forever.
				synUtil.await();
				return returnValueString.toString();
			}

			@Override
			public void onDbClear() {
				// Same handshake as onGetData: each database callback runs on the handler thread,
				// and the worker waits for it. Records are applied in order, and the next chunk is
				// not parsed until the previous one is applied.
				final SynchronizeUtil synUtil = new SynchronizeUtil();
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onDbClear();
					synUtil.release();
				});
				synUtil.await();
			}

			@Override
			public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords) {
				final SynchronizeUtil synUtil = new SynchronizeUtil();
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onDbInsertOrUpdate(tableName, listOfRecords);
					synUtil.release();
				});
				synUtil.await();
			}

			@Override
			public void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords) {
				final SynchronizeUtil synUtil = new SynchronizeUtil();
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onDbDelete(tableName, listOfRecords);
					synUtil.release();
				});
				synUtil.await();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onFailure(errorCode, errorMessage);
				});
			}

			@Override
			public void onSuccess(boolean isLatestBeMdcVersion, boolean deleteAll, String beMdcDownloadUrl, Set<String> receivedTableList, int mediaSentTot) {
				mWorkerCallbackHandler.post(() -> {
					resultCallback.onSuccess(isLatestBeMdcVersion, deleteAll, beMdcDownloadUrl, receivedTableList, mediaSentTot);
				});
			}
		});

	}



	/**
	 * Update the user profile for the currently logged user
	 * @param server  		The server (protocol://domain:port)
	 * @param name 	 			The name of the user profile
	 * @param surname 			The surname of the user profile
	 * @param email   		The email of the user profile
	 * @param phoneNumber   The phoneNumber of the user profile
	 * @param callback 		The callback
	 */
	public void updateUserProfile(final String server, final String name, final String surname, final String email, final String phoneNumber, SCUpdateUserProfileCallback callback) {


		final String url = server + "/syncserver/user/profile/update";

		try {


			// Create the basic client object for okhttp library which perform network stuff
			MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Perform the request
			RequestBody body = RequestBody.create(new ReqUpdateUserProfile(name, surname, email, phoneNumber).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();


			// Create the MdcHttpRequest to exec
			MdcHttpRequest httpRequest = new MdcHttpRequest(server, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					mWorkerCallbackHandler.post(() -> {
						callback.onFailure("CONNECTION"); // Connection error
					});
				}


				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();

					// Only the status code is checked. The body is read and then left unused.
					if (response.isOk()) {

						mWorkerCallbackHandler.post(() -> {
							callback.onSuccess();
						});

					} else {

						mWorkerCallbackHandler.post(() -> {
							callback.onFailure("ERR_UPDATE_USER_PROFILE");
						});
					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			mWorkerCallbackHandler.post(() -> {
				callback.onFailure("GENERAL");
			});
			Logger.e(ex);
		}

	}




	public void callServerScriptFunctionAsync(final String server, final String area, final String user, final String scriptFunction, final String parameters, final SCCallServerScriptFunctionCallback callback) {
		
		// The call is blocking, so it is performed in a new thread
		new Thread() {
			public void run() {
				callServerScriptFunction(server, area, user, scriptFunction, parameters, callback);
			}
		}.start();

	}


	/**
	 * Blocking call: the request runs on the current thread, and the callback is invoked directly
	 * on that thread, not posted to the handler.
	 */
	public void callServerScriptFunction(final String server, final String area, final String user, final String scriptFunction, final String parameters, final SCCallServerScriptFunctionCallback callback) {

		final String syncServer = server + "/syncserver";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		MdcHttpClient httpClient;
		DataOutputStream dos;
		DataInputStream dis = null;

		// Create the output stream to compose the request body
		dos = new DataOutputStream(baos);

		try {

			httpClient = MdcHttpClient.getInstance();

			// Body layout: header, user, a "-" placeholder, the function name, then the
			// parameters. Each is written with writeUTF, so each string is limited to 65535
			// encoded bytes.
			dos.writeUTF(getHeader(CMD_FUNCTION, area));	
			dos.writeUTF(user);
			dos.writeUTF("-");
			dos.writeUTF(scriptFunction);
			dos.writeUTF(parameters);

			// Convert request data to a single byte array
			RequestBody body = RequestBody.create(baos.toByteArray());

			// Create the request
			Request request = new Request.Builder().url(syncServer).post(body).build();

			// Exec the request
			MdcHttpResponse response = httpClient.execute(new MdcHttpRequest(server, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC)); 
			
			silentClose(dos);

			if (response.isOk()) {

				try {

					// Read data from stream
					dis = new DataInputStream(( response.getBodyAsInputStream()));
					// Reply layout: an int that is skipped, the function's return value, the
					// compressed size, then the gzip bytes. A size of 0 or less gives an empty
					// string.
					dis.readInt();
					int returnValue = dis.readInt();
					int compressedFunctionReturnSize = dis.readInt();

					String functionReturn = "";
					if (compressedFunctionReturnSize > 0) {
						byte[] compressedFunctionReturn = readBytes(dis, compressedFunctionReturnSize);
						// The decompressed bytes are decoded with the platform default charset.
						functionReturn = new String(GZipUtils.uncompress(compressedFunctionReturn));
					}

					// Call completion callback
					silentClose(dis);
					callback.onSuccess(returnValue, functionReturn);


				} catch (Exception ex) {
					silentClose(dis);
					callback.onFailure("GENERAL");
				}
			} else {
				callback.onFailure("GENERAL");
			}

			// Close response object
			silentClose(response);


		} catch(Exception ex) {
			callback.onFailure("GENERAL");


		} finally {
			// The streams are closed again in finally, so an exception on any path still releases
			// them. Closing twice is harmless, because silentClose swallows errors.
			silentClose(dos);
			silentClose(dis);
		}
	}

	public void changePassword(final String server, final String username, final String oldPassword, final String newPassword, final SCChangePasswordCallback callback) {
		final String url = server + "/syncserver/user/password/change";

		try {
			
			MdcHttpClient httpClient = MdcHttpClient.getInstance();

			// Body
			ReqChangePassword reqChangePassword = new ReqChangePassword(username, oldPassword, newPassword);
			RequestBody body = RequestBody.create(reqChangePassword.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);

			// Request
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();

			MdcHttpRequest httpRequest = new MdcHttpRequest(server, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {
				@Override
				public void onFailure(IOException ex) {
					mWorkerCallbackHandler.post(() -> {
						callback.onFailure("CONNECTION", ""); // Connection error
					});
				}

				@Override
				public void onResponse(MdcHttpResponse response) {

					// Parse response body
					String bodyContent = response.getBodyAsString();

					// 204 - No Content
					if (response.is(204)) {
						mWorkerCallbackHandler.post(() -> {
							callback.onSuccess();
						});

					} else {

						// When the error body does not parse, the caller gets GENERAL with an
						// empty message.
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							mWorkerCallbackHandler.post(() -> {
								callback.onFailure(respError.getStatus(), respError.getMessage());
							});

						} else {
							// General error
							mWorkerCallbackHandler.post(() -> {
								callback.onFailure("GENERAL", "");
							});
						}

					}

					// Close the response object
					silentClose(response);
				}

			});

		} catch (Exception ex) {
			callback.onFailure("GENERAL", "");
			Logger.e(ex);
		}
	}
	
	

	/**
	 * Retrieve the status of the current session (previously logged in)
	 * @param server 	   The server
	 * @param callback 				The callback
	 */
	public void getUserStatus(final String server,
							  SCUserStatusCallback callback) {

		final String url = server + "/syncserver/user/status";
		final SCUserStatusCallback resultCallback = callback;

		try {


			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Perform the request
			Request request = new Request.Builder()
					.url(url)
					.get()
					.build();


			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(server, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {

					mWorkerCallbackHandler.post(() -> {
						resultCallback.onFailure("CONNECTION", ""); // Connection error
					});


				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					RespUserStatus respUserStatus = RespUserStatus.fromJson(bodyContent, RespUserStatus.class);



					// Success needs both an OK status and a body that parses as RespUserStatus. An
					// OK reply with an unreadable body is handled like an error.
					if (response.isOk() && respUserStatus!=null) {

						mWorkerCallbackHandler.post(() -> {
							resultCallback.onSuccess(RespModelToModel.getUserStatus(respUserStatus));
						});

					} else {

						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {

							final String errorCode    = respError.getStatus();
							final String errorMessage = respError.getMessage();

							mWorkerCallbackHandler.post(() -> {
								resultCallback.onFailure(errorCode, errorMessage);
							});

						} else {
							mWorkerCallbackHandler.post(() -> {
								resultCallback.onFailure("GENERAL", "");
							});
						}


					}
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			// When setup throws, the callback runs on the calling thread, not through the handler.
			resultCallback.onFailure("GENERAL", "");
			Logger.e(ex);
		}
	}


	
	// **********
	// Private Methods
	// **********
	
	/**
	 * Check if signup is supported and provide useful redirect information 
	 * @param email     The email of the user to register
	 * @param serverArea  The  area where the user will try to register
	 * @param callback    The callback
	 * @return true if the request has been sent, false otherwise 
	 */
	private boolean _redirectSignup(final String email, final String serverArea, SCRedirectSignupCallback callback) {

		final SCRedirectSignupCallback resultCallback = callback;

		try {


			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient    = MdcHttpClient.getInstance();


			// Create the request object
			RequestBody requestBody       = RequestBody.create(new ReqSignupRedirect("", "MDC", serverArea, email).toJson(),
					MdcHttpClient.MEDIA_TYPE_JSON);

			Request request = new Request.Builder()
					.url(getRedirectUrl() + "/redirect/signup")
					.post(requestBody)
					.build();


			// *** Exec the request
			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(getRedirectUrl(), request, MdcHttpRequest.RequestHeader.APIKEY);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", ""); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					if (response.isOk()) {
						// Managed expected login (even for professional error)
						RespRedirectSignup _respRedirectSignup = RespRedirectSignup.fromJson(bodyContent, RespRedirectSignup.class);

						RedirectSignup redirectSignup = RespModelToModel.getRedirectSignup(_respRedirectSignup);
						resultCallback.onSuccess(redirectSignup);

					} else {

						// Unmanaged error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getMessage());
						} else {
							// Server error
							resultCallback.onFailure("CONNECTION", ""); // Connection error
						}

					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "");
			Logger.e(ex);
			return false;
		}
		return true;
	}
	



	/**
	 * Perform signup on server connecting by userID and apikey
	 * @param serverUrl    	  The server to use for the signup
	 * @param email   	  	  The email of the user to register
	 * @param pwd 		 	  The password for user registration
	 * @param name 	 		  The name of the user profile
	 * @param surname 		  The surname of the user profile
	 * @param b64ProfilePhoto The user profile photo (in Base64)
	 * @param callback 		  The callback
	 * @return always false
	 */
	private boolean _signup(final String      serverUrl,
							final String      email,
							final String      pwd,
							final String      name,
							final String      surname,
							final String      b64ProfilePhoto,
							SCSignupCallback callback) {


		// An empty serverUrl gives the relative path "/syncserver/signup".
		final String url = serverUrl + "/syncserver/" + "signup";

		try {


			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			ReqUserInfo reqUserInfo = new ReqUserInfo(name, surname, b64ProfilePhoto);
			RequestBody requestBody = RequestBody.create(new ReqSignup(email, pwd, reqUserInfo).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.build();


			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);


			// *** Exec the request
			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					callback.onFailure("CONNECTION", "", null); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {

					// Parse response body
					String bodyContent = response.getBodyAsString();

					// 401 replies may carry SignupExtraData in the error data. Other error
					// statuses never carry it.
					if (response.isOk()) {

						// Managed expected login (no professional errors)
						RespSignup respSignup = RespSignup.fromJson(bodyContent, RespSignup.class);

						Signup signup = RespModelToModel.getSignup(respSignup);
						callback.onSuccess(signup);

					} else if (response.is(401)) {

						// Managed expected login (including professional error)
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							SignupExtraData signutpExtraData = SignupExtraData.fromJson(respError.getData(), SignupExtraData.class);
							callback.onFailure(respError.getStatus(), respError.getMessage(), signutpExtraData);
						} else {
							// General error (the error model has been not returned by server
							callback.onFailure("GENERAL", "", null);
						}
					} else {

						// Unmanaged error, server error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							callback.onFailure(respError.getStatus(), respError.getStatus(), null);
						} else {
							// General error
							callback.onFailure("GENERAL", "", null);
						}

					}

					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			callback.onFailure("GENERAL", "", null);
			Logger.e(ex);
		}

		// The return value is always false, whether the request was sent or not.
		return false;

	}






	/**
	 * Check if user is configured to perform an OAuth login (otherwise perform a normal login using user/pwd)
	 * @param serverUser   The user to logon on the server
	 * @param serverArea   The  area where the user will try to log in
	 * @param appToken     The application token, @see MdcHttpSession.getAppToken()
	 * @param callback     The callback
	 * @return true if the request has been sent, false otherwise
	 */
	private boolean _redirectLogin(final String serverUser, final String serverArea, final String authProvider, final String appToken, final HashMap<String, String> customParams, SCRedirectLoginCallback callback) {

		final SCRedirectLoginCallback resultCallback = callback;

		try {


			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			JsonElement customParamsJE = JSonUtil.toJsonElement(customParams);
			RequestBody requestBody = RequestBody.create(new ReqLoginRedirect(authProvider, appToken, "", "MDC", serverArea, serverUser, customParamsJE).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);

			Request request = new Request.Builder()
					.url(getRedirectUrl() + "/redirect/login")
					.post(requestBody)
					.build();


			// *** Exec the request
			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(getRedirectUrl(), request, MdcHttpRequest.RequestHeader.APIKEY);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure(new RespRedirectLoginFailure("CONNECTION")); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					if (response.isOk()) {
						// Managed expected login (even for professional error)
						RespRedirectLogin respRedirectLogin = RespRedirectLogin.fromJson(bodyContent, RespRedirectLogin.class);

						RedirectLogin redirectLogin = RespModelToModel.getRedirectLogin(respRedirectLogin);
						resultCallback.onSuccess(redirectLogin);

					} else {

						// Unmanaged error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						// An error body that cannot be parsed is reported as CONNECTION, the same
						// as a network failure.
						if (respError != null) {
							resultCallback.onFailure(new RespRedirectLoginFailure(respError.getStatus(), respError.getMessage(), respError.getTraceId(), respError.getData()));
						} else {
							// Server error
							resultCallback.onFailure(new RespRedirectLoginFailure("CONNECTION")); // Connection error
						}

					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure(new RespRedirectLoginFailure("GENERAL"));
			Logger.e(ex);
			return false;
		}
		return true;
	}




	/**
	 * Perform login on server connecting by userID and apikey
	 * @param serverUrl    The server to use for the login
	 * @param serverUser   The user to logon on the server
	 * @param serverPwd    The password
	 * @param lastLoggedUser The  username of the last logged user, may be empty string if none
     * @param activationCode The activation code (may be empty string if no activation code is present)
	 * @param lastUpdatedTs  The latest synchronized timestamp, may be empty string if none
	 * @param customParams   Custom params sent in the request body
	 * @param callback       The callback
	 */
	private void _login(final String      			serverUrl,
						final String      		serverUser,
						final String      		serverPwd,
						final String 			lastLoggedUser,
                        final String            activationCode,
						final String 			lastUpdatedTs,
						final HashMap<String, String> customParams,
						SCLoginCallback 		callback) {

		// An empty serverUrl produces the relative path "/syncserver/login". Callers pass "" when
		// the redirect returns no server.
		final String url = serverUrl + "/syncserver/" + "login";
		final SCLoginCallback resultCallback = callback;

		// Exception and result callback
		try {



			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			JsonElement customParamsJE = JSonUtil.toJsonElement(customParams);
			// The login request needs an object. A null or unconvertible map is sent as {} rather
			// than as null.
			if (customParamsJE == null) {
				customParamsJE = new JsonObject(); // Initiliaze as empty object, null is not a valid value
			}
			final ReqLogin reqLogin = new ReqLogin(serverUser, serverPwd, activationCode, lastLoggedUser, lastUpdatedTs, customParamsJE);
			RequestBody requestBody = RequestBody.create(reqLogin.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.build();
			Logger.d(TAG, "_login: " + serverUser);


			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);


			// *** Exec the request
			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {

				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", "", null); // Connection error

				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();

					if (response.isOk()) {

						// Managed expected login (no professional errors)
						RespLogin respLogin = RespLogin.fromJson(bodyContent, RespLogin.class);
						Login login = RespModelToModel.getLogin(respLogin);

						resultCallback.onSuccess(login);


					} else if (response.is(401)) {

						// Managed expected login (including professional error)
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null ) {
							LoginExtraData loginExtraData = null;
							// Only a 401 reply is searched for loginExtraData. When the key is
							// absent, the failure is reported with null extra data.
							JsonElement loginExtraDataJE = respError.getData().get("loginExtraData");

							if (loginExtraDataJE != null) {
								loginExtraData = LoginExtraData.fromJson(loginExtraDataJE.toString(),  LoginExtraData.class);
							}

							resultCallback.onFailure(respError.getStatus(), respError.getMessage(), loginExtraData);
						} else {
							// General error (the error model has been not returned by server
							resultCallback.onFailure("GENERAL", "", null);
						}
					} else {

						// Unmanaged error, server error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getStatus(), null);
						} else {
							// General error
							resultCallback.onFailure("GENERAL", "", null);
						}
					}

					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "", null);
			Logger.e(ex);
		}
	}

	/**
	 * Perform access to server by activation token
	 * @param activationToken The activation token
	 * @param callback        The callback
	 */
	private void _redirectByToken(String activationToken, SCRedirectActivationCallback callback) {

		// Redirect by activation token: the reply gives the server URL and the OAuth provider and
		// token used for the following login.
		final SCRedirectActivationCallback resultCallback = callback;

		try {

			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			RequestBody requestBody = RequestBody.create(new ReqRedirectActivationToken("", "MDC", activationToken).toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(getRedirectUrl() + "/redirect/token")
					.post(requestBody)
					.build();


			// *** Exec the request
			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(getRedirectUrl(), request, MdcHttpRequest.RequestHeader.APIKEY);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", ""); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					// An OK reply is always mapped, even when it carries a business error. A
					// non-OK reply whose body cannot be parsed is reported as CONNECTION.
					if (response.isOk()) {
						// Managed expected login (even for professional error)
						RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(bodyContent, RespRedirectActivation.class);

						RedirectActivation redirectActivation = RespModelToModel.getRedirectActivationToken(respRedirectActivation);
						resultCallback.onSuccess(redirectActivation);

					} else {

						// Unmanaged error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getMessage());
						} else {
							// Server error
							resultCallback.onFailure("CONNECTION", ""); // Connection error
						}

					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "");
			Logger.e(ex);
		}
	}


	/**
	 * Perform access to server by username
	 * @param callback        The callback
	 */
	private void _redirectSmartVodafone(final String username, final String password, SCRedirectActivationCallback callback) {

		final SCRedirectActivationCallback resultCallback = callback;
		try {

			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			ReqRedirectActivationSmartVodafone reqRedirectActivationSmartVodafone = new ReqRedirectActivationSmartVodafone("", "MDC", username, password);
			RequestBody requestBody = RequestBody.create(reqRedirectActivationSmartVodafone.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(getRedirectUrl() + "/redirect/smart-vodafone")
					.post(requestBody)
					.build();


			// *** Exec the request
			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(getRedirectUrl(), request, MdcHttpRequest.RequestHeader.APIKEY);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", ""); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					// Same reply handling as the token redirect.
					if (response.isOk()) {
						// Managed expected login (even for professional error)
						RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(bodyContent, RespRedirectActivation.class);

						RedirectActivation redirectActivation = RespModelToModel.getRedirectActivationToken(respRedirectActivation);
						resultCallback.onSuccess(redirectActivation);

					} else {

						// Unmanaged error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getMessage());
						} else {
							// Server error
							resultCallback.onFailure("CONNECTION", ""); // Connection error
						}

					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "");
			Logger.e(ex);
		}
	}


	/**
	 * Perform access to server by username
	 * @param callback        The callback
	 */
	private void _redirectGProducts(final String username, SCRedirectActivationCallback callback) {

		final SCRedirectActivationCallback resultCallback = callback;

		try {

			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			ReqRedirectActivationGProducts reqRedirectActivationGProducts = new ReqRedirectActivationGProducts("", "MDC", username);
			RequestBody requestBody = RequestBody.create(reqRedirectActivationGProducts.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(getRedirectUrl() + "/redirect/g-products")
					.post(requestBody)
					.build();


			// *** Exec the request
			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(getRedirectUrl(), request, MdcHttpRequest.RequestHeader.APIKEY);


			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {


				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", ""); // Connection error
				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();
					// Same reply handling as the token redirect.
					if (response.isOk()) {
						// Managed expected login (even for professional error)
						RespRedirectActivation respRedirectActivation = RespRedirectActivation.fromJson(bodyContent, RespRedirectActivation.class);

						RedirectActivation redirectActivation = RespModelToModel.getRedirectActivationToken(respRedirectActivation);
						resultCallback.onSuccess(redirectActivation);

					} else {

						// Unmanaged error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getMessage());
						} else {
							// Server error
							resultCallback.onFailure("CONNECTION", ""); // Connection error
						}

					}


					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "");
			Logger.e(ex);
		}
	}


	/**
	 * Perform OAuth login on server connecting by apikey
	 * @param serverUrl    The server to use for the login
	 * @param authProvider The authentication provider where user can authenticate
	 * @param authIdToken  The authentication JWT token against which perform first login
	 * @param customParams Custom params sent in the request body
	 * @param callback     The callback
	 */
	private void _loginOauth(final String      			serverUrl,
							 final String      		authProvider,
							 final String      		authIdToken,
							 final String 			lastLoggedUser,
                             final String            activationCode,
							 final String 			lastUpdatedTs,
							 final HashMap<String, String> customParams,
							 SCLoginCallback 		callback) {

		final String url = serverUrl + "/syncserver/" + "login/" + "oauth";
		final SCLoginCallback resultCallback = callback;

		// Exception and result callback
		try {



			// *** Create the request
			// Create the basic client object for okhttp library which performs network stuff
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();


			// Create the request object
			JsonElement customParamsJE = JSonUtil.toJsonElement(customParams);
			// Unlike _login, a null customParams map is passed on as it is, not replaced with an
			// empty object.
			final ReqLoginOauth reqLogin = new ReqLoginOauth(authProvider, authIdToken, activationCode, lastLoggedUser, lastUpdatedTs, customParamsJE);
			RequestBody requestBody = RequestBody.create(reqLogin.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.build();


			// Create the MdcHttpRequest to exec
			final MdcHttpRequest httpRequest = new MdcHttpRequest(serverUrl, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);


			// *** Exec the request
			// Exec the request with an async task
			httpClient.asyncExecute(httpRequest, new MdcHttpRequestCallback() {

				@Override
				public void onFailure(IOException ex) {
					// Handle connection errors, device switch-off, timeouts, etc.
					resultCallback.onFailure("CONNECTION", "", null); // Connection error

				}

				@Override
				public void onResponse(MdcHttpResponse response) {


					// Parse response body
					String bodyContent = response.getBodyAsString();

					// An OK response is turned into a Login even when its body fails to parse. The
					// result is whatever RespModelToModel returns for that input.
					if (response.isOk()) {

						// Managed expected login
						RespLogin respLogin = RespLogin.fromJson(bodyContent, RespLogin.class);
						Login login = RespModelToModel.getLogin(respLogin);

						resultCallback.onSuccess(login);
					} else if (response.is(401)) {

						// Managed expected login (including professional error)
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null ) {
							LoginExtraData loginExtraData = null;
							JsonElement loginExtraDataJE = respError.getData().get("loginExtraData");

							if (loginExtraDataJE != null) {
								loginExtraData = LoginExtraData.fromJson(loginExtraDataJE.toString(),  LoginExtraData.class);
							}

							resultCallback.onFailure(respError.getStatus(), respError.getMessage(), loginExtraData);
						} else {
							// General error (the error model has been not returned by server
							resultCallback.onFailure("GENERAL", "", null);
						}
					} else {

						// Unmanaged error, server error
						RespError respError = RespError.fromJson(bodyContent, RespError.class);
						if (respError != null) {
							resultCallback.onFailure(respError.getStatus(), respError.getStatus(), null);
						} else {
							// General error
							resultCallback.onFailure("GENERAL", "", null);
						}
					}
					// Close response object
					silentClose(response);
				}
			});

		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", "", null);
			Logger.e(ex);
		}
	}



	
	/**
	 * Sync data updating server data and getting back server updates
	 * @param server        The base server (protocol://domain:port)
	 * @param area          The server area
	 * @param user          The user to logon on the server
	 * @param deviceId      The registration id to uniquely identify the device
	 * @param syncType      The type of synchronization to perform 
	 * @param lastSyncDone  Flag to indicate that last synchronization has already been done 
	 * @param callback      The callback
	 */
	private void _syncData(final String server,
						   final String area,
						   final String user,
						   final String deviceId,
						   final SyncType syncType,
						   final boolean lastSyncDone,
						   final SCSyncDataCallback callback) {


		// These finals copy the parameters so the nested anonymous callbacks can capture them.
		final String serverBaseUrl   = server;
		final String serverArea      = area;
		final String serverUser      = user;
		final String uniqueRegistrationId  = deviceId;
		final String syncServer      = serverBaseUrl + "/syncserver";
		final SyncType _syncType     = syncType;
		final boolean _lastSyncDone  = lastSyncDone;


		final SCSyncDataCallback resultCallback = callback;
		
		try {


			// -----
			// --- 
			// --- Send sync only media
			// ---
			// -----
			if (syncType == SyncType.SYNC_DATA_SEND_MEDIA_ONLY
					|| syncType == SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND) {


				// Media-only sync never contacts the data endpoint. It uploads the queued files
				// and reports empty results with the number of files sent.
				_syncMediaAnswers(serverBaseUrl, serverUser, deviceId, new SCSyncMediaCallback() {

					@Override
					void onSuccess(int mediaSentTot) {
						Logger.d(TAG, "_syncData - _syncMediaAnswers.onSuccess");
						resultCallback.onSuccess(false, false, "", new HashSet<String>(), mediaSentTot);
					}

					@Override
					void onFailure() {
						resultCallback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR","");
					}
				});
				
				// This return keeps the data exchange below from running for media-only types.
				return;

			}



			// -----
			// --- 
			// --- Send sync data (plus media answers)
			// ---
			// -----
			final OutputWriter outWriter = new OutputWriter();
			// The upload payload comes from getData. onSuccess receives it and builds the binary
			// request. A failure here means no request is sent.
			outWriter.unloadData(new OutputWriterCallback() {


				@Override
				public String getData() {					
					// Get data only: nothing to send
					return (syncType == SyncType.SYNC_DATA_GET_DATA_ONLY) ? "" :  resultCallback.onGetData(); // Using sync data values
				}

				
				@Override
				public void onProcess(String message, int progress) {
				}

				@Override
				public void onFailure() {
					resultCallback.onFailure("CLIENT_UNLOAD_DATA_ERROR","");
				}


				@Override
				public void onSuccess(final String unloadedData) {

					try {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						MdcHttpClient httpClient = MdcHttpClient.getInstance();

						String cmd = null;
						// Choose the command: send-only and all-data have their own commands.
						// Every other type, including get-only, uses the normal sync command.
						if (_syncType == SyncType.SYNC_DATA_SEND_DATA_ONLY) {
							cmd = CMD_SYNCDATA_SEND_ONLY;
						} else if (_syncType == SyncType.SYNC_DATA_ALL)  {
							cmd = CMD_SYNCALLDATA;
						} else {
							cmd = CMD_SYNCDATA;
						}
						dos.writeUTF(getHeader(cmd, serverArea));
						dos.writeUTF(serverUser);
						dos.writeUTF("-");
						// The last-sync flag is sent as the text "true" or "false", not as a
						// boolean byte.
						dos.writeUTF(String.valueOf(_lastSyncDone));
						
						// The payload is gzip-compressed and written with an int length prefix,
						// which the server needs to find where the data ends.
						byte[] compressedData = GZipUtils.compress(unloadedData);
						int compressedLen = compressedData.length;
						dos.writeInt(compressedLen);
						dos.write(compressedData);
						
						RequestBody body = RequestBody.create(baos.toByteArray());
						// The x-priority header is set only on the main data exchange. Tabgen
						// steps and media uploads do not send it.
						Request request = new Request.Builder().url(syncServer).post(body)
												.header("x-priority", "slow")
												.build();
						MdcHttpRequest syncRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC); 
						httpClient.asyncExecute(syncRequest, new MdcHttpRequestCallback() {

							@Override
							public void onFailure(IOException ex) {
								silentClose(dos);
								// A network failure reports CONNECTION with the exception message,
								// not an empty string.
								resultCallback.onFailure("CONNECTION", ex.getMessage());
								Logger.d(TAG, "_syncData - Failed");
							}

							@Override
							public void onResponse(MdcHttpResponse response) {

								silentClose(dos);

								if (response.isOk()) {

									// ---- SEND DATA
									DataInputStream dis = null;
									int unloadRetCode   = 0;
									int loadRetCode     = 0;
									int refIdDOwnLoadxk = 0;

									try {
										dis =  new DataInputStream( response.getBodyAsInputStream());
										// Reply layout: an int that is skipped, the load code, the
										// unload code, then an optional reference id. When unload
										// succeeds, these are followed by the compressed length
										// and the compressed payload. The read order must match
										// this layout exactly.
										dis.readInt();	// Skip the first return code
										loadRetCode      = dis.readInt();
										unloadRetCode    = dis.readInt();

										try {
											// The reference id is optional. If it is missing, the
											// exception is only logged and the id stays 0, which
											// is then passed to InputReader.loadData.
											refIdDOwnLoadxk = dis.readInt();
										} catch (Exception ex) {
											Logger.e(ex);
										}

									} catch (Exception ex) {
										silentClose(dis);
										silentClose(response);
										resultCallback.onFailure("GENERAL", ex.getMessage());
										Logger.d(TAG, "_syncData - Failed");
									}

									// Send-only sync looks only at the load code. The unload code
									// and any payload are ignored, and the stream is closed at
									// once.
									if (_syncType == SyncType.SYNC_DATA_SEND_DATA_ONLY) {
										silentClose(dis);
										silentClose(response);
										if (loadRetCode == SRV_RET_CODE_LOADDATA_OK) {
											resultCallback.onSuccess(false, false, "", new HashSet<String>(), 0);
										} else {
											resultCallback.onFailure("SERVER_LOAD_DATA_ERROR", "");
										}
									} else {

										// Server data is read only when both codes report success.
										// Any other pair falls through to the error branch below.
										if (loadRetCode == SRV_RET_CODE_LOADDATA_OK
												&& unloadRetCode == SRV_RET_CODE_UNLOADATA_OK) {


											// ---- RECEIVED DATA
											try {

												// A length-prefixed gzip block follows the header
												// ints. readBytes rejects a negative length.
												int compressedServerDataLen = dis.readInt();
												byte[] compressedServerData = readBytes(dis, compressedServerDataLen);
												silentClose(dis);
												silentClose(response);
												byte[] uncompressServerData = GZipUtils.uncompress(compressedServerData);


												// Received data read end
												final InputReaderCallBack tabletInputReadCallback = new InputReaderCallBack() {

													// These fields gather results across the first load
													// and every tabgen step. The booleans, once true,
													// stay true, and the download URL keeps the first
													// non-empty value it receives. Later steps therefore
													// cannot clear a flag that an earlier step set.
													private boolean mIsRequiredToUpdateApp = false;
													private boolean mIsDeleteAll           = false;
													private String  mAppDownloadUrl        = "";

													private Set<String> mListOfTableReceived = new HashSet<String>();


													@Override
													public void onDbClear() {
														resultCallback.onDbClear();
													}

													@Override
													public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords) {
														resultCallback.onDbInsertOrUpdate(tableName, listOfRecords);
													}

													@Override
													public void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords) {
														resultCallback.onDbDelete(tableName, listOfRecords);
													}

													@Override
													public void onProgress(String label, int progress) {
													}

													@Override
													public void onFailure() {
														resultCallback.onFailure("CLIENT_LOAD_DATA_ERROR", "");
													}


													@Override
													public void onSuccess(int sessionId, boolean requiredToUpdateApp, boolean deleteAll, String bemdcDownloadUrl, Set<String> listOfTableReceived, boolean done) {

														if (!mIsRequiredToUpdateApp) {
															mIsRequiredToUpdateApp = requiredToUpdateApp;
														}

														if (!mIsDeleteAll) {
															mIsDeleteAll = deleteAll;
														}

														if (mAppDownloadUrl.isEmpty()) {
															mAppDownloadUrl = StringUtils.trim(bemdcDownloadUrl);
														}

														// Table names from each step are merged into one
														// set. A null or empty set from a step adds nothing.
														if (listOfTableReceived != null && !listOfTableReceived.isEmpty()) {
															mListOfTableReceived.addAll(listOfTableReceived);
														}


														// A positive session id with done still false means
														// the server has more tabgen pages. They are fetched
														// step by step, starting at step 1, before the media
														// upload runs.
														if (sessionId > 0 && !done) {


															// ---- RECEIVED TABGEN DATA
															SCSyncTabgenCallback tabgenCallback = new SCSyncTabgenCallback() {

																// The step counter lives in this callback object,
																// which is passed back as the callback for every
																// following step. Step numbers therefore go 1, 2, 3,
																// and so on, with no gaps.
																private int mStep = 1;

																@Override
																void onDbClear() {
																	resultCallback.onDbClear();
																}

																@Override
																void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords) {
																	resultCallback.onDbInsertOrUpdate(tableName, listOfRecords);
																}

																@Override
																void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords) {
																	resultCallback.onDbDelete(tableName, listOfRecords);
																}

																@Override
																void onFailure(String errorCode, String errorMessage) {
																	resultCallback.onFailure(errorCode, errorMessage);
																	Logger.d(TAG, "_syncData - Failed");
																}

																@Override
																void onSuccess(int retISyncSession, boolean requiredToUpdateApp, boolean deleteAll, String bemdcDownloadUrl, Set<String> listOfTableReceived, boolean tabgenDone) {

																	if (!mIsRequiredToUpdateApp) {
																		mIsRequiredToUpdateApp = requiredToUpdateApp;
																	}

																	if (!mIsDeleteAll) {
																		mIsDeleteAll = deleteAll;
																	}

																	if (mAppDownloadUrl.isEmpty()) {
																		mAppDownloadUrl = StringUtils.trim(bemdcDownloadUrl);
																	}

																	if (listOfTableReceived != null && !listOfTableReceived.isEmpty()) {
																		mListOfTableReceived.addAll(listOfTableReceived);
																	}

																	// The final tabgen page leads to the same ending as
																	// the no-tabgen path: get-only sync reports 0 media
																	// sent, and every other type uploads the queued
																	// media first.
																	if (tabgenDone) {

																		// Get-only sync skips the media upload and reports 0
																		// files sent.
																		if (_syncType == SyncType.SYNC_DATA_GET_DATA_ONLY) {
																			resultCallback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, 0);

																		} else {

																			_syncMediaAnswers(serverBaseUrl, serverUser, deviceId, new SCSyncMediaCallback() {

																				@Override
																				void onSuccess(int mediaSentTot) {
																					Logger.d(TAG, "_syncData - Done");
																					resultCallback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, mediaSentTot);
																				}

																				@Override
																				void onFailure() {
																					resultCallback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR","");
																				}
																			});
																		}

																	} else {
																		mStep++;
																		// Sends the session id from the latest reply, not
																		// the original one.
																		_syncTabgenDataStep(serverBaseUrl, serverArea, serverUser, retISyncSession, mStep, this);
																	}
																}
															};
															// The first tabgen request always uses the session
															// id from the main sync reply and step 1.
															_syncTabgenDataStep(serverBaseUrl, serverArea, serverUser, sessionId, 1, tabgenCallback);

														} else {

															// No tabgen pages: finish here with the values
															// gathered from the single load.
															if (_syncType == SyncType.SYNC_DATA_GET_DATA_ONLY) {
																resultCallback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, 0);

															} else {

																_syncMediaAnswers(serverBaseUrl, serverUser, deviceId, new SCSyncMediaCallback() {

																	@Override
																	void onSuccess(int mediaSentTot) {
																		Logger.d(TAG, "_syncData - Done");
																		resultCallback.onSuccess(mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, mListOfTableReceived, mediaSentTot);
																	}

																	@Override
																	void onFailure() {
																		resultCallback.onFailure("CLIENT_UPLOAD_MEDIA_ERROR","");
																	}
																});
															}
														}
													}
												};

												InputReader inRead = new InputReader();
												inRead.loadData(uncompressServerData, refIdDOwnLoadxk, false, tabletInputReadCallback);												

											} catch (Exception ex) {
												silentClose(dis);
												silentClose(response);
												resultCallback.onFailure("GENERAL", ex.getMessage());
												Logger.d(TAG, "_syncData - Failed");
											}

										} else {

											// Load and unload errors are reported under their own
											// codes.
											if (loadRetCode == SRV_RET_CODE_LOADDATA_ERROR) {											
												resultCallback.onFailure("SERVER_LOAD_DATA_ERROR", "");
											}

											if (unloadRetCode == SRV_RET_CODE_UNLOADDATA_ERROR) {											
												resultCallback.onFailure("SERVER_UNLOAD_DATA_ERROR", "");
											}

											Logger.d(TAG, "_syncData - Failed");
										}
									}

								} else {
									// A non-OK HTTP status is reported as GENERAL with an empty
									// message, and the body is not read.
									resultCallback.onFailure("GENERAL", "");
									Logger.d(TAG, "_syncData - Failed");
								}
							}
						});

					} catch (Exception ex) {
						resultCallback.onFailure("GENERAL", ex.getMessage());
						Logger.d(TAG, "_syncData - Failed");
					}
				}
			});



		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL",ex.getMessage());
			Logger.d(TAG, "_syncData - Failed");

		}
	}	



	/**
	 * Perform sync data step updating server data and getting back server updates
	 * @param serverBaseUrl The base server (protocol://domain:port)
	 * @param serverArea    The server area
	 * @param serverUser    The user to logon on the server
	 * @param syncSessionId	  The session id previously received for tabgen sync
	 * @param step			  The step to request to the server
	 * @param callback        The callback
	 */
	private void _syncTabgenDataStep(String serverBaseUrl, String serverArea, String serverUser, int syncSessionId, int step, SCSyncTabgenCallback callback) {

		// Each tabgen step is one request. Its result is sent to the shared tabgen callback, which
		// decides whether to ask for the next step.
		final SCSyncTabgenCallback resultCallback = callback;
		final String syncServer = serverBaseUrl + "/syncserver";
		try {

			MdcHttpClient httpClient = MdcHttpClient.getInstance();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(getHeader(CMD_TABGEN, serverArea));
			dos.writeUTF(serverUser);
			dos.writeUTF("-");
			// After the usual framing, the session id and step number are written as raw ints.
			dos.writeInt(syncSessionId);
			dos.writeInt(step);

			RequestBody body    = RequestBody.create(baos.toByteArray());
			Request request = new Request.Builder().url(syncServer).post(body).build();
			MdcHttpRequest syncRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);

			httpClient.asyncExecute(syncRequest, new MdcHttpRequestCallback() {

				@Override
				public void onFailure(IOException ex) {
					silentClose(dos);
					resultCallback.onFailure("CONNECTION", ex.getMessage());
				}

				@Override
				public void onResponse(MdcHttpResponse response) {

					silentClose(dos);

					if (response.isOk()) {

						// ---- RECEIVED DATA

						DataInputStream dis = null;

						int tabgenDataLoadRetCode = 0;

						try {
							dis =  new DataInputStream(( response.getBodyAsInputStream()));
							// The tabgen reply starts with an int that is skipped, then the tabgen
							// return code. When that code is 30 or 31, a length-prefixed gzip
							// block follows.
							dis.readInt();	// Skip the first return code
							tabgenDataLoadRetCode = dis.readInt();

						} catch (Exception ex) {
							silentClose(dis);
							silentClose(response);
							resultCallback.onFailure("GENERAL", ex.getMessage());
						}

						// Any other return code, including the 0 left after a read failure, is
						// reported as an unload error.
						if (tabgenDataLoadRetCode == SRV_RET_CODE_UNLOADTGDATA_OK_LAST
								|| tabgenDataLoadRetCode == SRV_RET_CODE_UNLOADTGDATA_OK_MORE) {

							try {


								// Code 30 marks the last page and 31 means more pages follow.
								// InputReader receives this flag, and the flag then returns
								// through onSuccess as done.
								final boolean tabgenDone = (tabgenDataLoadRetCode == SRV_RET_CODE_UNLOADTGDATA_OK_LAST);

								int compressedServerDataLen = dis.readInt();
								byte[] compressedServerData = readBytes(dis, compressedServerDataLen);
								silentClose(dis);
								silentClose(response);
								byte[] uncompressServerData = GZipUtils.uncompress(compressedServerData);



								// Received data read end
								InputReaderCallBack tabletInputReadCallback = new InputReaderCallBack() {

									@Override
									public void onProgress(String label, int progress) {
									}
									
									@Override
									public void onDbClear() {
										resultCallback.onDbClear();
									}
									
									@Override
									public void onDbInsertOrUpdate(String tableName, ArrayList<DataValues> listOfRecords) {
										resultCallback.onDbInsertOrUpdate(tableName, listOfRecords);
									}
									
									@Override
									public void onDbDelete(String tableName, ArrayList<DataValues> listOfRecords) {
										resultCallback.onDbDelete(tableName, listOfRecords);
									}
									
									
									@Override
									public void onFailure() {
										resultCallback.onFailure("CLIENT_LOAD_DATA_ERROR", "");
									}


									@Override
									public void onSuccess(int retISyncSession, boolean requiredToUpdateApp, boolean deleteAll, String bemdcDownloadUrl, Set<String> listOfTableReceived, boolean done) {
										// The step result goes unchanged to the tabgen callback,
										// which does the merging.
										resultCallback.onSuccess(retISyncSession, requiredToUpdateApp, deleteAll, bemdcDownloadUrl, listOfTableReceived, done);
									}
								};

								InputReader inRead = new InputReader();
								inRead.loadData(uncompressServerData, syncSessionId, tabgenDone, tabletInputReadCallback);										

							} catch (Exception ex) {
								silentClose(dis);
								silentClose(response);
								resultCallback.onFailure("GENERAL", ex.getMessage());									
							}

						} else {
							resultCallback.onFailure("SERVER_UNLOAD_DATA_ERROR", "");
						}

					} else {
						resultCallback.onFailure("GENERAL", "");
					}
				}
			});



		} catch (Exception ex) {
			resultCallback.onFailure("GENERAL", ex.getMessage());

		}
	}



	/**
	 * Uploads the queued files one at a time. Each upload starts only after the previous one has
	 * finished. The list and its size are captured once at the start, so files queued during the
	 * run are not included.
	 */
	private void _syncMediaAnswers(final String serverBaseUrl, final String serverUser, final String deviceId, final SCSyncMediaCallback callback) {
		
		try {

			
			// Get list of file to send
			final List listOfFileToSend = AppCache.getCacheFileToSendInstance().get();
			final int fileToSendTot     = listOfFileToSend.size();
			
			// An empty queue reports success with 0 files sent and makes no request.
			if (fileToSendTot > 0) {
			
				// Callback fire when file is sent (or failed)
				SCSendFileCallback sendFileCallback = new SCSendFileCallback() {

					// totFileSent counts only files that were actually uploaded. fileToSendIdx
					// counts every processed entry, including missing or unreadable files that
					// were skipped.
					private int totFileSent = 0;
					private int fileToSendIdx  = 0; // Count the index (and the number) of file processed until current call

					@Override
					void onSuccess(boolean isDeleted, FileToSend fileToSend) {

						// File processed (sent or skipped), now remove from queue

						// Increase counters
						fileToSendIdx++;
						if (isDeleted) totFileSent++;

						// Delete file from queue list
						try {
							// Each processed entry is removed from the cache, even a skipped one,
							// so a missing file does not block the queue. A failure to remove is
							// only logged, and the run goes on.
							AppCache.getCacheFileToSendInstance().remove(fileToSend);
						} catch (Exception ex) {
							Logger.e(ex);
						}

						// Is there another file to send?
						if (fileToSendIdx < fileToSendTot) {
							FileToSend fileToSendNext = (FileToSend) listOfFileToSend.get(fileToSendIdx);
							_sendFile(serverBaseUrl, serverUser, deviceId, fileToSendNext, this);
						} else {
							callback.onSuccess(totFileSent);
						}

					}

					// The first failed upload ends the run. The failed entry stays in the cache
					// and the remaining files are not tried, so they stay queued.
					@Override
					void onFailure(FileToSend fileToSend) {

						// Upload failed: stop here and let the caller handle it
						callback.onFailure();
					}
				};


				// Process first file and then will be recursively called
				_sendFile(serverBaseUrl, serverUser, deviceId, (FileToSend) listOfFileToSend.get(0), sendFileCallback);		

			} else {
				callback.onSuccess(0);
			}


		} catch (Exception ex) {
			Logger.e(ex);
			callback.onFailure();
		}
	}


	/**
	 * Uploads one file as a series of multipart requests, one per 512 KiB chunk. Chunks are sent
	 * strictly one after another, each after the previous response is OK.
	 */
	private void _sendFile(final String serverBaseUrl, final String serverUser, final String deviceId, final FileToSend fileToSend, final SCSendFileCallback callback) {
		
		final String syncServerMediaMpx = serverBaseUrl + "/syncservermediamps";
		try {
				
			final String sendFileName	 = fileToSend.getFilepath();
			final File   file           	 = new File(sendFileName);
			
			// Control file existence
			if (!file.exists() || !file.isFile()) {
				callback.onSuccess(false, fileToSend);
				return;
			}
			
			
			// File data
			final int idq		= fileToSend.getIdq();
			final int idgr		= fileToSend.getIdgr();
			final int idd		= fileToSend.getIdd();
			final int progressivo	= fileToSend.getProgressivo();

			
			// Read the file
			byte[] byteArrayfileToSend = null;
			try {
				byteArrayfileToSend = FileUtils.readFileToByteArray(file);
			} catch (IOException ex) {
				Logger.e(ex);
				Logger.w(TAG, "_sendFile - Unable to read file from disk: " + sendFileName);
				byteArrayfileToSend = null;
			}
			
			// An unreadable or empty file is treated the same way as a missing one: skipped, not failed.
			if (byteArrayfileToSend == null || byteArrayfileToSend.length == 0) {
				callback.onSuccess(false, fileToSend);
				return;
			}	
				
			
			// Do the upload in chunks of 512 KiB
			final List<Byte> listFileToSend      = Arrays.asList(ArrayUtils.toObject(byteArrayfileToSend));
			// 524288 is 512 * 1024. For example, a 1,258,291-byte file splits into 3 segments:
			// 524288, 524288 and 209715 bytes.
			final Partition<Byte> lisFileToSendPartitioned  = Partition.ofSize(listFileToSend, AppGlobalConstant.DEF_MEDIA_SEGMENT_FILE_SIZE_BYTES);
			final int segmentTot = lisFileToSendPartitioned.size();
			
			final MdcHttpClient httpClient = MdcHttpClient.getInstance();
			MdcHttpRequestCallback nextFileSendCallback = new MdcHttpRequestCallback() {

				// Number of chunks confirmed so far. After each OK response it equals the 0-based
				// index of the next chunk to send.
				private int segmentCount = 0;


				@Override
				public void onFailure(IOException ex) {
					callback.onFailure(fileToSend);
				}

				@Override
				public void onResponse(MdcHttpResponse response) {

					boolean isOk = response.isOk();
					silentClose(response);
					if (isOk) {
						++segmentCount;
						// When segmentCount reaches segmentTot, every chunk has been confirmed.
						if (segmentCount < segmentTot) {

							// Send next chunk
							try {

								// Turns the boxed chunk back into a byte array for the request
								// body.
								byte[] segmentData =  ArrayUtils.toPrimitive(lisFileToSendPartitioned.get(segmentCount).toArray(new Byte[lisFileToSendPartitioned.get(segmentCount).size()]));

								// Compose request 
								RequestBody body = new MultipartBody.Builder()
										.setType(MultipartBody.FORM)
										.addFormDataPart("deviceParam", deviceId)
										.addFormDataPart("userParam", serverUser)
										.addFormDataPart("pwdParam", "-")
										.addFormDataPart("areaParam", "-")
										
										.addFormDataPart("idqParam", 		Integer.toString(idq))
										.addFormDataPart("idgrParam", 		Integer.toString(idgr))
										.addFormDataPart("iddParam", 		Integer.toString(idd))
										.addFormDataPart("progressivoParam", Integer.toString(progressivo))
										
										.addFormDataPart("filesegmenttot", 	Integer.toString(segmentTot))
										.addFormDataPart("filesegmentcount", Integer.toString(segmentCount + 1))
										.addFormDataPart("filename", sendFileName, RequestBody.create(segmentData))
										.build();
								Request request =  new Request.Builder().url(syncServerMediaMpx).post(body).build();

								
								// Upload chunk
								MdcHttpRequest multipartRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
								// The same callback instance is reused for each chunk, so
								// segmentCount carries over between responses.
								httpClient.asyncExecute(multipartRequest, this);

							} catch (Exception ex) {
								Logger.e(ex);
								callback.onFailure(fileToSend);
							}

						} else {



							// Delete file from disk if it is in the app data directory
							if (sendFileName.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
								try {
									FileUtils.forceDelete(new File(sendFileName));
								} catch (Exception ex) {
									Logger.e(ex);
								}
							}
							callback.onSuccess(true, fileToSend); // true means that the file has been found and successfully sent to server
						}
					} else {
						// A non-OK response on any chunk fails the whole file. Chunks already sent
						// are not retried here.
						callback.onFailure(fileToSend);
					}
				}
			};
			

			
			// The first chunk is sent directly with segment number 1. All later chunks are sent
			// from the callback above.
			byte[] segmentData =  ArrayUtils.toPrimitive(lisFileToSendPartitioned.get(0).toArray(new Byte[lisFileToSendPartitioned.get(0).size()]));
			// Upload the first chunk
			// The upload of the next chunks is managed by the nextFileSendCallback previously created
			RequestBody body = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("deviceParam", deviceId)
					.addFormDataPart("userParam", serverUser)
					.addFormDataPart("pwdParam", "-")
					.addFormDataPart("areaParam", "-")
					
					.addFormDataPart("idqParam", 		Integer.toString(idq))
					.addFormDataPart("idgrParam", 		Integer.toString(idgr))
					.addFormDataPart("iddParam", 		Integer.toString(idd))
					.addFormDataPart("progressivoParam", Integer.toString(progressivo))
					
					.addFormDataPart("filesegmenttot", 	Integer.toString(segmentTot))
					.addFormDataPart("filesegmentcount", Integer.toString(1))
					.addFormDataPart("filename", sendFileName, RequestBody.create(segmentData))
					.build();


			Request request =  new Request.Builder().url(syncServerMediaMpx).post(body).build();

			
			// Upload the chunk
			// Once complete the nextFileSendCallback will be called (recursively) to manage next calls
			MdcHttpRequest multipartRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC);
			httpClient.asyncExecute(multipartRequest, nextFileSendCallback);
			
		} catch (Exception ex) {
			Logger.e(ex);
			callback.onFailure(fileToSend);
		}
	}	

}
