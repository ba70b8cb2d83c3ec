/*
 * Defines a Binder IPC contract through which a client app calls into a device-management service
 * running in another process, covering enrollment, passcodes, SSO, shared-device checkout and
 * check-in, profiles, certificates, logging and device actions. A caller gets an instance from
 * Stub.asInterface, which returns the Stub object itself in the service's own process and
 * otherwise wraps the IBinder in a Proxy. A Proxy method writes the interface token and its
 * arguments into a Parcel, sends it with a fixed transaction code, then reads an exception header
 * and the result from the reply. Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the abstract method and writes the result back, so both sides must agree on the
 * descriptor, the codes and the field order of each call.
 */
package com.lanrilor.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

import java.util.List;

/**
 * The methods declared at the bottom are what both a Stub subclass and the Proxy supply; all of
 * them declare RemoteException, so a caller holding a Proxy must handle the case where the service
 * process has died or the transaction fails in transport.
 */
public interface ILanriLorSDKService extends IInterface {

    /**
     * Service side: a concrete subclass implements the abstract methods, and because Stub is a
     * Binder the same object can be handed to other processes as an IBinder, with onTransact
     * turning each incoming parcel into a call on those methods.
     */
    abstract class Stub extends Binder implements ILanriLorSDKService {

    /**
     * Interface token written first into each request by the Proxy and checked by enforceInterface
     * in onTransact; attachInterface and queryLocalInterface also key on it, so the client and
     * service builds must carry the identical string or each request is rejected.
     */
    private static final String DESCRIPTOR = "com.lanrilor.sdk.ILanriLorSDKService";
    /**
     * Transaction codes are the wire identifiers of the methods: the Proxy sends them and
     * onTransact switches on them. They start at 1, the value of IBinder.FIRST_CALL_TRANSACTION,
     * and a peer built against a different numbering would dispatch requests to the wrong method,
     * so existing numbers must not be changed or reused.
     */
    static final int TRANSACTION_getAPIVersion = 1;
    static final int TRANSACTION_getDeviceUid = 2;
    static final int TRANSACTION_hasAPIPermission = 3;
    static final int TRANSACTION_isEnrolled = 4;
    static final int TRANSACTION_getServerName = 5;
    static final int TRANSACTION_getGroupId = 6;
    static final int TRANSACTION_getAuthenticationType = 7;
    static final int TRANSACTION_authenticateUser = 8;
    static final int TRANSACTION_getPasscodePolicy = 9;
    static final int TRANSACTION_setPasscode = 10;
    static final int TRANSACTION_validatePasscode = 11;
    static final int TRANSACTION_resetPasscode = 12;
    static final int TRANSACTION_isCompliant = 13;
    static final int TRANSACTION_isCompromised = 14;
    static final int TRANSACTION_isEnterprise = 15;
    static final int TRANSACTION_getRestrictionPolicy = 16;
    static final int TRANSACTION_getApplicationProfile = 17;
    static final int TRANSACTION_reportApplicationProfile = 18;
    static final int TRANSACTION_reportAnalytics = 19;
    static final int TRANSACTION_isDNDEnabled = 20;
    static final int TRANSACTION_getDNDStatus = 21;
    static final int TRANSACTION_setDNDStatus = 22;
    static final int TRANSACTION_autoEnroll = 23;
    static final int TRANSACTION_autoUnenroll = 24;
    static final int TRANSACTION_isSSOSessionValid = 25;
    static final int TRANSACTION_createSSOSession = 26;
    static final int TRANSACTION_isSSOActivated = 27;
    static final int TRANSACTION_getSSOGracePeriod = 28;
    static final int TRANSACTION_getSSORemainingGracePeriod = 29;
    static final int TRANSACTION_isSSOEnabled = 30;
    static final int TRANSACTION_getIntegratedAuthenticationProfile = 31;
    static final int TRANSACTION_setSSOActivated = 32;
    static final int TRANSACTION_checkOutDevice = 33;
    static final int TRANSACTION_acceptCheckoutEULA = 34;
    static final int TRANSACTION_checkInDevice = 35;
    static final int TRANSACTION_getSharedDeviceStatus = 36;
    static final int TRANSACTION_register = 37;
    static final int TRANSACTION_getEnrollmentUsername = 38;
    static final int TRANSACTION_getEnrollmentPassword = 39;
    static final int TRANSACTION_getUserId = 40;
    static final int TRANSACTION_getConsoleVersion = 41;
    static final int TRANSACTION_getAnchorAppStatus = 42;
    static final int TRANSACTION_getSessionToken = 43;
    static final int TRANSACTION_setSessionToken = 44;
    static final int TRANSACTION_getAuthCertificate = 45;
    static final int TRANSACTION_getCustomSettings = 46;
    static final int TRANSACTION_requestEnterpriseWipe = 47;
    static final int TRANSACTION_requestEnterpriseReset = 48;
    static final int TRANSACTION_registerProfileListener = 49;
    static final int TRANSACTION_getProfileGroupJSONByType = 50;
    static final int TRANSACTION_getProfileGroupJSONByUUID = 51;
    static final int TRANSACTION_requestFactoryReset = 52;
    static final int TRANSACTION_getAllProfiles = 53;
    static final int TRANSACTION_removeProfile = 54;
    static final int TRANSACTION_rebootDevice = 55;
    static final int TRANSACTION_uploadApplicationLogs = 56;
    static final int TRANSACTION_getLoggingSettings = 57;
    static final int TRANSACTION_sendAppDataForDiagnosticLog = 58;
    static final int TRANSACTION_getKrbToken = 59;
    static final int TRANSACTION_getDeviceLastCheckinTime = 60;
    static final int TRANSACTION_isAllowedSSID = 61;
    static final int TRANSACTION_requestCertificates = 62;
    static final int TRANSACTION_getKerberosToken = 63;
    static final int TRANSACTION_getWhitelistedAppsForVPNProfileUUID = 64;
    static final int TRANSACTION_getAppConfigJSONbyPkgId = 65;
    static final int TRANSACTION_getMagCertificateKeys = 66;
    static final int TRANSACTION_isBroadcastTokenValid = 67;
    static final int TRANSACTION_getApplicationConfigSetting = 68;
    static final int TRANSACTION_saveSharedUIDPackageName = 69;
    static final int TRANSACTION_updateAppForgroundStatus = 70;
    static final int TRANSACTION_getApplicationConfiguration = 71;
    static final int TRANSACTION_startSecureLauncherUpgrade = 72;
    static final int TRANSACTION_updateEnrollmentCredentials = 73;
    static final int TRANSACTION_getServerPort = 74;
    static final int TRANSACTION_getSDKProfileJSON = 75;
    static final int TRANSACTION_registerSDKProfileUpdateListener = 76;
    static final int TRANSACTION_isPasscodePromptRequired = 77;
    static final int TRANSACTION_getApplicationState = 78;
    /**
     * Highest code in use is 79; a new method needs the next unused number, a matching case in
     * onTransact and a Proxy method that sends it, all added together.
     */
    static final int TRANSACTION_performDirectAgentEnrollment = 79;
    /**
     * Registers this object under DESCRIPTOR so a later queryLocalInterface on the same binder
     * returns it; without this call asInterface would build a Proxy even for a caller in the
     * service's own process and every call would go through parceling.
     */
    public Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Converts a raw IBinder, as received from a service connection, into this interface, choosing
     * between direct use of the local Stub and a Proxy that marshals calls across processes.
     */
    public static ILanriLorSDKService asInterface(IBinder obj) {
        // A null binder yields null rather than a Proxy, so callers must check the result before
        // use, for example when the connection has not been established yet.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns the object attached by the Stub constructor only when the
        // binder lives in the calling process; for a binder from another process it returns null.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // In the local case the Stub itself is returned, so methods are called directly: arguments
        // and results are passed by reference without parceling, and onTransact is never reached.
        if (iin != null && iin instanceof ILanriLorSDKService) {
            return (ILanriLorSDKService) iin;
        }
        // Remote case: each call on this Proxy becomes a synchronous transaction on obj; a new
        // Proxy is built on every asInterface call, so callers that need one instance should keep
        // the result.
        return new Proxy(obj);
    }

