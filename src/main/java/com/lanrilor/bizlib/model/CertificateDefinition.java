/*
 * Holds an alias, certificate bytes and a password in final fields, and carries them across
 * processes as a Parcel. The alias is written to the parcel but has no getter.
 */
package com.lanrilor.bizlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A certificate the agent hands out: its PKCS#12 bytes and their password, under an alias.
 */
public class CertificateDefinition implements Parcelable {

    private final String mAlias;
    private final byte[] mCertificateData;
    private final String mPassword;

    public CertificateDefinition(String alias, byte[] certificateData, String password) {
        mAlias = alias;
        mCertificateData = certificateData;
        mPassword = password;
    }

    protected CertificateDefinition(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: alias, bytes, password.
        // Changing one order without the other garbles every field after the change.
        mAlias = in.readString();
        // createByteArray pairs with writeByteArray and restores a null array as null.
        mCertificateData = in.createByteArray();
        mPassword = in.readString();
    }

    public byte[] getCertificateData() {
        return mCertificateData;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlias);
        dest.writeByteArray(mCertificateData);
        dest.writeString(mPassword);
    }

    public static final Creator<CertificateDefinition> CREATOR = new Creator<CertificateDefinition>() {
        @Override
        public CertificateDefinition createFromParcel(Parcel in) {
            return new CertificateDefinition(in);
        }

        @Override
        public CertificateDefinition[] newArray(int size) {
            return new CertificateDefinition[size];
        }
    };
}
