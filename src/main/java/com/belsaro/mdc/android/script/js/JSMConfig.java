/*
 * Lets page JavaScript read and change app settings and the logged-in user's profile. The setters
 * write values straight into the AppConfig singleton. getLoggedUser gathers data from AppLogin,
 * the cached HTTP session, the language setting and the device locale, and returns it as
 * pretty-printed JSON. setUserProfile goes the other way: it applies parsed fields to AppLogin
 * and, for users who are not guests, asks AppSyncProcess to send the profile to the server.
 * Setting the language only fires an event and leaves the change to the event's listener.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.UpdateUserProfileCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpSession;
import com.belsaro.mdc.android.network.client.MdcHttpSessionCache;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSUser;
import com.belsaro.mdc.android.script.model.JSUserUpdate;

import java.util.HashMap;
import java.util.Locale;

public class JSMConfig extends AJSM implements AppConfig.ParamsKeys {

    public JSMConfig(JSEvaluator JSEvaluator, FrmMdcApp activity, JSMEventListener jsmEventListener) {
        super(JSEvaluator, activity, jsmEventListener);
    }

    @JavascriptInterface
    public void setSyncType(int synctype) {
        // The int is stored as given; no range check happens here.
        AppConfig.getInstance().setValue("synctype", synctype);
    }

    @JavascriptInterface
    public void setLoginType(int logintype) {
        AppConfig.getInstance().setValue("logintype", logintype);
    }

    @JavascriptInterface
    public void setBarcodeLibrary(String library) {
        // Matching ignores case and the stored value is always upper case, so "mlkit" is stored as
        // "MLKIT". Any other string leaves the earlier setting unchanged.
        if ("MLKIT".equalsIgnoreCase(library)) {
            AppConfig.getInstance().setValue("barcodelibrary", "MLKIT");
        } else if ("ZXING".equalsIgnoreCase(library)) {
            AppConfig.getInstance().setValue("barcodelibrary", "ZXING");
        }
    }

    @JavascriptInterface
    public String getLoggedUser() {

        AppLogin appLogin = AppLogin.getInstance();
        AppLogin.UserParams userParams = appLogin.getUserParams();
        MdcHttpSession session = MdcHttpSessionCache.getSession();
        AppLogin.UserSocialLoginToken userSocialLoginToken = appLogin.getCurrentSessionAccessToken();

        HashMap<String, String> tokens = new HashMap<>();

        String serverUser = userParams.getServerUser();
        String userId = userParams.getUserId();
        String name = userParams.getName();
        String surname = userParams.getSurname();
        String email = userParams.getEmail();
        String lang = AppLang.getInstance().getLang();
        String image = userParams.getProfilePhotoB64();
        String extra = userParams.getProfileExtra();

        // These stay empty strings if reading the locale throws, so the JSON still has both
        // fields.
        String language = "";
        String country = "";
        try {
            Locale locale = App.getInstance().getResources().getConfiguration().locale;
            language = locale.getLanguage();
            country = locale.getCountry();
        } catch (Exception e) {
            Logger.e(e);
        }

        // Without a cached session both tokens stay empty strings rather than null.
        String satoken = "";
        String idtoken = "";
        if (session != null) {
            satoken = session.getAccessToken();
            idtoken = session.getIdToken();
        }

        // The tokens map is filled only for social logins. It is keyed by the provider's enum
        // name, plus accessToken and idToken copied from the session. For other logins it goes out
        // empty.
        if (userSocialLoginToken != null) {
            tokens.put(userSocialLoginToken.getProvider().name(), userSocialLoginToken.getToken());
            tokens.put("accessToken", satoken);
            tokens.put("idToken", idtoken);
        }

        JSUser jsUser = new JSUser(serverUser, userId, name, surname, email, image, extra, lang, language, country, satoken, idtoken, tokens);
        return new GsonBuilder().setPrettyPrinting().create().toJson(jsUser);
    }

    @JavascriptInterface
    public String getIpInfo() {
        return AppConfig.getInstance().getStringValue("ipinfo");
    }

    @JavascriptInterface
    public void setUserProfile(String jsUserProfileJson) {
        try {
            // A null or empty input makes Gson return null, and the null check below then skips
            // every update. Malformed JSON is caught below instead.
            JSUserUpdate jsonUserProfile = new GsonBuilder().setPrettyPrinting().create().fromJson(jsUserProfileJson, JSUserUpdate.class);
            if (jsonUserProfile != null) {

                String name = jsonUserProfile.getName();
                String surname = jsonUserProfile.getSurname();
                String image = jsonUserProfile.getUserProfilePhoto();
                String extra = jsonUserProfile.getUserProfileExtra();

                AppLogin.getInstance().setUserParamsExtName(name);
                AppLogin.getInstance().setUserParamsExtSurname(surname);
                AppLogin.getInstance().setUserParamsExtPhoto(image);
                AppLogin.getInstance().setUserParamsExtExtra(extra);

                AppLogin appLogin = AppLogin.getInstance();

                // Guest profiles are changed only on the device. For other users the result of the
                // server update is ignored in both callbacks, so the script gets no word of
                // success or failure.
                if(!appLogin.isGuest()){
                    AppSyncProcess.getInstance().updateUserProfile(new UpdateUserProfileCallback() {
                        @Override
                        public void onSuccess() {
                            /* Do nothing */}

                        @Override
                        public void onFailure(String message) {
                            // No action
                        }
                    });
                }


            }

        } catch (Exception e) {
            // The static getName gives the module label used when reporting the exception.
            printJsException(getName(), "setUserProfile(jsonJSUserUpdate)", e);
        }
    }

    @JavascriptInterface
    public void setLang(String lang) {
        // The value is passed on in an event unchanged, without being checked or stored here.
        fireJSMEvent(JSMEventID.EVENT_ID_JSMCONFIG_SET_LANG, null, lang);
    }

    public static final String getName() {
        return "JSMConfig";
    }

}
