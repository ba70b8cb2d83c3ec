/*
 * Contract for the remote license operations: an online check, promo code validation, building,
 * reading and writing license and user-certificate rows, updating a license's note, machine ID or
 * last version, and reading certificate text. Most operations return an Integer status code, and
 * the caller decides what each value means.
 */
package com.dalnedor.android.namirialfea.license;

import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

public interface ILicenseService {
    /**
     * The license tasks call this before any write and stop with a server-offline status when it
     * returns false.
     */
    Boolean IsOnLine() throws Exception;

    Integer LicenseCheckPromoCode(String authCode, String promo, String firstNameCustomer, String lastNameCustomer) throws Exception;

    mrjLicSeLicenseRowData LicenseCtorPrefix(String site, String licenseNum, String machineID) throws Exception;

    mrjLicSeUserCertificatesRowData UserCertificatesCtorPrefix(String site, String licenseNum, String machineID) throws Exception;

    Integer LicenseWriter(String site, mrjLicSeLicenseRowData LicSerie) throws Exception;

    /**
     * The note-update task treats 0 as failure and any other value as success.
     */
    Integer LicenseWriterUpdateUserNote(String site, String licenseNum, String userNote) throws Exception;

    /**
     * The migration task treats 1 as success, -1 as license not found and -101 as the new ID
     * already being present.
     */
    Integer LicenseWriterUpdateMachineID(String site, String licenseNum, String newMachineID) throws Exception;

    mrjLicSeLicenseRowData LicenseReaderFromHardwarePrefix(String site, String hardwareID, String mrjLic, String machineID) throws Exception;

    Integer LicenseWriterUpdateLastVersion(String site, String licenseNum, Integer versionMajor, Integer versionMinor, Integer versionBuild, String lastVersionDate) throws Exception;

    String CertificateReader(String site, String licenseNum) throws Exception;

    Integer UserCertificatesWriter(String site, mrjLicSeUserCertificatesRowData userCertificatesRow) throws Exception;

    mrjLicSeUserCertificatesRowData UserCertificatesReader(String site, String userCertificateType, String licenseNum, String machineID) throws Exception;
}