    /**
     * The Stub is its own binder, so this returns the object that other processes see when the
     * Stub is sent to them.
     */
    public IBinder asBinder() {
        return this;
    }

    /**
     * Dispatches one incoming request: the code selects the method, data holds the token and
     * arguments in Proxy write order, and reply receives an exception header followed by the
     * result. Returning true tells the binder framework the code was handled; codes not listed
     * fall through to Binder's own handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Case order inside the switch has no effect on dispatch; only the code values matter, so
        // cases can be regrouped freely as long as each code keeps its body.
        switch (code) {
            // Enroll Interface Method
            case TRANSACTION_isEnrolled:
                // enforceInterface reads the token the Proxy wrote first and throws
                // SecurityException when it differs from DESCRIPTOR, so a request built for
                // another interface never reaches the method; it must precede every other read
                // because the token sits at the start of the parcel.
                data.enforceInterface(DESCRIPTOR);
                // The implementation runs on a binder thread of the service process, not its main
                // thread, so implementations must tolerate concurrent calls; an exception thrown
                // here leaves onTransact before writeNoException.
                final int retVal = isEnrolled();
                // writeNoException puts the success header the Proxy's readException consumes
                // before reading the value; writing the result before it would shift the reply and
                // the Proxy would read the value as an exception header.
                reply.writeNoException();
                // The int is passed through unchanged; its meaning is defined only by the
                // implementation, and the Proxy returns exactly what is written here.
                reply.writeInt(retVal);
                return true;

            case TRANSACTION_getAPIVersion:
                data.enforceInterface(DESCRIPTOR);
                int ver = getAPIVersion();
                reply.writeNoException();
                reply.writeInt(ver);
                return true;

            case TRANSACTION_getDeviceUid:
                data.enforceInterface(DESCRIPTOR);
                String uid = getDeviceUid();
                reply.writeNoException();
                // writeString accepts null and the Proxy's readString then returns null, so a
                // missing device id reaches the client as null rather than an empty string.
                reply.writeString(uid);
                return true;

            case TRANSACTION_hasAPIPermission:
                data.enforceInterface(DESCRIPTOR);
                boolean perm = hasAPIPermission();
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                // nonzero value as true, so only this 1/0 convention needs to stay in step with
                // it.
                reply.writeInt(perm ? 1 : 0);
                return true;

            case TRANSACTION_getServerName:
                data.enforceInterface(DESCRIPTOR);
                String servName = getServerName();
                reply.writeNoException();
                reply.writeString(servName);
                return true;

            case TRANSACTION_getGroupId:
                data.enforceInterface(DESCRIPTOR);
                String groupID = getGroupId();
                reply.writeNoException();
                reply.writeString(groupID);
                return true;

            //Login Interface Methods
            case TRANSACTION_getAuthenticationType:
                data.enforceInterface(DESCRIPTOR);
                int authType = getAuthenticationType();
                reply.writeNoException();
                reply.writeInt(authType);
                return true;

            case TRANSACTION_authenticateUser:
                data.enforceInterface(DESCRIPTOR);
                // User name is read before password because authenticateUser in the Proxy writes
                // them in that order; swapping either side would pass the password as the user
                // name.
                final String user =  data.readString();
                final String pass = data.readString();
                final int authUser = authenticateUser(user, pass);
                reply.writeNoException();
                reply.writeInt(authUser);
                return true;

            //Passcode Interface Methods
            case TRANSACTION_getPasscodePolicy:
                data.enforceInterface(DESCRIPTOR);
                String polPass = getPasscodePolicy();
                reply.writeNoException();
                reply.writeString(polPass);
                return true;

            case TRANSACTION_setPasscode:
                data.enforceInterface(DESCRIPTOR);
                // The passcode arrives as the only argument after the token, exactly as
                // setPasscode in the Proxy writes it.
                String setPass = data.readString();
                int set = setPasscode(setPass);
                reply.writeNoException();
                reply.writeInt(set);
                return true;

            case TRANSACTION_validatePasscode:
                data.enforceInterface(DESCRIPTOR);
                // Same layout as setPasscode: one string after the token, handed unchanged to
                // validatePasscode, whose int result is returned verbatim.
                String valPass = data.readString();
                int val = validatePasscode(valPass);
                reply.writeNoException();
                reply.writeInt(val);
                return true;

            case TRANSACTION_resetPasscode:
                data.enforceInterface(DESCRIPTOR);
                int rPass = resetPasscode();
                reply.writeNoException();
                reply.writeInt(rPass);
                return true;

            case TRANSACTION_isCompliant:
                data.enforceInterface(DESCRIPTOR);
                int compl = isCompliant();
                reply.writeNoException();
                reply.writeInt(compl);
                return true;

            //Device Interface Methods
            case TRANSACTION_isCompromised:
                data.enforceInterface(DESCRIPTOR);
                int comp = isCompromised();
                reply.writeNoException();
                reply.writeInt(comp);
                return true;

            case TRANSACTION_isEnterprise:
                data.enforceInterface(DESCRIPTOR);
                int ent = isEnterprise();
                reply.writeNoException();
                reply.writeInt(ent);
                return true;

                // Restrictions Interface Method
            case TRANSACTION_getRestrictionPolicy:
                data.enforceInterface(DESCRIPTOR);
                String restPol = getRestrictionPolicy();
                reply.writeNoException();
                reply.writeString(restPol);
                return true;

            case TRANSACTION_getApplicationProfile:
                data.enforceInterface(DESCRIPTOR);
                String problock = getApplicationProfile();
                reply.writeNoException();
                reply.writeString(problock);
                return true;

            case TRANSACTION_reportApplicationProfile:
                data.enforceInterface(DESCRIPTOR);
                // Profile name comes first and the boolean second, matching
                // reportApplicationProfile in the Proxy, which writes the name and then 1 or 0.
                final String pName = data.readString();
                // The flag is decoded by testing for nonzero, so any nonzero int sent by a peer
                // counts as true, not only 1.
                final boolean use = data.readInt() != 0;
                final int appProf = reportApplicationProfile(pName, use);
                reply.writeNoException();
                reply.writeInt(appProf);
                return true;

            case TRANSACTION_reportAnalytics:
                data.enforceInterface(DESCRIPTOR);
                // The analytics payload is a single string passed straight through; no parsing
                // happens in the Stub, so its format is set entirely by the client and the
                // implementation.
                final String analytics = data.readString();
                final int repAnalyt = reportAnalytics(analytics);
                reply.writeNoException();
                reply.writeInt(repAnalyt);
                return true;

            // DND Interface Methods
            case TRANSACTION_isDNDEnabled:
                data.enforceInterface(DESCRIPTOR);
                int isDnd = isDNDEnabled();
                reply.writeNoException();
                reply.writeInt(isDnd);
                return true;

            case TRANSACTION_getDNDStatus:
                data.enforceInterface(DESCRIPTOR);
                int getDnd = getDNDStatus();
                reply.writeNoException();
                reply.writeInt(getDnd);
                return true;

            case TRANSACTION_setDNDStatus:
                data.enforceInterface(DESCRIPTOR);
                // The requested DND state arrives as an int flag; a nonzero value asks for true,
                // and the int result of setDNDStatus is sent back unchanged.
                final boolean dnd = data.readInt() != 0;
                final int setDnd = setDNDStatus(dnd);
                reply.writeNoException();
                reply.writeInt(setDnd);
                return true;

                // Auto Enrollment
            case TRANSACTION_autoEnroll:
                data.enforceInterface(DESCRIPTOR);
                // Four strings arrive in the Proxy's order: server name, user name, password,
                // group id; the locals named uid1 and uid2 hold the second and third of these and
                // are passed to autoEnroll in the same positions.
                final String serverName = data.readString();
                final String uid1 = data.readString();
                final String uid2 = data.readString();
                final String groupID2 = data.readString();
                final int ret = autoEnroll(serverName, uid1, uid2, groupID2);
                reply.writeNoException();
                reply.writeInt(ret);
                return true;

            case TRANSACTION_autoUnenroll:
                data.enforceInterface(DESCRIPTOR);
                // Takes no arguments; only the token is read before the call, and the int result
                // goes back as the whole payload.
                int autoUerrolRet = autoUnenroll();
                reply.writeNoException();
                reply.writeInt(autoUerrolRet);
                return true;

                //SSO
            case TRANSACTION_isSSOSessionValid:
                data.enforceInterface(DESCRIPTOR);
                // The SSO cases below all follow the no-argument pattern: check the token, call
                // the method, send back one int or, for the profile, one string.
                final int ssoSessionValid = isSSOSessionValid();
                reply.writeNoException();
                reply.writeInt(ssoSessionValid);
                return true;

            case TRANSACTION_createSSOSession:
                data.enforceInterface(DESCRIPTOR);
                final int ssoSessionCreated = createSSOSession();
                reply.writeNoException();
                reply.writeInt(ssoSessionCreated);
                return true;

            case TRANSACTION_isSSOActivated:
                data.enforceInterface(DESCRIPTOR);
                final int ssoActivated = isSSOActivated();
                reply.writeNoException();
                reply.writeInt(ssoActivated);
                return true;

            case TRANSACTION_getSSOGracePeriod:
                data.enforceInterface(DESCRIPTOR);
                final int ssoGracePeriod = getSSOGracePeriod();
                reply.writeNoException();
                reply.writeInt(ssoGracePeriod);
                return true;

            case TRANSACTION_getSSORemainingGracePeriod:
                data.enforceInterface(DESCRIPTOR);
                final int ssoRemainingGracePeriod = getSSORemainingGracePeriod();
                reply.writeNoException();
                reply.writeInt(ssoRemainingGracePeriod);
                return true;

            case TRANSACTION_isSSOEnabled:
                data.enforceInterface(DESCRIPTOR);
                final int ssoEnabled = isSSOEnabled();
                reply.writeNoException();
                reply.writeInt(ssoEnabled);
                return true;

            case TRANSACTION_getIntegratedAuthenticationProfile:
                data.enforceInterface(DESCRIPTOR);
                final String iaProfile = getIntegratedAuthenticationProfile();
                reply.writeNoException();
                reply.writeString(iaProfile);
                return true;

            case TRANSACTION_setSSOActivated:
                data.enforceInterface(DESCRIPTOR);
                // The activation flag is read as nonzero-means-true, matching the 1/0 that
                // setSSOActivated in the Proxy writes.
                final boolean ssoActiveStatus = data.readInt() != 0;
                final int ssoSetResult = setSSOActivated(ssoActiveStatus);
                reply.writeNoException();
                reply.writeInt(ssoSetResult);
                return true;

                //CheckOut
            case TRANSACTION_checkOutDevice:
                data.enforceInterface(DESCRIPTOR);
                // Reads user name, password and serial number in that order, the order
                // checkOutDevice in the Proxy writes them; the locals user1 and user2 hold the
                // first two.
                final String user1 = data.readString();
                final String user2 = data.readString();
                final String serialNumber = data.readString();
                // The result is a string, possibly null, returned as-is; the Proxy hands it back
                // to the caller of checkOutDevice.
                final String sessionId = checkOutDevice (user1, user2,  serialNumber);
                reply.writeNoException();
                reply.writeString(sessionId);
                return true;

            case TRANSACTION_acceptCheckoutEULA:
                data.enforceInterface(DESCRIPTOR);
                // Session id comes first, then the acceptance flag, mirroring acceptCheckoutEULA
                // in the Proxy; the string it returns is written back as the reply.
                final String sessionId1 = data.readString();
                final boolean checkOutStatus = data.readInt() != 0;
                final String checkOutToken = acceptCheckoutEULA(sessionId1, checkOutStatus);
                reply.writeNoException();
                reply.writeString(checkOutToken);
                return true;
                //CheckIn
            case TRANSACTION_checkInDevice:
                data.enforceInterface(DESCRIPTOR);
                // Check-in takes no arguments, so only the token is consumed before the call.
                final int ch = checkInDevice();
                reply.writeNoException();
                reply.writeInt(ch);
                return true;

            case TRANSACTION_getSharedDeviceStatus:
                data.enforceInterface(DESCRIPTOR);
                String deviceStatus = getSharedDeviceStatus();
                reply.writeNoException();
                reply.writeString(deviceStatus);
                return true;
                // Enroll Interface Methods
            case TRANSACTION_register:
                data.enforceInterface(DESCRIPTOR);
                // Server name, group id and the keep-up flag are read in that order; the flag is
                // the last field and is decoded as nonzero-means-true.
                final String serverName2 = data.readString();
                final String groupId = data.readString();
                final boolean isKeepUp = data.readInt() != 0;
                final String ret1 = register(serverName2, groupId, isKeepUp);
                reply.writeNoException();
                reply.writeString(ret1);
                return true;

            case TRANSACTION_getEnrollmentUsername:
                data.enforceInterface(DESCRIPTOR);
                // The single string argument is passed to getEnrollmentUsername unchanged; the
                // same one-string layout is used by getEnrollmentPassword and getUserId below.
                String eUserEvent = data.readString();
                String eUsername = getEnrollmentUsername(eUserEvent);
                reply.writeNoException();
                reply.writeString(eUsername);
                return true;

            case TRANSACTION_getEnrollmentPassword:
                data.enforceInterface(DESCRIPTOR);
                String pUserEvent = data.readString();
                String epassword = getEnrollmentPassword(pUserEvent);
                reply.writeNoException();
                reply.writeString(epassword);
                return true;

            case TRANSACTION_getUserId:
                data.enforceInterface(DESCRIPTOR);
                String user_name = data.readString();
                String userId = getUserId(user_name);
                reply.writeNoException();
                reply.writeString(userId);
                return true;

            case TRANSACTION_getConsoleVersion:
                data.enforceInterface(DESCRIPTOR);
                // The console version travels as a float; writeFloat here and readFloat in the
                // Proxy must stay paired, since reading it as an int would return the raw bits
                // instead of the number.
                float consoleVersion = getConsoleVersion();
                reply.writeNoException();
                reply.writeFloat(consoleVersion);
                return true;

            case TRANSACTION_getAnchorAppStatus:
                data.enforceInterface(DESCRIPTOR);
                String aStatus = getAnchorAppStatus();
                reply.writeNoException();
                reply.writeString(aStatus);
                return true;
            case TRANSACTION_getSessionToken:
                data.enforceInterface(DESCRIPTOR);
                // The session type int precedes nothing else here, but in setSessionToken the int
                // is read before the token string, so the two methods keep the int-first order.
                int sessionType = data.readInt();
                String sToken = getSessionToken(sessionType);
                reply.writeNoException();
                reply.writeString(sToken);
                return true;

            case TRANSACTION_setSessionToken:
                data.enforceInterface(DESCRIPTOR);
                // The type is read before the token string because setSessionToken in the Proxy
                // writes the int first; the result of the call is an int status.
                int tsType = data.readInt();
                String sTok = data.readString();
                int sessionTok = setSessionToken(tsType, sTok);
                reply.writeNoException();
                reply.writeInt(sessionTok);
                return true;

            case TRANSACTION_getAuthCertificate:
                data.enforceInterface(DESCRIPTOR);
                String alias = data.readString();
                // getAuthCertificate may return null, which is why the reply below carries a
                // presence flag before any certificate data.
                CertificateDefinition cert = getAuthCertificate(alias);
                reply.writeNoException();
                // Presence flag: 1 followed by the parceled certificate, or 0 alone for null; the
                // Proxy reads this flag before deciding whether to call
                // CertificateDefinition.CREATOR.
                if (cert != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value so its
                    // writeToParcel may release resources it no longer needs after sending; the
                    // Proxy rebuilds it with CertificateDefinition.CREATOR.
                    cert.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            //Custom Settings
            case TRANSACTION_getCustomSettings:
                data.enforceInterface(DESCRIPTOR);
                // Custom settings come back as one string that the Stub does not inspect.
                String settings = getCustomSettings();
                reply.writeNoException();
                reply.writeString(settings);
                return true;
            case TRANSACTION_requestEnterpriseWipe:
                data.enforceInterface(DESCRIPTOR);
                // Void methods reply with only the no-exception header; the Proxy still waits for
                // this reply, so the call blocks until the implementation returns.
                this.requestEnterpriseWipe();
                reply.writeNoException();
                return true;

            case TRANSACTION_requestEnterpriseReset:
                data.enforceInterface(DESCRIPTOR);
                this.requestEnterpriseReset();
                reply.writeNoException();
                return true;
            case TRANSACTION_registerProfileListener:
                data.enforceInterface(DESCRIPTOR);
                String profileName = data.readString();
                // Listener registration reports success as a boolean, encoded below as 1 or 0.
                boolean status = registerProfileListener(profileName);
                reply.writeNoException();
                reply.writeInt(status ? 1 : 0);
                return true;

            case TRANSACTION_getProfileGroupJSONByType:
                data.enforceInterface(DESCRIPTOR);
                String profileType = data.readString();
                // A list of strings, one per matching profile group, is returned for the given
                // type string.
                List<String> profiles = getProfileGroupJSONByType(profileType);
                reply.writeNoException();
                // writeStringList records the list length and then each string; a null list is
                // written as a marker that the Proxy's createStringArrayList turns back into null,
                // so null and empty lists stay distinguishable.
                reply.writeStringList(profiles);
                return true;

            case TRANSACTION_getProfileGroupJSONByUUID:
                data.enforceInterface(DESCRIPTOR);
                String restrictionUUID = data.readString();
                // Unlike the by-type lookup, the UUID lookup returns a single string instead of a
                // list.
                String profileGroups = getProfileGroupJSONByUUID(restrictionUUID);
                reply.writeNoException();
                reply.writeString(profileGroups);
                return true;

            case TRANSACTION_requestFactoryReset:
                data.enforceInterface(DESCRIPTOR);
                // Void device action: no arguments and no result beyond the success header, as
                // with the wipe and reset requests above.
                this.requestFactoryReset();
                reply.writeNoException();
                return true;

            case TRANSACTION_getAllProfiles:
                data.enforceInterface(DESCRIPTOR);
                // Uses the same string-list encoding as getProfileGroupJSONByType, so a null list
                // also round-trips as null.
                List<String> profiless = getAllProfiles();
                reply.writeNoException();
                reply.writeStringList(profiless);
                return true;

            case TRANSACTION_removeProfile:
                data.enforceInterface(DESCRIPTOR);
                String uuid = data.readString();
                // The removal outcome is a boolean sent as 1 or 0.
                boolean removeProfileStatus = removeProfile(uuid);
                reply.writeNoException();
                reply.writeInt(removeProfileStatus ? 1 : 0);
                return true;

            case TRANSACTION_rebootDevice:
                data.enforceInterface(DESCRIPTOR);
                this.rebootDevice();
                reply.writeNoException();
                return true;

            case TRANSACTION_uploadApplicationLogs:
                data.enforceInterface(DESCRIPTOR);
                // The descriptor starts as null and stays null when the client sent no file, so
                // uploadApplicationLogs must accept a null argument.
                ParcelFileDescriptor fd = null;
                // A leading int tells whether a file descriptor follows: nonzero means the Proxy
                // wrote one, 0 means it passed null; this flag must be consumed even when no
                // descriptor is present so the parcel stays aligned.
                if(data.readInt() != 0) {
                    // ParcelFileDescriptor.CREATOR rebuilds a descriptor valid in this process
                    // from the one carried in the parcel, so the service can read or write the
                    // client's file.
                    fd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                }
                int uploadResult = uploadApplicationLogs(fd);
                reply.writeNoException();
                reply.writeInt(uploadResult);
                return true;
            case TRANSACTION_getLoggingSettings:
                data.enforceInterface(DESCRIPTOR);
                String logSetting = getLoggingSettings();
                reply.writeNoException();
                reply.writeString(logSetting);
                return true;
            case TRANSACTION_sendAppDataForDiagnosticLog:
                data.enforceInterface(DESCRIPTOR);
                // The diagnostic payload is a single string; the int acknowledgement from
                // sendAppDataForDiagnosticLog is returned unchanged.
                final String jsonData = data.readString();
                final int ack = sendAppDataForDiagnosticLog(jsonData);
                reply.writeNoException();
                reply.writeInt(ack);
                return true;

            case TRANSACTION_getKrbToken:
                data.enforceInterface(DESCRIPTOR);
                String domain = data.readString();
                // getKrbToken and getKerberosToken below share the same layout, one string in and
                // one string out, but are separate codes, 59 and 63, dispatching to separate
                // methods.
                String ret2 = this.getKrbToken(domain);
                reply.writeNoException();
                reply.writeString(ret2);
                return true;
            case TRANSACTION_getDeviceLastCheckinTime:
                data.enforceInterface(DESCRIPTOR);
                // The last check-in time is a long; writeLong here must match readLong in the
                // Proxy, since a 64-bit value read as an int would be cut short and shift later
                // reads.
                long lastCheckInTime = getDeviceLastCheckinTime();
                reply.writeNoException();
                reply.writeLong(lastCheckInTime);
                return true;
            case TRANSACTION_isAllowedSSID:
                data.enforceInterface(DESCRIPTOR);
                // No arguments; the int result is returned as produced by isAllowedSSID.
                final int allowedSSID = isAllowedSSID();
                reply.writeNoException();
                reply.writeInt(allowedSSID);
                return true;
            case TRANSACTION_requestCertificates:
                data.enforceInterface(DESCRIPTOR);
                // Certificate alias and package name arrive first, then the callback binder, in
                // the order requestCertificates in the Proxy writes them.
                final String certAlias = data.readString();
                final String pkgName = data.readString();
                // readStrongBinder returns the binder object the client sent, and
                // ICertificateReceiver.Stub.asInterface wraps it so the service can call back into
                // the client process, for example after the call itself has returned.
                ICertificateReceiver certReceiver = ICertificateReceiver.Stub.asInterface(data.readStrongBinder());
                // The int error code is the synchronous result of the request; any later delivery
                // goes through certReceiver.
                int errorCode = this.requestCertificates(certAlias, pkgName, certReceiver);
                reply.writeNoException();
                reply.writeInt(errorCode);
                return true;

            case TRANSACTION_getKerberosToken:
                data.enforceInterface(DESCRIPTOR);
                String domainName = data.readString();
                String token = this.getKerberosToken(domainName);
                reply.writeNoException();
                reply.writeString(token);
                return true;
            case TRANSACTION_getWhitelistedAppsForVPNProfileUUID:
                data.enforceInterface(DESCRIPTOR);
                final String uuiId = data.readString();
                // Returns the package names allowed for the given VPN profile UUID as a string
                // list, encoded like the other list replies.
                List<String> wApps = this.getWhitelistedAppsForVPNProfileUUID(uuiId);
                reply.writeNoException();
                reply.writeStringList(wApps);
                return true;
            case TRANSACTION_getAppConfigJSONbyPkgId:
                data.enforceInterface(DESCRIPTOR);
                String pkgId = data.readString();
                // Package id in, configuration string out; the Stub passes both through without
                // inspection.
                String appConfigJson = this.getAppConfigJSONbyPkgId(pkgId);
                reply.writeNoException();
                reply.writeString(appConfigJson);
                return true;
            case TRANSACTION_getMagCertificateKeys:
                data.enforceInterface(DESCRIPTOR);
                String magCertKeys = this.getMagCertificateKeys();
                reply.writeNoException();
                reply.writeString(magCertKeys);
                return true;
            case TRANSACTION_isBroadcastTokenValid:
                data.enforceInterface(DESCRIPTOR);
                final String token1 = data.readString();
                // The token is a single string argument; validity comes back as an int chosen by
                // the implementation.
                final int isTokenValid = this.isBroadcastTokenValid(token1);
                reply.writeNoException();
                reply.writeInt(isTokenValid);
                return true;
            case TRANSACTION_getApplicationConfigSetting:
                data.enforceInterface(DESCRIPTOR);
                final String applicationConfigSetting = getApplicationConfigSetting();
                reply.writeNoException();
                reply.writeString(applicationConfigSetting);
                return true;
            case TRANSACTION_saveSharedUIDPackageName:
                data.enforceInterface(DESCRIPTOR);
                final String packageName = data.readString();
                // saveSharedUIDPackageName is void, so the reply holds only the success header,
                // which the Proxy still reads to surface any exception.
                this.saveSharedUIDPackageName(packageName);
                reply.writeNoException();
                return true;
            case TRANSACTION_updateAppForgroundStatus:
                data.enforceInterface(DESCRIPTOR);
                final String appPkgName = data.readString();
                // The foreground-status update likewise returns nothing beyond the header.
                this.updateAppForgroundStatus(appPkgName);
                reply.writeNoException();
                return true;
            case TRANSACTION_getApplicationConfiguration:
                data.enforceInterface(DESCRIPTOR);
                Bundle config = this.getApplicationConfiguration();
                reply.writeNoException();
                // Bundle results use the same presence flag as certificates: 1 and the bundle, or
                // 0 alone when getApplicationConfiguration returns null.
                if (config != null) {
                    reply.writeInt(1);
                    config.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_startSecureLauncherUpgrade:
                data.enforceInterface(DESCRIPTOR);
                // Starting the launcher upgrade is a void request with no arguments.
                this.startSecureLauncherUpgrade();
                reply.writeNoException();
                return true;

            case TRANSACTION_updateEnrollmentCredentials:
                data.enforceInterface(DESCRIPTOR);
                // User name then password are read, matching updateEnrollmentCredentials in the
                // Proxy; the locals pUserEvent2 and epassword2 hold them in that order.
                final String pUserEvent2 = data.readString();
                final String epassword2 = data.readString();
                boolean credentialsUpdated = updateEnrollmentCredentials(pUserEvent2, epassword2);
                reply.writeNoException();
                reply.writeInt(credentialsUpdated ? 1 : 0);
                return true;
            case TRANSACTION_getServerPort:
                data.enforceInterface(DESCRIPTOR);
                // The server port is sent as a plain int with no presence flag, so the
                // implementation has no way to signal absence other than through the value itself.
                final int serverPort = getServerPort();
                reply.writeNoException();
                reply.writeInt(serverPort);
                return true;
            case TRANSACTION_getSDKProfileJSON:
                data.enforceInterface(DESCRIPTOR);
                String sdkProfileJSON = getSDKProfileJSON();
                reply.writeNoException();
                reply.writeString(sdkProfileJSON);
                return true;
            case TRANSACTION_registerSDKProfileUpdateListener:
                data.enforceInterface(DESCRIPTOR);
                // No arguments; registration success comes back as 1 or 0.
                boolean retValue = registerSDKProfileUpdateListener();
                reply.writeNoException();
                reply.writeInt(retValue ? 1: 0);
                return true;
            case TRANSACTION_isPasscodePromptRequired:
                data.enforceInterface(DESCRIPTOR);
                boolean retVal2 = isPasscodePromptRequired();
                reply.writeNoException();
                reply.writeInt(retVal2 ? 1 : 0);
                return true;
            case TRANSACTION_getApplicationState:
                data.enforceInterface(DESCRIPTOR);
                // The application state is an int whose values are defined by the implementation;
                // the Stub only relays it.
                final int appState = getApplicationState();
                reply.writeNoException();
                reply.writeInt(appState);
                return true;
            case TRANSACTION_performDirectAgentEnrollment:
                data.enforceInterface(DESCRIPTOR);
                // Server URL and group id are the first two fields, followed by two optional
                // intents, each preceded by its own presence flag.
                String url = data.readString();
                String gId = data.readString();
                Intent addDeviceIntent = null;
                // First flag covers addDeviceIntent; it is read before selfEnrollIntent's flag
                // because the Proxy writes the two intents in that order, and either may be absent
                // independently.
                if (data.readInt() != 0) {
                    // Intent.CREATOR rebuilds the intent from the parcel; the following read then
                    // starts at the second intent's flag.
                    addDeviceIntent = Intent.CREATOR.createFromParcel(data);
                }
                Intent selfEnrollIntent = null;
                // Second presence flag, read even when the first intent was absent, so each
                // position in the parcel is consumed exactly once.
                if (data.readInt() != 0) {
                    selfEnrollIntent = Intent.CREATOR.createFromParcel(data);
                }
                boolean directAgentEnrollResult = this.performDirectAgentEnrollment(url, gId, addDeviceIntent, selfEnrollIntent);
                reply.writeNoException();
                reply.writeInt(directAgentEnrollResult ? 1 : 0);
                return true;
            // This value is IBinder.INTERFACE_TRANSACTION, the framework's query for a binder's
            // interface name; it replies with DESCRIPTOR and skips enforceInterface because such a
            // request carries no token.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                break;
        }
        // Binder.onTransact handles the framework's own codes and returns false for any other,
        // which a remote caller's transact sees as an unhandled transaction.
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ILanriLorSDKService {
        /**
         * The remote binder all calls go through; it is set once in the constructor and never
         * replaced, so a Proxy whose remote process has died keeps failing and a new one must be
         * obtained.
         */
        private IBinder mRemote;

