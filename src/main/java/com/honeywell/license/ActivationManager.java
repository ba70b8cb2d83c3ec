package com.honeywell.license;

import android.content.Context;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.misc.HSMLog;

/**
 * Static wrappers that forward every call to the DecodeManager singleton for the given context.
 */
public class ActivationManager {
    public static boolean isActivated(Context context) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        return decodeMgr.isActivated();
    }


    @SuppressWarnings("unused")
    public static String getLastErrorString(Context context) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        return decodeMgr.GetLastLMErrorString();
    }

    /**
     * Runs on the calling thread and blocks until the manager returns; the int code is mapped with
     * ActivationResult.fromInt.
     */
    public static ActivationResult activate(Context context, String url) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        final int result = decodeMgr.activate(url);
        HSMLog.d(" activation result " + result);
        return ActivationResult.fromInt(result);
    }

    @SuppressWarnings("unused")
    public static String getLicenseManagerVersion(Context context) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        String str = decodeMgr.GetLMRevision();

        // Keeps the text before the first CRLF; a revision string without CRLF makes indexOf
        // return -1 and substring throw.
        String versionStr = str.substring(0, str.indexOf("\r\n"));
        return versionStr;
    }


    /**
     * This method asynchronously starts the process of activation using a license URL.
     * @param context App context
     * @param activationKey Activation Key
     * @param responseListener Activation Response will be called with {@link ActivationResult}
     */
    public static void activateAsync(final Context context, final String activationKey,
                                     final ActivationResponseListener responseListener) {
        // The catch only sees failures to create or start the thread. Errors inside run() are not
        // caught here, and the listener is then never called.
        try {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The listener is called on this worker thread, not the UI thread. Its
                    // callbacks must switch threads before touching views.
                    final ActivationResult response = ActivationManager.activate(context, activationKey);
                    if (responseListener != null) {
                        responseListener.onActivationComplete(response);
                    }
                }
            })).start();

        } catch (Exception ex) {
            ex.printStackTrace();
            // FAILED_UNKNOWN is only reported when the thread could not be started.
            if (responseListener != null)
                responseListener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * This method starts activation process with given license file.
     * @param context       App Context
     * @param activationKey Activation Key
     * @param licenseFileContent License file content in byte[]
     * @return activation result
     *
     *         Returns an Activation Result Status.
     */
    public static ActivationResult activate(Context context, String activationKey, byte[] licenseFileContent) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        final int result = decodeMgr.activateWithLocalFile(activationKey, licenseFileContent);
        HSMLog.d(" response of activation with local file " + result);
        return ActivationResult.fromInt(result);
    }

    /**
     * This method asynchronously starts the process of activation using a local license file.
     * @param context Context
     * @param activationKey Activation Key
     * @param licenseFileContent License file content in byte[]
     * @param responseListener Activation Response will be called with {@link ActivationResult}
     */
    public static void activateAsync(final Context context, final String activationKey, final byte[] licenseFileContent,
                                     final ActivationResponseListener responseListener){
        // Same threading rules as the URL variant: the listener runs on the worker thread and is
        // skipped when null.
        try {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final ActivationResult response = ActivationManager.activate(context, activationKey, licenseFileContent);
                    if (responseListener != null) {
                        HSMLog.d("activation res " + response);
                        responseListener.onActivationComplete(response);
                    }
                }
            })).start();

        } catch (Exception ex) {
            HSMLog.e(ex.getMessage());
            ex.printStackTrace();
            if (responseListener != null)
                responseListener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }


    /**
     * This method starts the activation process using a local license server
     * and local identity data.
     * @param context Context of this method.
     * @param activationKey Activation Key.
     * @param certificateServerString License server URL.
     * @param identityServerData Identity data in byte[].
     * @return Returns an Activation Result Status.
     */
    @SuppressWarnings("unused")
    public static ActivationResult activate(Context context, String activationKey, String certificateServerString, byte[] identityServerData){
        // Synchronous; the async overload with the same parameters calls this on a worker thread.
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        final int result = decodeMgr.activateWithLocalServer(activationKey, certificateServerString ,identityServerData);
        return  ActivationResult.fromInt(result);

    }


    /**
     * This method starts the activation process using a License Server Proxy.
     * @param context Context of this method.
     * @param activationKey Activation Key.
     * @param proxyServer Proxy server string.
     * @param imei Identity string used in device identification.
     * @return Returns an Activation Result Status.
     */
    public static ActivationResult activate(Context context,String activationKey, String proxyServer,String imei){
        // Synchronous and has no async counterpart, so calling it on the UI thread blocks while
        // the manager works.
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        final int result = decodeMgr.activateWithProxy(activationKey,proxyServer,imei);
        return  ActivationResult.fromInt(result);
    }



    /**
     * This method asynchronous activates trough a local license server
     * @param context Context
     * @param activationKey Activation key
     * @param localLicenseServerURL Server Url
     * @param clientIdentityFile Client identity file
     * @param responseListener Activation Response will be called with {@link ActivationResult}
     */
    public static void activateAsync(final Context context, final String activationKey, final String localLicenseServerURL,
                                     final byte[] clientIdentityFile, final ActivationResponseListener responseListener){
        try {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final ActivationResult response = ActivationManager.activate(context, activationKey,
                            localLicenseServerURL, clientIdentityFile);
                    if (responseListener != null) {
                        responseListener.onActivationComplete(response);
                    }
                }
            })).start();

        } catch (Exception ex) {
            ex.printStackTrace();
            if (responseListener != null)
                responseListener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * Returns the raw license request for the given activation key.
     * @param context Context of this method.
     * @param activationKey AppKey of the application.
     * @return Request bytes
     */
    public static byte[] getLicenseRequest(Context context, String activationKey) {
        // First step of offline activation; the returned bytes go to a license server and its
        // reply is passed to consumeLicenseResponse.
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        return decodeMgr.getLicenseRequest(context, activationKey);
    }

    /**
     * To be used with getLicenseRequest; consumes the license server response
     * to activate the client locally.
     * @param context Context of this method.
     * @param activationKey Activation Key.
     * @param SourceString License server response
     * @return Activation Status
     */
    public static int consumeLicenseResponse(Context context, String activationKey, byte[] SourceString) {
        // Returns the raw int status without mapping it through ActivationResult, unlike the
        // activate methods.
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        return decodeMgr.consumeLicenseResponse(context, activationKey, SourceString);
    }


    /**
     * Returns the device id for the given activation key.
     * @param context Context of this method.
     * @param activationKey AppKey of the application.
     * @return Device id
     */
    public static String getDeviceId(Context context, String activationKey) {
        DecodeManager decodeMgr = DecodeManager.getInstance(context);
        return decodeMgr.getDeviceID(context, activationKey);
    }
}
