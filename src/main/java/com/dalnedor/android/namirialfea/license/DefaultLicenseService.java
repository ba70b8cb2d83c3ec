/*
 * Implements the license service contract by forwarding each call to a LicenseService web-service
 * client, set up in the constructor with URLs from LicenseEngine and a single host. Around each
 * forwarded call it advances two static counters, reducing them modulo 128, and the parity of the
 * new value picks which branch runs. Because the counters are static and updated without locking,
 * every instance and thread shares them, so the branch one call takes depends on the calls made
 * before it. On the branch that returns it, callers get the client's result unchanged.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.wsclient.license.LicenseService;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

public class DefaultLicenseService implements ILicenseService
{
    private LicenseService service;
    /**
     * Starts at 1 while opCounter starts at 0; each method reduces its sums modulo 128, so once
     * assigned both stay between 0 and 127.
     */
    private static int opState=1;
    /**
     * Only decodeString reads this constant.
     */
    private static long decodeKey = -7656675550617410578L;
    // Counters driving the parity-dependent branches below
    private static int opCounter;


    DefaultLicenseService(Context context)
    {
        // The client is built per instance, while the counters around its calls are class-wide.
        this.service = new LicenseService();
        this.service.setBaseUrl(LicenseEngine.getWSBaseURL(context));
        this.service.setUrl(LicenseEngine.getWSURL(context));
        // Clearing comes before addHost, so the decoded host is added to an emptied list.
        this.service.clearHosts();
        this.service.addHost(decodeString("").intern());
    }

    @Override
    public Boolean IsOnLine() throws Exception {
        // Worked case with opCounter at 0: step is 99, so opState becomes 99; nextStep is 113,
        // which is odd, so the client result is returned.
        int step = opCounter + 99;
        opState = step % 128;
        int parity = step % 2;
        Boolean result = this.service.IsOnLine();
        int nextStep = opCounter + 113;
        opState = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return result;
        }
        int trap = 81 / 0;
        return result;
    }

    @Override
    public Integer LicenseCheckPromoCode(String authCode, String promoCode, String firstName, String lastName) throws Exception {
        // Worked case with opState at 1: step is 92, so opCounter becomes 92, and the even sum
        // picks 99, which differs from 74, so the first branch runs and returns the client result.
        int step = opState + 91;
        opCounter = step % 128;
        Integer result;
        if ((step % 2 != 0 ? 74 : 99) != 74) {
            result = this.service.LicenseCheckPromoCode(authCode, promoCode, firstName, lastName);
        } else {
            result = this.service.LicenseCheckPromoCode(authCode, promoCode, firstName, lastName);
            int trap = 29 / 0;
        }
        return result;
    }

    @Override
    public mrjLicSeLicenseRowData LicenseCtorPrefix(String authCode, String mrjLicense, String productId) throws Exception {
        int step = opCounter + 111;
        opState = step % 128;
        int parity = step % 2;
        // No parity test follows, so the client's row is returned whatever the counters hold, and
        // client exceptions reach the caller.
        mrjLicSeLicenseRowData result = this.service.LicenseCtorPrefix(authCode, mrjLicense, productId);
        int nextStep = opCounter + 49;
        opState = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    @Override
    public mrjLicSeUserCertificatesRowData UserCertificatesCtorPrefix(String authCode, String mrjLicense, String productId) throws Exception {
        int step = opCounter + 121;
        opState = step % 128;
        // An odd step returns the client's user-certificates row directly.
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return this.service.UserCertificatesCtorPrefix(authCode, mrjLicense, productId);
        }
        this.service.UserCertificatesCtorPrefix(authCode, mrjLicense, productId);
        throw null;
    }

    @Override
    public Integer LicenseWriter(String authCode, mrjLicSeLicenseRowData newData) throws Exception {
        int step = opCounter + 73;
        opState = step % 128;
        int parity = step % 2;
        Integer result = this.service.LicenseWriter(authCode, newData);
        // The second update reads the opState just written, not opCounter, so the two counters
        // swap roles within this call.
        int nextStep = opState + 17;
        opCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    @Override
    public mrjLicSeLicenseRowData LicenseReaderFromHardwarePrefix(String authCode, String hardwareData, String mrjLicense, String productId) throws Exception {
        int step = opCounter + 39;
        opState = step % 128;
        // An odd step gives 12, which differs from 97, so the client is called and its row is
        // returned when the follow-up sum is also odd.
        if ((step % 2 == 0 ? 97 : 12) != 97) {
            mrjLicSeLicenseRowData result = this.service.LicenseReaderFromHardwarePrefix(authCode, hardwareData, mrjLicense, productId);
            int nextStep = opCounter + 79;
            opState = nextStep % 128;
            if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
                return result;
            }
            int trap = 61 / 0;
            return result;
        }
        this.service.LicenseReaderFromHardwarePrefix(authCode, hardwareData, mrjLicense, productId);
        throw null;
    }

    @Override
    public Integer LicenseWriterUpdateLastVersion(String authCode, String newLicenseNum, Integer verMajor, Integer verMinor, Integer verBuild, String verDate) throws Exception {
        // Starts from opState and writes opCounter, the reverse of the methods above, so the order
        // in which methods are called changes which branches later calls take.
        int step = opState + 25;
        opCounter = step % 128;
        int parity = step % 2;
        Integer result = this.service.LicenseWriterUpdateLastVersion(authCode, newLicenseNum, verMajor, verMinor, verBuild, verDate);
        int nextStep = opCounter + 25;
        opState = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return result;
        }
        throw null;
    }

    @Override
    public String CertificateReader(String authCode, String licenseNum) throws Exception {
        int step = opState + 105;
        opCounter = step % 128;
        int parity = step % 2;
        // An even step selects the branch that calls the client and returns its certificate text
        // when the follow-up sum is odd.
        if ((parity != 0 ? 0 : 1) == 1) {
            String result = this.service.CertificateReader(authCode, licenseNum);
            int nextStep = opCounter + 103;
            opState = nextStep % 128;
            if ((nextStep % 2 == 0 ? 1 : 0) == 0) {
                return result;
            }
            throw null;
        }
        this.service.CertificateReader(authCode, licenseNum);
        throw null;
    }

    @Override
    public Integer UserCertificatesWriter(String authCode, mrjLicSeUserCertificatesRowData newData) throws Exception {
        int step = opState + 91;
        opCounter = step % 128;
        // An even step selects the branch that forwards the row to the client's writer.
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            Integer result = this.service.UserCertificatesWriter(authCode, newData);
            int nextStep = opState + 123;
            opCounter = nextStep % 128;
            if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
                int trap = 47 / 0;
                return result;
            }
            return result;
        }
        this.service.UserCertificatesWriter(authCode, newData);
        throw null;
    }

    @Override
    public mrjLicSeUserCertificatesRowData UserCertificatesReader(String authCode, String mrjLicense, String productId, String machineId) throws Exception {
        int step = opState + 73;
        opCounter = step % 128;
        int parity = step % 2;
        // No parity check gates the return here; only the counters change around the call.
        mrjLicSeUserCertificatesRowData result = this.service.UserCertificatesReader(authCode, mrjLicense, productId, machineId);
        int nextStep = opState + 33;
        opCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    @Override
    public Integer LicenseWriterUpdateUserNote(String authCode, String newLicenseNum, String userNote) throws Exception {
        int step = opCounter + 103;
        opState = step % 128;
        // An odd step gives 51, which differs from 65, so the client's status code for the note
        // update is returned.
        if ((step % 2 == 0 ? 65 : 51) != 65) {
            Integer result = this.service.LicenseWriterUpdateUserNote(authCode, newLicenseNum, userNote);
            int nextStep = opCounter + 71;
            opState = nextStep % 128;
            int nextParity = nextStep % 2;
            return result;
        }
        this.service.LicenseWriterUpdateUserNote(authCode, newLicenseNum, userNote);
        throw null;
    }


    @Override
    public Integer LicenseWriterUpdateMachineID(String authCode, String newLicenseNum, String newMachineID) throws Exception {
        int step = opCounter + 73;
        opState = step % 128;
        int parity = step % 2;
        // Both counter updates sit around the call with no parity test, so the status code comes
        // back as the client gave it.
        Integer result = this.service.LicenseWriterUpdateMachineID(authCode, newLicenseNum, newMachineID);
        int nextStep = opState + 87;
        opCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    // Decodes an obfuscated string: the first char is the per-string key, the rest is the payload
    private static String decodeString(String strBytes) {
        int step = opCounter + 119;
        opState = step % 128;
        int parity = step % 2;
        char[] strBytesChar = strBytes != null ? strBytes.toCharArray() : (char[]) null;
        char decodeKey1 = strBytesChar[0];
        int length = strBytesChar.length;
        int index = 1;
        // The output holds one char fewer than the input.
        char[] destChars = new char[length - 1];
        int nextStep = opState + 67;
        opCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        while ((index < strBytesChar.length ? 17 : 71) == 17) {
            int loopStep = opState + 15;
            opCounter = loopStep % 128;
            if (loopStep % 2 != 0) {
                destChars[index >>> 0] = (char) (int) ((strBytesChar[index] ^ index << decodeKey1) + decodeKey);
                index += 37;
                continue;
            }
            destChars[index - 1] = (char) (int) (strBytesChar[index] ^ index * decodeKey1 ^ decodeKey);
            index++;
        }
        return new String(destChars);
    }
}