        Proxy(IBinder ibinder) {
            this.mRemote = ibinder;
        }

        /**
         * Returns the remote binder, not this Proxy, so the binder can be compared with others or
         * passed on to another process.
         */
        public IBinder asBinder() {
            return mRemote;
        }

        /**
         * Returns the same DESCRIPTOR that the Stub checks and that each method writes as its
         * token.
         */
        public String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }

        // Enroll Interface Methods

        public int getAPIVersion() throws RemoteException {
            // Parcels come from a shared pool via obtain and go back through recycle in the
            // finally block; they must not be touched after recycling.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // The initial value is overwritten before any normal return; if transact or
            // readException throws, the exception propagates and this value is never returned.
            int ver = 0;

            try {
                // The token must be written first because onTransact's enforceInterface reads it
                // before anything else.
                _data.writeInterfaceToken(DESCRIPTOR);
                // Flags 0 makes the call synchronous: the calling thread blocks until the
                // service's onTransact returns, so a caller on the main thread waits for the whole
                // remote call; a dead service process makes transact throw RemoteException.
                mRemote.transact(TRANSACTION_getAPIVersion, _data, _reply, 0);
                // readException consumes the header written by writeNoException and rethrows any
                // exception the service reported instead, so the result is read only on success.
                _reply.readException();
                // Reads the single int that case TRANSACTION_getAPIVersion wrote after the header.
                ver = _reply.readInt();
            } finally {
                // Recycling in finally returns both parcels to the pool even when transact or
                // readException throws; the order of the two recycle calls does not matter.
                _reply.recycle();
                _data.recycle();
            }
            return ver;
        }

