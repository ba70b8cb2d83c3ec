/*
 * Converts server response objects into the app's model objects, with one static method per
 * response type. Each method reads the response's getters and passes the values, in order, to the
 * matching model constructor. getLogin and getUserStatus reuse getUserProfile, getLoginExtraData
 * and getLoginSession. They convert a nested part only when the response holds it, and leave it
 * null otherwise. Except in getLogin, a null argument makes the first getter call throw
 * NullPointerException.
 */
package com.belsaro.mdc.android.sync.model.util;

import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.belsaro.mdc.android.sync.model.LoginSession;
import com.belsaro.mdc.android.sync.model.RedirectActivation;
import com.belsaro.mdc.android.sync.model.RedirectLogin;
import com.belsaro.mdc.android.sync.model.RedirectSignup;
import com.belsaro.mdc.android.sync.model.Signup;
import com.belsaro.mdc.android.sync.model.SignupExtraData;
import com.belsaro.mdc.android.sync.model.UserProfile;
import com.belsaro.mdc.android.sync.model.UserStatus;
import com.belsaro.mdc.android.sync.model.response.RespLogin;
import com.belsaro.mdc.android.sync.model.response.RespLoginExtraData;
import com.belsaro.mdc.android.sync.model.response.RespLoginSession;
import com.belsaro.mdc.android.sync.model.response.RespRedirectActivation;
import com.belsaro.mdc.android.sync.model.response.RespRedirectLogin;
import com.belsaro.mdc.android.sync.model.response.RespRedirectSignup;
import com.belsaro.mdc.android.sync.model.response.RespSignup;
import com.belsaro.mdc.android.sync.model.response.RespUserProfile;
import com.belsaro.mdc.android.sync.model.response.RespUserStatus;

public class RespModelToModel {

    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private RespModelToModel() {
    }

    public static RedirectActivation getRedirectActivationToken(RespRedirectActivation data) {
        // Arguments are positional, so their order must follow the RedirectActivation
        // constructor's parameters; two same-typed values swapped here would still compile.
        return new RedirectActivation(
                data.getSyncUrl(),
                data.getSyncArea(),
                data.getAuthProvider(),
                data.getAuthIdToken(),
                data.getAppToken()
        );

    }

    public static RedirectLogin getRedirectLogin(RespRedirectLogin data) {
        return new RedirectLogin(
                data.getSyncUrl(),
                data.getSyncArea(),
                data.getAppToken()
        );
    }

    public static RedirectSignup getRedirectSignup(RespRedirectSignup data) {
        return new RedirectSignup(
                data.getSyncUrl(),
                data.getSyncArea()
        );
    }

    public static UserProfile getUserProfile(RespUserProfile data) {
        // The nineteen values must stay in the order UserProfile's constructor declares them; a
        // reordered argument of matching type would compile but land in the wrong field.
        return new UserProfile(
                data.getUserName(),
                data.getDescrizione(),
                data.getB64profilePhoto(),
                data.getDisplayUsername(),
                data.getVerifiedEmail(),
                data.getPwd(),
                data.getCodagente(),
                data.getCodgruppo(),
                data.getCodgruppo1(),
                data.getCodgruppo2(),
                data.isSuperuser(),
                data.getLastSendTs(),
                data.getLastUpdatedTs(),
                data.getLastSyncDataConnectionTs(),
                data.isSendAllDatanNext(),
                data.isSendAllDataExecuted(),
                data.isDataAvailable(),
                data.getClientAppVersion(),
                data.getAppDownloadUrl()
        );
    }


    public static LoginExtraData getLoginExtraData(RespLoginExtraData data) {
        // Stays null when the response carries no session expiration, so the model then receives
        // null rather than an empty expiration object.
        LoginExtraData.SessionExpiration sessionExpiration = null;

        RespLoginExtraData.SessionExpiration tmp = data.getSessionExpiration();
        if (tmp != null) {
            sessionExpiration = new LoginExtraData.SessionExpiration(
                    tmp.getCommand(),
                    tmp.getDate(),
                    tmp.getIntervalSec()
            );
        }

        return new LoginExtraData(
                data.getInfoMessage(),
                data.getExtraButtonTitle(),
                data.getExtraButtonUrl(),
                data.getAutoOpenUrl(),
                data.getAutoOpenUrlTitle(),
                sessionExpiration
        );
    }


    public static LoginSession getLoginSession(RespLoginSession data) {
        return new LoginSession(
                data.getSyncUrl(),
                data.getSyncArea(),
                data.getAppToken()
        );
    }


    public static Login getLogin(RespLogin data) {

        UserProfile userProfile = null;
        LoginExtraData loginExtraData = null;
        LoginSession loginSession = null;

        // Any exception from the three conversions, including the NullPointerException from a null
        // data, is swallowed and a Login is still returned. Parts converted before the failure
        // keep their values and later ones stay null: if getLoginExtraData throws, userProfile is
        // set while loginExtraData and loginSession remain null.
        try {
            if (data.getUserProfile() != null)
                userProfile = getUserProfile(data.getUserProfile());

            if (data.getLoginExtraData() != null)
                loginExtraData = getLoginExtraData(data.getLoginExtraData());

            if (data.getRespLoginSession() != null)
                loginSession = getLoginSession(data.getRespLoginSession());

        } catch (Exception ex) {
        }


        return new Login(
                userProfile,
                loginExtraData,
                loginSession
        );
    }

    public static Signup getSignup(RespSignup data) {
        // The value from getSignupExtraData goes to Signup exactly as returned; this class has no
        // conversion method for it.
        return new Signup(
                data.getSignupExtraData(),
                data.isVerificationCodeSent()
        );
    }


    public static UserStatus getUserStatus(RespUserStatus data) {

        UserProfile userProfile = null;

        // Unlike getLogin there is no try block, so an exception from getUserProfile reaches the
        // caller.
        if (data.getUserProfile() != null)
            userProfile = getUserProfile(data.getUserProfile());

        return new UserStatus(
                userProfile,
                data.getPasswordExpirationUtc(),
                data.getPasswordExpired()
        );
    }

}
