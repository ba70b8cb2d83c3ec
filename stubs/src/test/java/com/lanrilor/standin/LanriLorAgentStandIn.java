package com.lanrilor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.ICertificateReceiver;
import com.lanrilor.sdk.ILanriLorSDKService;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SDKStatusCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device-management agent app ("anchor app", package com.lanrilor.androidagent)
 * on the device: installed as a package with its SDK service, which the app binds through
 * SDKManager. The service hands back the managed application configuration a test sets (e.g. the
 * "activationcode" an administrator pushes); it reports the device as enrolled, logging off, and
 * answers every other call with SDK_RES_FAIL / nothing.
 */
public final class LanriLorAgentStandIn {

    public static final String PACKAGE = "com.lanrilor.androidagent";
    public static final String SERVICE = PACKAGE + ".sdk.AgentSDKService";
    static final int API_VERSION = 5;

    private static final Map<String, String> sConfig = new LinkedHashMap<>();
    private static volatile String sClientPackage;

    private LanriLorAgentStandIn() {
    }

    /** the managed configuration the agent hands out from now on */
    public static synchronized void setApplicationConfig(Map<String, String> config) {
        sConfig.clear();
        sConfig.putAll(config);
    }

    /** the package that bound and registered itself with the agent, null before */
    public static String getClientPackage() {
        return sClientPackage;
    }

    /**
     * Installs the agent on the Robolectric device: the package signed with the given certificate,
     * its service answering the SDK intent, and the binding to the service.
     */
    public static void install(Application app, Signature signature) throws PackageManager.NameNotFoundException {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[] { signature };
        pm.installPackage(info);

        ComponentName service = new ComponentName(PACKAGE, SERVICE);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.lanrilor.sdk.ILanriLorSDKService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, new AgentService());
        sClientPackage = null;
    }

    /** the agent's signing certificate: the first of the certificates the SDK accepts */
    public static Signature agentSignature() throws ReflectiveOperationException {
        Field field = SDKManager.class.getDeclaredField("ANCHOR_APP_SIGNATURES");
        field.setAccessible(true);
        return new Signature(Base64.decode(((String[]) field.get(null))[0], Base64.DEFAULT));
    }

    private static synchronized String applicationConfigJson() {
        try {
            JSONArray entries = new JSONArray();
            for (Map.Entry<String, String> e : sConfig.entrySet()) {
                entries.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
            return new JSONObject().put("configuration", entries).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Bundle applicationConfigBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : sConfig.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    /** the agent's SDK service */
    static class AgentService extends ILanriLorSDKService.Stub {
        @Override
        public int getAPIVersion() { return API_VERSION; }

        @Override
        public String getDeviceUid() { return null; }

        @Override
        public boolean hasAPIPermission() { return false; }

        @Override
        public int isEnrolled() { return SDKStatusCode.SDK_RES_SUCCESS.getStatusCode(); }

        @Override
        public String getServerName() { return null; }

        @Override
        public String getGroupId() { return null; }

        @Override
        public int getAuthenticationType() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int authenticateUser(String userName, String password) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getPasscodePolicy() { return null; }

        @Override
        public int setPasscode(String passcode) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int validatePasscode(String passcode) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int resetPasscode() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isCompliant() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isCompromised() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isEnterprise() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getRestrictionPolicy() { return null; }

        @Override
        public String getApplicationProfile() { return null; }

        @Override
        public int reportApplicationProfile(String profileName, boolean profileState) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int reportAnalytics(String profileName) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isDNDEnabled() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int getDNDStatus() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int setDNDStatus(boolean status) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int autoEnroll(String serverName, String userName, String password, String groupId) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int autoUnenroll() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isSSOSessionValid() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int createSSOSession() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isSSOActivated() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int getSSOGracePeriod() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int getSSORemainingGracePeriod() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int isSSOEnabled() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getIntegratedAuthenticationProfile() { return null; }

        @Override
        public int setSSOActivated(boolean status) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String checkOutDevice(String userName, String password, String serialNumber) { return null; }

        @Override
        public String acceptCheckoutEULA(String sessionId, boolean acceptEULA) { return null; }

        @Override
        public int checkInDevice() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getSharedDeviceStatus() { return null; }

        @Override
        public String register(String serverName, String groupId, boolean isKeepUp) { return null; }

        @Override
        public String getEnrollmentUsername(String evt) { return null; }

        @Override
        public String getEnrollmentPassword(String evt) { return null; }

        @Override
        public String getUserId(String userName) { return null; }

        @Override
        public float getConsoleVersion() { return 0f; }

        @Override
        public String getAnchorAppStatus() { return null; }

        @Override
        public String getSessionToken(int sessionType) { return null; }

        @Override
        public int setSessionToken(int sessionType, String token) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public CertificateDefinition getAuthCertificate(String alias) { return null; }

        @Override
        public String getCustomSettings() { return null; }

        @Override
        public void requestEnterpriseWipe() {}

        @Override
        public void requestEnterpriseReset() {}

        @Override
        public boolean registerProfileListener(String profileName) { return true; }

        @Override
        public List<String> getProfileGroupJSONByType(String profileName) { return Collections.emptyList(); }

        @Override
        public String getProfileGroupJSONByUUID(String restrictionUUID) { return null; }

        @Override
        public void requestFactoryReset() {}

        @Override
        public List<String> getAllProfiles() { return Collections.emptyList(); }

        @Override
        public boolean removeProfile(String profileId) { return false; }

        @Override
        public void rebootDevice() {}

        @Override
        public int uploadApplicationLogs(ParcelFileDescriptor fd) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getLoggingSettings() { return "{\"LoggingStatus\":false,\"LoggingLevel\":4}"; }

        @Override
        public int sendAppDataForDiagnosticLog(String jsonData) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getKrbToken(String str) { return null; }

        @Override
        public long getDeviceLastCheckinTime() { return 0L; }

        @Override
        public int isAllowedSSID() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public int requestCertificates(String certAlias, String packageName, ICertificateReceiver listener) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getKerberosToken(String domainName) { return null; }

        @Override
        public List<String> getWhitelistedAppsForVPNProfileUUID(String profileUuid) { return Collections.emptyList(); }

        @Override
        public String getAppConfigJSONbyPkgId(String pkgId) { return applicationConfigJson(); }

        @Override
        public String getMagCertificateKeys() { return null; }

        @Override
        public int isBroadcastTokenValid(String securityToken) { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getApplicationConfigSetting() { return applicationConfigJson(); }

        @Override
        public void saveSharedUIDPackageName(String packageName) { sClientPackage = packageName; }

        @Override
        public void updateAppForgroundStatus(String packageName) {}

        @Override
        public Bundle getApplicationConfiguration() { return applicationConfigBundle(); }

        @Override
        public void startSecureLauncherUpgrade() {}

        @Override
        public boolean updateEnrollmentCredentials(String username, String password) { return false; }

        @Override
        public int getServerPort() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public String getSDKProfileJSON() { return null; }

        @Override
        public boolean registerSDKProfileUpdateListener() { return false; }

        @Override
        public boolean isPasscodePromptRequired() { return false; }

        @Override
        public int getApplicationState() { return SDKStatusCode.SDK_RES_FAIL.getStatusCode(); }

        @Override
        public boolean performDirectAgentEnrollment(String tenantUrl, String tenantId, Intent addDeviceIntent, Intent selfEnrollIntent) { return false; }
    }
}