        public String getDeviceUid() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String did = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getDeviceUid, _data, _reply, 0);
                _reply.readException();
                // readString returns null if the service wrote null, so getDeviceUid can return
                // null to its caller.
                did = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return did;
        }

        public boolean hasAPIPermission() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean perm = false;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_hasAPIPermission, _data, _reply, 0);
                _reply.readException();
                // Any nonzero int is taken as true; the Stub writes 1 or 0.
                perm = (_reply.readInt()!= 0)? true: false;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return perm;
        }

        public int isEnrolled() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // Same pattern as getAPIVersion with a different starting value; it is replaced by the
            // reply or the method exits through an exception, so callers never receive it.
            int isEnrolled = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isEnrolled, _data, _reply, 0);
                _reply.readException();
                isEnrolled = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return isEnrolled;
        }


        public String getServerName() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String serverName = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getServerName, _data, _reply, 0);
                _reply.readException();
                serverName = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return serverName;
        }

        public String getGroupId() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String groupId = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getGroupId, _data, _reply, 0);
                _reply.readException();
                groupId = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return groupId;
        }



        // Login Interface Methods
        public int getAuthenticationType() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // The starting value is always replaced on success, as in the methods above, so a
            // caller cannot use it to detect a failed call.
            int authType = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getAuthenticationType, _data, _reply, 0);
                _reply.readException();
                authType = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return authType;
        }

        /**
         * Writes user name then password, the order in which case TRANSACTION_authenticateUser
         * reads them.
         */
        public int authenticateUser(String userName, String password) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int res = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Both strings may be null; writeString encodes null and the Stub's readString
                // returns null in the same position.
                _data.writeString(userName);
                _data.writeString(password);
                mRemote.transact(TRANSACTION_authenticateUser, _data, _reply, 0);
                _reply.readException();
                res = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return res;
        }

        public int reportApplicationProfile(String profileName, boolean profileState) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int result = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The profile name is written before the flag, which is encoded as 1 for true and
                // 0 for false.
                _data.writeString(profileName);
                _data.writeInt(profileState ? 1 : 0);
                mRemote.transact(TRANSACTION_reportApplicationProfile, _data, _reply, 0);
                _reply.readException();
                result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return result;
        }

        public int reportAnalytics(String analytics) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int repAnalyt = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The analytics string is the only argument after the token.
                _data.writeString(analytics);
                mRemote.transact(TRANSACTION_reportAnalytics, _data, _reply, 0);
                _reply.readException();
                repAnalyt = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return repAnalyt;
        }

        public String getPasscodePolicy() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String polPass = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getPasscodePolicy, _data, _reply, 0);
                _reply.readException();
                polPass = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return polPass;
        }

        public int setPasscode(String passcode) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int set = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The passcode string is written as the only argument; validatePasscode below uses
                // the same layout with its own code.
                _data.writeString(passcode);
                mRemote.transact(TRANSACTION_setPasscode, _data, _reply, 0);
                _reply.readException();
                set = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return set;
        }

        public int validatePasscode(String passcode) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int val = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(passcode);
                mRemote.transact(TRANSACTION_validatePasscode, _data, _reply, 0);
                _reply.readException();
                val = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return val;
        }

        public int resetPasscode() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int rPass = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_resetPasscode, _data, _reply, 0);
                _reply.readException();
                rPass = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return rPass;
        }
        
        
        public int isCompliant() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int isCompliant = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isCompliant, _data, _reply, 0);
                _reply.readException();
                isCompliant = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return isCompliant;
        }


        public int isCompromised() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int comp = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isCompromised, _data, _reply, 0);
                _reply.readException();
                comp = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return comp;
        }

        public int isEnterprise() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ent = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isEnterprise, _data, _reply, 0);
                _reply.readException();
                ent = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ent;
        }

        public String getRestrictionPolicy() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String restPol = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getRestrictionPolicy, _data, _reply, 0);
                _reply.readException();
                restPol = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return restPol;
        }

        public String getApplicationProfile() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String problock = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getApplicationProfile, _data, _reply, 0);
                _reply.readException();
                problock = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return problock;
        }

        public int isDNDEnabled() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int isDnd = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isDNDEnabled, _data, _reply, 0);
                _reply.readException();
                isDnd = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return isDnd;
        }

        public int getDNDStatus() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int gDnd = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getDNDStatus, _data, _reply, 0);
                _reply.readException();
                gDnd = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return gDnd;
        }

        public int setDNDStatus(boolean status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int sDnd = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The requested status is written as 1 or 0, which the Stub decodes by testing for
                // nonzero.
                _data.writeInt(status ? 1 : 0);
                mRemote.transact(TRANSACTION_setDNDStatus, _data, _reply, 0);
                _reply.readException();
                sDnd = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return sDnd;
        }

        // Auto Enrollment
        public int autoEnroll(String serverName, String userName, String password, String groupId) throws RemoteException {
            // Sends server name, user name, password and group id in that order; the Stub reads
            // four strings in the same positions before calling autoEnroll.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(serverName);
                _data.writeString(userName);
                _data.writeString(password);
                _data.writeString(groupId);
                mRemote.transact(TRANSACTION_autoEnroll, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public int autoUnenroll() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_autoUnenroll, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }


        // User Session
        public int isSSOSessionValid() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isSSOSessionValid, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public int createSSOSession() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_createSSOSession, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public int isSSOActivated() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isSSOActivated, _data, _reply, 0);
                _reply.readException();
                // Reads the int isSSOActivated returned; the SSO methods here share the same
                // no-argument, int-result layout.
                ret = _reply.readInt(); 
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public int getSSOGracePeriod() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getSSOGracePeriod, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }


        public int getSSORemainingGracePeriod() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getSSORemainingGracePeriod, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }


        public int isSSOEnabled() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isSSOEnabled, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public String getIntegratedAuthenticationProfile() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String ret = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getIntegratedAuthenticationProfile, _data, _reply, 0);
                _reply.readException();
                // One of the few SSO calls returning a string instead of an int, matching the
                // writeString in case TRANSACTION_getIntegratedAuthenticationProfile.
                ret = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }
        //Set SSO active
        public int setSSOActivated(boolean status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The activation flag goes out as 1 or 0.
                _data.writeInt(status ? 1 : 0);
                mRemote.transact(TRANSACTION_setSSOActivated, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return ret;
        }


        //CheckOut
        public String checkOutDevice(String userName, String password, String serialNumber) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // User name, password and serial number are written in the order case
                // TRANSACTION_checkOutDevice reads them.
                _data.writeString(userName);
                _data.writeString(password);
                _data.writeString(serialNumber);
                mRemote.transact(TRANSACTION_checkOutDevice, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public String acceptCheckoutEULA(String sessionId, boolean acceptEULA) throws RemoteException {

            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Session id first, then the acceptance flag as 1 or 0, matching the Stub's reads.
                _data.writeString(sessionId);
                _data.writeInt(acceptEULA ? 1 : 0);
                mRemote.transact(TRANSACTION_acceptCheckoutEULA, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }
        //Check In
        public int checkInDevice() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int ret = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_checkInDevice, _data, _reply, 0);
                _reply.readException();
                ret = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public String getSharedDeviceStatus() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String deviceStatus = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getSharedDeviceStatus, _data, _reply, 0);
                _reply.readException();
                deviceStatus = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return deviceStatus;
        }

        public String register(String serverName, String groupId, boolean isKeepUp) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Server name and group id precede the keep-up flag; the string result may be
                // null.
                _data.writeString(serverName);
                _data.writeString(groupId);
                _data.writeInt(isKeepUp ? 1 : 0);
                mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public String getEnrollmentUsername(String evt) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The single string argument is sent unchanged; the reply is one string.
                _data.writeString(evt);
                mRemote.transact(TRANSACTION_getEnrollmentUsername, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public String getEnrollmentPassword(String evt) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(evt);
                mRemote.transact(TRANSACTION_getEnrollmentPassword, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public String getUserId(String userName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(userName);
                mRemote.transact(TRANSACTION_getUserId, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public float getConsoleVersion() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            float ret = 0;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getConsoleVersion, _data, _reply, 0);
                _reply.readException();
                // readFloat pairs with the Stub's writeFloat; the initial 0 is never returned
                // because this line either succeeds or the method has already thrown.
                ret = _reply.readFloat();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return ret;
        }

        public String getAnchorAppStatus() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getAnchorAppStatus, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public String getSessionToken(int sessionType) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The session type int is the only argument for the getter.
                _data.writeInt(sessionType);
                mRemote.transact(TRANSACTION_getSessionToken, _data, _reply, 0);
                _reply.readException();
                res = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }

        public int setSessionToken(int sessionType, String token) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int res = -999;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Type before token, the order case TRANSACTION_setSessionToken reads them.
                _data.writeInt(sessionType);
                _data.writeString(token);
                mRemote.transact(TRANSACTION_setSessionToken, _data, _reply, 0);
                _reply.readException();
                res = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }
        public CertificateDefinition getAuthCertificate(String alias) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            CertificateDefinition res = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The alias string is written as the only argument after the token.
                _data.writeString(alias);
                mRemote.transact(TRANSACTION_getAuthCertificate, _data, _reply, 0);
                _reply.readException();
               // A zero flag means the service returned null, so res stays null and no certificate
               // data is read; a nonzero flag means the certificate follows and
               // CertificateDefinition.CREATOR rebuilds it.
               if (_reply.readInt() != 0) {
                    res = CertificateDefinition.CREATOR.createFromParcel(_reply);
                }
            } finally {
                _reply.recycle();
                _data.recycle();
            }

            return res;
        }
        //Custom SDK Settings
        @Override
        public String getCustomSettings() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String settings = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getCustomSettings, _data, _reply, 0);
                _reply.readException();
                // The settings string is returned as the service wrote it, possibly null.
                settings = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return settings;
        }

        @Override
        public void requestEnterpriseWipe() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // No result is read for this void call, but the method still waits for the reply
                // and calls readException so a service-side exception reaches the caller.
                mRemote.transact(TRANSACTION_requestEnterpriseWipe, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public void requestEnterpriseReset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_requestEnterpriseReset, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }


        @Override
        public boolean registerProfileListener(String profileName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean retVal = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(profileName);
                mRemote.transact(TRANSACTION_registerProfileListener, data, reply, 0);
                reply.readException();
                // Decodes the boolean written as 1 or 0 by the Stub.
                retVal = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return retVal;
        }

        @Override
        public List<String> getProfileGroupJSONByType(String profileName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            List<String> profiles = null;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(profileName);
                mRemote.transact(TRANSACTION_getProfileGroupJSONByType, data, reply, 0);
                reply.readException();
                // createStringArrayList builds a new ArrayList from the reply, or returns null
                // when the Stub wrote a null list, so callers must handle both null and empty.
                profiles = reply.createStringArrayList();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return profiles;
        }

        @Override
        public String getProfileGroupJSONByUUID(String uuid) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String profileGroups = null;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                mRemote.transact(TRANSACTION_getProfileGroupJSONByUUID, data, reply, 0);
                reply.readException();
                // The by-UUID lookup returns a single string, possibly null.
                profileGroups = reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return profileGroups;
        }

        @Override
        public void requestFactoryReset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Factory reset is requested like the wipe and reboot calls: token only, reply
                // checked only for an exception.
                mRemote.transact(TRANSACTION_requestFactoryReset, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public List<String> getAllProfiles() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            List<String> profileList = null;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getAllProfiles, data, reply, 0);
                reply.readException();
                // Same list decoding as getProfileGroupJSONByType; a null list from the service
                // stays null.
                profileList = reply.createStringArrayList();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return profileList;
        }

        @Override
        public boolean removeProfile(String uuid) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean retVal = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                mRemote.transact(TRANSACTION_removeProfile, data, reply, 0);
                reply.readException();
                // The removal result comes back as 1 or 0 and is decoded by testing for nonzero.
                retVal = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return retVal;
        }

        @Override
        public void rebootDevice() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_rebootDevice, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }


        @Override
        public int uploadApplicationLogs(ParcelFileDescriptor fd) throws RemoteException {
             Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int retVal = -999;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // A presence flag of 1 precedes the descriptor and 0 stands for null, matching the
                // flag read in case TRANSACTION_uploadApplicationLogs.
                if ((fd != null)) {
                    _data.writeInt(1);
                    // writeToParcel with flags 0 keeps the caller's descriptor open; the service
                    // receives its own descriptor for the same file.
                    fd.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                mRemote.transact(TRANSACTION_uploadApplicationLogs, _data, _reply, 0);
                _reply.readException();
                retVal = _reply.readInt();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return retVal;
        }

        @Override
        public String getLoggingSettings() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String loggingSettings = null;

            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getLoggingSettings, _data, _reply, 0);
                _reply.readException();
                loggingSettings = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return loggingSettings;
        }

        @Override
        public int sendAppDataForDiagnosticLog(String jsonData) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // Starts at -1 instead of -999, but as elsewhere the value is replaced on success or
            // the method throws.
            int loggingAck = -1;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(jsonData);
                mRemote.transact(TRANSACTION_sendAppDataForDiagnosticLog, _data, _reply, 0);
                _reply.readException();
                loggingAck = _reply.readInt();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return loggingAck;
        }

        @Override
        public String getKrbToken(String domain) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String ack = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(domain);
                mRemote.transact(TRANSACTION_getKrbToken, _data, _reply, 0);
                _reply.readException();
                // The token string may be null if the service returned null.
                ack = _reply.readString();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return ack;
        }

        @Override
        public long getDeviceLastCheckinTime() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            long lastCheckInTime = -1;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getDeviceLastCheckinTime, _data, _reply, 0);
                _reply.readException();
                // readLong pairs with the Stub's writeLong; reading an int here would misread the
                // value.
                lastCheckInTime = _reply.readLong();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return lastCheckInTime;
        }

        @Override
        public int isAllowedSSID() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // The starting value is replaced by the reply on success; on failure the exception
            // propagates and this value is not returned.
            int allowedSSID = 11;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isAllowedSSID, _data, _reply, 0);
                _reply.readException();
                allowedSSID = _reply.readInt();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return allowedSSID;
        }

        @Override
        public int requestCertificates(String certAlias, String packageName, ICertificateReceiver listener) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // Starting value for the error code, overwritten by the reply or bypassed by an
            // exception.
            int errorCode = -9999;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(certAlias);
                _data.writeString(packageName);
                // A null listener is sent as a null binder; otherwise its binder is passed so the
                // service can call it back in this process after this call returns.
                _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                mRemote.transact(TRANSACTION_requestCertificates, _data, _reply, 0);
                _reply.readException();
                errorCode = _reply.readInt();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return errorCode;
        }

        @Override
        public String getKerberosToken(String domainName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String token = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(domainName);
                mRemote.transact(TRANSACTION_getKerberosToken, _data, _reply, 0);
                _reply.readException();
                token = _reply.readString();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return token;
        }

        @Override
        public List<String> getWhitelistedAppsForVPNProfileUUID(String profileUuid) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            List<String> wApps = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(profileUuid);
                mRemote.transact(TRANSACTION_getWhitelistedAppsForVPNProfileUUID, _data, _reply, 0);
                _reply.readException();
                // The allowed-app list is decoded like the other string lists, keeping null
                // distinct from empty.
                wApps = _reply.createStringArrayList();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return wApps;
        }

        @Override
        public String getAppConfigJSONbyPkgId(String pkgId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
                String appConfigJSon = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(pkgId);
                mRemote.transact(TRANSACTION_getAppConfigJSONbyPkgId, _data, _reply, 0);
                _reply.readException();
                // Package id in, configuration string out, possibly null.
                appConfigJSon = _reply.readString();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return appConfigJSon;
        }

        @Override
        public String getMagCertificateKeys() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String keys = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getMagCertificateKeys, _data, _reply, 0);
                _reply.readException();
                keys = _reply.readString();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return keys;
        }

        @Override
        public int isBroadcastTokenValid(String securityToken) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int retVal = -1;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(securityToken);
                mRemote.transact(TRANSACTION_isBroadcastTokenValid, _data, _reply, 0);
                _reply.readException();
                // The validity result is an int chosen by the service and returned unchanged.
                retVal = _reply.readInt();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return retVal;
        }

        @Override
        public String getApplicationConfigSetting() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String appConfigJson = null;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getApplicationConfigSetting, _data, _reply, 0);
                _reply.readException();
                appConfigJson = _reply.readString();
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return appConfigJson;
        }

        @Override
        public void saveSharedUIDPackageName(String packageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                mRemote.transact(TRANSACTION_saveSharedUIDPackageName, data, reply, 0);
                // Void call: only the exception header is read from the reply.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public void updateAppForgroundStatus(String packageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                mRemote.transact(TRANSACTION_updateAppForgroundStatus, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public Bundle getApplicationConfiguration() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle config = null;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getApplicationConfiguration, data, reply, 0);
                reply.readException();
                // The Bundle is present only when the flag is nonzero; a zero flag means the
                // service returned null and config stays null.
                if(reply.readInt()!= 0){
                    // Bundle.CREATOR builds a new Bundle from the reply, so the returned object
                    // stays usable after the parcel is recycled below.
                    config = Bundle.CREATOR.createFromParcel(reply);
                }
            } finally {
                data.recycle();
                reply.recycle();
            }
            return config;
        }

        @Override
        public void startSecureLauncherUpgrade() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_startSecureLauncherUpgrade, data, reply, 0);
                // No result is expected, but readException still surfaces a failure thrown by the
                // service.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public boolean updateEnrollmentCredentials(String userName, String password)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean retVal = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // User name then password, matching the Stub's two reads; the boolean result is
                // decoded from 1 or 0.
                data.writeString(userName);
                data.writeString(password);
                mRemote.transact(TRANSACTION_updateEnrollmentCredentials, data, reply, 0);
                reply.readException();
                retVal = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return retVal;

        }

        @Override
        public int getServerPort() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int configPort = -1;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getServerPort, data, reply, 0);
                reply.readException();
                // The port is a plain int; there is no presence flag, so the caller gets whatever
                // int the service wrote.
                configPort = reply.readInt();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return configPort;
        }
        @Override
        public String getSDKProfileJSON() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String sdkProfileJSON = null;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getSDKProfileJSON, data, reply, 0);
                reply.readException();
                sdkProfileJSON = reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return sdkProfileJSON;
        }

        @Override
        public boolean registerSDKProfileUpdateListener() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean retVal = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_registerSDKProfileUpdateListener, data, reply, 0);
                reply.readException();
                // The registration result arrives as 1 or 0.
                retVal = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return retVal;
        }

        @Override
        public boolean isPasscodePromptRequired() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean retVal = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isPasscodePromptRequired, data, reply, 0);
                reply.readException();
                // Nonzero means a passcode prompt is required, following the Stub's 1/0 encoding.
                retVal = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return retVal;
        }

        @Override
        public int getApplicationState() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int appState = -1;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getApplicationState, data, reply, 0);
                reply.readException();
                // The state int is returned as the service wrote it.
                appState = reply.readInt();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return appState;
        }

        @Override
        public boolean performDirectAgentEnrollment(String serverUrl, String groupId, Intent addDeviceIntent, Intent selfEnrollIntent) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result = false;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Server URL and group id come first, in the order case
                // TRANSACTION_performDirectAgentEnrollment reads them.
                data.writeString(serverUrl);
                data.writeString(groupId);
                // Each intent gets its own presence flag, 1 followed by the intent or 0 for null,
                // so either intent can be omitted without disturbing the other.
                if (addDeviceIntent != null) {
                    data.writeInt(1);
                    addDeviceIntent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // The second flag is written even when the first intent was null, keeping the
                // field positions the Stub expects.
                if (selfEnrollIntent != null) {
                    data.writeInt(1);
                    selfEnrollIntent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                mRemote.transact(TRANSACTION_performDirectAgentEnrollment, data, reply, 0);
                reply.readException();
                // The enrollment result is decoded from the 1 or 0 written by the Stub.
                result = reply.readInt() != 0;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return result;
        }
    }
    }

    /**
     * The version is an int with no presence flag; the Proxy returns exactly the int the
     * implementation produced.
     */
    int getAPIVersion() throws RemoteException;

    String getDeviceUid() throws RemoteException;

    boolean hasAPIPermission() throws RemoteException;

    /**
     * Returns an int rather than a boolean, and the Stub passes it through unchanged, so its
     * values are defined only by the implementation.
     */
    int isEnrolled() throws RemoteException;

    String getServerName() throws RemoteException;

    String getGroupId() throws RemoteException;

    int getAuthenticationType() throws RemoteException;

    /**
     * Through the Proxy the user name is sent before the password; the int result is relayed
     * unchanged.
     */
    int authenticateUser(String userName, String password) throws RemoteException;

    String getPasscodePolicy() throws RemoteException;

    int setPasscode(String passcode) throws RemoteException;

    int validatePasscode(String passcode) throws RemoteException;

    int resetPasscode() throws RemoteException;

    int isCompliant() throws RemoteException;

    int isCompromised() throws RemoteException;

    int isEnterprise() throws RemoteException;

    String getRestrictionPolicy() throws RemoteException;

    String getApplicationProfile() throws RemoteException;

    int reportApplicationProfile(String profileName, boolean profileState) throws RemoteException;

    int reportAnalytics(String profileName) throws RemoteException;

    int isDNDEnabled() throws RemoteException;

    int getDNDStatus() throws RemoteException;

    int setDNDStatus(boolean status) throws RemoteException;

    /**
     * Argument order is part of the wire format: the Proxy writes the four strings in this order
     * and the Stub reads them back in the same positions.
     */
    int autoEnroll(String serverName, String userName,
                   String password, String groupId) throws RemoteException;

    int autoUnenroll() throws RemoteException;

    //SSO
    int isSSOSessionValid() throws RemoteException;

    int createSSOSession() throws RemoteException;

    int isSSOActivated() throws RemoteException;

    int getSSOGracePeriod() throws RemoteException;

    int getSSORemainingGracePeriod() throws RemoteException;

    int isSSOEnabled() throws RemoteException;

    String getIntegratedAuthenticationProfile() throws RemoteException;

    int setSSOActivated(boolean status) throws RemoteException;

    /**
     * May return null; the Proxy and Stub both pass a null string through as null.
     */
    String checkOutDevice(String userName, String password, String serialNumber) throws RemoteException;

    String acceptCheckoutEULA(String sessionId, boolean acceptEULA) throws RemoteException ;

    int checkInDevice() throws RemoteException;

    String getSharedDeviceStatus() throws RemoteException;

    String register(String serverName, String groupId, boolean isKeepUp) throws RemoteException;

    String getEnrollmentUsername(String evt) throws RemoteException;

    String getEnrollmentPassword(String evt) throws RemoteException;

    String getUserId(String userName) throws RemoteException;

    /**
     * Travels as a float on the wire, unlike the other version value, getAPIVersion, which is an
     * int.
     */
    float getConsoleVersion() throws RemoteException;

    String getAnchorAppStatus() throws RemoteException;

    String getSessionToken(int sessionType) throws RemoteException;

    int setSessionToken(int sessionType, String token) throws RemoteException;

    /**
     * May return null; the Stub then sends a zero presence flag and the Proxy returns null without
     * reading certificate data.
     */
    CertificateDefinition getAuthCertificate(String alias) throws RemoteException;

    //Custom SDK Settings
    String getCustomSettings() throws RemoteException;

    /**
     * Void call, but through the Proxy it still blocks until the service returns and rethrows any
     * exception the service reported.
     */
    void requestEnterpriseWipe() throws RemoteException;

    void requestEnterpriseReset() throws RemoteException;

    boolean registerProfileListener(String profileName) throws RemoteException;

    /**
     * May return null or an empty list; the string-list encoding keeps the two apart across
     * processes.
     */
    List<String> getProfileGroupJSONByType(String profileName) throws RemoteException;

    String getProfileGroupJSONByUUID(String restrictionUUID) throws RemoteException;

    void requestFactoryReset() throws RemoteException ;

    List<String> getAllProfiles() throws RemoteException;

    boolean removeProfile(String profileId) throws RemoteException;

    void rebootDevice() throws RemoteException;

    /**
     * The descriptor may be null; a presence flag tells the receiving side whether one follows.
     */
    int uploadApplicationLogs(ParcelFileDescriptor fd) throws RemoteException;

    String getLoggingSettings() throws RemoteException;

    public int sendAppDataForDiagnosticLog(final String jsonData) throws RemoteException ;

    String getKrbToken(String str) throws RemoteException;

    /**
     * Sent as a 64-bit long; the Proxy reads it with readLong.
     */
    long getDeviceLastCheckinTime() throws RemoteException;

    int isAllowedSSID() throws RemoteException ;

    /**
     * The listener may be null; its binder is sent so the service can call it back in the caller's
     * process.
     */
    int requestCertificates(String certAlias, String packageName, ICertificateReceiver listener) throws  RemoteException;

    String getKerberosToken(String domainName) throws RemoteException;

    List<String> getWhitelistedAppsForVPNProfileUUID(String profileUuid) throws RemoteException;

    String getAppConfigJSONbyPkgId(String pkgId) throws RemoteException;

    String getMagCertificateKeys() throws RemoteException;

    int isBroadcastTokenValid(String securityToken) throws RemoteException ;

    String getApplicationConfigSetting() throws RemoteException;

    void saveSharedUIDPackageName(String packageName) throws RemoteException;

    void updateAppForgroundStatus(String packageName) throws RemoteException;

    /**
     * May return null; a presence flag in the reply distinguishes a null Bundle from a present
     * one.
     */
    Bundle getApplicationConfiguration() throws RemoteException;

    void startSecureLauncherUpgrade() throws RemoteException;

    boolean updateEnrollmentCredentials(String username, String password) throws RemoteException;

    int getServerPort() throws RemoteException;

    String getSDKProfileJSON() throws RemoteException;

    boolean registerSDKProfileUpdateListener() throws RemoteException;

    boolean isPasscodePromptRequired() throws RemoteException;

    int getApplicationState() throws RemoteException;

    /**
     * Either intent may be null independently; each is sent behind its own presence flag, after
     * the two strings.
     */
    boolean performDirectAgentEnrollment(String tenantUrl, String tenantId, Intent addDeviceIntent, Intent selfEnrollIntent) throws RemoteException;
}
